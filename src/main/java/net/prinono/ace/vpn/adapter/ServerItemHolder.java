/*
 * Holds the flag image and name text of one server row, so ServersAdapter can bind them without
 * repeated view lookups.
 */
package net.prinono.ace.vpn.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.prinono.ace.vpn.free.R;

public class ServerItemHolder extends RecyclerView.ViewHolder {
    /**
     * Shadows the inherited ViewHolder.itemView with the same view.
     */
    View       itemView;
    ImageView  flagImg;
    TextView   nameTv;

    public ServerItemHolder(@NonNull View itemView) {
        super(itemView);
        this.itemView = itemView;
        // The inflated layout must contain both ids.
        flagImg=itemView.findViewById(R.id.icon);
        nameTv=itemView.findViewById(R.id.nameTv);
    }
}
