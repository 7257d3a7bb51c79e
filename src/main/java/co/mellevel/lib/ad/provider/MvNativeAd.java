package co.mellevel.lib.ad.provider;

import android.content.Context;

import co.mellevel.lib.ad.base.AdUnit;

/**
 * Stand-in: the ad SDK behind this unit is not part of this build, so it only keeps what it is
 * given.
 */
public class MvNativeAd extends AdUnit {
    private String adKey;

    /**
     * Sets the inherited context, which AdUnit's stat reports hand to StatLogger.
     */
    public MvNativeAd(Context context, String adKey) {
        this.context = context;
        this.adKey = adKey;
    }
}
