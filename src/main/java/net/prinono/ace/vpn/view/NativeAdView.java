/*
 * LinearLayout that loads a Google Mobile Ads native ad and shows it in a big or small template
 * chosen by the XML attribute adSize. When an ad arrives it replaces any earlier ad and the view's
 * children. The current ad is destroyed when replaced or when the view leaves the window.
 */
package net.prinono.ace.vpn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import net.prinono.ace.vpn.ad.AdUtil;
import net.prinono.ace.vpn.free.R;

public class NativeAdView extends LinearLayout {
    String adSize;
    NativeAd mNativeAd;

    public NativeAdView(Context context) {
        // This constructor skips init, so adSize stays null and loaded ads use the small layout.
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NativeAdView);
        adSize = array.getString(R.styleable.NativeAdView_adSize);
        array.recycle();
    }

    public void loadAd(String unitId) {
        // Nothing is requested when AdUtil.canShowNativeAd returns false.
        if(!AdUtil.canShowNativeAd(getContext()))return;
        Log.e("908","start load Native");
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), unitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Each loadAd call can deliver a new ad, so the previous one is destroyed
                        // before the reference is replaced.
                        if (mNativeAd != null) {
                            mNativeAd.destroy();
                        }
                        mNativeAd = nativeAd;
                        // Clearing children first keeps repeated loads from stacking templates, so
                        // findViewById finds the freshly inflated my_template.
                        removeAllViews();
                        // The comparison is written this way round so a null adSize safely selects
                        // the small layout.
                        if ("big".equals(adSize)){
                            LayoutInflater.from(getContext()).inflate(R.layout.native_ad_view_big,NativeAdView.this);
                        }else{
                            LayoutInflater.from(getContext()).inflate(R.layout.native_ad_view_small,NativeAdView.this);
                        }
                        TemplateView template = findViewById(R.id.my_template);
                        template.setNativeAd(nativeAd);
                    }
                });
        // Apart from onAdClicked, which increments the shared AdUtil.clicked counter, these
        // overrides only delegate to the base listener.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                AdUtil.clicked++;
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        }).build();
        // Loading is asynchronous; the ad reaches onNativeAdLoaded above.
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mNativeAd != null) {
            mNativeAd.destroy();
            // Clearing the field keeps a later load callback from destroying the same ad a second
            // time.
            mNativeAd = null;
        }
    }
}
