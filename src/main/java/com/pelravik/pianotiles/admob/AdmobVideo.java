/*
 * Manages one rewarded video ad through a three-state flag: 0 idle, 1 loading, 2 loaded.
 * loadRewardedAd starts a request only from state 0, and the load callback stores the ad and moves
 * to 2. showRewardedVideo resets to 0 before showing, so isLoaded turns false as soon as a show
 * starts. When the ad is dismissed, its reference is cleared and the next ad is loaded.
 */
package com.pelravik.pianotiles.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.pelravik.pianotiles.Helper;
import com.pelravik.pianotiles.LogsUtils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdmobVideo {
    private static AdmobVideo instance;

    public String ADMOB_AD_UNIT_VEDIO = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private final String TAG = "Admob";
    private int mLoadState = 0;
    private RewardedAd rewardedAd;

    public AdmobVideo() {
    }

    /**
     * 单例
     */
    public static synchronized AdmobVideo getInstance() {
        if (instance == null) {
            instance = new AdmobVideo();
        }
        return instance;
    }

    public boolean isLoaded() {
        // Both checks are needed because the ad reference survives the state reset done by
        // showRewardedVideo until the ad is dismissed.
        if (rewardedAd != null && mLoadState == 2) {
            return true;
        } else {
            return false;
        }
    }

    public void loadRewardedAd() {
        // Ignores calls while loading or already loaded, so repeated calls never stack requests.
        if (mLoadState != 0) {
            return;
        }
        mLoadState = 1;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(Cocos2dxActivity.getContext(), ADMOB_AD_UNIT_VEDIO,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        super.onAdLoaded(ad);
                        getInstance().mLoadState = 2;
                        getInstance().rewardedAd = ad;
                        LogsUtils.log("admob", "suc   loadRewardedAd: ");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Going back to 0 lets the next loadRewardedAd call try again; no retry is
                        // scheduled here.
                        rewardedAd = null;
                        mLoadState = 0;
                        LogsUtils.log("admob", "onVideoAdFailedToLoad: " + loadAdError);
                    }
                });
    }

    public void showRewardedVideo() {
        // The state resets before the null check, so even a call with no ad lets the next
        // loadRewardedAd start a request.
        mLoadState = 0;

        if (rewardedAd == null) {
            return;
        }
        // Kept so the callbacks clear the field only while it still holds this ad and not one
        // loaded after the show began.
        final RewardedAd shownAd = rewardedAd;
        rewardedAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // No reload happens here. The state is already 0, so the next
                        // loadRewardedAd call fetches again. An ad loaded since the show is kept.
                        if (rewardedAd == shownAd) rewardedAd = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        if (rewardedAd == shownAd) rewardedAd = null;
                        // The next ad is requested only after the current one is closed.
                        getInstance().loadRewardedAd();
                    }


                });
        Activity activityContext = (Activity) Cocos2dxActivity.getContext();
        // Earning the reward sends code 30 to Helper.onSpecialKeyUp; the cocos2dx context must be
        // an Activity for this cast.
        rewardedAd.show(activityContext, (RewardItem rewardItem) -> Helper.onSpecialKeyUp(30));
    }

}
