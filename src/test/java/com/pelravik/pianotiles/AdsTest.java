/*
 * Tests the ad layer as the game drives it. Helper.doAction codes load, show and hide ads or play
 * the rewarded video, and Helper.doAction2 answers whether a native ad is loaded (1), an ad is on
 * screen (2) or a video is ready (3). MobileAds.NO_FILL and EMPTY_NATIVE make chosen unit ids get
 * no fill or an empty native ad. The looper is advanced by hand to pass delays and display times,
 * while events() and keys() show what reached analytics and the game.
 */
package com.pelravik.pianotiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.pelravik.pianotiles.admob.AdmobAd;
import com.pelravik.pianotiles.admob.AdmobCP;
import com.pelravik.pianotiles.admob.AdmobMBanner;
import com.pelravik.pianotiles.admob.AdmobNative;
import com.pelravik.pianotiles.admob.AdmobVideo;

import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;

/**
 * The screen is 320 x 470 px at density 1: Helper.initNativeAd(100, 300) puts adY at 70 and the
 * side margins at 22. A native ad of the stand-in (ratio 1.91) is 247 px high, so it sits 52 px
 * lower, at 122.
 */
public class AdsTest extends AppTest {
    /**
     * The banner unit id used when nothing else is configured, as loaded right after initNativeAd.
     */
    static final String DEFAULT_BANNER = "ca-app-pub-0000000000000000/0000000000";

    /** The ad area, then the remote config with one native id and the given order. */
    private void ready(String gl) {
        Helper.initNativeAd(100, 300);
        // gl picks which ad shows first: "1" puts the native ad first, and "0,1" gives the banner
        // the larger weight.
        Helper.ParseAds2("{\"nads\":\"p1,a\",\"gl\":\"" + gl + "\"}");
        idleFor(50);
    }

    private View nativeLayout() {
        View outer = app.findViewById(R.id.native_outer_view);
        // native_outer_view sits two levels inside the layout added for the native ad; null means
        // no native ad has been inflated.
        return outer == null ? null : (View) outer.getParent().getParent();
    }

