package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;

/** Stand-in for Google's mobile ads SDK: a native ad with no content, whose clicks reach its loader's listener. */
public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private AdListener listener;

    public NativeAd(AdListener listener) {
        this.listener = listener;
    }

    public void performClick() {
        if (listener != null) listener.onAdClicked();
    }

    public void destroy() {
        listener = null;
    }
}
