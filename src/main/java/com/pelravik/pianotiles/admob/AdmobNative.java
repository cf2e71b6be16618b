/*
 * Keeps one shared native-ad manager that turns a parsed list of ad unit ids into loaded NativeAd
 * objects and shows the head of a queue inside a RelativeLayout on the activity's root layout.
 * parseList fills an index-to-id map. loadNativeAd rewinds the id cursor, and initNativeAd
 * requests the first id; each rejected or failed load moves on to the next id until the list runs
 * out. Loaded ads are queued in mNativeAd and may be shown at once through AdmobAd.
 * initNativeLayout must run before showNativeAd, which fills a reusable NativeAdView and positions
 * it by margins; cleanViews, hideNative and onDestroy undo those steps.
 */
package com.pelravik.pianotiles.admob;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.pelravik.pianotiles.AdManager;
import com.pelravik.pianotiles.Helper;
import com.pelravik.pianotiles.LogsUtils;
import com.pelravik.pianotiles.R;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 重要类 负责native广告单例管理
 */
public class AdmobNative {
    /**
     * Created lazily by getInstance; the load callbacks go back through getInstance, so they work
     * on this same object.
     */
    private static AdmobNative instance;

    private final String TAG = "Admob";/// 日志
    /// 广告位
    private final ConcurrentHashMap<Integer, String> ADMOB_NATIVE_IDS = new ConcurrentHashMap<>();
    /// 计数
    private int adIndex = 0;
    /// 广告缓存
    public final ConcurrentLinkedQueue<NativeAd> mNativeAd = new ConcurrentLinkedQueue<>();
    ///广告填充view
    private NativeAdView mAdView;
    /**
     * Holds the most recent loader; while it is loading, initNativeAd and loadNativeAd refuse to
     * start a second request.
     */
    private AdLoader mAdLoader = null;
    /**
     * Created by initNativeLayout with height adLenth; makeNativeAd and showNativeAd use it
     * directly, so it must exist before any ad is shown.
     */
    private RelativeLayout mNativeLayout = null;
    /**
     * Set to 1 by onAdImpression and back to 0 by showNativeAd and hideNative, so it tells whether
     * the current showing has registered an impression.
     */
    public int mShowState = 0;

    public AdmobNative() {
    }

    public void parseNGL(String pGameNGL) {
    }


    /**
     * Hands out ids in parse order: with three ids, successive calls return keys 0, 1 and 2, then
     * an empty string once adIndex reaches the size, which makes initNativeAd stop; makeGailv
     * rewinds to the first id.
     */
    private String getHighID() {
        String id = "";
        // An empty map, from no parseList call yet or a failed parse, yields the empty string at
        // once.
        if (ADMOB_NATIVE_IDS.size() == 0) {
            return id;
        }

        if (adIndex < ADMOB_NATIVE_IDS.size()) {
            // Because adIndex is below the size here, the modulo leaves it unchanged; the
            // post-increment advances the cursor for the next call.
            id = ADMOB_NATIVE_IDS.get(adIndex++ % ADMOB_NATIVE_IDS.size()).trim();
            LogsUtils.log(TAG, "Native---id:" + id);
        }
        return id;
    }

    /**
     * 单例
     */
    public static synchronized AdmobNative getInstance() {
        if (instance == null) {
            instance = new AdmobNative();
        }
        return instance;
    }


