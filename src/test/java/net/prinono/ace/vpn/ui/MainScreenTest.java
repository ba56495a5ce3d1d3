/*
 * Drives the main screen under Robolectric, with its VPN service shadow and the local API server,
 * through a connect, a disconnect, and a connect cut short by closing the screen. The shared
 * VpnConnectionManager carries its state from one step to the next. A listener records what the
 * screen shows at the moment the state turns Connecting. Each connect or disconnect that finishes
 * opens the result screen, and the success extra of that intent is checked.
 */
package net.prinono.ace.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.shadowsocks.bg.BaseService.State;
import com.google.android.ads.nativetemplates.TemplateView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

import net.prinono.ace.vpn.AppHost;
import net.prinono.ace.vpn.ad.AdUtil;
import net.prinono.ace.vpn.free.R;
import net.prinono.ace.vpn.model.ServerInfo;
import net.prinono.ace.vpn.util.ConnectManagerListener;
import net.prinono.ace.vpn.util.VpnConnectionManager;
import net.prinono.ace.vpn.view.NativeAdView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void serve() {
        AppHost.serve();
    }

    @Test
    public void startButtonConnectsThenDisconnectsAndEachEndsOnTheResultScreen() throws InterruptedException {
        VpnConnectionManager manager = VpnConnectionManager.getInstance(app);
        ActivityController<AceMainActivity> screen = Robolectric.buildActivity(AceMainActivity.class).setup();
        AceMainActivity main = screen.get();
        TextView country = main.findViewById(R.id.tv_country);
        ImageView startBtn = main.findViewById(R.id.startBtn);
        ImageView status = main.findViewById(R.id.iv_connect_status);
        View ring = main.findViewById(R.id.iv_connect_anim);
        TextView percent = main.findViewById(R.id.tv_connect_status);
        NativeAdView nativeAd = main.findViewById(R.id.nativeAdView);
        // Waits for two things: the recommended server named on screen and the ad config in, so
        // the native ad shown now is the one from start-up.
        AppHost.runUntil(() -> "US".equals(country.getText().toString()) && AdUtil.closeVersions != null);
        View adBefore = nativeAd.getChildAt(0);
        List<Integer> atConnecting = new ArrayList<>();
        // The listener reads the views when Connecting is reported, before the connect ends and
        // the screen changes them again. It records four ints: two drawable ids and two
        // visibilities.
        manager.registerListener(new ConnectManagerListener() {
            @Override
            public void onVpnStateChange(State state, ServerInfo server, boolean toResult) {
                if (state != State.Connecting) return;
                atConnecting.addAll(Arrays.asList(shown(startBtn), shown(status), ring.getVisibility(), percent.getVisibility()));
            }
        });

        // The first click asks for VPN permission before connecting.
        startBtn.performClick();
        // the host grants the VPN permission that the start asks for
        ShadowActivity.IntentForResult permission = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(permission.intent, Activity.RESULT_OK, null);
        // Clearing the app's list of started activities lets nextResultScreen find the result
        // screen first.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(nextResultScreen().getBooleanExtra("success", false));
        assertEquals(Arrays.asList(R.drawable.connecting, R.drawable.connecting_state, View.VISIBLE, View.VISIBLE), atConnecting);
        assertEquals(R.drawable.disconnect, shown(startBtn));
        assertEquals(R.drawable.connected_state, shown(status));
        assertEquals(View.INVISIBLE, ring.getVisibility());
        assertEquals(View.INVISIBLE, percent.getVisibility());
        // the connection test passed, so the native ad was loaded again
        AppHost.runUntil(() -> nativeAd.getChildAt(0) instanceof TemplateView);
        assertNotSame(adBefore, nativeAd.getChildAt(0));

        // The second click disconnects, and the test waits until the manager reports Stopped.
        startBtn.performClick();
        AppHost.runUntil(() -> manager.state == State.Stopped);
        // The default is true, so a false here can only come from the extra.
        assertFalse(nextResultScreen().getBooleanExtra("success", true));
        assertEquals(R.drawable.connect, shown(startBtn));
        assertEquals(R.drawable.connect_state, shown(status));

        // a screen closed while connecting lets go of its counter, its listener and its service connection
        ShadowVpnService.setPrepareResult(null); // the VPN permission was granted before
        startBtn.performClick();
        // The screen is torn down mid-connect; main.progress is read 300 ms apart and must not
        // move, which shows its counter was stopped.
        screen.pause().stop().destroy();
        Thread.sleep(150);
        int counted = main.progress;
        Thread.sleep(300);
        assertEquals(counted, main.progress);
        // The connect started earlier carries on, and a new main screen hears it finish and opens
        // the result screen with success.
        Robolectric.buildActivity(AceMainActivity.class).setup();
        assertTrue(nextResultScreen().getBooleanExtra("success", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // a held-back interstitial ends after 2 s
        // Nothing more is started after that, so the destroyed screen did not open a second result
        // screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Returns the resource id that the shown drawable was created from, as Robolectric's shadow
     * records it, so images can be compared by id.
     */
    private static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Polls until some activity has been started, checks that it is the result screen, and returns
     * its intent so the caller can read the success extra.
     */
    private Intent nextResultScreen() {
        Intent[] next = {null};
        AppHost.runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(AceResultActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }
}
