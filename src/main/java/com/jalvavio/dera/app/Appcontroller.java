/*
 * Holds the running Application in a static field and lazily builds a single Volley RequestQueue
 * through which other code sends requests.
 */
package com.jalvavio.dera.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The application class: keeps the one Volley request queue of the app.
 */
public class Appcontroller extends Application {

    private static final String TAG = Appcontroller.class.getName();
    private static Appcontroller mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs.
        mInstance = this;
    }

    public static synchronized Appcontroller getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Cached responses go to a volley folder in the app cache; the queue is started once,
            // when first created.
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // One shared tag on every request lets them be cancelled together with cancelAll(TAG).
        request.setTag(TAG);
        getRequestQueue().add(request);
    }
}
