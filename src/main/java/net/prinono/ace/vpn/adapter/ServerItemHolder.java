package net.prinono.ace.vpn.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.R;

public class ServerItemHolder extends RecyclerView.ViewHolder {
    View       itemView;
    ImageView  flagImg;
    TextView   nameTv;

    public ServerItemHolder(@NonNull View itemView) {
        super(itemView);
        this.itemView = itemView;
        // The flag id comes from com.facebook.R and the name id from the app's R. The inflated
        // layout must contain both.
        flagImg=itemView.findViewById(R.id.icon);
        nameTv=itemView.findViewById(net.prinono.ace.vpn.free.R.id.nameTv);
    }
}
