package com.google.android.gms.ads.initialization;

/** Stand-in for Google's mobile ads SDK. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
