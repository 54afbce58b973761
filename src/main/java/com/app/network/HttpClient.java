package com.app.network;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.callback.AdsCallback;
import com.evtavio.app.AppController;

/**
 * Sends GET requests through the application's Volley queue. When the system property
 * "app.server" is set (for example http://127.0.0.1:8080), each request goes to that server
 * instead, for the same file name.
 */
public class HttpClient {
    public static HttpClient instance;

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void request(Context context, String url, final AdsCallback callback) {
        String server = System.getProperty("app.server");
        if (server != null && !server.isEmpty()) {
            url = server + "/" + Uri.parse(url).getLastPathSegment();
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
        AppController.getInstance().addToRequestQueue(request, context.getClass().getSimpleName());
    }
}
