/*
 * Sets up the application process. It installs multidex support before anything else runs,
 * installs a process-wide cookie manager, and publishes itself as a static instance. It also
 * lazily builds one Volley request queue, to which tagged requests are added.
 */
package com.evtavio.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.net.CookieHandler;
import java.net.CookieManager;

public class AppController extends Application {

    public static final String TAG = AppController.class
            .getSimpleName();

    public RequestQueue requestQueue;

    public static AppController instance;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();


        //enable cookie
        CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);

        // The static instance is null until this line runs, so getInstance called earlier in
        // start-up returns null.
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Built on first use from the application context, so the single queue is not tied to any
        // activity.
        if (requestQueue == null) {

            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {


        // A null or empty tag falls back to the class's simple name; for example, tag "" becomes
        // "AppController".
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().add(req);
    }
}
