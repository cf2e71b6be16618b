/*
 * Loads and displays AdMob native ads and one rewarded video for the Piano activity through a
 * single shared instance. parseList fills the high and low native unit lists. getHighID walks the
 * high list, and initNativeAd loads one ad at a time into the mNativeAd cache, retrying with the
 * next ID until the list runs out. showNativeAd and showExitAd draw the first cached ad into a
 * RelativeLayout through makeNativeAd and populateNativeAdView, and hideNativeAd releases it
 * again. The static flags shouldShow, isAdShow and canLoadAd link these steps, and setUpAd and
 * initLayout must run before any load or show because app and mNativeLayout are used without null
 * checks.
 */
package com.pelravik.pianotiles;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;

public class AdmobAd{
	private static final String ADMOB_AD_UNIT_ID0 = "ca-app-pub-0000000000000000/0000000000";
	private static final String ADMOB_AD_UNIT_ID1 = "ca-app-pub-0000000000000000/0000000001";
	private static final String ADMOB_AD_UNIT_ID2 = "ca-app-pub-0000000000000000/0000000002";

    /**
     * Native unit IDs filled only by parseList; getHighID steps through this list in order, and an
     * empty list makes it return "", which stops loading.
     */
    public static ArrayList<String> ADMOB_NATIVE_HIGH = new ArrayList<>();
    /**
     * Optional fallback unit IDs, chosen by getLowID from the clock; when empty, getLowID defers
     * to the high list.
     */
    public static ArrayList<String> ADMOB_NATIVE_LOW = new ArrayList<>();

    private static final String ADMOB_AD_UNIT_VEDIO = "ca-app-pub-0000000000000000/0000000003";

    /**
     * True while a native ad view is attached and showing; makeNativeAd sets it and hideNativeAd
     * clears it.
     */
    public static boolean isAdShow = false;
    /**
     * Gates the retry after a failed native load; hideNativeAd clears it so a pending retry stops
     * once the ad is hidden.
     */
    public static boolean canLoadAd = true;

    /**
     * Cache of loaded native ads; index 0 is the one shown, and each entry must be destroyed when
     * it is dropped.
     */
    public ArrayList<NativeAd> mNativeAd = new ArrayList<>();

    /**
     * Index of the last high ID handed out, -1 before the first; reset to -1 whenever a new show
     * or hide cycle starts.
     */
    public int adIDNative = -1;
    /**
     * Index of the high ID behind the most recent load request, so the first ID after a reset is
     * skipped instead of requested twice in a row.
     */
    public int lastAdID = -1;

    /**
     * Rounds dp to pixels by adding 0.5 before truncation, e.g. 85 dp at density 2.0 gives 170.5,
     * which becomes 170.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private AdLoader mAdLoader = null;
    /**
     * -1 means hidden, 0 means a show was asked for but nothing is on screen yet (a finished load
     * will then display it), 1 means an ad view is shown.
     */
    private static int shouldShow = -1;

    private NativeAdView mAdView;

    private RelativeLayout mNativeLayout = null;

    private Piano app;

    private static AdmobAd instance = null;

    private RewardedAd rewardedAd;

    /**
     * 0 idle or failed, 1 load in flight, 2 rewarded ad ready.
     */
    private int mVideoLoadState = 0;

    /**
     * Lazily creates the shared instance; the SDK callbacks below reach state through this method.
     */
    public static AdmobAd getInstance() {
        if (instance == null) {
            instance = new AdmobAd();
        }

        return instance;
    }


    /**
     * Example with three high IDs after a reset while lastAdID is 0: adIDNative goes from -1 to 0,
     * matches lastAdID and moves on to 1, so ID 1 is returned. Once the index reaches the list
     * size, lastAdID is cleared and "" is returned, which ends the initNativeAd retry chain. An
     * empty list always yields "".
     */
    private String getHighID() {
        adIDNative++;
        if(adIDNative == lastAdID)
            adIDNative++;

        if((adIDNative > 1 && ADMOB_NATIVE_HIGH.size() == 0) || (adIDNative >= ADMOB_NATIVE_HIGH.size() && ADMOB_NATIVE_HIGH.size() > 0)) {// loop
            lastAdID = -1;

            return "";
        } else {
            if(ADMOB_NATIVE_HIGH.size() == 0)
                return "";

            return ADMOB_NATIVE_HIGH.get(adIDNative % ADMOB_NATIVE_HIGH.size()).trim();
        }
    }

