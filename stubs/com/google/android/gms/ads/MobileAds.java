/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members this
 * project calls. See MobileAds for how loads are answered.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Every load answers later on the main looper: it fills, unless a test has put its unit id in
 * NO_FILL ("No fill."). A native ad of a unit in EMPTY_NATIVE comes with no assets.
 */
public class MobileAds {
    public static final Set<String> NO_FILL = new HashSet<>();
    public static final Set<String> EMPTY_NATIVE = new HashSet<>();

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void answer(String adUnitId, Runnable fill, Consumer<LoadAdError> fail) {
        post(() -> {
            if (NO_FILL.contains(adUnitId)) {
                fail.accept(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
            } else {
                fill.run();
            }
        });
    }
}