    private AdView banner() {
        ViewGroup root = app.getRootLayout();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // The banner is the first child of a wrapper on the root, and parent() returns that
            // wrapper for visibility checks.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof AdView) {
                return (AdView) ((ViewGroup) child).getChildAt(0);
            }
        }
        return null;
    }

    private static View parent(View view) {
        return (View) view.getParent();
    }

    @Test
    public void adAreaPutsBothLayoutsOnTheRootAndLoadsTheDefaultBanner() {
        Helper.initNativeAd(100, 300);
        idleFor(10);
        assertEquals(70, AdManager.getInstance().adY);
        assertEquals(22, AdManager.getInstance().maginX);
        ViewGroup root = app.getRootLayout();
        // Three children in all on the root, the ad layouts among them; child 1 takes the 300 px
        // height passed in.
        assertEquals(3, root.getChildCount());
        assertEquals(300, root.getChildAt(1).getLayoutParams().height);
        assertEquals(DEFAULT_BANNER, banner().getAdUnitId());
        assertEquals(70, ((ViewGroup.MarginLayoutParams) banner().getLayoutParams()).topMargin);
        assertTrue(AdmobMBanner.getInstance().isBannerLoaded());
        // The default banner is loaded at once, but its wrapper stays GONE until an ad is shown.
        assertEquals(View.GONE, parent(banner()).getVisibility());
    }

    @Test
    public void sdkStartLoadsTheStoredBanner() {
        // A stored value that does not parse gives no banner. The next value has two groups split
        // by '=', and only the first, pub9,u1, is used.
        Cocos2dxHelper.setStringForKey("MBANER", "broken");
        Helper.doAction(50);
        idleFor(10);
        assertFalse(AdmobMBanner.getInstance().isBannerLoaded());

        Cocos2dxHelper.setStringForKey("MBANER", "pub9,u1=pub8,u2");
        Helper.doAction(50);
        idleFor(10);
        assertTrue(AdmobMBanner.getInstance().isBannerLoaded());
        assertEquals("ca-app-pub-pub9/u1", banner().getAdUnitId());
    }

    @Test
    public void loadAdsWaitsForTheConfigThenLoadsTheFirstNativeId() {
        AdmobNative.getInstance().parseList("p1,a,b");
        // Without a fetched config, the load code does nothing even though a native list is set.
        Helper.doAction(2);
        idleFor(10);
        assertFalse(AdmobNative.getInstance().isNativeLoaded());

        AdManager.getInstance().isGetConfig = true;
        Helper.doAction(2);
        idleFor(10);
        assertTrue(Helper.doAction2(1));
        // Of p1,a,b the first id tried is p1/a, built as ca-app-pub- plus publisher and unit.
        assertEquals("ca-app-pub-p1/a", AdmobNative.getInstance().mNativeAd.peek().getHeadline());
    }

    @Test
    public void aFailedLoadRetriesTheNextIdAfterDelayTimeAndAnEmptyAdIsSkipped() {
        MobileAds.NO_FILL.add("ca-app-pub-p1/a");
        MobileAds.EMPTY_NATIVE.add("ca-app-pub-p1/b");
        // Groups are split by '=' and ids within a group share their publisher. Here p1/a gets no
        // fill, then p1/b after delayTime comes back empty and is skipped at once, leaving p2/c.
        AdmobNative.getInstance().parseList("p1,a,b=p2,c");
        AdManager.getInstance().delayTime = 500;
        AdmobNative.getInstance().loadNativeAd();
        // At 499 ms the retry has not run yet; one more millisecond reaches the 500 ms delayTime.
        idleFor(499);
        assertTrue(events().contains("NE_Nofill"));
        assertFalse(AdmobNative.getInstance().isNativeLoaded());

        idleFor(1);
        assertEquals(1, AdmobNative.getInstance().mNativeAd.size());
        assertEquals("ca-app-pub-p2/c", AdmobNative.getInstance().mNativeAd.peek().getHeadline());
    }

    @Test
    public void aListThatFailsThroughStopsAndABrokenListLoadsNothing() {
        MobileAds.NO_FILL.add("ca-app-pub-p1/a");
        AdmobNative.getInstance().parseList("p1,a");
        AdmobNative.getInstance().loadNativeAd();
        idleFor(5000);
        // Over 5 s only one no-fill is logged, so loading stops once the list is used up.
        assertEquals(1, Collections.frequency(events(), "NE_Nofill"));

        // A group with only a publisher and no unit yields no id to load.
        AdmobNative.getInstance().parseList("p1");
        AdmobNative.getInstance().loadNativeAd();
        idleFor(10);
        assertFalse(AdmobNative.getInstance().isNativeLoaded());
    }

    @Test
    public void showAdsInflatesTheNativeAdAtAdYAndTellsTheGame() {
        ready("1");
        Helper.doAction(3);
        idleFor(50);
        assertEquals("ca-app-pub-p1/a", ((TextView) app.findViewById(R.id.ad_headline)).getText().toString());
        View layout = nativeLayout();
        assertEquals(View.VISIBLE, layout.getVisibility());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getLayoutParams();
        // The 52 px lower position comes from the 247 px high ad, as laid out in the class
        // comment.
        assertEquals(70 + 52, lp.topMargin);
        assertEquals(22, lp.leftMargin);
        assertEquals(247, app.findViewById(R.id.native_outer_view).getLayoutParams().height);
        assertTrue(Helper.doAction2(2));
        assertTrue(events().contains("ShowNative"));
        // Once the ad is on screen, the game receives key 20.
        assertEquals(List.of(20), keys());
    }

    @Test
    public void showAdsShowsTheBannerWhenTheOrderPutsItFirst() {
        ready("0,1");
        Helper.doAction(4);
        idleFor(50);
        assertEquals(View.VISIBLE, parent(banner()).getVisibility());
        // With the banner first, the native layout is never inflated.
        assertNull(nativeLayout());
        assertTrue(events().contains("ShowMBan"));
        assertEquals(List.of(20), keys());
    }

    @Test
    public void theOrderComesFromGlAsWeights() {
        AdmobAd ad = AdmobAd.getInstance();
        // mAdXulie is the index of the largest weight: "0,0,3" gives 2. Ties and an unreadable
        // entry both give 0.
        ad.parseGL("0,0,3");
        assertEquals(2, ad.mAdXulie);
        ad.parseGL("0,0");
        assertEquals(0, ad.mAdXulie);
        ad.parseGL("1,x");
        assertEquals(0, ad.mAdXulie);
    }

    @Test
    public void theFirstChoiceNotLoadedFallsBackToTheOther() {
        // The banner comes first but fails to fill, so the native ad is shown instead.
        MobileAds.NO_FILL.add(DEFAULT_BANNER);
        ready("0,1");
        Helper.doAction(3);
        idleFor(50);
        assertEquals(View.VISIBLE, nativeLayout().getVisibility());
        assertTrue(events().contains("ShowNative"));
    }

    @Test
    public void isCanShowKeepsTheIntervalForTheSameSourceAndTheEnableFlags() throws Exception {
        ready("1");
        AdmobAd ad = AdmobAd.getInstance();
        // A 100 ms interval. After a native show, source 0 is blocked while source 1 is not, and
        // source 2 stays off through its default enable flag of 0.
        ad.mJianGe = 100;
        assertTrue(ad.isCanShow(0));
        ad.showNative();
        assertFalse(ad.isCanShow(0));
        assertTrue(ad.isCanShow(1));
        assertFalse(ad.isCanShow(2));
        Thread.sleep(150);
        assertTrue(ad.isCanShow(0));
        // A 0 enable flag blocks a source even after the interval has passed.
        ad.mAdEnable[0] = 0;
        assertFalse(ad.isCanShow(0));
    }

    @Test
    public void inGameNothingIsShown() {
        ready("1");
        // Code 61 marks the game as running, and showing does nothing until code 60 ends it.
        Helper.doAction(61);
        Helper.doAction(3);
        idleFor(50);
        assertFalse(Helper.doAction2(2));
        assertNull(nativeLayout());

        Helper.doAction(60);
        Helper.doAction(3);
        idleFor(50);
        assertTrue(Helper.doAction2(2));
    }

    @Test
    public void hideAdsCleansTheNativeAdAndResetsTheLayoutWithoutImpression() {
        ready("1");
        Helper.doAction(3);
        idleFor(50);
        NativeAd shown = AdmobNative.getInstance().mNativeAd.peek();
        // Hidden before a second on screen, the ad is taken from the queue and reset. The no-fill
        // count returns to 0, and a fresh native ad is loaded.
        Helper.doAction(5);
        idleFor(50);
        assertNull(nativeLayout());
        assertFalse(AdmobNative.getInstance().mNativeAd.contains(shown));
        assertTrue(events().contains("ResetADS"));
        assertFalse(Helper.doAction2(2));
        assertEquals(0, AdManager.getInstance().noADSTime);
        assertTrue(AdmobNative.getInstance().isNativeLoaded());
    }

    @Test
    public void anAdSeenForASecondIsNotReset() {
        ready("1");
        Helper.doAction(3);
        // 1100 ms on screen counts as an impression, so hiding keeps it rather than resetting.
        idleFor(1100);
        Helper.doAction(5);
        idleFor(50);
        assertTrue(events().contains("ImpressionAD"));
        assertFalse(events().contains("ResetADS"));
    }

    @Test
    public void aBannerSeenForASecondIsKeptAndLoadedAgain() {
        ready("0,1");
        Helper.doAction(3);
        idleFor(1100);
        AdView shown = banner();
        Helper.doAction(5);
        idleFor(50);
        assertFalse(events().contains("ResetBADS"));
        assertEquals(View.GONE, parent(banner()).getVisibility());
        // The same AdView is kept and only its wrapper is hidden.
        assertSame(shown, banner());
        assertTrue(AdmobMBanner.getInstance().isBannerLoaded());
    }

    @Test
    public void hideAdsHidesTheBannerAndResetsItWithoutImpression() {
        ready("0,1");
        Helper.doAction(3);
        idleFor(50);
        Helper.doAction(5);
        idleFor(50);
        assertTrue(events().contains("ResetBADS"));
        assertEquals(View.GONE, parent(banner()).getVisibility());
        assertTrue(AdmobMBanner.getInstance().isBannerLoaded());
    }

    @Test
    public void noFillsAreCountedUntilTheNetworkIsReported() {
        MobileAds.NO_FILL.add(DEFAULT_BANNER);
        Helper.initNativeAd(100, 300);
        // No native ids and no filling banner: each of the four show attempts counts a no-fill,
        // logged without a config as NofillAd_NoGet.
        for (int i = 0; i < 4; i++) {
            Helper.doAction(3);
            Helper.doAction(5);
            idleFor(200);
        }
        assertEquals(4, AdManager.getInstance().noADSTime);
        assertTrue(events().contains("NofillAd_NoGet"));
        assertFalse(events().contains("Have_Net"));

        // With no active network, NetUtil.isNetOk is false, and the next show reports No_Net_US
        // and sets MAXTIME1 to 1000.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Helper.doAction(3);
        idleFor(50);
        assertTrue(events().contains("No_Net_US"));
        assertEquals(1000, AdManager.getInstance().MAXTIME1);

        AdManager.getInstance().isGetConfig = true;
        Helper.doAction(5);
        Helper.doAction(3);
        idleFor(50);
        assertTrue(events().contains("NofillAd"));
        // With a config the no-fill is logged as NofillAd, and the network state is not reported a
        // second time.
        assertEquals(1, Collections.frequency(events(), "No_Net_US"));
    }

    @Test
    public void theNetworkIsReportedWhenThere() {
        // Starting at 4 no-fills, the next show reports that a network is present.
        AdManager.getInstance().noADSTime = 4;
        Helper.initNativeAd(100, 300);
        Helper.doAction(3);
        idleFor(50);
        assertTrue(events().contains("Have_Net"));
    }

    @Test
    public void rewardedVideoLoadsAfterShowAdsAndRewardsTheGame() {
        Helper.initNativeAd(100, 300);
        idleFor(10);
        // No video is loaded before the first show of ads; it is ready 200 ms after one.
        assertFalse(Helper.doAction2(3));
        Helper.doAction(3);
        idleFor(200);
        assertTrue(Helper.doAction2(3));

        Helper.doAction(10);
        idleFor(10);
        // Code 10 plays the video, and the game gets key 30 as its reward.
        assertTrue(keys().contains(30));
        assertTrue(Helper.doAction2(3));

        // A load asked for while the ad is on screen, done before it is closed, is kept.
        AdManager.getInstance().showVideoAd();
        AdmobVideo.getInstance().loadRewardedAd();
        idle();
        assertTrue(Helper.doAction2(3));
    }

    @Test
    public void checkCpLoadsFromTheThirdNoFillAndGivesTheTier() {
        // The tier comes from noADSTime: 2 gives 0 with no load, 3 gives 0 and loads an
        // interstitial, 4 gives 1 and 9 gives 2.
        AdManager manager = AdManager.getInstance();
        manager.noADSTime = 2;
        assertEquals(0, manager.checkCP());
        idle();
        assertFalse(AdmobCP.getInstance().isLoaded());
        manager.noADSTime = 3;
        assertEquals(0, manager.checkCP());
        idle();
        assertTrue(AdmobCP.getInstance().isLoaded());
        manager.noADSTime = 4;
        assertEquals(1, manager.checkCP());
        manager.noADSTime = 9;
        assertEquals(2, manager.checkCP());
    }

    @Test
    public void theInterstitialShowsAndTheNextOneLoadsAfterDismissal() {
        AdmobCP.getInstance().loadCP();
        idle();
        AdmobAd.getInstance().showCP();
        // Showing uses up the loaded ad; within 50 ms it is dismissed and the next one is loaded.
        assertFalse(AdmobCP.getInstance().isLoaded());
        idleFor(50);
        assertTrue(events().contains("ShowCP"));
        assertTrue(AdmobCP.getInstance().isLoaded());
    }

    @Test
    public void aDisabledInterstitialIsNotLoaded() {
        // Enable flag 3 covers the interstitial, and 0 stops it from loading.
        AdmobAd.getInstance().mAdEnable[3] = 0;
        AdmobCP.getInstance().loadCP();
        idle();
        assertFalse(AdmobCP.getInstance().isLoaded());
    }

    @Test
    public void parseBannerReadsGroupsAndABrokenStringGivesNoBanner() {
        Helper.initNativeAd(100, 300);
        idleFor(10);
        AdmobMBanner bannerAds = AdmobMBanner.getInstance();
        bannerAds.parseBanner("11,22,33=44,55");
        // mLoadState is reset so that loadBanner loads again; of 11,22,33=44,55 the first group's
        // first two fields give ca-app-pub-11/22.
        bannerAds.mLoadState = 0;
        bannerAds.loadBanner();
        idle();
        assertEquals("ca-app-pub-11/22", banner().getAdUnitId());

        // A group with one field gives no id, and the stored fallback does not parse either, so no
        // banner loads.
        bannerAds.parseBanner("11");
        Cocos2dxHelper.setStringForKey("MBANER", "broken");
        bannerAds.mLoadState = 0;
        bannerAds.loadBanner();
        idle();
        assertFalse(bannerAds.isBannerLoaded());
    }
}