    /**
     * 初始化 Native
     */
    private void initNativeAd(String nativeID) {
        // Skips when a request is already running or the id list is exhausted, so no two loaders
        // overlap.
        if (mAdLoader != null && mAdLoader.isLoading() || nativeID.equals("")) {
            return;
        }

        AdLoader.Builder builder = new AdLoader.Builder(Helper.app, nativeID);
        (mAdLoader = builder.forNativeAd(nativeAd -> {
            // An ad with no icon, headline, body or video counts as empty: it is destroyed and the
            // next id is tried, just as after a failed load.
            if (nativeAd == null || (nativeAd.getIcon() == null && TextUtils.isEmpty(nativeAd.getHeadline()) && TextUtils.isEmpty(nativeAd.getBody()) && !nativeAd.getMediaContent().getVideoController().hasVideoContent())) {
                if (nativeAd != null) nativeAd.destroy();
                getInstance().initNativeAd(getHighID());
                LogsUtils.log(TAG, "onNativeAdLoaded fail ");
                return;
            }

            // Queued at the tail, and showNativeAd peeks the head, so the oldest cached ad is the
            // one shown.
            getInstance().mNativeAd.add(nativeAd);

            // Shows immediately only when AdmobAd's mShouldShow is 0, isAdShow is false and
            // mAdEnable[0] is positive; otherwise the ad waits in the queue.
            if ((AdmobAd.getInstance().mShouldShow == 0) && !AdmobAd.getInstance().isAdShow
                    && (AdmobAd.getInstance().mAdEnable[0] > 0)) {
                AdmobAd.getInstance().showNative();
            }
            LogsUtils.log(TAG, "onNativeAdLoaded: suc ");
        })
                .withAdListener(new AdListener() {

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // Reports the click by sending code 10 to Helper.onSpecialKeyUp.
                        Helper.onSpecialKeyUp(10);
                    }

                    @Override
                    public void onAdFailedToLoad(final LoadAdError adError) {
                        super.onAdFailedToLoad(adError);

                        String msg = adError.getMessage();
                        LogsUtils.log(TAG, "loadNativeError" + msg);
                        // The event name uses at most the first 15 characters with spaces and dots
                        // removed, e.g. the message "No fill." becomes "NE_Nofill".
                        Helper.reportEvent("NE_" + msg.substring(0, Math.min(15, msg.length())).replaceAll(" ", "").replaceAll("\\.", ""), "");

                        // Retries on the main thread after AdManager's delayTime with the next id,
                        // so failures walk down the list and stop when getHighID returns the empty
                        // string.
                        Helper.runOnMainThread(() -> {
                            getInstance().initNativeAd(getHighID());
                        }, AdManager.getInstance().delayTime);

                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();

                        Helper.reportEvent("ImpressionAD", "");
                        mShowState = 1;
                    }

                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .setRequestMultipleImages(false)
                        .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                        .build())
                .build()).loadAd(new AdRequest.Builder().build());
    }

    /**
     * 创建native Ad view
     */
    private void makeNativeAd(NativeAd nativeAd, int index) {
        /// activity不可用 释放
        if (Helper.app.isFinishing() || Helper.app.isChangingConfigurations()) {
            // The activity cannot host views now, so the ads are released and the cache is emptied.
            nativeAd.destroy();
            // The passed ad is skipped because it was destroyed just above; when called from
            // showNativeAd it is also the queue head.
            for (NativeAd cached : mNativeAd) if (cached != nativeAd) cached.destroy();
            mNativeAd.clear();
            return;
        }
        // The view is inflated once and reused for later ads; cleanViews nulls it, so the next
        // call inflates and attaches a fresh one.
        if (mAdView == null) {
            mAdView = (NativeAdView) Helper.app.getLayoutInflater().inflate(R.layout.admob_ad_native, null);

            // Set the media view. Media content will be automatically populated in the media view once
            // NativeAdView.setNativeAd() is called.

            mAdView.setCallToActionView(mAdView.findViewById(R.id.ad_call_to_action));

            mAdView.setIconView(mAdView.findViewById(R.id.ad_app_icon));
            mAdView.setHeadlineView(mAdView.findViewById(R.id.ad_headline));

            MediaView mediaView = mAdView.findViewById(R.id.ad_media);
            mAdView.setMediaView(mediaView);

            // Attached only when first created, so mNativeLayout must already exist from
            // initNativeLayout.
            mNativeLayout.addView(mAdView);
        }

        /// 广告view 填充
        float extraHeight = populateNativeAdView(nativeAd, mAdView);
        /// 布局设置
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin adds the extraHeight from populateNativeAdView, so an ad shorter than
        // adLenth sits at the bottom of the reserved area; the sides get maginX each.
        lp.setMargins(AdManager.getInstance().maginX, AdManager.getInstance().adY + (int) extraHeight, AdManager.getInstance().maginX, 0);

        /// 添加入场景
        mNativeLayout.setLayoutParams(lp);
        // Sends code 20 to Helper.onSpecialKeyUp once the ad view is filled and placed.
        Helper.onSpecialKeyUp(20);
    }

