/*
 * Runs the library as an app would under Robolectric: init AdManager, print each placement with
 * its units' class names, then load the last DuNativeAd found with a listener that prints each
 * callback. Idling the main looper lets the load's answer arrive before readiness is printed.
 */
package co.mellevel.lib.ad;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import co.mellevel.lib.ad.base.AdListener;
import co.mellevel.lib.ad.base.AdUnit;
import co.mellevel.lib.ad.config.PlacementConfig;
import co.mellevel.lib.ad.provider.DuNativeAd;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays an app that uses the library: `mvn -q test -Dtest=AdManagerExample`. It prints, and
 * asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerExample {
    @Test
    public void run() {
        // Sends Android log output to stdout so SDK logs show beside the prints.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        AdManager.init(context);
        System.out.println("initialized: " + AdManager.initialized);

        // Stays null when no placement lists a DuNativeAd, and the setAdListener call below then
        // throws.
        DuNativeAd du = null;
        for (Map.Entry<String, PlacementConfig> entry : AdManager.getInstance(context).loadPlacements(context).entrySet()) {
            System.out.println("placement " + entry.getKey() + ", enabled " + entry.getValue().isEnabled());
            for (AdUnit unit : entry.getValue().getAdList()) {
                System.out.println("  " + unit.getClass().getSimpleName());
                if (unit instanceof DuNativeAd)
                    du = (DuNativeAd) unit;
            }
        }

        du.setAdListener(new AdListener() {
            public void onAdLoaded() {
                System.out.println("listener: loaded");
            }

            public void onAdFailed() {
                System.out.println("listener: failed (no fill)");
            }

            public void onAdClicked() {
                System.out.println("listener: clicked");
            }
        });
        System.out.println("loading DuNativeAd " + du.getPlacementId());
        du.load();
        // load only queues its result; this runs the queued main-looper work so the listener fires
        // and isReady reflects the outcome.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ready: " + du.isReady());
    }
}
