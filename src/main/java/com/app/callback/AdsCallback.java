package com.app.callback;

import com.android.volley.VolleyError;

/**
 * Receives the body of an HttpClient request, or the error that ended it.
 */
public interface AdsCallback {
    void onSuccess(String response);

    void onError(VolleyError error);
}
