package com.github.shadowsocks;

import android.os.Handler;
import android.os.Looper;

import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.bg.BaseService.State;
import com.github.shadowsocks.database.Profile;
import com.github.shadowsocks.database.ProfileManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the shadowsocks core library's Core and its VPN service. No tunnel is built: the
 * service only goes through its states, on the profile switched to, and reports each change to
 * the callback of each bound connection on the main thread, as the real service does once it has
 * acted.
 */
public final class Core implements IShadowsocksService {
    public static final Core INSTANCE = new Core();
    private static final long STEP_MS = 500;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<ShadowsocksConnection.Callback> callbacks = new ArrayList<>();
    private State state = State.Idle;
    private State nextState;
    private final Runnable finishStep = () -> change(nextState);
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
            if (!state.getCanStop()) connect();
        });
    }

    public void stopService() {
        main.post(() -> {
            if (state.getCanStop()) step(State.Stopping, State.Stopped);
        });
    }

    /** A running service restarts on the profile switched to; a stopped one stays stopped. */
    public void reloadService() {
        main.post(() -> {
            if (state.getCanStop()) connect();
        });
    }

    public void bind(ShadowsocksConnection.Callback callback) {
        main.post(() -> {
            callbacks.add(callback);
            callback.onServiceConnected(this);
        });
    }

    public void unbind(ShadowsocksConnection.Callback callback) {
        main.post(() -> callbacks.remove(callback));
    }

    private void connect() {
        running = ProfileManager.INSTANCE.getProfile(profileId);
        step(State.Connecting, State.Connected);
    }

    /** Goes to now at once and to next a moment later, unless another step comes first. */
    private void step(State now, State next) {
        main.removeCallbacks(finishStep);
        nextState = next;
        change(now);
        main.postDelayed(finishStep, STEP_MS);
    }

    private void change(State to) {
        state = to;
        for (ShadowsocksConnection.Callback callback : callbacks) {
            callback.stateChanged(to, running == null ? null : running.name, null);
        }
    }
}
