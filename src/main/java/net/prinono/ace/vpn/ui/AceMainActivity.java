/*
 * Main screen that starts and stops the VPN through the VpnConnectionManager singleton and updates
 * the UI from the state changes it reports. init registers a ConnectManagerListener and binds the
 * service connection, and onDestroy undoes both. When a state change carries toResult, the UI
 * update and the result screen wait until AdUtil's interstitial flow ends, and a new connection
 * also triggers an HTTPS connectivity test. startAnimation and stopAnimation share the timer and
 * progress fields, which drive a fake percentage counter.
 */
package net.prinono.ace.vpn.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.net.HttpsTest;
import com.github.shadowsocks.utils.StartService;

import java.util.Timer;
import java.util.TimerTask;

import net.prinono.ace.vpn.ad.AdUtil;
import net.prinono.ace.vpn.free.R;
import net.prinono.ace.vpn.model.ServerInfo;
import net.prinono.ace.vpn.util.ConnectManagerListener;
import net.prinono.ace.vpn.util.Constants;
import net.prinono.ace.vpn.util.VpnConnectionManager;
import net.prinono.ace.vpn.view.NativeAdView;

public class AceMainActivity extends AppCompatActivity implements View.OnClickListener {
    private ShadowsocksConnection connection    = new ShadowsocksConnection(true);
    TextView                      tv_country;
    ImageView                     startBtn;
    View                          iv_country;
    ImageView                     ivConnectAnim;
    ImageView                     logoImg;
    TextView                      progressTv;
    Animation                     animationRotate;
    NativeAdView                  nativeAdView;
    /**
     * Created in init from onCreate, because an activity-result launcher must be registered before
     * the activity reaches STARTED.
     */
    private ActivityResultLauncher connect;
    HttpsTest                      tester;
    ConnectManagerListener         listener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        nativeAdView = findViewById(R.id.nativeAdView);
        nativeAdView.loadAd(Constants.AD_NATIVE_MAIN);

        tv_country = findViewById(R.id.tv_country);

        startBtn = findViewById(R.id.startBtn);
        startBtn.setOnClickListener(AceMainActivity.this);
        ivConnectAnim = findViewById(R.id.iv_connect_anim);
        logoImg = findViewById(R.id.iv_connect_status);
        progressTv = findViewById(R.id.tv_connect_status);
        iv_country = findViewById(R.id.iv_country);
        iv_country.setOnClickListener(this);

        animationRotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        animationRotate.setInterpolator(new LinearInterpolator());