    /**
     * native 广告填充
     */
    private float populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        /// 获取拉伸比
        final float aspectRatio = nativeAd.getMediaContent().getAspectRatio();
        // Height the ad needs: the media height at width wPixel and the media aspect ratio, plus
        // 80 dp for the other assets; e.g. wPixel 1080 and ratio 1.8 give 600 px plus the
        // converted 80 dp.
        final float adHeight = AdManager.getInstance().wPixel / aspectRatio + AdmobAd.dip2px(80.0F);
        View view = adView.findViewById(R.id.native_outer_view);
        // The cast requires native_outer_view in the inflated layout to sit inside a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Capped at adLenth so tall media never exceeds the reserved area; a ratio of 0 makes
        // adHeight infinite, and the cap then applies.
        lp.height = (int) Math.min(AdManager.getInstance().adLenth, adHeight);
        view.setLayoutParams(lp);
        /// 媒体资源填入
        MediaView mediaView = adView.getMediaView();
        mediaView.setMediaContent(nativeAd.getMediaContent());
        mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
        mediaView.setFocusable(true);
        mediaView.requestFocus();
        mediaView.setVisibility(View.VISIBLE);

        // Set other ad assets.
        if (nativeAd.getCallToAction() == null) {
            // INVISIBLE keeps the button's space, while a missing icon or headline below collapses
            // its view with GONE.
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getHeadline() == null) {
            adView.getHeadlineView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            adView.getHeadlineView().setVisibility(View.VISIBLE);
        }

        // Binds the ad to the view only after every asset view has been assigned and filled.
        adView.setNativeAd(nativeAd);

        VideoController vc = nativeAd.getMediaContent().getVideoController();

        if (vc.hasVideoContent()) {

            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
        float extraHeight = 0;
        // extraHeight is the unused part of the reserved area: adLenth 1000 and adHeight 800 give
        // 200, and it stays 0 when adHeight reaches or exceeds adLenth.
        if (AdManager.getInstance().adLenth > adHeight) {
            extraHeight = (AdManager.getInstance().adLenth - adHeight);
        }
        return extraHeight;
    }

    /**
     * 清空adview
     */
    public void cleanViews() {
        // Acts only while a view exists; afterwards mAdView is null, so makeNativeAd inflates a
        // new view next time.
        if (mAdView != null) {
            mAdView.getIconView().setVisibility(View.GONE);
            mAdView.getCallToActionView().setVisibility(View.GONE);
            mAdView.getMediaView().setVisibility(View.GONE);
            mAdView.getMediaView().removeAllViews();
            mAdView.removeAllViews();
            mAdView = null;

            // Also detaches the old ad view from the container.
            mNativeLayout.removeAllViews();
            Log.e("admob", "getChildCount-----" + mNativeLayout.getChildCount());
        }
    }


    /**
     * Hides without destroying the cached ads or the view, so showNativeAd can display the same
     * view again.
     */
    public void hideNative() {
        if (mNativeLayout != null)
            mNativeLayout.setVisibility(View.GONE);
        mShowState = 0;
    }

