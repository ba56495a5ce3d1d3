/*
 * Shows the result of a connect or disconnect. startMe passes a success flag as an intent extra,
 * onCreate picks the image and message from it and loads a native ad, and tapping the close area
 * finishes the activity.
 */
package net.prinono.ace.vpn.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import net.prinono.ace.vpn.free.R;
import net.prinono.ace.vpn.util.Constants;
import net.prinono.ace.vpn.view.NativeAdView;

public class AceResultActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView    stateImg;
    TextView     noticeTv;
    View         closeLayout;
    NativeAdView nativeAdView;

    public static void startMe(Context context, boolean success) {
        Intent intent = new Intent(context, AceResultActivity.class);
        // The key "success" must match the one read in onCreate.
        intent.putExtra("success", success);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_result);

        // A missing extra defaults to false, which shows the "exposed" message.
        boolean success = getIntent().getBooleanExtra("success", false);
        stateImg = findViewById(R.id.iv_status);
        noticeTv = findViewById(R.id.tv_status);
        closeLayout = findViewById(R.id.closeLayout);
        closeLayout.setOnClickListener(AceResultActivity.this);

        if (success) {
            stateImg.setImageResource(R.drawable.result_con);
            noticeTv.setText("Successfully replace and hide IP!");
        }
        else {
            stateImg.setImageResource(R.drawable.result_dis);
            noticeTv.setText("Notice! Your IP is being exposed!");
        }

        nativeAdView = findViewById(R.id.nativeAdView);
        // Uses the result-screen ad unit, which differs from the main screen's.
        nativeAdView.loadAd(Constants.AD_NATIVE_RESULT);
    }

    @Override
    public void onClick(View v) {
        if (v == closeLayout) {
            finish();
        }
    }
}
