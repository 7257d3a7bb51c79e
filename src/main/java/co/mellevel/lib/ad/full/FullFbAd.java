package co.mellevel.lib.ad.full;

import android.content.Context;

/**
 * Stand-in: the ad SDK behind this unit is not part of this build, so it only keeps what it is
 * given.
 */
public class FullFbAd extends AdBase {
    private boolean autoReload;

    /**
     * AdBase sets context and adKey; only autoReload is kept here.
     */
    public FullFbAd(Context context, String adKey, boolean autoReload) {
        super(context, adKey);
        this.autoReload = autoReload;
    }
}
