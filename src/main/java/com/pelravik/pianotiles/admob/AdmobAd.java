/*
 * Decides which ad source is on screen: an AdmobNative ad, an AdmobMBanner medium rectangle or an
 * ApplovinAd banner, with AdmobCP shown through showCP. showAds tries the sources in the order
 * chosen by mAdXulie, gated by mAdEnable and the isCanShow spacing rule. If that finds nothing, it
 * falls back to any loaded and enabled native or banner. Each show method records isAdShow, an
 * mShouldShow code, and the index and time of that show. hideAds is expected to follow a show: it
 * hides and reloads the sources, updates AdManager.noADSTime, and resets mShouldShow to -1 and
 * isAdShow to false.
 */
package com.pelravik.pianotiles.admob;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.pelravik.pianotiles.AdManager;
import com.pelravik.pianotiles.Helper;
import com.pelravik.pianotiles.LogsUtils;

import java.util.Vector;

public class AdmobAd {
    private static final String TAG = "Admob";
    private static AdmobAd instance = null;
    // enable flags per ad source: native, banner, applovin, interstitial
    public final int mAdEnable[] = {1, 1, 0, 1};
    /**
     * Weighted pool filled by parseGL, where index i appears as many times as its weight; one
     * entry is picked at random-like time to set mAdXulie.
     */
    private final Vector<Integer> ADS_XL = new Vector<Integer>();
    /**
     * Chooses the order showAds tries: 0 tries native first, 1 banner first, 2 Applovin first; any
     * other value goes straight to the fallback block.
     */
    public int mAdXulie = 1;
    /**
     * Milliseconds that must pass before isCanShow allows the same source to be shown twice in a
     * row.
     */
    public int mJianGe = 8000;
    public boolean isAdShow = false;
    /**
     * -1 after hideAds, 0 while showAds has shown nothing yet, then 1 native, 10 banner, 20
     * Applovin, 30 CP; the banner load callback shows itself only while this is 0.
     */
    public int mShouldShow = -1;
    /**
     * Index of the last source shown: 0 native, 1 banner, 2 Applovin, 5 CP, or -1 before any show.
     */
    private int mLastShowWho = -1;
    private long mLastShowTime = 0;
    public Vector<String> report_info = new Vector<String>();

    public AdmobAd() {
    }