        init();
    }

    void init() {
        connect = registerForActivityResult(new StartService(), result -> {});
        // The HttpsTest ViewModel is scoped to this activity, so it survives configuration
        // changes.
        tester = new ViewModelProvider(this).get(HttpsTest.class);

        // The singleton manager keeps this listener, and through it this activity, until onDestroy.
        VpnConnectionManager.getInstance(this).registerListener(listener = new ConnectManagerListener() {
            @Override
            public void onSelectServer(ServerInfo item, boolean startVpn) {
                tv_country.setText(item.getName());
                if (startVpn) {
                    if (VpnConnectionManager.getInstance(AceMainActivity.this).startOrReload(AceMainActivity.this, connect)) {
                        // Rotation and the percentage counter begin only when startOrReload
                        // reports that it acted.
                        startAnimation(!VpnConnectionManager.getInstance(AceMainActivity.this).getCanStop());
                    }
                }
            }

            @Override
            public void onVpnStateChange(BaseService.State state, ServerInfo cServer, boolean toResult) {
                // Idle and Stopped are handled alike, as disconnected.
                if (state == BaseService.State.Idle || state == BaseService.State.Stopped) {
                    // With toResult set, the UI reset waits for the interstitial flow, then opens
                    // the result screen.
                    if (toResult) {
                        AdUtil.showInterAd(Constants.AD_INTER, AceMainActivity.this, new AdUtil.OnInterDissmissListener() {
                            @Override
                            public void onInterDissmiss() {
                                stopAnimation();
                                logoImg.setImageResource(R.drawable.connect_state);
                                progressTv.setVisibility(View.INVISIBLE);
                                startBtn.setImageResource(R.drawable.connect);
                                // The ad can take several seconds, so the current manager state is
                                // compared again, and the result screen opens only if the state
                                // has not moved on.
                                if (VpnConnectionManager.getInstance(AceMainActivity.this).state == state && toResult) {
                                    AceResultActivity.startMe(AceMainActivity.this, false);
                                }
                            }
                        });
                    }
                    else {
                        stopAnimation();
                        startBtn.setImageResource(R.drawable.connect);
                        logoImg.setImageResource(R.drawable.connect_state);
                        progressTv.setVisibility(View.INVISIBLE);
                    }

                }
                else if (state == BaseService.State.Connected) {
                    if (toResult) {
                        AdUtil.showInterAd(Constants.AD_INTER, AceMainActivity.this, new AdUtil.OnInterDissmissListener() {
                            @Override
                            public void onInterDissmiss() {
                                stopAnimation();
                                logoImg.setImageResource(R.drawable.connected_state);
                                progressTv.setVisibility(View.INVISIBLE);
                                startBtn.setImageResource(R.drawable.disconnect);
                                if (VpnConnectionManager.getInstance(AceMainActivity.this).state == state && toResult) {
                                    AceResultActivity.startMe(AceMainActivity.this, true);
                                }
                            }
                        });
                    }
                    else {
                        stopAnimation();
                        logoImg.setImageResource(R.drawable.connected_state);
                        progressTv.setVisibility(View.INVISIBLE);
                        startBtn.setImageResource(R.drawable.disconnect);
                    }

                    // The connectivity test starts right away, while the interstitial is still
                    // loading or showing.
                    if (toResult) {
                        testVpn();
                    }

                }
                else if (state == BaseService.State.Connecting) {
                    // Connecting only swaps the images and shows the counter; the rotation itself
                    // is started from onClick or onSelectServer.
                    startBtn.setImageResource(R.drawable.connecting);
                    logoImg.setImageResource(R.drawable.connecting_state);
                    progressTv.setVisibility(View.VISIBLE);

                }
                else if (state == BaseService.State.Stopping) {

                }
            }
        });
        // Binds to the VPN service with the manager as its callback; onDestroy disconnects it.
        connection.connect(this, VpnConnectionManager.getInstance(this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The singleton outlives this activity, so without this it would keep calling into
        // destroyed views.
        VpnConnectionManager.getInstance(this).unRegisterListener(listener);
        connection.disconnect(this);
        // Stops the timer thread from posting to views after destroy.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == startBtn) {
            // Animation starts only if startOrStop reports that it acted.
            if (VpnConnectionManager.getInstance(AceMainActivity.this).startOrStop(AceMainActivity.this, connect)) {
                startAnimation(!VpnConnectionManager.getInstance(AceMainActivity.this).getCanStop());
            }
        }
        else if (v == iv_country) {
            AceServersActivity.startMe(this);
        }

    }

    void testVpn() {
        // Drops observers from earlier tests so that repeated connects do not stack callbacks.
        tester.getStatus().removeObservers(AceMainActivity.this);
        // Resets the test status before the new run, so a stale Success does not fire at once.
        tester.invalidate();
        tester.getStatus().observe(AceMainActivity.this, new Observer<HttpsTest.Status>() {
            @Override
            public void onChanged(HttpsTest.Status status) {
                if (status instanceof HttpsTest.Status.Success) {
                    // After a successful test over the tunnel, the native ad is loaded again.
                    nativeAdView.loadAd(Constants.AD_NATIVE_MAIN);
                }

                if (status instanceof HttpsTest.Status.Error) {

                }
            }
        });
        tester.testConnection();
    }

    /**
     * progress is incremented on the Timer thread and read in the runnable posted to the UI
     * thread.
     */
    int    progress = 0;
    Timer  timer;

    void startAnimation(boolean startAni) {
        ivConnectAnim.setVisibility(View.VISIBLE);
        ivConnectAnim.startAnimation(animationRotate);

        // Resets the counter so that each start begins at 0%.
        progress = 0;
        progressTv.setText("0%");
        // Cancels any earlier timer so that only one counter ticks.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Ticks every 100 ms after a 100 ms delay and stops at 100, so the counter reaches 100%
        // after about 10 s (100 ticks × 100 ms) and then holds.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (progress < 100) {
                    progress++;
                }
                // TimerTask runs off the main thread, so the text change is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressTv.setText(progress + "%");
                    }
                });
            }
        }, 100, 100);
    }

    void stopAnimation() {
        progressTv.setVisibility(View.INVISIBLE);
        if (timer != null) {
            timer.cancel();
            // Set to null so the next startAnimation or onDestroy sees there is no running timer.
            timer = null;
        }

        ivConnectAnim.setVisibility(View.INVISIBLE);
        ivConnectAnim.clearAnimation();
    }
}
