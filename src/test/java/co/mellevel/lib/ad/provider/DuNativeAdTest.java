/*
 * Drives DuNativeAd through load, fill, click, expiry, release and recycle. unit() gives the SDK
 * slot a fill or none, builds the ad on placement home with a listener that appends each callback
 * to heard, and idle() runs the main-looper work where the SDK answers a load; tests then compare
 * heard and the logged analytics events.
 */
package co.mellevel.lib.ad.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import co.mellevel.lib.ad.AdManagerTest;
import co.mellevel.lib.ad.base.AdListener;
import co.mellevel.lib.ad.base.AdUnit;

import com.duapps.ad.e;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DuNativeAdTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callback names in arrival order; order and counts are what the tests compare.
     */
    private final List<String> heard = new ArrayList<>();
    private final AdListener listener = new AdListener() {
        public void onAdLoaded() {
            heard.add("loaded");
        }

        public void onAdFailed() {
            heard.add("failed");
        }

        public void onAdClicked() {
            heard.add("clicked");
        }
    };

    private DuNativeAd unit(int slotId, boolean fill) {
        // Must run before load: a null title removes the slot's fill, so the load reports no fill.
        e.setFill(slotId, fill ? "Title" : null, "Text", "icon.png", "cover.png", "Install", 1, 4.5f, "facebook");
        DuNativeAd ad = new DuNativeAd(context, slotId);
        ad.setPlacementName("home");
        ad.setAdListener(listener);
        return ad;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> events() {
        return AdManagerTest.logs("FirebaseAnalytics");
    }

    @Test
    public void loadsRegistersAndClicks() {
        DuNativeAd ad = unit(7, true);

        ad.load();
        // Before idle the answer has not arrived: still loading and nothing heard.
        assertTrue(ad.isLoading());
        assertTrue(heard.isEmpty());
        idle();

        assertEquals(Arrays.asList("loaded"), heard);
        assertFalse(ad.isLoading());
        assertTrue(ad.isReady());
        assertEquals(4.5f, ad.getStarRating(), 0);
        assertEquals("Title", ad.title);
        assertEquals("Install", ad.adData.get("call_to_action"));
        assertEquals("icon.png", ad.adMeta.get("icon"));
        // AdUtils.recordLoadTime writes this same preferences file and key.
        assertTrue(context.getSharedPreferences("co.mellevel.lib.ad", Context.MODE_PRIVATE).getLong("last_load_time", 0) > 0);
        assertTrue(events().containsAll(Arrays.asList("event sdk100_load_native {value=7}",
                "event sdk100_ad_user {country=US}", "event sdk100_ad_loaded {placement=home, source=facebook}")));

        View view = new View(context);
        View button = new View(context);
        ad.registerView(view);
        // The listed button must report its click even though a different view is the one
        // registered.
        ad.registerViewWithList(new View(context), Arrays.asList(button));
        view.performClick();
        button.performClick();

        // One click each from the registered view and the listed button.
        assertEquals(Arrays.asList("loaded", "clicked", "clicked"), heard);
        assertTrue(events().containsAll(Arrays.asList("event sdk100_ad_registered {value=home}",
                "event sdk100_ad_clicked {value=home}")));
    }

    @Test
    public void noFillFailsAndClearsContent() {
        DuNativeAd ad = unit(8, false);
        ad.load();
        // Content set between load and answer must be cleared by the no-fill result.
        ad.title = "old";
        ad.adData = new HashMap<>();
        ad.adMeta = new HashMap<>();
        idle();

        assertEquals(Arrays.asList("failed"), heard);
        assertFalse(ad.isLoading());
        assertFalse(ad.isReady());
        assertNull(ad.title);
        assertNull(ad.adData);
        assertNull(ad.adMeta);
        // The load duration is logged even when there is no fill.
        assertTrue(events().stream().anyMatch(event -> event.startsWith("event sdk100_load_duration {duration=")));
    }

    @Test
    public void expiredFillIsNotReadyAndIsReplacedOnLoad() throws InterruptedException {
        DuNativeAd kept = unit(9, true);
        // Two units on slot 9 share one fill; only expiring has a cache time.
        DuNativeAd expiring = unit(9, true);
        expiring.setCachedMins(0);
        kept.load();
        expiring.load();
        idle();
        View oldView = new View(context);
        expiring.registerView(oldView);
        // cachedMins 0 expires once any time has passed since the fill.
        Thread.sleep(5);

        assertTrue(kept.isReady());
        assertFalse(expiring.isReady());
        expiring.load();
        idle();
        // Three loads: kept, expiring, and expiring again; the click on the view registered before
        // the reload adds nothing.
        oldView.performClick();
        assertEquals(Arrays.asList("loaded", "loaded", "loaded"), heard);
    }

    @Test
    public void releaseReloadAndRecycle() {
        DuNativeAd ad = unit(10, true);
        assertEquals(0, ad.getStarRating(), 0);
        ad.load();
        idle();
        // Release leaves the unit not ready until it loads again.
        ad.release();
        assertFalse(ad.isReady());

        View oldView = new View(context);
        ad.registerView(oldView);
        ad.reload();
        idle();
        // The view registered before reload no longer reports clicks, so heard gains only the
        // reload's loaded.
        oldView.performClick();
        assertTrue(ad.isReady());
        assertEquals(Arrays.asList("loaded", "loaded"), heard);

        // recycle removes the listener, so the next load's answer is heard by no one and heard
        // stays at two.
        AdUnit.recycle(ad);
        assertFalse(ad.isReady());
        ad.load();
        idle();
        assertEquals(2, heard.size());
    }
}