    /**
     * Adds 0.5 so the int cast rounds to nearest, e.g. 50 dp at density 2.75 gives 137.5 + 0.5,
     * truncated to 138.
     */
    public static int dip2px(float dpValue) {
        float scale = AdManager.getInstance().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static synchronized AdmobAd getInstance() {
        if (instance == null) {
            instance = new AdmobAd();
        }
        return instance;
    }

    public void checkADShow() {
    }


    /**
     * The branch depends on which source the last show used; for a native ad the head of the queue
     * is destroyed only if an ad was actually shown and the queue is not empty.
     */
    public void hideAds() {
        if (mShouldShow == 1) {
            AdmobNative.getInstance().cleanViews();
            if (isAdShow) {
                if (AdmobNative.getInstance().mNativeAd.size() >= 1) {
                    if (AdmobNative.getInstance().mShowState == 0) {
                        AdmobNative.getInstance().initNativeLayout();
                        Helper.reportEvent("ResetADS", "");
                    }
                    AdmobNative.getInstance().mNativeAd.poll().destroy();
                }
            }
        } else if (mShouldShow == 10) {
            if (AdmobMBanner.getInstance().mShowState == 0) {
                AdmobMBanner.getInstance().initBannerLayout();
                Helper.reportEvent("ResetBADS", "");
            }
            // Clearing the loaded state makes the loadBanner call below send a new request instead
            // of returning early on state 2.
            AdmobMBanner.getInstance().mLoadState = 0;
        }
        AdmobMBanner.getInstance().hideBanner();
        AdmobMBanner.getInstance().loadBanner();
        AdmobNative.getInstance().hideNative();
        AdmobNative.getInstance().loadNativeAd();
        // The counter resets after a shown ad and grows only when a showAds call (mShouldShow >=
        // 0) ended with nothing shown; a hide without a prior showAds leaves it as is.
        if (isAdShow) {
            AdManager.getInstance().noADSTime = 0;
        } else {
            if (mShouldShow >= 0) {
                AdManager.getInstance().noADSTime++;
            }
        }
        // Back to -1 so a banner that finishes loading later no longer shows itself.
        mShouldShow = -1;
        isAdShow = false;
        LogsUtils.log(TAG, "noad: " + AdManager.getInstance().noADSTime);
    }

    public void initAD() {
        // The first banner request is sent from the completion callback, so it runs only after
        // MobileAds has initialized.
        MobileAds.initialize(Helper.app, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                LogsUtils.log("admob", "init_suc");
                AdmobMBanner.getInstance().loadBanner();
            }
        });
    }

    public boolean isAdLoaded() {
        return AdmobNative.getInstance().isNativeLoaded()
                || AdmobMBanner.getInstance().isBannerLoaded()
                || ApplovinAd.getInstance().isLoaded;
    }


    /**
     * The source must be enabled, and if it was also the last one shown, more than mJianGe ms must
     * have passed; e.g. a native shown at time t with mJianGe 8000 blocks isCanShow(0) until after
     * t+8000, while isCanShow(1) may pass at once.
     */
    public boolean isCanShow(int index) {
        if (mAdEnable[index] > 0) {
            if (mLastShowWho == index) {
                if (mJianGe < (System.currentTimeMillis() - mLastShowTime)) {
                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    public void loadAds() {
        AdmobNative.getInstance().loadNativeAd();
    }

    public void onDestroy() {
        AdmobNative.getInstance().onDestroy();
        AdmobMBanner.getInstance().onDestroy();
    }

    public void onPause() {
        AdmobMBanner.getInstance().onPause();
    }

    public void onResume() {
        AdmobMBanner.getInstance().onResume();
    }

    /**
     * Reads comma-separated weights per index: "3,1,0" fills ADS_XL with [0,0,0,1], so the current
     * millis mod 4 picks index 0 three times out of four; all zeros give 0, and a non-numeric
     * entry keeps the previous mAdXulie.
     */
    public void parseGL(String property) {
        ADS_XL.clear();
        String[] slist = property.split(",");
        try {
            for (int i = 0; i < slist.length; i++) {
                int count = Integer.parseInt(slist[i]);
                for (int j = 0; j < count; j++) {
                    ADS_XL.add(i);
                }
            }
            if (ADS_XL.size() == 0) {
                mAdXulie = 0;
            } else {
                mAdXulie = ADS_XL.get((int) (System.currentTimeMillis() % ADS_XL.size()));
            }
        } catch (Exception e) {
        }
    }

    public void showAds() {
        // While an ad is already up, only a native refill is requested.
        if (isAdShow) {
            AdmobNative.getInstance().loadNativeAd();
            return;
        }
        // Marks a request as pending so a banner that loads later can show itself from its
        // callback.
        mShouldShow = 0;
        if (mAdXulie == 0) {
            if (AdmobNative.getInstance().isNativeLoaded() && isCanShow(0)) {
                showNative();
            } else if (AdmobMBanner.getInstance().isBannerLoaded() && isCanShow(1)) {
                showBanner();
            } else if (ApplovinAd.getInstance().isLoaded && isCanShow(2)) {
                showApplovin();
            }
        }
        if (mAdXulie == 1) {
            if (AdmobMBanner.getInstance().isBannerLoaded() && isCanShow(1)) {
                showBanner();
            } else if (AdmobNative.getInstance().isNativeLoaded() && isCanShow(0)) {
                showNative();
            } else if (ApplovinAd.getInstance().isLoaded && isCanShow(2)) {
                showApplovin();
            }
        }
        if (mAdXulie == 2) {
            if (ApplovinAd.getInstance().isLoaded && isCanShow(2)) {
                showApplovin();
            } else if (AdmobNative.getInstance().isNativeLoaded() && isCanShow(0)) {
                showNative();
            } else if (AdmobMBanner.getInstance().isBannerLoaded() && isCanShow(1)) {
                showBanner();
            }
        }
        // The fallback ignores the spacing rule but still needs the enable flag, and it does not
        // try Applovin.
        if (!isAdShow) {
            if (AdmobNative.getInstance().isNativeLoaded() && mAdEnable[0] > 0) {
                showNative();
            } else if (AdmobMBanner.getInstance().isBannerLoaded() && mAdEnable[1] > 0) {
                showBanner();
            }
        }

        // Nothing could be shown: the no-fill event name depends on AdManager.isGetConfig, and a
        // banner load is requested.
        if (!isAdShow) {
            if (AdManager.getInstance().isGetConfig == false) {
                Helper.reportEvent("NofillAd_NoGet", "");
            } else {
                Helper.reportEvent("NofillAd", "");
            }
            AdmobMBanner.getInstance().loadBanner();
        }
        // A native is on screen but no banner is ready, so a banner is requested for the next
        // call.
        if (mShouldShow == 1 && !AdmobMBanner.getInstance().isBannerLoaded()) {
            AdmobMBanner.getInstance().loadBanner();
        }
        // After 100 ms on the main thread, the next native and rewarded ads are preloaded.
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdmobNative.getInstance().loadNativeAd();
                AdmobVideo.getInstance().loadRewardedAd();
            }
        }, 100);
    }

    public void showApplovin() {
        isAdShow = true;
        mShouldShow = 20;
        mLastShowTime = System.currentTimeMillis();
        mLastShowWho = 2;
        ApplovinAd.getInstance().showBanner();
        Helper.reportEvent("ShowAppBan", "");
    }

    public void showBanner() {
        // While in game this returns with isAdShow still false, so showAds moves on to its
        // fallback and no-fill handling.
        if (Helper.mInGame) {
            return;
        }
        isAdShow = true;
        mShouldShow = 10;
        AdmobMBanner.getInstance().showBanner();
        mLastShowTime = System.currentTimeMillis();
        mLastShowWho = 1;
        Helper.reportEvent("ShowMBan", "");
    }

    public void showCP() {
        isAdShow = true;
        // hideAds has no branch for code 30; it still hides and reloads the other sources and
        // resets the flags.
        mShouldShow = 30;
        mLastShowTime = System.currentTimeMillis();
        mLastShowWho = 5;
        AdmobCP.getInstance().showCP();
        Helper.reportEvent("ShowCP", "");
    }

    public void showNative() {
        if (Helper.mInGame) {
            return;
        }
        isAdShow = true;
        mShouldShow = 1;
        AdmobNative.getInstance().showNativeAd();
        mLastShowTime = System.currentTimeMillis();
        mLastShowWho = 0;
        Helper.reportEvent("ShowNative", "");
    }
}
