/*
 * Holds one lazily created instance that captures the Cocos2dx activity context on its first
 * getInstance call. hideBanner hides mBannerLayout when it is set, and destroy clears the isLoaded
 * flag.
 */
package com.pelravik.pianotiles.admob;

import android.view.View;
import android.widget.RelativeLayout;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ApplovinAd {
    private static ApplovinAd instance;

    public String mBannerID = "YOUR_APPLOVIN_BANNER_ID";

    public boolean isLoaded = false;

    private Cocos2dxActivity app;
    private RelativeLayout mBannerLayout;
    private final String TAG = "Admob_Applovin";

    public static ApplovinAd getInstance() {
        if (instance == null) {
            instance = new ApplovinAd();
            instance.app = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        }
        return instance;
    }

    public void initSDK() {
    }

    public void showBanner() {
    }


    public void hideBanner() {
        if (mBannerLayout != null) {
            mBannerLayout.setVisibility(View.GONE);
        }
    }

    public void destroy() {
        isLoaded = false;
    }
}
