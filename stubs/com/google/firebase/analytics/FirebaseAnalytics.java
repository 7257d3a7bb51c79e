// Small replacement for Firebase Analytics, written for this build: it keeps the user properties
// and writes each property and each event, with its values, to the log under its class name.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.TreeMap;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private final HashMap<String, String> userProperties = new HashMap<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
        Log.i(TAG, "property " + name + "=" + value);
    }

    /**
     * Only writes the event to the log; the real SDK sends it to Analytics.
     */
    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet())
                values.put(key, params.get(key));
        }
        Log.i(TAG, "event " + name + " " + values);
    }
}
