/*
 * Binds ServerInfo entries to rows of the server picker. Tapping a row tells the
 * VpnConnectionManager singleton to switch to that server, then closes the hosting activity. The
 * list is kept by reference, so its size and items are read live at bind time.
 */
package net.prinono.ace.vpn.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.prinono.ace.vpn.free.R;
import net.prinono.ace.vpn.model.ServerInfo;
import net.prinono.ace.vpn.util.Utils;
import net.prinono.ace.vpn.util.VpnConnectionManager;

public class ServersAdapter extends RecyclerView.Adapter<ServerItemHolder> {

    List<ServerInfo> serverInfoList;
    Activity context;

    public ServersAdapter(Activity context, List<ServerInfo> serverInfoList) {
        this.context = context;
        this.serverInfoList = serverInfoList;
    }

    @NonNull
    @Override
    public ServerItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, the root layout_ attributes of server_item are not applied, and the
        // row gets the RecyclerView's default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.server_item, null);
        return new ServerItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServerItemHolder holder, int position) {
        ServerInfo serverInfo = serverInfoList.get(position);

        // The server name is used as the key for the flag lookup.
        holder.flagImg.setImageResource(Utils.getCountryFlagByCode(serverInfo.getName()));
        holder.nameTv.setText(serverInfo.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server change is handed to the manager before the activity finishes, so the
                // main screen's listener receives the new selection.
                VpnConnectionManager.getInstance(context).changeServer(serverInfo);
                context.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        // serverInfoList must be non-null, or this throws.
        return serverInfoList.size();
    }
}
