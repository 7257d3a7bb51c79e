/*
 * Checks AdManager under Robolectric: init stamps the first launch time, starts the SDKs and sets
 * analytics user properties; loadPlacements builds each placement's units in config order, picks
 * ids by user age and ratio, shares units by key through adCache and stops a list at a bad entry.
 * Most checks read the log lines the analytics class writes for each property and event.
 */
package co.mellevel.lib.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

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
import co.mellevel.lib.ad.provider.MvNativeAd;
import co.mellevel.lib.ad.provider.NativeHomeAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears the shared unit cache before init, so units cached by key in one test are not
        // handed back in the next.
        AdManager.adCache.clear();
        AdManager.init(context);
    }

    /**
     * Messages logged under a tag; the analytics class logs lines like "event name {k=v}", which
     * tests match exactly.
     */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    private HashMap<String, PlacementConfig> load() {
        return AdManager.getInstance(context).loadPlacements(context);
    }

    private List<Class<?>> classes(PlacementConfig placement) {
        List<Class<?>> classes = new ArrayList<>();
        for (AdUnit unit : placement.getAdList())
            classes.add(unit.getClass());
        return classes;
    }

    @Test
    public void initSetsUpSdksAnalyticsAndLaunchTime() throws InterruptedException {
        assertTrue(AdManager.initialized);
        assertTrue(context.getSharedPreferences("app.prefs", Context.MODE_PRIVATE).getLong("first_launch_time", 0) > 0);
        assertTrue(logs("CTService").contains("init ct-slot-7"));
        assertTrue(logs("FirebaseAnalytics").containsAll(Arrays.asList(
                "property ad_user=fresh", "property version_code=0", "property os_sdk_int=35")));
        String mobVistaInit = "init {apiKey=mv-test-key, appId=10001}";
        // Polls up to 100 times at 50 ms, about 5 seconds, for the MobVista init line.
        for (int i = 0; i < 100 && !logs("MobVistaSDK").contains(mobVistaInit); i++)
            Thread.sleep(50); // MobVista starts on its own looper thread
        assertTrue(logs("MobVistaSDK").contains(mobVistaInit));
    }

    @Test
    public void initWithNamesKeepsLaunchTimeUnderGivenNames() {
        try {
            context.getSharedPreferences("custom.prefs", Context.MODE_PRIVATE).edit().putLong("custom_key", 1L).apply();
            AdManager.initWithNames(context, "custom.prefs", "custom_key");
            // A second init with empty and null names must leave the stored custom_key of 1
            // untouched; the user then counts as old and the home unit at index 3 takes id "101"
            // instead of the fresh "102".
            AdManager.initWithNames(context, "", null);
            assertEquals(1L, context.getSharedPreferences("custom.prefs", Context.MODE_PRIVATE).getLong("custom_key", 0));
            assertTrue(logs("FirebaseAnalytics").contains("property ad_user=old"));
            assertEquals("101", ((DuNativeAd) load().get("home").getAdList().get(3)).getPlacementId());
        } finally {
            // Restores the default names so later tests see app.prefs and first_launch_time again.
            AdManager.initWithNames(context, "app.prefs", "first_launch_time");
        }
    }

    @Test
    public void loadPlacementsBuildsEachTypeFromTheConfig() {
        HashMap<String, PlacementConfig> map = load();

        assertEquals(3, map.size());
        PlacementConfig home = map.get("home");
        assertFalse(home.isEnabled());
        assertEquals(Arrays.asList(FullAdmobAd.class, FullFbAd.class, AdBase.class, DuNativeAd.class,
                FbNativeAd.class, MvNativeAd.class, CtNativeAd.class, AdmobNativeAd.class, NativeHomeAd.class,
                AdmobAdvancedNativeAd.class), classes(home));
    }

    @Test
    public void newUsersGetFreshIdsAndMixRatioTakesMixId() {
        assertEquals("102", ((DuNativeAd) load().get("home").getAdList().get(3)).getPlacementId());
        // The fresh user's mix ratio picked the mv_mix entry, so only that key was cached.
        assertTrue(AdManager.adCache.containsKey("mv_mix"));
        assertFalse(AdManager.adCache.containsKey("mv_native"));
    }

    @Test
    public void ratioTakesOneEntryAndUnknownOrMissingEntriesAddNothing() {
        // Seeded so the test can show a ratio choice drops the losing entry from the cache.
        AdManager.adCache.put("ratio_lose", new NativeHomeAd(context, "ratio_lose"));

        PlacementConfig detail = load().get("detail");

        assertTrue(detail.isEnabled());
        // Unknown and missing entries add nothing, so detail holds four units.
        assertEquals(Arrays.asList(DuNativeAd.class, MvNativeAd.class, NativeHomeAd.class, CtNativeAd.class),
                classes(detail));
        // The ratio winner is the very instance cached under ratio_win.
        assertSame(AdManager.adCache.get("ratio_win"), detail.getAdList().get(2));
        assertFalse(AdManager.adCache.containsKey("ratio_lose"));
        assertFalse(AdManager.adCache.containsKey("ratio_skip"));
    }

    @Test
    public void unitsAreSharedByKeyWithCachedMinsAndLastPlacementName() throws InterruptedException {
        HashMap<String, PlacementConfig> map = load();
        DuNativeAd du = (DuNativeAd) map.get("home").getAdList().get(3);
        // The same DuNativeAd instance sits in home and detail, since units are shared by key.
        assertSame(du, map.get("detail").getAdList().get(0));

        // Gives slot 102 a fill so the load succeeds.
        com.duapps.ad.e.setFill(102, "Title", null, null, null, null, 1, 4f, "du");
        du.load();
        shadowOf(Looper.getMainLooper()).idle();
        du.registerView(new View(context));
        // The registered event names detail, the last placement that claimed the shared unit.
        assertTrue(logs("FirebaseAnalytics").contains("event sdk100_ad_registered {value=detail}"));
        // With cached_mins 0, a few milliseconds after the fill is enough for isExpired to report
        // true.
        Thread.sleep(5);
        assertFalse(du.isReady()); // cached_mins 0: expired
    }

    @Test
    public void nonNumericDuIdEndsThePlacementList() {
        PlacementConfig broken = load().get("broken");

        // The non-numeric id ends parsing, keeping only the FbNativeAd listed before it, and a
        // json-exception event is logged.
        assertEquals(Arrays.asList(FbNativeAd.class), classes(broken));
        assertTrue(logs("FirebaseAnalytics").contains("event sdk100_ad_config_json_exception {}"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void configuredKeyNamesTheFileAndABrokenOneGivesNoPlacements() {
        assertTrue(load().isEmpty());
        assertTrue(logs("FirebaseAnalytics").contains("event sdk101_remote_config_json_empty {}"));
    }
}
