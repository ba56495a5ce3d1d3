/*
 * Server picker that fills its list when VpnConnectionManager reports servers through
 * onServersLoaded. Choosing a row is handled by ServersAdapter, which switches the server and
 * finishes this activity, and the back button also finishes it.
 */
package net.prinono.ace.vpn.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.prinono.ace.vpn.adapter.ServersAdapter;
import net.prinono.ace.vpn.free.R;
import net.prinono.ace.vpn.model.ServerInfo;
import net.prinono.ace.vpn.util.ConnectManagerListener;
import net.prinono.ace.vpn.util.VpnConnectionManager;

public class AceServersActivity extends AppCompatActivity implements View.OnClickListener {

    View         backBtn;
    RecyclerView recyclerView;
    /**
     * Kept so that onDestroy unregisters the same listener instance.
     */
    ConnectManagerListener listener;

    public static void startMe(Context context) {
        Intent intent = new Intent(context, AceServersActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servers);
        backBtn = findViewById(R.id.backBtn);
        recyclerView = findViewById(R.id.recyclerView);

        backBtn.setOnClickListener(AceServersActivity.this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The toast only warns the user; the list is still filled if the servers arrive later
        // through the listener.
        if (VpnConnectionManager.getInstance(this).serverConfigs == null || VpnConnectionManager.getInstance(AceServersActivity.this).serverConfigs.size() == 0) {
            Toast.makeText(AceServersActivity.this, "Servers not loaded!", Toast.LENGTH_SHORT).show();
        }

        // The list is filled only from this callback, and each call replaces the adapter with a
        // new one over the given list.
        VpnConnectionManager.getInstance(this).registerListener(listener = new ConnectManagerListener() {
            @Override
            public void onServersLoaded(List<ServerInfo> infos) {
                recyclerView.setAdapter(new ServersAdapter(AceServersActivity.this, infos));
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the singleton manager stops calling into this destroyed activity.
        VpnConnectionManager.getInstance(this).unRegisterListener(listener);
    }

    @Override
    public void onClick(View v) {
        if(v==backBtn){
            finish();
        }
    }
}
