package com.github.shadowsocks;

import android.os.Handler;
import android.os.Looper;

import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.bg.BaseService.State;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the shadowsocks core library's Core and its VPN service. No tunnel is built: the
 * service only goes through its states, on the profile switched to, and reports each change to
 * the bound callbacks on the main thread, as the real service does once it has acted.
 */
public final class Core implements IShadowsocksService {
    public static final Core INSTANCE = new Core();
    private static final long STEP_MS = 500;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<ShadowsocksConnection.Callback> callbacks = new LinkedHashSet<>();
    private State state = State.Idle;
    private long profileId;
    private Profile running;

    private Core() {
    }

    public void switchProfile(long id) {
        profileId = id;
    }

    /** Runs the service on the profile switched to when the start is carried out. */
    public void startService() {
        main.post(() -> {
            if (state.getCanStop()) return;
            running = ProfileManager.INSTANCE.getProfile(profileId);
            if (running == null) {
                change(State.Stopped, "no profile " + profileId);
                return;
            }
            change(State.Connecting, null);
            main.postDelayed(() -> change(State.Connected, null), STEP_MS);
        });
    }

    public void stopService() {
        main.post(() -> {
            if (!state.getCanStop()) return;
            change(State.Stopping, null);
            main.postDelayed(() -> change(State.Stopped, null), STEP_MS);
        });
    }

    /** A running service restarts on the profile switched to; a stopped one stays stopped. */
    public void reloadService() {
        main.post(() -> {
            if (!state.getCanStop()) return;
            main.removeCallbacksAndMessages(null);
            state = State.Stopped;
            startService();
        });
    }

    public void bind(ShadowsocksConnection.Callback callback) {
        main.post(() -> {
            if (callbacks.add(callback)) callback.onServiceConnected(this);
        });
    }

    private void change(State to, String msg) {
        state = to;
        for (ShadowsocksConnection.Callback callback : callbacks) {
            callback.stateChanged(to, running == null ? null : running.name, msg);
        }
    }
}
