/*
 * Initializes the ad SDKs and the analytics user properties, then turns a JSON asset into a map
 * from placement name to an ordered list of ad units. init (or initWithNames) stores the first
 * launch time in shared preferences, and loadPlacements reads it back to choose fresh-user ids.
 * State lives in statics: the parsed config, a per-process random bucket used for percentage
 * splits, and adCache, which lets repeated loadPlacements calls reuse one AdUnit per ad id.
 * getPlacementNames reads the static config, so it only works after loadPlacements has assigned
 * it.
 */
package co.mellevel.lib.ad;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import co.mellevel.lib.ad.base.AdUnit;
import co.mellevel.lib.ad.config.PlacementConfig;
import co.mellevel.lib.ad.full.AdBase;
import co.mellevel.lib.ad.full.FullAdmobAd;
import co.mellevel.lib.ad.full.FullFbAd;
import co.mellevel.lib.ad.provider.AdmobAdvancedNativeAd;
import co.mellevel.lib.ad.provider.AdmobNativeAd;
import co.mellevel.lib.ad.provider.CtNativeAd;
import co.mellevel.lib.ad.provider.DuNativeAd;
import co.mellevel.lib.ad.provider.FbNativeAd;
import co.mellevel.lib.ad.provider.NativeHomeAd;
import co.mellevel.lib.ad.provider.MvNativeAd;
import co.mellevel.lib.ad.util.AdUtils;
import co.mellevel.lib.stat.StatLogger;
import co.mellevel.lib.stat.config.JsonAssetLoader;
import co.mellevel.lib.stat.util.AppVersion;

import com.cloudtech.ads.core.CTService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ad config united manager
 */
public class AdManager {
    /**
     * Created by the first initWithNames call; getInstance creates it through init when it is
     * missing.
     */
    private static AdManager instance;
    /**
     * The JSON last loaded by loadPlacements; null before that call or when the asset could not be
     * loaded.
     */
    private static JSONObject config;
    /**
     * Defaults for the preference file and key. initWithNames overwrites them only with non-empty
     * values, and loadPlacements reads the same pair, so both always see the same stored time.
     */
    private static String prefsName = "app.prefs";
    private static String firstLaunchKey = "first_launch_time";
    /**
     * Set by loadPlacements using the same four-day rule as the analytics property; until then it
     * keeps this initial value.
     */
    public static String userType = "newUser";
    /**
     * Keyed by the resolved ad id, which is the fresh id for new users when one is present.
     * Entries survive across loadPlacements calls, and within this class they are only removed
     * when a ratio split skips their id.
     */
    static HashMap<String, AdUnit> adCache = new HashMap<>();
    /**
     * Fixed for the life of the process, so every placement and every reload makes the same
     * percentage choices until the app restarts.
     */
    private static int randomBucket = 0;
    /**
     * Set at the end of initWithNames; an exception in any earlier step leaves it false.
     */
    public static boolean initialized = false;

    static {
        // nextInt(100) yields 0 to 99, and the clock seed gives a different bucket on each process
        // start.
        randomBucket = new Random(System.currentTimeMillis()).nextInt(100);
    }

    /**
     * Delegates to init, so a missing instance also triggers full SDK and analytics setup with the
     * default preference names.
     */
    static AdManager getInstance(Context context) {
        if (instance == null)
            init(context);
        return instance;
    }

    public static void init(Context context) {
        initWithNames(context, null, null);
    }

