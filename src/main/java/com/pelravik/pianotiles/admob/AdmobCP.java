/*
 * Holds one interstitial ad and shows it on request. mAdLoadState is 0 when idle, 1 while loading
 * and 2 when loaded. loadCP sends a request only when no ad is held, the state is at most 0, and
 * mAdEnable[3] in AdmobAd is nonzero. showCP shows the held ad; dismissing it or failing to show
 * it drops the ad and starts the next load.
 */
package com.pelravik.pianotiles.admob;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pelravik.pianotiles.LogsUtils;

import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdmobCP {

    private static AdmobCP instance = null;
    private final String TAG = "Admob";
    public String ADMOB_CP_ID = "ca-app-pub-0000000000000000/0000000000";
    public int mAdLoadState = 0;
    private Cocos2dxActivity app;
    private InterstitialAd iAd = null;
    private final Vector<String> ADMOB_CP_IDS = new Vector<String>();

    public static synchronized AdmobCP getInstance() {
        if (instance == null) {
            instance = new AdmobCP();
            // The activity is captured once, on first access, and used for both loading and
            // showing.
            instance.app = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        }
        return instance;
    }

    /**
     * Needs both a held ad and state 2; a failed load leaves the ad null and the state 0.
     */
    public boolean isLoaded() {
        if (iAd != null && mAdLoadState == 2) {
            return true;
        } else {
            return false;
        }
    }

    public void loadCP() {
        // Skips the request while one is in flight (state 1) or an ad is still held, which
        // prevents duplicate loads.
        if (iAd == null && mAdLoadState <= 0) {
            if (AdmobAd.getInstance().mAdEnable[3] == 0) {
                return;
            }
            mAdLoadState = 1;
            InterstitialAd.load(app, ADMOB_CP_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    mAdLoadState = 0;
                    iAd = null;
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    mAdLoadState = 2;
                    iAd = interstitialAd;
                    LogsUtils.log(TAG, "onCP__AdLoaded: ");
                }
            });
        }
    }

    /**
     * mAdLoadState is not checked here; it drops to 0 right after show, but iAd stays set until a
     * callback clears it, so loadCP does nothing before then.
     */
    public void showCP() {
        if (iAd == null) {
            return;
        }
        iAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                iAd = null;
                loadCP();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                iAd = null;
                loadCP();
            }
        });
        iAd.show(app);
        mAdLoadState = 0;
    }
}
