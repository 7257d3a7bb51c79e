package co.mellevel.lib.ad.provider;

import android.text.TextUtils;
import android.view.View;

import co.mellevel.lib.ad.base.AdUnit;

import java.util.HashMap;
import java.util.List;

/**
 * A native unit: its content fields, the content cached from them, and the jobs each SDK fills in.
 */
public abstract class FullHomeAd extends AdUnit {
    protected String title;
    protected String description;
    protected String iconUrl;
    protected String coverUrl;
    protected String callToAction;
    protected int adType;

    /**
     * adData holds the texts and adMeta the image urls. Each is null, never empty, when none of
     * its fields has a value.
     */
    protected HashMap<String, String> adData;
    protected HashMap<String, String> adMeta;
    protected HashMap<String, String> extraData;
    protected HashMap<String, String> extraInfo;

    /**
     * Rebuilds adData from the texts; null when there are none.
     */
    protected void fillText() {
        adData = collect("title", title, "description", description, "call_to_action", callToAction);
    }

    /**
     * Rebuilds adMeta from the image urls; null when there are none. Fetches nothing.
     */
    protected void fillImages() {
        adMeta = collect("icon", iconUrl, "cover", coverUrl);
    }

    /**
     * Takes key, value pairs and drops a key whose value is null or empty. For example, ("icon",
     * null, "cover", "c.png") gives {cover=c.png}. An odd count throws on the last key.
     */
    private static HashMap<String, String> collect(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (!TextUtils.isEmpty(pairs[i + 1]))
                map.put(pairs[i], pairs[i + 1]);
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * The ad key is the placement id that each subclass supplies.
     */
    public String getAdKey() {
        return getPlacementId();
    }

    public abstract String getType();

    public abstract String getPlacementId();

    public abstract void load();

    public abstract boolean isFullScreen();

    public abstract boolean isReady();

    public abstract boolean isLoading();

    public abstract void registerView(View v);

    public abstract void registerViewWithList(View v, List<View> list);

    public abstract void reload();
}
