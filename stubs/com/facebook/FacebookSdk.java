package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK: it keeps the application id that it is given, and does no more. */
public final class FacebookSdk {
    private static volatile String applicationId;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void sdkInitialize(Context context) {
    }
}
