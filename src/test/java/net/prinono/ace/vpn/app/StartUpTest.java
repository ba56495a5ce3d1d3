/*
 * Checks the app's start-up under Robolectric: it loads the server list, selects the recommended
 * server and applies the ad config. It also covers failure when the API cannot be reached or
 * answers with no list, the splash screen handing over to the main screen, and the stored
 * first-launch time. The failure test stops the local API server and starts it again in its
 * finally block, so the tests after it find the server running. Work done on background threads is
 * awaited with AppHost.runUntil.
 */
package net.prinono.ace.vpn.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ProgressBar;

import com.facebook.FacebookSdk;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import api.ApiServer;
import net.prinono.ace.vpn.AppHost;
import net.prinono.ace.vpn.ad.AdUtil;
import net.prinono.ace.vpn.free.R;
import net.prinono.ace.vpn.ui.AceMainActivity;
import net.prinono.ace.vpn.ui.AceResultActivity;
import net.prinono.ace.vpn.ui.AceSplashActivity;
import net.prinono.ace.vpn.util.ConnectManagerListener;
import net.prinono.ace.vpn.util.VpnConnectionManager;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void serve() {
        AppHost.serve();
    }

    @Test
    public void startUpLoadsServersSelectsTheRecommendedOneAndAppliesTheAdConfig() {
        VpnConnectionManager manager = VpnConnectionManager.getInstance(app);
        // The wait covers both background fetches: the server list, and the ad config that sets
        // the Facebook app id.
        AppHost.runUntil(() -> manager.currentServer != null && FacebookSdk.getApplicationId() != null);

        // Seven entries come from stubs/api/servers.json, and US is the recommended one that gets
        // selected.
        assertEquals(7, manager.serverConfigs.size());
        assertEquals("US", manager.currentServer.getName());
        Profile profile = manager.currentServer.getProfile();
        // assertSame shows that ProfileManager hands back the very profile object the server
        // holds, not a copy rebuilt from storage.
        assertSame(profile, ProfileManager.INSTANCE.getProfile(profile.getId()));
        assertEquals("US", profile.name);
        // The password comes out of the share code, so this also checks that the app's decoding
        // undoes ApiServer's encode.
        assertEquals("us-secret", profile.password);
        // closeVersions being set is taken as the whole ad config being applied, so it is awaited
        // before the ad fields are read.
        AppHost.runUntil(() -> AdUtil.closeVersions != null);
        assertEquals("100000000000901", FacebookSdk.getApplicationId());
        assertFalse(AdUtil.closeAd);
    }

    @Test
    public void withNoServerAnsweringOrNoListInTheAnswerListenersHearOfTheFailureAndNothingStarts() throws IOException {
        VpnConnectionManager started = VpnConnectionManager.getInstance(app);
        AppHost.runUntil(() -> started.currentServer != null); // the app's own start-up is done
        // With the API server down, a new load cannot connect at all.
        ApiServer.stop();
        HttpServer page = null;
        try {
            // A new manager is used instead of the shared one, so its load starts after the server
            // is down and its currentServer starts out null.
            VpnConnectionManager manager = new VpnConnectionManager(app);
            AceResultActivity activity = Robolectric.buildActivity(AceResultActivity.class).setup().get();
            // While no list has loaded, startOrStop refuses at once, shows a toast and returns
            // false.
            assertFalse(manager.startOrStop(activity, null));
            assertEquals("Servers not loaded!", ShadowToast.getTextOfLatestToast());
            awaitFailure(manager);

            // Second case: a page on the same port answers 200 with HTML instead of a server list,
            // so the load fails on the answer's content rather than on connecting.
            page = AppHost.answer(URI.create(System.getProperty("ace.host")).getPort(), "<html>busy</html>");
            awaitFailure(new VpnConnectionManager(app));
        } finally {
            // stop(0) frees the port before AppHost.serve binds it again; ApiServer.stop has
            // already set its field to null, so start creates a new server instead of returning
            // early.
            if (page != null) page.stop(0);
            AppHost.serve();
        }
    }

    /**
     * Registers for onServersLoadFail and waits for a message, then checks that no server was
     * chosen and that the manager stayed Idle.
     */
    private static void awaitFailure(VpnConnectionManager manager) {
        String[] failure = {null};
        manager.registerListener(new ConnectManagerListener() {
            @Override
            public void onServersLoadFail(String msg) {
                failure[0] = msg;
            }
        });
        AppHost.runUntil(() -> failure[0] != null);
        assertNull(manager.currentServer);
        assertEquals(BaseService.State.Idle, manager.state);
    }

    @Test
    public void splashFillsItsBarThenOpensTheMainScreenAndCloses() {
        ActivityController<AceSplashActivity> splash = Robolectric.buildActivity(AceSplashActivity.class).setup();
        ProgressBar bar = splash.get().findViewById(R.id.pb);
        // The bar fills over real time, so runUntil moves both the looper and the clock until the
        // splash finishes itself.
        AppHost.runUntil(() -> splash.get().isFinishing());

        // A value above 90 when the splash finishes shows the bar was filled and not cut short.
        assertTrue(bar.getProgress() > 90);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AceMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstLaunchIsStoredOnceAndTheUseTimeCountsFromIt() throws InterruptedException {
        // The application's own start-up stored first under the share preferences before this test
        // ran.
        long first = app.getSharedPreferences("share", Application.MODE_PRIVATE).getLong("first", 0);
        assertTrue(first > 0);
        Thread.sleep(30);
        // A second put, 30 ms after the first, must leave the stored time unchanged.
        AceApplication.putFirstTime(app);
        assertEquals(first, app.getSharedPreferences("share", Application.MODE_PRIVATE).getLong("first", 0));
        long useTime = AceApplication.getUseTime(app);
        // useTime counts from the stored first time, so it is at least the 30 ms slept and at most
        // now minus first.
        assertTrue(useTime >= 30 && useTime <= System.currentTimeMillis() - first);
    }
}
