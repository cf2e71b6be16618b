/*
 * Keeps one shared holder of ad state and forwards show, hide, load and lifecycle calls to the
 * Admob singletons. setUpAd must run before isTablet or initNativeAd, because both read the Piano
 * stored there. noADSTime is compared with MAXTIME1 and MAXTIME2 to decide when an interstitial is
 * preloaded and which level checkCP returns. isGetConfig controls whether loadAds loads anything
 * and whether showAds refetches config.
 */
package com.pelravik.pianotiles;

import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelravik.pianotiles.admob.AdmobAd;
import com.pelravik.pianotiles.admob.AdmobCP;
import com.pelravik.pianotiles.admob.AdmobMBanner;
import com.pelravik.pianotiles.admob.AdmobNative;
import com.pelravik.pianotiles.admob.AdmobVideo;

import java.lang.reflect.Method;

public class AdManager {

    private static AdManager instance;
    
    /**
     * Counter read by checkCP and showAds; MAXTIME1 and MAXTIME2 are the thresholds it is compared
     * with, and showAds may raise MAXTIME1.
     */
    public int noADSTime = 0;
    public int MAXTIME1 = 4;
    public int MAXTIME2 = 9;
    
    public int adY = 0;
    public int adY2 = 0;
    public int maginX = 0;
    public int adLenth = 300;
    private Piano app;
    
    public int dipX;
    public int dipY;
    public float density;
    
    public int heightPixel = 960;
    public int wPixel = 640;
    
    public FirebaseAnalytics mFirebaseAnalytics = null;
    
    /**
     * Read before loading ads and when deciding to refetch config; nothing in this class sets it
     * to true.
     */
    public boolean isGetConfig = false;
    public long startTime;
    public long showTime;
    
    public static synchronized AdManager getInstance()
    {
        if(null==instance)
        {
            instance = new AdManager();
        }
        return instance;
    }
    
    public void setUpAd(Piano mApp)
    {
        app = mApp;
        // Analytics is obtained only on API 21 and up; on older devices mFirebaseAnalytics stays
        // null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mApp);
        }
        startTime = System.currentTimeMillis();
        showTime = startTime;
    }
    
    public boolean isAdLoaded()
    {
        return AdmobAd.getInstance().isAdLoaded();
    }
    
    public boolean isAdShow()
    {
        return AdmobAd.getInstance().isAdShow;
    }
    
    public boolean isVideoLoaded()
    {
        return AdmobVideo.getInstance().isLoaded();
    }
    
    public void loadAds()
    {
        if(isGetConfig)
            AdmobAd.getInstance().loadAds();
    }
    public int checkCP()
    {
        // With the defaults 4 and 9, noADSTime 3 preloads and returns 0, 4 to 8 returns 1, and 9
        // or more returns 2; every case from 3 up also preloads.
        if(noADSTime >= MAXTIME1 - 1)
        {
            AdmobCP.getInstance().loadCP();
        }
        if(noADSTime >= MAXTIME2)
            return 2;
        else if(noADSTime >= MAXTIME1)
            return 1;
        return 0;
    }

    public void checkLoaded()
    {
    }

    public boolean isTablet() {
        int layoutSize = app.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;

        return layoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    
    public void initNativeAd(int y,int addLength)
    {
        adLenth = addLength;
        adY = y;
        
        Display display = app.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        
        // Real metrics include system decorations such as the navigation bar
        try {
            // getRealMetrics is looked up reflectively; if the lookup or the call throws,
            // getMetrics fills outMetrics instead, which leaves out system decorations.
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, outMetrics);
        } catch (Exception e) {
            e.printStackTrace();
            display.getMetrics(outMetrics);
        }
        
        heightPixel = outMetrics.heightPixels;
        wPixel = outMetrics.widthPixels;
        float density = outMetrics.density;
        
        // For example, 1080 px wide at density 3 gives dipX 360, and maginX becomes 75, which is
        // 7% of the width truncated.
        dipX = (int)(wPixel / density);
        dipY = (int)(addLength / density);
        this.density = density;
                
        maginX = (int)(wPixel * 0.07);
        
        // Turns y into a distance from the top: height 1920, y 100 and length 300 give adY 1520.
        adY = heightPixel - adY - addLength;
        
        AdmobNative.getInstance().initNativeLayout();
        AdmobMBanner.getInstance().initBannerLayout();
    }
    
    public void showAds(int showPos)
    {
        if(!Helper.mInGame)
            AdmobAd.getInstance().showAds();
        
        // 1200000 ms is 20 minutes; config is refetched after that interval or while none has been
        // received, and startTime then restarts the interval.
        if(((System.currentTimeMillis() - startTime) > 1200000) || (!isGetConfig))
        {
            Helper.DOGET();
            startTime = System.currentTimeMillis();
        }
        
        if(noADSTime >= MAXTIME1)
        {
            if(NetUtil.isNetOk(Helper.app))
            {
                Helper.reportEvent("Have_Net","");
            }
            else
            {
            	Helper.reportEvent("No_Net_" + Helper.getUserCountry(Helper.app), "");
            }
            
            // After the first report MAXTIME1 becomes 1000, so from then on this block, checkCP's
            // preload and its level-1 return all need a far larger noADSTime.
            MAXTIME1 = 1000;
        }
        LogsUtils.log("Admob","=====____" + System.currentTimeMillis());
    }
    
    public void showVideoAd()
    {
        AdmobVideo.getInstance().showRewardedVideo();
    }
    
    public void hideAds()
    {
        AdmobAd.getInstance().hideAds();
    }
    
    public void onResume()
    {
        AdmobAd.getInstance().onResume();
    }
    
    public void onPause()
    {
        AdmobAd.getInstance().onPause();
    }
    
    public void onDestroy()
    {
        AdmobAd.getInstance().onDestroy();
    }
    
    public int delayTime = 1000;
}
