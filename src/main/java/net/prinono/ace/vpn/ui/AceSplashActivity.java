/*
 * Splash screen that fills a progress bar over 3000 ms, then opens AceMainActivity and finishes.
 */
package net.prinono.ace.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

import net.prinono.ace.vpn.free.R;

public class AceSplashActivity extends AppCompatActivity {

    ProgressBar pb;
    final long PROGRESS_TIME = 3000;
    long       time          = 0;
    Timer      timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        pb = findViewById(R.id.pb);

        timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // time advances by 40 each 40 ms tick, so 3000 is reached after 75 ticks; at time
                // 1500 the bar shows 1500 × 100 / 3000 = 50.
                time += 40;
                if (time >= PROGRESS_TIME) {
                    startActivity(new Intent(AceSplashActivity.this, AceMainActivity.class));
                    // Cancels the timer so that no further ticks run after navigation.
                    timer.cancel();
                    finish();
                }
                else {
                    pb.setProgress((int) (time * 100f / PROGRESS_TIME));
                }
            }
        },40,40);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer if the user leaves early, so the task does not open the main screen
        // afterwards.
        timer.cancel();
    }
}
