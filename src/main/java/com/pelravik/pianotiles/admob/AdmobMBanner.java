/*
 * Manages one medium-rectangle AdView inside a full-screen RelativeLayout attached to the app's
 * root layout. mLoadState is 0 when idle, 1 when requested and 2 when loaded; mShowState is set to
 * 1 on impression and cleared by showBanner. On first use, loadBanner reads the ad unit list from
 * the Cocos2dx key "MBANER" through parseBanner. After that it reuses the current AdView when its
 * unit matches the first ID, or builds a new one through initBanner. When a load finishes while
 * AdmobAd has a show pending, the banner is shown through AdmobAd.
 */
package com.pelravik.pianotiles.admob;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.pelravik.pianotiles.AdManager;
import com.pelravik.pianotiles.Helper;
import com.pelravik.pianotiles.LogsUtils;

import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AdmobMBanner {

    private static AdmobMBanner instance = null;
    private final String TAG = "Admob";
    //添加的广告IDs
    private Vector<String> ADMOB_MBANNER_IDS = new Vector<String>();

    private AdView mBannerAd;

    private RelativeLayout mBannerLayout;
    public int mShowState = 0;
    //广告加载状态
    public int mLoadState = 0;

    public AdmobMBanner() {
        mBannerAd = null;
        mBannerLayout = null;
    }

    /**
     * Destroys the AdView and empties the container, but the container stays attached to the root
     * layout.
     */
    private void cleanView() {
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
        if (mBannerLayout != null) {
            mBannerLayout.removeAllViews();
        }
        mBannerAd = null;
    }

    public static synchronized AdmobMBanner getInstance() {
        if (instance == null) {
            instance = new AdmobMBanner();
        }
        return instance;
    }

    public void hideBanner() {
        if (null != mBannerLayout) {
            mBannerLayout.setVisibility(View.GONE);
        }
    }

    public void initBanner(String id) {
        if (mBannerLayout == null) {
            initBannerLayout();
        }
        // The old AdView is removed before a new one is made, so the container holds at most one.
        cleanView();
        // With no ID, the state returns to 0 and no AdView exists, so isBannerLoaded stays false.
        if (TextUtils.isEmpty(id)) {
            mLoadState = 0;
            return;
        }
        LogsUtils.log(TAG, "BanID--" + id);
        // Full width, with height AdManager.adLenth, placed AdManager.adY pixels down from the top
        // of the container.
        FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AdManager.getInstance().adLenth);
        adLayoutParams.setMargins(0, AdManager.getInstance().adY, 0, 0);

        mBannerAd = new AdView(Helper.app);
        mBannerAd.setAdUnitId(id);
        mBannerAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mBannerLayout.addView(mBannerAd, adLayoutParams);
        mBannerAd.setAdListener(new AdListener(){

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Helper.onSpecialKeyUp(10);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // The error message is reduced for the event name: first 20 characters, then
                // spaces and periods removed, e.g. "No fill." becomes "BE_Nofill".
                String str = loadAdError.getMessage();
                LogsUtils.log(TAG, str);
                int length = Math.min(20, str.length());
                str = str.substring(0, length);
                str = str.replaceAll(" ", "");
                str = str.replaceAll("\\.", "");
                Helper.reportEvent("BE_" + str, "");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                LogsUtils.log(TAG, "onBanAdImpression1");
                AdmobMBanner.getInstance().mShowState = 1;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // State 2 lets isBannerLoaded pass; the banner shows itself only if showAds is
                // pending (mShouldShow 0), nothing else is up, and banners are enabled.
                AdmobMBanner.getInstance().mLoadState = 2;
                LogsUtils.log(TAG, "onBanAdLoaded--: " + mBannerAd.getAdUnitId());
                if (AdmobAd.getInstance().mShouldShow == 0) {
                    if (AdmobAd.getInstance().isAdShow)
                        return;
                    if (AdmobAd.getInstance().mAdEnable[1] > 0) {
                        AdmobAd.getInstance().showBanner();
                    }
                }
            }


        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mBannerAd.loadAd(adRequest);
        LogsUtils.log(TAG, "onBanRequest--: " + mBannerAd.getAdUnitId());
    }

    /**
     * Rebuilds the container: destroys the AdView, detaches the old layout from the root, attaches
     * a new full-size layout, resets the state and starts a load.
     */
    public void initBannerLayout() {
        if (mBannerAd != null) {
            mBannerAd.destroy();
        }
        if (mBannerLayout != null) {
            mBannerLayout.removeAllViews();
        }
        mBannerAd = null;
        try{
            if(Helper.app.getRootLayout() != null){
                Helper.app.getRootLayout().removeView(mBannerLayout);
            }
        }catch (Exception e){

        }

        mBannerLayout = new RelativeLayout(Cocos2dxActivity.getContext());
        ViewGroup.LayoutParams adParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBannerLayout.setLayoutParams(adParams);

        Helper.app.getRootLayout().addView(mBannerLayout);
        LogsUtils.log(TAG, "init Banner Layout");
        mLoadState = 0;
        loadBanner();
    }

    /**
     * Needs both state 2 and a live AdView; showBanner and hideAds clear the state, so a shown
     * banner no longer counts as loaded.
     */
    public boolean isBannerLoaded() {
        if (AdmobMBanner.getInstance().mLoadState == 2 && mBannerAd != null) {
            return true;
        }
        return false;
    }


    public void loadBanner() {
        //加载成功--返回
        if (mLoadState == 2) {
            return;
        }
        //加载正在进行--返回
        if (null != mBannerAd) {
            if (mBannerAd.isLoading()) {
                return;
            }
        }
        mLoadState = 1;
        // First call: the stored ID list, or a default when none is stored, is parsed; only the
        // first ID is ever requested.
        if (ADMOB_MBANNER_IDS.size() == 0) {
            String ids = Cocos2dxHelper.getStringForKey("MBANER", "0000000000000000,0000000000");
            parseBanner(ids);
            if (ADMOB_MBANNER_IDS.size() > 0)
                initBanner(ADMOB_MBANNER_IDS.get(0));
        }else{
            // The existing AdView is reused when its unit matches the first ID (compared ignoring
            // case); otherwise initBanner builds a new one.
            if(mBannerAd != null && mBannerAd.getAdUnitId().equalsIgnoreCase(ADMOB_MBANNER_IDS.get(0))){
                AdRequest adRequest = new AdRequest.Builder().build();
                mBannerAd.loadAd(adRequest);
                LogsUtils.log(TAG, "onBanRequest--: " + mBannerAd.getAdUnitId());
            }else{
                initBanner(ADMOB_MBANNER_IDS.get(0));
            }
        }

        // The container stays hidden while loading; only showBanner makes it visible.
        hideBanner();
    }

    public void onDestroy() {
        if (null != mBannerLayout) {
            // Destroy the AdView.
            if (mBannerAd != null) {
                mBannerAd.destroy();
            }
            mBannerAd = null;
            mBannerLayout.removeAllViews();
        }
    }

    public void onPause() {
        if (mBannerAd != null) {
            mBannerAd.pause();
        }
    }

    public void onResume() {
        if (mBannerAd != null) {
            mBannerAd.resume();
        }
    }

    /**
     * Groups split on '=' and each group reads "pub,slot1,slot2", giving "ca-app-pub-pub/slotN"
     * for each slot; e.g. "111,222,333=444,555" yields three IDs, and a group with no slot yields
     * none.
     */
    public void parseBanner(String property) {
        ADMOB_MBANNER_IDS.clear();
        if(TextUtils.isEmpty(property)){
            return;
        }
        try {
            String[] slist = property.split("=");
            for (int i = 0; i < slist.length; i++) {
                String[] cList = slist[i].split(",");
                for (int j = 1; j < cList.length; j++) {
                    String str = "ca-app-pub-" + cList[0] + "/" + cList[j];
                    ADMOB_MBANNER_IDS.add(str);
                }
            }
            LogsUtils.log(TAG, ADMOB_MBANNER_IDS.toString());
        } catch (Exception e) {
            LogsUtils.log(TAG, e.toString());
            // On a parse error the list is left empty, so loadBanner parses again on its next
            // call.
            ADMOB_MBANNER_IDS.clear();
            Helper.reportEvent("crash11", "");
        }
    }


    public void showBanner() {
        // Resetting mLoadState makes the next loadBanner request a fresh ad, and mShowState stays
        // 0 until onAdImpression, which hideAds reads to decide on a rebuild.
        mLoadState = 0;
        mShowState = 0;
        if (mBannerAd == null) {
            return;
        }
        if (null != mBannerLayout) {
            mBannerLayout.setVisibility(View.VISIBLE);
            // Signals code 20 once the banner is visible; the click listener sends 10.
            Helper.onSpecialKeyUp(20);
        }

    }
}
