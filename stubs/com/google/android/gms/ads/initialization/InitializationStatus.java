package com.google.android.gms.ads.initialization;

/** Stand-in for Google's mobile ads SDK: the outcome of initialising. */
public class InitializationStatus {
}
