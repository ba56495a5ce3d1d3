/*
 * Static helpers: mapping a country code to a flag drawable, converting dp to pixels, reading the
 * app's version code, and fetching a URL body as text. The fetch blocks, so callers run it off the
 * main thread, as VpnConnectionManager does.
 */
package net.prinono.ace.vpn.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.prinono.ace.vpn.free.R;

public class Utils {
    /**
     * The match is case-sensitive, and any unlisted code falls back to the US flag. A null code
     * throws NullPointerException.
     */
    public static int getCountryFlagByCode(String code){
        if (code.equals("US")) return R.drawable.unitedstates;
        else if (code.equals("GB")) return R.drawable.unitedkingdom;
        else if (code.equals("SG")) return R.drawable.singapore;
        else if (code.equals("DE")) return R.drawable.germany;
        else if (code.equals("JP")) return R.drawable.japan;
        else if (code.equals("FR")) return R.drawable.france;
        else if (code.equals("AU")) return R.drawable.australia;
        else
            return R.drawable.unitedstates;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }
    public static int getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {

        }
        // -1 means the package lookup threw.
        return -1;
    }
    /**
     * Returns the whole response body, or null on any exception, including HTTP error statuses
     * that make getInputStream throw.
     */
    public static String getUrlContent(String url){
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream is = conn.getInputStream();
            // The reader decodes with the platform default charset.
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            int len = 0;
            char[] buffer = new char[1024 * 4];
            StringBuffer sb = new StringBuffer();
            // read returns -1 at end of stream, which ends the loop; text accumulates in 4096-char
            // chunks.
            while ((len = br.read(buffer)) > 0) {
                sb.append(buffer, 0, len);
            }
            is.close();
            br.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both the success and failure paths, so the connection is released either
            // way.
            if (conn != null) conn.disconnect();
        }
        return null;
    }
}
