package com.github.shadowsocks.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import androidx.activity.result.contract.ActivityResultContract;

import com.github.shadowsocks.Core;

/**
 * Stand-in for the shadowsocks core library's start contract: asks for the VPN permission when it
 * is needed, and starts the service through Core once it is granted. The result says whether the
 * service was started.
 */
public class StartService extends ActivityResultContract<Void, Boolean> {
    private Intent permission;

    @Override
    public SynchronousResult<Boolean> getSynchronousResult(Context context, Void input) {
        permission = VpnService.prepare(context);
        if (permission != null) return null;
        Core.INSTANCE.startService();
        return new SynchronousResult<>(true);
    }

    @Override
    public Intent createIntent(Context context, Void input) {
        return permission;
    }

    @Override
    public Boolean parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) return false;
        Core.INSTANCE.startService();
        return true;
    }
}
