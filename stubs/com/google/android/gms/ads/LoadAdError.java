package com.google.android.gms.ads;

/** Stand-in for Google's mobile ads SDK. */
public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
