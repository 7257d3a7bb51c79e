package co.mellevel.lib.ad.provider;

import android.content.Context;

import co.mellevel.lib.ad.base.AdUnit;

/**
 * Stand-in: the ad SDK behind this unit is not part of this build, so it only keeps what it is
 * given.
 */
public class FbNativeAd extends AdUnit {
    private String adKey;
    private boolean needRetryForError;

    /**
     * Sets the inherited context, which AdUnit's stat reports hand to StatLogger; the retry flag
     * is kept.
     */
    public FbNativeAd(Context context, String adKey, boolean needRetryForError) {
        this.context = context;
        this.adKey = adKey;
        this.needRetryForError = needRetryForError;
    }
}
