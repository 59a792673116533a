/*
 * Stand-in for the Medialets SDK's manager: one per app name; start connects its service at once
 * and tells the service listener.
 */
package com.medialets.advertising;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AdManager {

    public interface ServiceListener {
        void onServiceConnected();
    }

    private static final Map<String, AdManager> managers = new HashMap<String, AdManager>();

    private ServiceListener serviceListener;
    public boolean started;
    public Activity currentActivity;

    public static synchronized AdManager getInstance(String appName, String appVersion) {
        if (appName == null) {
            return null;
        }
        AdManager manager = managers.get(appName);
        if (manager == null) {
            manager = new AdManager();
            managers.put(appName, manager);
        }
        return manager;
    }

    public void setServiceListener(ServiceListener listener) {
        this.serviceListener = listener;
    }

    /**
     * This stub reports the service connected at once on the calling thread, while the Medialets
     * SDK binds its service and calls back later.
     */
    public void start(Activity activity) {
        started = true;
        currentActivity = activity;
        if (serviceListener != null) {
            serviceListener.onServiceConnected();
        }
    }

    public void stop(Activity activity) {
        started = false;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
