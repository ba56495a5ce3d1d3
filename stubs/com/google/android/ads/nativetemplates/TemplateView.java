package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Stand-in for Google's native ad template: a plain placeholder that says "Ad" and hands a click
 * on it to the native ad.
 */
public class TemplateView extends TextView {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setText("Ad");
        setOnClickListener(v -> nativeAd.performClick());
    }
}
