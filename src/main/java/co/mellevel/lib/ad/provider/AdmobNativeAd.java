package co.mellevel.lib.ad.provider;

import android.content.Context;

import co.mellevel.lib.ad.base.AdUnit;

/**
 * Stand-in: the ad SDK behind this unit is not part of this build, so it only keeps what it is
 * given.
 */
public class AdmobNativeAd extends AdUnit {
    private String adKey;
    private int width;
    private int height;

    /**
     * Sets the inherited context, which AdUnit's stat reports hand to StatLogger. Width and height
     * are kept as given.
     */
    public AdmobNativeAd(Context context, String adKey, int width, int height) {
        this.context = context;
        this.adKey = adKey;
        this.width = width;
        this.height = height;
    }
}
