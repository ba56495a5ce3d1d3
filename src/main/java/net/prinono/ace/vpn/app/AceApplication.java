/*
 * Application class that runs app setup only outside the VPN service's ":bg" process. It creates
 * the VpnConnectionManager singleton, records a first-launch timestamp in the "share" preferences
 * and starts AdUtil's config download. getUseTime reads that timestamp back as milliseconds
 * elapsed since the first launch.
 */
package net.prinono.ace.vpn.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;

import com.github.shadowsocks.App;

import java.util.Date;

import net.prinono.ace.vpn.ad.AdUtil;
import net.prinono.ace.vpn.util.Constants;
import net.prinono.ace.vpn.util.VpnConnectionManager;

public class AceApplication extends App {

    @Override
    public void onCreate() {
        super.onCreate();
        // Below Android P the name is looked up among the running processes by this process's id.
        String processName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? getProcessName() : "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) processName = info.processName;
            }
        }
        if (!processName.contains(":bg")) { // Skip this init in the :bg process
            VpnConnectionManager.getInstance(this);
            putFirstTime(this);
            AdUtil.init(this, Constants.API_ADV_CONFIG);
        }
    }

    public static void putFirstTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("share", MODE_PRIVATE);
        // 0 stands for "not recorded", so the timestamp is written only on the first launch and
        // kept after that.
        long first = preferences.getLong("first", 0);
        if (first == 0) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("first", new Date().getTime());
            // commit writes synchronously, so the value is on disk before onCreate continues.
            editor.commit();
        }
    }

    /**
     * 毫秒数
     */
    public static long getUseTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("share", MODE_PRIVATE);
        long cu = System.currentTimeMillis();
        // If nothing was recorded, the default is the current time and the result is about 0. For
        // example, first = 1 000 and now = 61 000 give 60 000 ms.
        long first = preferences.getLong("first", new Date().getTime());
        return cu - first;
    }
}
