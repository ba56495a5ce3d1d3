package com.google.android.gms.ads;

/** Stand-in for Google's mobile ads SDK: what happens to a full-screen ad once it is shown. */
public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
