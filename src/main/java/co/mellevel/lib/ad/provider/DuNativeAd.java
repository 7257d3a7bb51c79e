/*
 * Wraps one SDK native ad object for a numeric slot id. The object is created lazily and rebuilt
 * when expired or on reload. load starts a request and records timing and analytics. The listener
 * below copies text and image fields into inherited fields and forwards events to the optional
 * listener. load sets the loading flag, and a callback or a caught exception clears it.
 */
package co.mellevel.lib.ad.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import co.mellevel.lib.ad.util.AdUtils;
import co.mellevel.lib.stat.StatLogger;

import com.duapps.ad.c_2;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class DuNativeAd extends FullHomeAd {
    private com.duapps.ad.e nativeAd;
    private int slotId;
    private JSONArray fbIdList;

    private volatile boolean loading = false;
    private c_2 sdkListener = new c_2() {
        @Override
        public void a(com.duapps.ad.e ad, com.duapps.ad.a_2 fillInfo) {
            // applyAdInfo reads the field nativeAd, not the ad argument passed in.
            reportLoaded(DuNativeAd.this, fillInfo.a());
            loading = false;
            applyAdInfo();

            if (listener != null)
                listener.onAdLoaded();
            notifyLoadFinished();
        }

        @Override
        public void a(com.duapps.ad.e ad) {
            // This callback, unlike the one above, records the end time and duration and clears
            // the loaded data before it reports failure.
            loadEndTime = System.currentTimeMillis();
            reportLoadDuration(DuNativeAd.this, loadEndTime - loadStartTime);
            loading = false;
            adData = null;
            adMeta = null;
            applyAdInfo();
            if (listener != null)
                listener.onAdFailed();
        }

        @Override
        public void b(com.duapps.ad.e ad) {
            notifyClicked(DuNativeAd.this);
            if (listener != null)
                listener.onAdClicked();
        }
    };

    public DuNativeAd(Context context, int slotId) {
        this.context = context;
        this.slotId = slotId;
    }

    /**
     * Resets timing and all loaded data before it builds a new object for slotId with sdkListener
     * attached. If construction throws, nativeAd keeps its previous value, and the error is logged
     * only when it has a message.
     */
    private void recreateAd() {
        try {
            if (nativeAd != null) {
                nativeAd.b();
                nativeAd.a((c_2) null);
            }
            loadEndTime = loadStartTime = 0;
            adData = null;
            adMeta = null;
            extraData = null;
            extraInfo = null;
            nativeAd = new com.duapps.ad.e(context, slotId, 1);
            nativeAd.a(sdkListener);
        } catch (Exception e) {
            if (!TextUtils.isEmpty(e.getMessage()))
                StatLogger.logEvent(context, "sdk100_du_native_ad_init_exception", e.getMessage());
        }
    }

    public void setFbIdList(JSONArray array) {
        this.fbIdList = array;
    }

    public JSONArray getFbIdList() {
        return fbIdList;
    }

    @Override
    public String getType() {
        return "native";
    }

    @Override
    public String getPlacementId() {
        // The decimal form of the numeric id, so 12345 becomes "12345".
        return String.valueOf(slotId);
    }

    @Override
    public void load() {
        // A missing object is built first and an expired one is rebuilt, so a request never starts
        // on an expired object.
        if (nativeAd == null)
            recreateAd();

        if (isExpired())
            recreateAd();

        try {
            if (nativeAd != null) {
                nativeAd.c();
                // loading is set only after the request call returns; if that call throws, the
                // catch resets it.
                loading = true;

                String adKey = getAdKey();
                AdUtils.logAdEvent(context, "sdk100_load_", adKey, getType());
                HashMap<String, String> params = new HashMap<>();
                params.put("country", AdUtils.getCountry(context));
                StatLogger.logEvent(context, "sdk100_ad_user", params);

                AdUtils.recordLoadTime(context);
                // The start time is set and the end time cleared here, and the failure callback
                // uses them to compute the duration.
                loadStartTime = System.currentTimeMillis();
                loadEndTime = 0;
            }
        } catch (Exception e) {
            if (!TextUtils.isEmpty(e.getMessage()))
                StatLogger.logEvent(context, "sdk100_du_native_ad_load_exception", e.getMessage());
            loading = false;
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public boolean isReady() {
        return nativeAd != null && nativeAd.a() && !isExpired();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void registerView(View v) {
        if (nativeAd != null) {
            markRegistered(this);
            nativeAd.a(v);
        }
    }

    @Override
    public void registerViewWithList(View v, List<View> list) {
        if (nativeAd != null) {
            markRegistered(this);
            nativeAd.a(v, list);
        }
    }

    @Override
    public void release() {
        // nativeAd is not cleared, so a later load reuses the same object unless it has expired.
        if (nativeAd != null)
            nativeAd.b();
    }

    @Override
    public void reload() {
        recreateAd();
        load();
    }

    private void applyAdInfo() {
        title = nativeAd.d();
        description = nativeAd.e();
        adType = nativeAd.i();
        iconUrl = nativeAd.f();
        coverUrl = nativeAd.g();
        callToAction = nativeAd.h();

        fillText();
        fillImages();
    }

    /**
     * Returns 0 until load has created the ad object.
     */
    public float getStarRating() {
        return (nativeAd == null) ? 0 : nativeAd.j();
    }

}
