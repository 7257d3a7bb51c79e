/*
 * Static helpers for ad code: read a string resource by name, log an event named prefix plus type,
 * read the first locale's country, and stamp the last load time in preferences.
 */
package co.mellevel.lib.ad.util;

import android.content.Context;

import co.mellevel.lib.stat.StatLogger;

import java.util.Locale;

public class AdUtils {
    /**
     * The app's string resource of that name, or null when it has none.
     */
    public static String getConfigValue(Context context, String name) {
        // getIdentifier returns 0 when no such resource exists.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public static void logAdEvent(Context context, String prefix, String adKey, String type) {
        StatLogger.logEvent(context, prefix + type, adKey);
    }

    public static String getCountry(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getCountry();
    }

    public static void recordLoadTime(Context context) {
        // apply writes in the background.
        context.getSharedPreferences("co.mellevel.lib.ad", Context.MODE_PRIVATE).edit()
                .putLong("last_load_time", System.currentTimeMillis()).apply();
    }
}