    /**
     * Picks a low ID by the current time modulo the list size, so repeated calls need not rotate
     * in order.
     */
    private String getLowID() {
        if(ADMOB_NATIVE_LOW.size() == 0) {
            return getHighID();
        }
        return ADMOB_NATIVE_LOW.get((int)(System.currentTimeMillis() % ADMOB_NATIVE_LOW.size())).trim();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Requires setUpAd first; the layout gets the full width and the given pixel height and is
     * added on top of the activity content.
     */
    public void initLayout(int height) {
        mNativeLayout = new RelativeLayout(app);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
        app.addContentView(mNativeLayout, params);
    }

    /**
     * Starts SDK initialisation and the first rewarded load together; the rewarded request does
     * not wait for the initialisation callback.
     */
    public void initAD() {
        MobileAds.initialize(this.app, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("admob", initializationStatus.toString());
            }
        });

        loadRewardedAd();

        if(ADMOB_NATIVE_HIGH.size() == 0) {
            Helper.DOGET();
        }
    }

    /**
     * Uses the adY2 offset (mode 1) and then always asks for a replacement, because shouldShow is
     * 1 when loadNativeAd checks it.
     */
    public void showExitAd() {
        if(mNativeAd.size() > 0 && mNativeAd.get(0) != null) {
            mNativeLayout.setVisibility( View.VISIBLE );
            makeNativeAd(mNativeAd.get(0), 1);

            shouldShow = 1;
            isAdShow = true;

            AdManager.getInstance().mFirebaseAnalytics.logEvent("PauseAD",new Bundle());

            loadNativeAd();
        }
    }

    public boolean isNativeLoaded() {
        return mNativeAd.size() > 0;
    }

    /**
     * @param mode 2 loads from the low list when no ad is cached
     */

    public void showNativeAd(int mode) {
        if(ADMOB_NATIVE_HIGH.size() == 0) {
            Helper.DOGET();
            return;
        }
        // Marks a show as pending so that an ad arriving later through onNativeAdLoaded is
        // displayed automatically; canLoadAd re-enables failure retries.
        shouldShow =0;
        canLoadAd = true;

        if (isAdShow) {
            // The ad on screen stays marked as shown, so hideNativeAd still releases it.
            shouldShow = 1;
            // Keeps up to two ads cached while one is on screen so the next show has one ready.
            if(mNativeAd.size() < 2) {
                initNativeAd(getHighID());
            }
            return;
        }

        if(mNativeAd.size() > 0 && mNativeAd.get(0) != null) {
            mNativeLayout.setVisibility( View.VISIBLE );
            makeNativeAd(mNativeAd.get(0), 0);
            shouldShow = 1;
        } else {
            // With nothing cached, mode 2 drops any null entries, restarts the index and tries a
            // low ID after 100 ms instead of the high list.
            if(mode == 2) {
                mNativeAd.clear();
                adIDNative = -1;
                Helper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        initNativeAd(getLowID());
                    }
                }, 100);
                return;
            }
        }
        // Reached after a successful show or an empty cache with another mode; the restarted index
        // makes loadNativeAd begin again at the start of the high list.
        adIDNative = -1;

        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loadNativeAd();
            }
        }, 100);
    }

    /**
     * The displayed ad is destroyed only if a view was shown (shouldShow 1 and isAdShow);
     * otherwise the cache stays for the next show. Clearing canLoadAd stops failure retries, and
     * shouldShow -1 keeps later loads from popping up.
     */
    public void hideNativeAd() {
        if(shouldShow == 1) {

            if(isAdShow) {
                if(mNativeAd.size() > 0) {
                    mNativeAd.get( 0 ).destroy();
                    mNativeAd.remove( 0 );
                }
            }
            cleanViews();
        }
        shouldShow = -1;
        if ( mNativeLayout!=null ) {
            mNativeLayout.setVisibility( View.GONE );
        }
        isAdShow = false;
        canLoadAd = false;
        adIDNative = -1;
    }

    public void setUpAd(Piano app) {
        this.app = app;
    }

    public void initID() {
    }

    /**
     * Input is segments split by "="; each segment except the last two is "prefix,unit,unit..."
     * and each unit becomes ca-app-pub-prefix/unit. The second-to-last and last segments hold
     * comma-separated indexes into that list for the high and low lists. Example:
     * "A,1,2=B,3=0,2=1" builds [A/1, A/2, B/3], so high gets A/1 and B/3 and low gets A/2.
     */
    public   void parseList(String source) {
        try {
            String[] parseFirst = source.split( "=" );
            ArrayList<String> tmpAll = new ArrayList<>();
            for(int i = 0; i < parseFirst.length; i++) {
                String[] parseSecond = parseFirst[i].split(",");
                if(i < parseFirst.length - 2) {
                    for(int j = 0; j < parseSecond.length - 1; j++) {
                       tmpAll.add("ca-app-pub-" + parseSecond[0] + "/" + parseSecond[j+1]);
                    }
                } else
                if(i == parseFirst.length - 2) {
                    for(int j = 0; j < parseSecond.length; j++) {
                        int id = Integer.parseInt( parseSecond[j]);
                        // Indexes at or beyond the built list are skipped; a non-number or
                        // negative index throws, the catch ends the parse, and entries added
                        // before that stay. Calls append without clearing.
                        if(id < tmpAll.size()) {
                            ADMOB_NATIVE_HIGH.add( tmpAll.get( id ) );
                        }
                    }
                } else if (i == parseFirst.length - 1 ) {
                    for(int j = 0; j < parseSecond.length; j++) {
                        int id = Integer.parseInt( parseSecond[j]);
                        if(id < tmpAll.size()) {
                            ADMOB_NATIVE_LOW.add( tmpAll.get( id ) );
                        }
                    }
                }
            }
        }catch (Exception e) {
            Log.d("Admob", e.toString());
        }
    }

    /**
     * Destroys every cached ad before the cache is emptied, since dropping the references alone
     * would not release them.
     */
    public void onDestroy() {
        mAdView = null;
        mAdLoader = null;
        for (NativeAd cached : mNativeAd) cached.destroy();
        mNativeAd.clear();
    }

    private void initNativeAd(String ad_id) {
        // use native ad unit to show native ad
        // create new AdLoader for native ad
        if((mAdLoader != null && mAdLoader.isLoading()) || ad_id.equals("")) {
            return;
        }
        // Records which high index this request used so getHighID can skip it after the next
        // reset.
        lastAdID = adIDNative;
        AdLoader.Builder builder = new AdLoader.Builder(this.app, ad_id);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                // Ads without images are released, not kept; the next high id is tried instead.
                if(unifiedNativeAd.getImages().size() == 0) {
                    unifiedNativeAd.destroy();
                    getInstance().initNativeAd(getHighID());
                    return;
                }
                // A new ad is only displayed here when a show is pending and nothing is on screen;
                // otherwise it waits in the cache.
                getInstance().mNativeAd.add(unifiedNativeAd);
                if(AdmobAd.shouldShow >= 0 && !AdmobAd.isAdShow) {
                    getInstance().showNativeAd(1);
                }
                Log.d("Admob", "onNativeAdLoaded: " + adIDNative);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setRequestMultipleImages(false)
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);
        mAdLoader = builder
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // handle error
                        Log.d("Admob", "loadAdError");
                        // Retries the next high ID after 50 ms, unless hideNativeAd has cleared
                        // canLoadAd in the meantime.
                        Helper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if(canLoadAd) {
                                    getInstance().initNativeAd(getHighID());
                                }
                            }
                        }, 50);
                    }
                })
                .build();
        mAdLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Height is the screen width over the media aspect ratio plus 85 dp, capped at adLenth.
     * Example: width 1080, ratio 1.8, density 2 gives 600 + 170 = 770; with adLenth 900 the view
     * is 770 high and 130 is returned. makeNativeAd adds the returned spare height to the top
     * margin, pushing the ad lower.
     */
    private float populateNativeAdView(NativeAd unifiedNativeAd, NativeAdView adView) {

        float aspectRatio = unifiedNativeAd.getMediaContent().getAspectRatio();
        float adHeight = AdManager.getInstance().wPixel / aspectRatio + dip2px(app, 85.0f);
        View view = adView.findViewById(R.id.native_outer_view);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
        // A zero aspect ratio makes the float division infinite for a positive width, so the
        // height caps at adLenth and 0 is returned.
        params.height = (int) Math.min(AdManager.getInstance().adLenth, adHeight);
        view.setLayoutParams(params);

        MediaView mediaView = adView.getMediaView();
        mediaView.setMediaContent(unifiedNativeAd.getMediaContent());
        mediaView.setImageScaleType( ImageView.ScaleType.FIT_CENTER );
        mediaView.setFocusable(true);
        mediaView.requestFocus();
        mediaView.setVisibility( View.VISIBLE );

        // The call-to-action view is kept INVISIBLE rather than GONE so it still takes up space in
        // the layout.
        if (unifiedNativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }

        if (unifiedNativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    unifiedNativeAd.getIcon().getDrawable());

            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (unifiedNativeAd.getHeadline() == null) {
            adView.getHeadlineView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
            adView.getHeadlineView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(unifiedNativeAd);

        // Get the video controller for the ad.
        VideoController vc = unifiedNativeAd.getMediaContent().getVideoController();

        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }

        if (AdManager.getInstance().adLenth > adHeight) {
            return AdManager.getInstance().adLenth-adHeight;
        }
        return 0;
    }

    /**
     * Dropping mAdView makes the next makeNativeAd inflate a fresh view; nothing happens if no
     * view was created.
     */
    public void cleanViews() {
        if( mAdView != null ) {
            mAdView.getIconView().setVisibility(View.GONE);
            mAdView.getCallToActionView().setVisibility(View.GONE);
            mAdView.getMediaView().setVisibility(View.GONE);
            mAdView.getMediaView().removeAllViews();
            mAdView.removeAllViews();
            mAdView = null;

            mNativeLayout.removeAllViews();

            Log.e("admob", "getChildCount-----" + mNativeLayout.getChildCount() );
        }

    }

    private void makeNativeAd(NativeAd unifiedNativeAd, int Y) {
        // The activity is going away, so the ads are destroyed and the cache emptied instead of
        // attaching views.
        if(this.app.isFinishing() || this.app.isChangingConfigurations()) {
            unifiedNativeAd.destroy();
            for (NativeAd cached : mNativeAd) if (cached != unifiedNativeAd) cached.destroy();
            mNativeAd.clear();
            return;
        }
        // The inflated view and its asset bindings are reused across ads until cleanViews clears
        // mAdView.
        if( mAdView == null) {
            mAdView = (NativeAdView) app.getLayoutInflater().inflate(R.layout.admob_ad_native, null);

            mAdView.setCallToActionView(mAdView.findViewById(R.id.ad_call_to_action));

            mAdView.setIconView(mAdView.findViewById(R.id.ad_app_icon));

            mAdView.setHeadlineView(mAdView.findViewById(R.id.ad_headline));

            MediaView mediaView = mAdView.findViewById(R.id.ad_media);
            mAdView.setMediaView(mediaView);

            mNativeLayout.addView(mAdView);
        }

        float extraHeight = populateNativeAdView(unifiedNativeAd, mAdView);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Y 0 places the ad at adY and Y 1 at adY2, each plus the spare height; any other value
        // leaves a zero top margin.
        if(Y == 0) {
            layoutParams.setMargins(0, AdManager.getInstance().adY+(int) extraHeight, 0, 0);
        }
        if(Y ==1) {
            layoutParams.setMargins(0, AdManager.getInstance().adY2+(int)extraHeight, 0, 0);
        }

        mNativeLayout.setLayoutParams(layoutParams);

        Helper.onSpecialKeyUp(20);
        AdManager.getInstance().mFirebaseAnalytics.logEvent("ShowAD",new Bundle());

        // Set only after the view is attached; the finishing branch above returns without marking
        // anything as shown.
        isAdShow = true;
    }


    /**
     * While hidden with an ad already cached, no further load is started, so the cache holds one
     * spare ad.
     */
    public void loadNativeAd() {
        if(mNativeAd.size() >= 1 && shouldShow < 0)
            return;
        initNativeAd(getHighID());
    }

    /**
     * Starts a load only when no rewarded ad is held; the callbacks set the state to 2 with the ad
     * or back to 0 on failure.
     */
    public void loadRewardedAd() {
        if (rewardedAd == null) {
            mVideoLoadState = 1;
            AdRequest adRequest = new AdRequest.Builder().build();

            RewardedAd.load(this.app, ADMOB_AD_UNIT_VEDIO,
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error.
                            rewardedAd = null;
                            mVideoLoadState = 0;
                            Log.d("------", "onAdFailedToLoad: "+loadAdError.toString() );
                        }

                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            getInstance().mVideoLoadState = 2;
                            getInstance().rewardedAd = ad;
                            Log.d("------", "suc   loadRewardedAd: ");
                        }
                    });
        }
    }

    /**
     * Requires both the ad reference and state 2.
     */
    public boolean isVideoLoaded() {
        return rewardedAd != null && mVideoLoadState == 2;
    }

    public void showRewardedVideo() {
        if (rewardedAd == null) {
            return ;
        }

        // A dismissed ad is cleared and a new load starts at once; a failed show only clears the
        // reference, so a later loadRewardedAd call is needed to get another ad.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                rewardedAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                rewardedAd = null;
                getInstance().loadRewardedAd();
            }
        });


        OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                Helper.onSpecialKeyUp(30);
            }
        };
        // The reward callback reports to Helper with code 30; rewardedAd stays set until one of
        // the callbacks above clears it.
        rewardedAd.show(app, rewardListener);
    }
}
