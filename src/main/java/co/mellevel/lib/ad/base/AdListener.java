package co.mellevel.lib.ad.base;

/**
 * Hears a unit's load result and clicks.
 */
public interface AdListener {
    void onAdLoaded();

    /**
     * Also called when a load ends with no fill.
     */
    void onAdFailed();

    void onAdClicked();
}
