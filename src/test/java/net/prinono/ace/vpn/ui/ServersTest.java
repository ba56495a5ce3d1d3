/*
 * Tests the server list screen under Robolectric. With a connection up, picking a row makes that
 * server the current one, restarts the service on its profile and closes the list. The back button
 * also closes the list, and once the list is destroyed, a reload of servers no longer reaches it.
 * The VPN permission counts as granted, so the start button connects without a permission request.
 */
package net.prinono.ace.vpn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService.State;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

import net.prinono.ace.vpn.AppHost;
import net.prinono.ace.vpn.free.R;
import net.prinono.ace.vpn.model.ServerInfo;
import net.prinono.ace.vpn.util.VpnConnectionManager;

@RunWith(RobolectricTestRunner.class)
public class ServersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void serve() {
        AppHost.serve();
    }

    @Test
    public void pickingARowWhileConnectedSelectsThatServerReloadsOnItAndClosesTheList() {
        VpnConnectionManager manager = VpnConnectionManager.getInstance(app);
        ShadowVpnService.setPrepareResult(null); // the VPN permission was granted before
        AceMainActivity main = Robolectric.buildActivity(AceMainActivity.class).setup().get();
        TextView country = main.findViewById(R.id.tv_country);
        AppHost.runUntil(() -> "US".equals(country.getText().toString()));
        main.findViewById(R.id.startBtn).performClick();
        // The test waits for the connection to come up before opening the list.
        AppHost.runUntil(() -> manager.state == State.Connected);
        List<String> service = new ArrayList<>();
        // A second connection to the Shadowsocks service, held by the test, records each state it
        // reports together with the profile name, so the switch to GB can be seen from the
        // service's side.
        new ShadowsocksConnection(true).connect(app, new ShadowsocksConnection.Callback() {
            public void stateChanged(State state, String profileName, String msg) {
                service.add(state + " " + profileName);
            }

            public void trafficUpdated(long profileId, TrafficStats stats) {
            }

            public void trafficPersisted(long profileId) {
            }

            public void onServiceConnected(IShadowsocksService service) {
            }

            public void onServiceDisconnected() {
            }

            public void onBinderDied() {
            }
        });

        // A tap on the flag opens the server list.
        main.findViewById(R.id.iv_country).performClick();
        assertEquals(AceServersActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Robolectric does not launch the started intent, so the list screen is built here.
        AceServersActivity list = Robolectric.buildActivity(AceServersActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // All seven servers are laid out as rows; the second row is GB, shown with its flag.
        assertEquals(7, rows.getChildCount());
        View gb = rows.getChildAt(1);
        assertEquals("GB", ((TextView) gb.findViewById(R.id.nameTv)).getText().toString());
        ImageView flag = gb.findViewById(R.id.icon);
        assertEquals(R.drawable.unitedkingdom, shadowOf(flag.getDrawable()).getCreatedFromResId());

        // Picking GB closes the list and updates both the manager and the main screen in the same
        // call.
        gb.performClick();
        assertTrue(list.isFinishing());
        assertEquals("GB", manager.currentServer.getName());
        assertNotNull(manager.currentServer.getProfile());
        assertEquals("GB", country.getText().toString());
        // The service reconnects on GB: Connecting GB is the first report the test hears, and
        // Connected GB follows.
        AppHost.runUntil(() -> service.contains("Connected GB"));
        assertEquals("Connecting GB", service.get(0));

        // A second list screen is opened to test the back button and teardown.
        ActivityController<AceServersActivity> again = Robolectric.buildActivity(AceServersActivity.class).setup();
        again.get().findViewById(R.id.backBtn).performClick();
        assertTrue(again.get().isFinishing());
        // once closed, the list is no longer told of servers
        RecyclerView closedRows = again.get().findViewById(R.id.recyclerView);
        // The adapter is kept so it can be compared after the reload.
        RecyclerView.Adapter<?> closedAdapter = closedRows.getAdapter();
        again.pause().stop().destroy();
        // loadVpnServers fills the list with new ServerInfo objects, so a change in the first
        // entry's identity shows the reload is done.
        ServerInfo before = manager.serverConfigs.get(0);
        manager.loadVpnServers();
        AppHost.runUntil(() -> manager.serverConfigs.get(0) != before);
        // The closed list still holds the same adapter, which shows the reload did not reach it.
        assertSame(closedAdapter, closedRows.getAdapter());
    }
}
