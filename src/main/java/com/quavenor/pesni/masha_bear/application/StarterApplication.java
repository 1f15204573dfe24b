package com.quavenor.pesni.masha_bear.application;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quavenor.pesni.masha_bear.model.RemoteConfig;

public class StarterApplication extends Application {

    // Set once the splash has handled the remote config in this process.
    public static boolean configLoaded;
    // The app's defaults, merged with the server's values by SplashActivity.fetchRemoteConfig.
    public static RemoteConfig remoteConfig = new RemoteConfig();

    private static StarterApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until the framework calls onCreate, so getInstance must not be used before then.
        instance = this;
    }

    public static synchronized StarterApplication getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Created on first use with the application context, so the queue outlives any activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }
}
