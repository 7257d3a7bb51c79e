/*
 * Every overload ends in the map form, which copies each pair into a Bundle as strings and logs it
 * under the event name.
 */
package co.mellevel.lib.stat;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands stat events and their values to the analytics SDK.
 */
public class StatLogger {
    public static void logEvent(Context context, String event) {
        logEvent(context, event, new HashMap<String, String>());
    }

    public static void logEvent(Context context, String event, String value) {
        HashMap<String, String> params = new HashMap<>();
        // A lone value goes under the key "value", as in {value=home}.
        params.put("value", value);
        logEvent(context, event, params);
    }

    public static void logEvent(Context context, String event, HashMap<String, String> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : params.entrySet())
            bundle.putString(entry.getKey(), entry.getValue());
        // The analytics instance is fetched on each call.
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }
}
