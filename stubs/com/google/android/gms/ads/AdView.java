/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members this
 * project calls. See MobileAds for how loads are answered.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A banner. Its impression is recorded once it has stayed on screen for a second after loading
 * or being shown.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;
    private boolean impressed;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> adListener.onAdClicked());
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        loaded = false;
        impressed = false;
        MobileAds.answer(adUnitId, () -> {
            loading = false;
            if (destroyed) {
                return;
            }
            loaded = true;
            adListener.onAdLoaded();
            checkImpression();
        }, error -> {
            loading = false;
            if (!destroyed) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        checkImpression();
    }

    private void checkImpression() {
        if (loaded && isShown()) {
            postDelayed(() -> {
                if (loaded && !impressed && !destroyed && isShown()) {
                    impressed = true;
                    adListener.onAdImpression();
                }
            }, 1000);
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
