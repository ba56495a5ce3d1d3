/*
 * Shows AdMob interstitial ads, throttled by limits that come from a remote JSON config. init
 * starts a background thread that downloads the config, unwraps an optional "value" field, parses
 * it with Gson into AdvConfig and copies the limits into the static fields, while AdMob is
 * initialized on the calling thread. canShowInterAd and canShowNativeAd check those fields against
 * the shared click, show and timing counters. showInterAd checks the gate, loads an interstitial,
 * checks again when it arrives, then updates the counters and shows it. The listener passed to
 * showInterAd is how callers continue, whether or not an ad appeared.
 */
package net.prinono.ace.vpn.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;

import net.prinono.ace.vpn.util.Utils;

import org.json.JSONObject;

public class AdUtil {
    /**
     * These are the defaults until a config is parsed. interval is in seconds, so 20 means at
     * least 20 000 ms between interstitials.
     */
    public static int                     maxClick    = 3;
    public static int                     maxShow     = 6;
    public static int                     interval    = 20;

    /**
     * 关闭广告
     */
    public static boolean                 closeAd     = true;
    /**
     * 在这些版本里需要关闭广告
     */
    public static int[]                   closeVersions;

    /**
     * A Handler built without a Looper binds to the looper of the thread that initializes this
     * class, so the delayed dismiss callback in showInterAd runs there.
     */
    private static Handler                handler     = new Handler();

    /**
     * showed and clicked count interstitials for the life of the process, and nothing in this
     * class resets them. lastTime starts at 0, so the first interval check passes.
     */
    private static int                    showed;
    public static int                     clicked;
    private static long                   lastTime;

    public static void init(final Context context, final String configUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = Utils.getUrlContent(configUrl);
                Log.e("peace", "ads=" + body);
                try {
                    if (!TextUtils.isEmpty(body)) {
                        JSONObject obj = new JSONObject(body);
                        // The config may arrive wrapped as {"value": "<json>"}; in that case the
                        // inner string is parsed instead of the outer object.
                        if (obj.has("value")) {
                            body = obj.getString("value");
                        }
                        AdvConfig advConfig = new Gson().fromJson(body, AdvConfig.class);
                        if (advConfig != null) {
                            if (!TextUtils.isEmpty(advConfig.getFbId())) {
                                FacebookSdk.setApplicationId(advConfig.getFbId());
                                FacebookSdk.sdkInitialize(context);
                            }

                            // Fields missing from the JSON arrive as Gson defaults, for example
                            // clickLimit 0, which makes clicked >= maxClick true and blocks every
                            // interstitial and native ad. Until these writes run, closeAd keeps
                            // its default of true, so both gates return false.
                            maxClick = advConfig.getClickLimit();
                            maxShow = advConfig.getShowLimit();
                            interval = advConfig.getInterval();
                            closeAd = advConfig.isCloseAd();
                            closeVersions = advConfig.getCloseVersions();
                        }
                    }
                }
                catch (Exception e) {
                    // A failed download or parse leaves every default in place.
                    e.printStackTrace();
                }

            }
        }).start();

        // AdMob initialization starts at once and does not wait for the config thread.
        initAdmob(context);
    }

    /**
     * @return true:在配置中不需要关闭
     */
    public static boolean canShowInterAd(Context context) {
        // Example: with interval 20 and the last show 15 000 ms ago, 15 000 < 20 000, so this
        // returns false.
        if (System.currentTimeMillis() - lastTime < interval * 1000) {
            return false;
        }

        if (clicked >= maxClick || showed >= maxShow) {
            return false;
        }

        if (closeAd) {
            return false;
        }

        // A null or empty version list skips this check; otherwise the installed version code from
        // Utils.getVersion must not appear in it.
        if (closeVersions != null && closeVersions.length > 0) {
            int code = Utils.getVersion(context);
            for (int close : closeVersions) {
                if (close == code) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @return true:在配置中不需要关闭
     */
    public static boolean canShowNativeAd(Context context) {
        // The native-ad gate checks only the click limit, closeAd and the version list; there is
        // no time interval or show limit here.
        if (clicked >= maxClick) {
            return false;
        }

        if (closeAd) {
            return false;
        }

        if (closeVersions != null && closeVersions.length > 0) {
            int code = Utils.getVersion(context);
            for (int close : closeVersions) {
                if (close == code) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void initAdmob(Context context) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    //加载插页广告
    public static void showInterAd(final String adUnitId, final Activity activity, final OnInterDissmissListener onInterDissmissListener) {
        // When blocked, the listener still runs, after 2000 ms on handler, so the caller's next
        // step goes ahead without an ad.
        if (!canShowInterAd(activity)) {
            if (onInterDissmissListener != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onInterDissmissListener.onInterDissmiss();
                    }
                }, 2000);
            }
            return;
        }

        InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            //插页广告加载失败
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                Log.e("908", "onAdFailedToLoad " + loadAdError.getMessage());
                if (onInterDissmissListener != null) {
                    onInterDissmissListener.onInterDissmiss();
                }
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The load is asynchronous, and the counters or config may change meanwhile, so
                // the gate is checked again before showing.
                if (!canShowInterAd(activity)) {
                    if (onInterDissmissListener != null) {
                        onInterDissmissListener.onInterDissmiss();
                    }
                    return;
                }
                Log.e("908", "onAdLoaded ");
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // Clicks count toward maxClick for both interstitial and native gates.
                        clicked++;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        if (onInterDissmissListener != null) {
                            onInterDissmissListener.onInterDissmiss();
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        if (onInterDissmissListener != null) {
                            onInterDissmissListener.onInterDissmiss();
                        }
                    }
                });
                //插页广告加载成功
                showed++;
                // The counters are updated before show(), so a show that then fails still counts
                // toward maxShow and restarts the interval.
                lastTime = System.currentTimeMillis();
                interstitialAd.show(activity);
            }
        });
    }

    /**
     * Called once the interstitial flow ends: the ad was dismissed, failed to load or show, or was
     * skipped by the gate.
     */
    public interface OnInterDissmissListener {
        void onInterDissmiss();
    }
}
