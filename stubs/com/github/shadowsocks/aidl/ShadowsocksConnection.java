package com.github.shadowsocks.aidl;

import android.content.Context;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;

/**
 * Stand-in for the shadowsocks core library's connection to its VPN service: connect ties the
 * callback to the stand-in service in Core, which reports on the main thread, and disconnect
 * unties it.
 */
public class ShadowsocksConnection {
    public interface Callback {
        void stateChanged(BaseService.State state, String profileName, String msg);

        void trafficUpdated(long profileId, TrafficStats stats);

        void trafficPersisted(long profileId);

        void onServiceConnected(IShadowsocksService service);

        void onServiceDisconnected();

        void onBinderDied();
    }

    private Callback callback;

    public ShadowsocksConnection(boolean listenForDeath) {
    }

    public void connect(Context context, Callback callback) {
        this.callback = callback;
        Core.INSTANCE.bind(callback);
    }

    public void disconnect(Context context) {
        Core.INSTANCE.unbind(callback);
    }
}