    /**
     * Safe to repeat in the sense that the instance is kept, but SDK setup, the preference check
     * and the analytics properties run again on every call.
     */
    public static void initWithNames(Context context, String prefName, String firstKey) {
        if (!TextUtils.isEmpty(prefName))
            prefsName = prefName;
        if (!TextUtils.isEmpty(firstKey))
            firstLaunchKey = firstKey;

        if (instance == null) {
            instance = new AdManager();
        }
        // Only the application context is handed to the SDKs and the background thread, so no
        // Activity is kept by them.
        final Context appContext = context.getApplicationContext();
        final String mobVistaAppId = AdUtils.getConfigValue(appContext, "mob_vista_app_id");
        final String mobVistaApiKey = AdUtils.getConfigValue(appContext, "mob_vista_api_key");

        // Both values are required; if either config value is empty this SDK is not started.
        if (!TextUtils.isEmpty(mobVistaAppId) && !TextUtils.isEmpty(mobVistaApiKey)) {
            // The new thread prepares its own Looper and then blocks in Looper.loop, so it stays
            // alive after init to handle messages posted to it.
            new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
                    sdk.init(sdk.getMVConfigurationMap(mobVistaAppId, mobVistaApiKey), appContext);
                    Looper.loop();
                }
            }).start();
        }

        String ctSlotId = AdUtils.getConfigValue(appContext, "ct_native_slot_id");
        if (!TextUtils.isEmpty(ctSlotId)) {
            CTService.init(appContext, ctSlotId);
        }

        // The first call on a device stores the current time and later calls read it back, so the
        // four-day window counts from the first initialization.
        long firstLaunchTime = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(firstLaunchKey, 0L);
        if (firstLaunchTime == 0) {
            firstLaunchTime = System.currentTimeMillis();
            appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putLong(firstLaunchKey, firstLaunchTime).apply();
        }

        // Four days is 4*24*60*60*1000 = 345,600,000 ms, which still fits in an int. A first
        // launch 3 days ago counts as fresh, one 5 days ago as old.
        boolean isNewUser = System.currentTimeMillis() - firstLaunchTime < 4 * 24 * 60 * 60 * 1000;
        if (isNewUser) {
            FirebaseAnalytics.getInstance(appContext).setUserProperty("ad_user", "fresh");
        } else {
            FirebaseAnalytics.getInstance(appContext).setUserProperty("ad_user", "old");
        }

        FirebaseAnalytics.getInstance(appContext).setUserProperty("version_code", String.valueOf(AppVersion.getVersionCode(appContext)));
        FirebaseAnalytics.getInstance(appContext).setUserProperty("os_sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        JsonAssetLoader.init(appContext);
        initialized = true;
    }

    private ArrayList<String> getPlacementNames() {
        return toNameList(config.optJSONObject("ad_placement"));
    }

    /**
     * Reads the preference directly, so if no first launch time was ever stored, 0 makes the
     * difference huge and the user counts as old. A failed asset load returns an empty map after
     * logging, and a missing ad_placement or id_config object returns an empty map without
     * logging.
     */
    HashMap<String, PlacementConfig> loadPlacements(Context context) {
        long firstLaunchTime = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(firstLaunchKey, 0L);
        boolean isNewUser = System.currentTimeMillis() - firstLaunchTime < 4 * 24 * 60 * 60 * 1000;
        userType = isNewUser ? "newUser" : "oldUser";

        HashMap<String, PlacementConfig> map = new HashMap<>();

        // With no key_ad_config value the file read is ad_config.json.
        String configName = AdUtils.getConfigValue(context, "key_ad_config");
        if (TextUtils.isEmpty(configName))
            configName = "ad_config";
        config = JsonAssetLoader.loadJson(configName + ".json");
        if (config == null) {
            StatLogger.logEvent(context, "sdk101_remote_config_json_empty");
            return map;
        }

        JSONObject placementObj = config.optJSONObject("ad_placement");
        JSONObject configObj = config.optJSONObject("id_config");
        if (placementObj == null || configObj == null)
            return map;

        PlacementConfig psConfig;
        AdUnit unit;
        // Uses the config assigned above, so this call must stay after loadJson.
        ArrayList<String> placementNameList = getPlacementNames();
        for (String placementName : placementNameList) {
            JSONObject ps = placementObj.optJSONObject(placementName);
            if (ps == null)
                continue;

            ArrayList<AdUnit> adList = new ArrayList<>();
            psConfig = new PlacementConfig();
            psConfig.setPlacementName(placementName);
            // A placement counts as enabled when enable is absent.
            psConfig.setEnabled(ps.optBoolean("enable", true));
            try {
                JSONArray array = ps.optJSONArray("config");
                boolean autoReload = ps.optBoolean("auto_reload", false);
                // This continue belongs to the outer loop, so a placement with no config entries
                // is left out of the returned map entirely.
                if (array == null || array.length() == 0)
                    continue;

                int placementRatio;
                int typeIndex;
                // Running sum of placement ratios; -1 once a ratio-limited ad has been taken
                int compareRatio = 0;
                for (int i = 0; i < array.length(); i++) {
                    String adKey = array.getString(i);
                    // Each entry names a key in id_config, and names not found there are skipped.
                    JSONObject obj = configObj.optJSONObject(adKey);
                    if (obj == null)
                        continue;

                    String type = obj.optString("type");
                    String adId = obj.optString("id");
                    String fresh_id = obj.optString("fresh_id");
                    // Width and height default to 300 and are only passed to the native_admob
                    // unit.
                    int adWidth = obj.optInt("width", 300);
                    int adHeight = obj.optInt("height", 300);
                    String mix_id = obj.optString("mix_id");
                    String mix_fresh_id = obj.optString("mix_fresh_id");
                    int mix_ratio = obj.optInt("mix_ratio", 0);
                    // When cached_mins is absent, -1 is passed on to setCachedMins.
                    int cached_mins = obj.optInt("cached_mins", -1);

                    // mix_ratio works as a share of buckets: with 30, buckets 0 to 29 switch to
                    // mix_id and buckets 30 to 99 keep id. Without mix_fresh_id, the mix id is
                    // also used for new users.
                    if (randomBucket < mix_ratio && !TextUtils.isEmpty(mix_id)) {
                        adId = mix_id;
                        fresh_id = TextUtils.isEmpty(mix_fresh_id) ? mix_id : mix_fresh_id;
                    }
                    // Use fresh ad id for new users
                    if (isNewUser && (!TextUtils.isEmpty(fresh_id))) {
                        adKey = fresh_id;
                    } else {
                        adKey = adId;
                    }

                    // Entries whose placement_ratio is not 100 share one draw. Their ratios are
                    // summed in order, and the first entry whose running sum is not below
                    // randomBucket is taken; later ratio entries are then skipped. With ratios 40
                    // and 60 and bucket 50, the first sum is 40 and 50 > 40, so it is skipped; the
                    // second sum is 100, so it is taken and compareRatio becomes -1. Entries at
                    // 100 skip this check.
                    placementRatio = obj.optInt("placement_ratio", 100);
                    if (placementRatio != 100) {
                        if (compareRatio == -1)
                            continue;
                        compareRatio = placementRatio + compareRatio;
                        if (randomBucket > compareRatio) {
                            // A skipped entry is also dropped from adCache and recycled, so no
                            // cached unit for that id stays in the cache.
                            AdUnit adUnit = adCache.remove(adKey);
                            if (adUnit != null) {
                                AdUnit.recycle(adUnit);
                            }
                            continue;
                        }
                        compareRatio = -1;
                    }

                    unit = null;
                    typeIndex = -1;
                    // The cases match the String.hashCode of the type names. Each one is still
                    // checked with equals, because different strings can share a hash. An unknown
                    // type leaves typeIndex at -1 and adds no unit.
                    switch (type.hashCode()) {
                        case -1677341553:
                            if (type.equals("full_home")) {
                                typeIndex = 8;
                            }
                            break;
                        case -1567094315:
                            if (type.equals("native_admob")) {
                                typeIndex = 6;
                            }
                            break;
                        case -1008233063:
                            if (type.equals("native_ct")) {
                                typeIndex = 5;
                            }
                            break;
                        case -1008233031:
                            if (type.equals("native_du")) {
                                typeIndex = 2;
                            }
                            break;
                        case -1008232988:
                            if (type.equals("native_fb")) {
                                typeIndex = 3;
                            }
                            break;
                        case -1008232751:
                            if (type.equals("native_mv")) {
                                typeIndex = 4;
                            }
                            break;
                        case -695551288:
                            if (type.equals("native_advanced_admob")) {
                                typeIndex = 9;
                            }
                            break;
                        case -511242132:
                            if (type.equals("full_fb")) {
                                typeIndex = 1;
                            }
                            break;
                        case -464772531:
                            if (type.equals("full_admob")) {
                                typeIndex = 0;
                            }
                            break;
                        case 1750782983:
                            if (type.equals("native_home")) {
                                typeIndex = 7;
                            }
                            break;
                        default:
                            break;
                    }
                    // Each known type checks the cache before it builds a unit. Constructor inputs
                    // such as autoReload, the size, fbids and the retry flag therefore only take
                    // effect the first time an id is seen.
                    switch (typeIndex) {
                        case 0:
                            unit = getCachedAd(adKey);
                            if (unit == null) {
                                unit = new FullAdmobAd(context, adKey, autoReload);
                                adCache.put(adKey, unit);
                            }
                            break;
                        case 1:
                            unit = getCachedAd(adKey);
                            if (unit == null) {
                                unit = new FullFbAd(context, adKey, autoReload);
                                adCache.put(adKey, unit);
                            }
                            break;
                        case 2:
                            unit = getCachedAd(adKey);
                            if (unit == null) {
                                // Integer.valueOf throws for a non-numeric id; the catch below
                                // then ends this placement with the units collected so far.
                                DuNativeAd duNativeAd = new DuNativeAd(context, Integer.valueOf(adKey));
                                unit = duNativeAd;
                                duNativeAd.setFbIdList(obj.optJSONArray("fbids"));
                                adCache.put(adKey, unit);
                            }
                            break;
                        case 3:
                            unit = getCachedAd(adKey);
                            if (unit == null) {
                                // The retry flag defaults to true when need_retry_for_error is
                                // absent.
                                boolean needRetryFbError = obj.optBoolean("need_retry_for_error", true);
                                unit = new FbNativeAd(context, adKey, needRetryFbError);
                                adCache.put(adKey, unit);
                            }
                            break;
                        case 4:
                            unit = getCachedAd(adKey);
                            if (unit == null) {
                                unit = new MvNativeAd(context, adKey);
                                adCache.put(adKey, unit);
                            }
                            break;
                        case 5:
                            unit = getCachedAd(adKey);
                            if (unit == null) {
                                unit = new CtNativeAd(context, adKey);
                                adCache.put(adKey, unit);
                            }
                            break;
                        case 6:
                            unit = getCachedAd(adKey);
                            if (unit == null) {
                                unit = new AdmobNativeAd(context, adKey, adWidth, adHeight);
                                adCache.put(adKey, unit);
                            }
                            break;
                        case 7:
                            unit = getCachedAd(adKey);
                            if (unit == null) {
                                unit = new NativeHomeAd(context, adKey);
                                adCache.put(adKey, unit);
                            }
                            break;
                        case 8:
                            unit = getCachedAd(adKey);
                            if (unit == null) {
                                unit = new AdBase(context, adKey);
                                adCache.put(adKey, unit);
                            }
                            break;
                        case 9:
                            unit = getCachedAd(adKey);
                            if (unit == null) {
                                unit = new AdmobAdvancedNativeAd(context, adKey);
                                adCache.put(adKey, unit);
                            }
                            break;
                        default:
                            break;
                    }
                    // Runs on cached and new units alike, so a unit shared by several placements
                    // keeps the name and cache time of the last placement processed.
                    if (unit != null) {
                        unit.setCachedMins(cached_mins);
                        unit.setPlacementName(placementName);
                        adList.add(unit);
                    }
                }
            } catch (Exception e) {
                // An exception stops the remaining entries of this placement, but the placement is
                // still added below with the units gathered before it.
                StatLogger.logEvent(context, "sdk100_ad_config_json_exception");
            }
            psConfig.setAdList(adList);
            map.put(placementName, psConfig);
        }

        return map;
    }

    private AdUnit getCachedAd(String key) {
        return adCache.get(key);
    }

    /**
     * A null table gives an empty list rather than null.
     */
    private ArrayList<String> toNameList(JSONObject table) {
        ArrayList<String> keys = new ArrayList<>();
        if (table != null) {
            Iterator<String> iterator = table.keys();
            while (iterator.hasNext()) {
                keys.add(iterator.next());
            }
        }
        return keys;
    }

}