    /**
     * 初始化NATIVE展示layout
     */
    public void initNativeLayout() {
        /// 获取广告高度
        final int adHeight = AdManager.getInstance().adLenth;

        /// layout实例创建
        try {
            // Any previous container is emptied and detached first, so repeated calls leave one
            // layout on the root; errors during removal are ignored.
            if (mNativeLayout != null) {
                mNativeLayout.removeAllViews();
                if (Helper.app.getRootLayout() != null) {
                    Helper.app.getRootLayout().removeView(mNativeLayout);
                }
            }
        } catch (Exception e) {
        }

        // The new container starts with height adLenth; makeNativeAd later replaces its layout
        // params.
        mNativeLayout = new RelativeLayout(Helper.app);

        /// layout 实例配置
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight);
        mNativeLayout.setLayoutParams(lp);

        /// 添加入场景
        Helper.app.getRootLayout().addView(mNativeLayout);
    }

    public boolean isNativeLoaded() {
        // Peeks without removing, so an ad that is being shown still counts as loaded.
        return mNativeAd.size() > 0 && mNativeAd.peek() != null;
    }

    /**
     * 加载广告
     */
    public void loadNativeAd() {
        // With one ad already cached and AdmobAd's mShouldShow negative, no further ad is fetched.
        if (mNativeAd.size() == 1 && (AdmobAd.getInstance().mShouldShow < 0)) {//不自动show广告
            return;
        }

        // A request starts only while zero or one ad is cached and no loader is busy, and always
        // from the first id.
        if (mNativeAd.size() <= 1) {//广告缓存不超过1
            if (mAdLoader == null || !mAdLoader.isLoading()) {//广告未加载
                makeGailv();//重置广告位计数
                initNativeAd(getHighID());//加载广告
            }
        }
    }

    /**
     * 重置广告位计数 默认从第一个广告位开始
     */
    public void makeGailv() {
        adIndex = 0;
    }

    /**
     * 释放广告与布局
     */
    public void onDestroy() {
        // Cached ads are destroyed one by one as they leave the queue; the container is detached
        // from the root but its reference is kept.
        mAdView = null;
        mAdLoader = null;

        while (mNativeAd.size() > 0) mNativeAd.poll().destroy();
        mNativeAd.clear();

        if (mNativeLayout != null) {
            mNativeLayout.removeAllViews();
            if (Helper.app.getRootLayout() != null) {
                Helper.app.getRootLayout().removeView(mNativeLayout);
            }
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * 解析广告id
     */
    public void parseList(String idList) {
        /// 广告位清空
        ADMOB_NATIVE_IDS.clear();

        /// native id 为空则返回
        if (TextUtils.isEmpty(idList)) {
            return;
        }

        // Groups split on "=" and fields on ","; a group's first field is the publisher part and
        // each later one a unit part, e.g. "A,1,2=B,3" gives keys 0 to 2 holding ca-app-pub-A/1,
        // ca-app-pub-A/2 and ca-app-pub-B/3. A group with one field adds nothing.
        try {
            /// 按组分割
            String[] nativeADs = idList.split("=");

            int index = 0;
            for (int j = 0; j < nativeADs.length; j++) {
                String[] adGroup = nativeADs[j].split(",");
                for (int i = 1; i < adGroup.length; i++) {
                    String adid = "ca-app-pub-" + adGroup[0] + "/" + adGroup[i];
                    ADMOB_NATIVE_IDS.put(index++, adid);
                }
            }
        } catch (final Exception e) {
            LogsUtils.log(TAG, e.toString());
            // On any parse error the map is emptied so no partial list is used, and crash10 is
            // reported.
            ADMOB_NATIVE_IDS.clear();
            Helper.reportEvent("crash10", "");
        }
        LogsUtils.log(TAG, ADMOB_NATIVE_IDS.toString());
    }

    /**
     * 显示native广告
     */
    public void showNativeAd() {
        // Resets the impression state, shows the container and fills the view with the queue head,
        // which stays queued; it needs initNativeLayout to have run and at least one cached ad.
        mShowState = 0;
        mNativeLayout.setVisibility(View.VISIBLE);
        makeNativeAd(mNativeAd.peek(), 0);
    }
}
