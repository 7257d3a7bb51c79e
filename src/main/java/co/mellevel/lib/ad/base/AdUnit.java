/*
 * Base state and reporting for one ad unit: context, listener, load times, placement name and
 * cache minutes. notifyLoadFinished stamps loadEndTime and logs the duration, and isExpired
 * measures age from that stamp. The static helpers log load, click and register events through
 * StatLogger, each tagged with the unit's placement name.
 */
package co.mellevel.lib.ad.base;

import android.content.Context;

import co.mellevel.lib.stat.StatLogger;

import java.util.HashMap;

/**
 * One ad unit of a placement: its listener, load timing, placement name and cache time.
 */
public abstract class AdUnit {
    protected Context context;
    protected AdListener listener;
    protected long loadStartTime;
    /**
     * Stays 0 until notifyLoadFinished runs, and isExpired treats 0 as not yet loaded.
     */
    protected long loadEndTime;
    private String placementName;
    /**
     * -1 means no expiry; 0 makes a fill expire as soon as any millisecond has passed.
     */
    private int cachedMins = -1;

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    public void setCachedMins(int cachedMins) {
        this.cachedMins = cachedMins;
    }

    /**
     * A unit with no fill time, or with cachedMins of -1, never expires.
     */
    public boolean isExpired() {
        if (loadEndTime == 0 || cachedMins == -1)
            return false;
        // Example: cachedMins 30 gives 1,800,000 ms, so a fill that ended 31 minutes ago is
        // expired; the 1000L makes the product a long.
        return System.currentTimeMillis() - loadEndTime > cachedMins * 60 * 1000L;
    }

    /**
     * Empty for a unit with no SDK object.
     */
    public void release() {
    }

    /**
     * Clears the listener first, so callbacks arriving after recycling find no listener.
     */
    public static void recycle(AdUnit unit) {
        unit.listener = null;
        unit.release();
    }

    protected static void reportLoaded(AdUnit unit, String source) {
        HashMap<String, String> params = new HashMap<>();
        params.put("placement", unit.placementName);
        params.put("source", source);
        StatLogger.logEvent(unit.context, "sdk100_ad_loaded", params);
    }

    protected static void reportLoadDuration(AdUnit unit, long duration) {
        HashMap<String, String> params = new HashMap<>();
        params.put("placement", unit.placementName);
        params.put("duration", String.valueOf(duration));
        StatLogger.logEvent(unit.context, "sdk100_load_duration", params);
    }

    protected static void notifyClicked(AdUnit unit) {
        StatLogger.logEvent(unit.context, "sdk100_ad_clicked", unit.placementName);
    }

    protected static void markRegistered(AdUnit unit) {
        StatLogger.logEvent(unit.context, "sdk100_ad_registered", unit.placementName);
    }

    protected void notifyLoadFinished() {
        loadEndTime = System.currentTimeMillis();
        reportLoadDuration(this, loadEndTime - loadStartTime);
    }
}
