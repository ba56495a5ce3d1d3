/*
 * Checks AdUtil's remote ad config, the gates it puts on interstitial and native ads, and the
 * loading of native ads, all under Robolectric against the local API server. AdUtil keeps its
 * config and counters in static fields, so each test either sets them with allowAds or waits for a
 * fetch to write them. The @After clears closeVersions, and the tests poll closeVersions as the
 * sign that a fetch has landed. Config fetches finish off the main thread, so their results are
 * awaited with AppHost.runUntil and never read straight after init.
 */
package net.prinono.ace.vpn.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;

import com.facebook.FacebookSdk;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.prinono.ace.vpn.AppHost;
import net.prinono.ace.vpn.free.R;
import net.prinono.ace.vpn.ui.AceResultActivity;
import net.prinono.ace.vpn.util.Constants;
import net.prinono.ace.vpn.util.Utils;
import net.prinono.ace.vpn.view.NativeAdView;

@RunWith(RobolectricTestRunner.class)
public class AdUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * ApiServer.start returns early while a server is already up, so every test class can call
     * this and the classes share one server.
     */
    @BeforeClass
    public static void serve() {
        AppHost.serve();
    }

    /** The app's own start-up fetches the config too: it is let finish first, so it changes nothing later. */
    @Before
    public void awaitTheAppsConfig() {
        AppHost.runUntil(() -> AdUtil.closeVersions != null);
    }

    /**
     * A null closeVersions makes the next wait on it pass only after a fresh fetch, never on an
     * array left behind by an earlier test.
     */
    @After
    public void forgetTheConfig() {
        AdUtil.closeVersions = null;
    }

    @Test
    public void theRemoteConfigIsAppliedPlainOrWrappedInValueAndAKeyLeftOutReadsAsZero() throws IOException {
        // Plain form: the body is the config object itself, and showLimit is left out.
        AdUtil.init(app, serve("{\"fbId\":\"fb-plain\",\"clickLimit\":5,\"interval\":9,\"closeVersions\":[7]}"));
        // Reading closeVersions[0] is safe because the @Before waited for a non-null array; the
        // poll ends only when this fetch's [7] replaces the app's own value.
        AppHost.runUntil(() -> AdUtil.closeVersions[0] == 7);
        assertEquals("fb-plain", FacebookSdk.getApplicationId());
        assertEquals(5, AdUtil.maxClick);
        assertEquals(0, AdUtil.maxShow);
        assertEquals(9, AdUtil.interval);
        assertFalse(AdUtil.closeAd);

        // Wrapped form, as ApiServer sends it: the config is a JSON string held in value, which is
        // why the escapes are doubled; clickLimit is left out this time.
        AdUtil.init(app, serve("{\"value\":\"{\\\"fbId\\\":\\\"fb-wrapped\\\",\\\"showLimit\\\":4,"
                + "\\\"interval\\\":3,\\\"closeAd\\\":true,\\\"closeVersions\\\":[8,9]}\"}"));
        AppHost.runUntil(() -> AdUtil.closeVersions[0] == 8);
        assertEquals("fb-wrapped", FacebookSdk.getApplicationId());
        assertEquals(0, AdUtil.maxClick); // left out: every ad is held back
        assertEquals(4, AdUtil.maxShow);
        assertEquals(3, AdUtil.interval);
        assertTrue(AdUtil.closeAd);
        assertArrayEquals(new int[] {8, 9}, AdUtil.closeVersions);
    }

    @Test
    public void adsAreHeldBackByTheLimitsCloseAdAndCloseVersions() {
        // With every gate open, both kinds of ad may show.
        allowAds();
        assertTrue(AdUtil.canShowInterAd(app));
        assertTrue(AdUtil.canShowNativeAd(app));

        // Reaching the click limit, 3 clicks out of 3, stops both kinds of ad.
        AdUtil.clicked = AdUtil.maxClick;
        assertFalse(AdUtil.canShowInterAd(app));
        assertFalse(AdUtil.canShowNativeAd(app));

        allowAds();
        AdUtil.maxShow = 0; // shows count only for interstitials
        assertFalse(AdUtil.canShowInterAd(app));
        assertTrue(AdUtil.canShowNativeAd(app));

        allowAds();
        // closeAd alone turns off both kinds of ad.
        AdUtil.closeAd = true;
        assertFalse(AdUtil.canShowInterAd(app));
        assertFalse(AdUtil.canShowNativeAd(app));

        allowAds();
        // A list that holds the app's version code blocks both kinds; the list holding only 105
        // lets them through again.
        AdUtil.closeVersions = new int[] {105, 106}; // the manifest's version code is 106
        assertFalse(AdUtil.canShowInterAd(app));
        assertFalse(AdUtil.canShowNativeAd(app));
        AdUtil.closeVersions = new int[] {105};
        assertTrue(AdUtil.canShowInterAd(app));
        assertTrue(AdUtil.canShowNativeAd(app));
    }

    @Test
    public void aShownInterstitialHoldsTheNextBackForTheIntervalAndTheBlockedOneIsDismissedAfterTwoSeconds() {
        allowAds();
        // An interval of 20 means the first interstitial shown holds back the next one.
        AdUtil.interval = 20;
        // showInterAd needs a live activity to show the ad in, so a result screen is fully set up
        // for it.
        Activity activity = Robolectric.buildActivity(AceResultActivity.class).setup().get();
        int[] dismissed = {0};
        AdUtil.showInterAd(Constants.AD_INTER, activity, () -> dismissed[0]++);
        // The first show goes through, and its dismiss callback comes back asynchronously.
        AppHost.runUntil(() -> dismissed[0] == 1);
        assertFalse(AdUtil.canShowInterAd(activity));

        // This show is blocked by the interval; its callback is posted to the main looper 2 s
        // later, so the count is still 1 at 1900 ms and 2 at 2000 ms.
        AdUtil.showInterAd(Constants.AD_INTER, activity, () -> dismissed[0]++);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(1, dismissed[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, dismissed[0]);
    }

    @Test
    public void nativeAdsLoadIntoTheTemplateTheirViewAsksForAndCountClicks() {
        allowAds();
        // The nativeAdView elements in these two layouts ask for different templates; the heights
        // checked below, 80 dp and 250 dp run through dip2px, tell which template each view got.
        NativeAdView small = LayoutInflater.from(app).inflate(R.layout.activity_main, null).findViewById(R.id.nativeAdView);
        NativeAdView big = LayoutInflater.from(app).inflate(R.layout.activity_connect_result, null).findViewById(R.id.nativeAdView);
        small.loadAd(Constants.AD_NATIVE_MAIN);
        big.loadAd(Constants.AD_NATIVE_RESULT);
        // Loading happens in the background, and a view holds exactly one child once its ad is in.
        AppHost.runUntil(() -> small.getChildCount() == 1 && big.getChildCount() == 1);
        assertEquals(Utils.dip2px(app, 80), small.getChildAt(0).getLayoutParams().height);
        assertEquals(Utils.dip2px(app, 250), big.getChildAt(0).getLayoutParams().height);

        // A click on a loaded ad adds to AdUtil.clicked, which allowAds set to 0.
        small.getChildAt(0).performClick();
        assertEquals(1, AdUtil.clicked);
    }

    /**
     * Opens every gate: 0 of 3 clicks, room for 6 shows, no interval, closeAd off and no closed
     * versions. Tests change a single field after calling this, so that field alone decides the
     * outcome.
     */
    private static void allowAds() {
        AdUtil.maxClick = 3;
        AdUtil.maxShow = 6;
        AdUtil.interval = 0;
        AdUtil.closeAd = false;
        AdUtil.closeVersions = null;
        AdUtil.clicked = 0;
    }

    /** A config server of the test's own on this machine, answering body. */
    private static String serve(String body) throws IOException {
        // Port 0 lets the system choose a free port, which is then read back from the server's
        // bound address to build the URL.
        return "http://127.0.0.1:" + AppHost.answer(0, body).getAddress().getPort() + "/";
    }
}
