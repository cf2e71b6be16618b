/*
 * Static bridge between the Cocos2d-x game and Android: the game calls in with integer action
 * codes and plain arguments, and most requests are posted to the main thread through
 * sMainThreadHandler, so nothing runs until initHandleAndGLSurfaceView has created that handler.
 * DOGET fetches an ad configuration on a worker thread, and ParseAds2 later spreads the JSON over
 * the ad singletons and AdManager. Sharing, store links, leaderboards and purchases go through
 * Cocos2dxActivity's context or the static app, which must be assigned before those codes arrive.
 */
package com.pelravik.pianotiles;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.pelravik.pianotiles.admob.AdmobAd;
import com.pelravik.pianotiles.admob.AdmobCP;
import com.pelravik.pianotiles.admob.AdmobMBanner;
import com.pelravik.pianotiles.admob.AdmobNative;
import com.pelravik.pianotiles.admob.AdmobVideo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class Helper {
    /**
     * Created once by initHandleAndGLSurfaceView, bound to the looper of the calling thread; while
     * it is null, runOnMainThread drops every task.
     */
    public static Handler sMainThreadHandler;
    /**
     * Target of runOnGLThread; when null, queued work runs on the caller's thread instead.
     */
    public static GLSurfaceView sGLSurfaceView;
    /**
     * Dereferenced without null checks by the login, leaderboard and purchase codes.
     */
    public static Piano app;
    public static String mAdPrice = "";
    /**
     * Guards DOGET so only one fetch loop runs; set before the worker starts and cleared when it
     * succeeds or gives up.
     */
    public static volatile boolean acting;
    /**
     * Set false by doAction(60) and true by doAction(61).
     */
    public static boolean mInGame;

    /**
     * Endpoints DOGET tries in turn.
     */
    public static String[] paths = {
            "https://api1.example/default/GetConfig",
            "https://api2.example/api/getconfig"
    };

    /**
     * Position in paths, advanced by the worker thread and used in the success event name.
     */
    public static int callIndex;

    public static String mDiamonds5000 = "";


    /**
     * Tries up to six GET requests, alternating endpoints. A non-2xx answer waits two seconds
     * before the next try, while an exception moves on at once. The first 2xx body is handed to
     * ParseAds2, and no further endpoint is tried after it.
     */
    public static void DOGET(){

        // A fetch is already running, so this call does nothing.
        if(acting) return;

        acting = true;

        LogsUtils.log("Admob", "DOGET: ");
        new Thread(() -> {
            OkHttpClient client = new OkHttpClient();
            // The clock picks the first endpoint, e.g. 1001 ms gives 1001 % 2 = 1, so paths[1] is
            // tried first and then 0, 1, 0, 1, 0.
            callIndex = (int) (System.currentTimeMillis()%paths.length);
            for(int i=0; i<6; i++){
                try {
                    // Wraps the index after increments, e.g. 2 becomes 0.
                    callIndex = callIndex % paths.length;
                    String path = paths[callIndex];
                    Request request = new Request.Builder()
                            .url(path)
                            .method("GET", null)
                            .build();

                    // build the call and execute it synchronously
                    Response response = client.newCall(request).execute();
                    int code = response.code();
                    // continue skips the increment at the loop end, so the index advances exactly
                    // once here.
                    if(!(code >= 200 && code < 300)){
                        response.close();
                        Thread.sleep(2000);
                        callIndex++;
                        continue;
                    }

                    LogsUtils.log("admob", callIndex + "Get: suc");

                    // An empty body still counts as success: parsing is skipped and isGetConfig
                    // keeps its old value.
                    String ids = response.body().string();
                    if (!TextUtils.isEmpty(ids)) {
                        // Removes every newline and space, including any inside JSON string
                        // values.
                        ids = ids.replaceAll("\n", "").replaceAll(" ", "");
                        ParseAds2(ids);
                        AdManager.getInstance().isGetConfig=true;
                    }

                    // Cleared before returning so a later DOGET can fetch again.
                    acting = false;
                    reportEvent("suc_" + callIndex, "");

                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                    LogsUtils.log("admob", "run: " + e);
                }
                callIndex++;
            }

            // All six attempts failed; clearing the guard lets a later call retry.
            acting = false;

        }).start();

    }

    /**
     * The lock only covers posting; parsing happens 20 ms later on the main thread, and the config
     * is lost if the handler is still null.
     */
    public static synchronized void ParseAds2(String ids) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.isEmpty(ids)) {
                        return;
                    }

                    // Malformed JSON throws here and is caught below; a failure partway leaves the
                    // earlier settings applied and skips the rest.
                    JSONObject object = new JSONObject(ids);

                    String nGL = object.optString("ngl");
                    if (!TextUtils.isEmpty(nGL)) {
                        AdmobNative.getInstance().parseNGL(nGL);
                    }

                    String nADs = object.optString("nads");
                    if (!TextUtils.isEmpty(nADs)) {
                        // Whitespace is stripped again, which only changes input that did not pass
                        // through DOGET.
                        nADs = nADs.trim().replaceAll("\n", "").replaceAll(" ", "");
                        AdmobNative.getInstance().parseList(nADs);
                        // A native ad load starts here and again below when nad is positive, so
                        // both can run.
                        AdmobNative.getInstance().loadNativeAd();
                    }

                    String adsList = object.optString("bads2");
                    if (!TextUtils.isEmpty(adsList)) {
                        AdmobMBanner.getInstance().parseBanner(adsList);
                        // Persists the banner list under the MBANER key in Cocos2d-x storage.
                        Cocos2dxHelper.setStringForKey("MBANER", adsList);
                    }

                    String gl = object.optString("gl");
                    if (!TextUtils.isEmpty(gl)) {
                        AdmobAd.getInstance().parseGL(gl);
                    }
                    // Enable flags for four ad slots, stored in mAdEnable positions 0 to 3;
                    // missing keys default to 1, 1, 0, 1.
                    int _n = object.optInt("nad", 1);
                    int _b = object.optInt("bad", 1);
                    int _a = object.optInt("aad", 0);
                    int _c = object.optInt("cad", 1);

                    // Interval given in seconds, e.g. the default 5 becomes 5000 ms.
                    int interval = object.optInt("jg", 5);

                    AdmobAd.getInstance().mAdEnable[0] = _n;
                    AdmobAd.getInstance().mAdEnable[1] = _b;
                    AdmobAd.getInstance().mAdEnable[2] = _a;
                    AdmobAd.getInstance().mAdEnable[3] = _c;
                    AdmobAd.getInstance().mJianGe = interval * 1000;

                    String VEDIO = object.optString("vads");

                    if (!TextUtils.isEmpty(VEDIO)) {
                        // Only the suffix is sent, e.g. "X" becomes "ca-app-pub-X".
                        AdmobVideo.getInstance().ADMOB_AD_UNIT_VEDIO = "ca-app-pub-" + VEDIO;
                    }

                    String CP = object.optString("cads");
                    if (!TextUtils.isEmpty(CP)) {
                        AdmobCP.getInstance().ADMOB_CP_ID = "ca-app-pub-" + CP;
                    }

                    // Zero or negative flags skip the load.
                    if (_n > 0) {
                        AdmobNative.getInstance().loadNativeAd();
                    }

                    if (_b > 0) {
                        AdmobMBanner.getInstance().loadBanner();
                    }

                    // Defaults to 1000 when the key is missing.
                    AdManager.getInstance().delayTime=object.optInt("delay", 1000);

                } catch (Exception e) {
                    LogsUtils.log("Admob", e.toString());
                }
            }
        }, 20);
    }

    /**
     * Runs the game's action code on the main thread after 10 ms: 20 login, 22 leaderboards, 2
     * load ads, 3 and 4 show ads as type 1 or 2, 5 hide ads, 10 video ad, 50 ad init, 60 and 61
     * clear or set mInGame, 1000 delete the daily best key. Unknown codes do nothing.
     */
    @SuppressWarnings("unused")
    public static void doAction(final int index) {
        runOnMainThread(new Runnable() {
            public void run() {
                if (index == 20) {
                    app.initLogin();
                }

                if (index == 22) {
                    app.showLeaderboards();
                }

                if (index == 3) {
                    AdManager.getInstance().showAds(1);
                } else if (index == 4) {
                    AdManager.getInstance().showAds(2);
                } else if (index == 5) {
                    AdManager.getInstance().hideAds();
                } else if (index == 2) {
                    AdManager.getInstance().loadAds();
                } else if (index == 10) {
                    AdManager.getInstance().showVideoAd();
                }

                if (index == 50) {
                    AdmobAd.getInstance().initAD();
                }

                if (index == 60) {
                    mInGame = false;
                }

                if (index == 61) {
                    mInGame = true;
                }

                if(index == 1000){
                    Cocos2dxHelper.deleteKeys(GameConst.KeyDailyBestNew);
                }

            }
        }, 10);
    }

    /**
     * Answers on the caller's thread without posting: 1 ad loaded, 2 ad showing, 3 video loaded,
     * 10 signed in, 100 true from API 28 on; any other code gives false.
     */
    @SuppressWarnings("unused")
    public static boolean doAction2(final int index) {
        if (index == 1) {
            return AdManager.getInstance().isAdLoaded();
        } else if (index == 2) {
            return AdManager.getInstance().isAdShow();
        } else if (index == 3) {
            return AdManager.getInstance().isVideoLoaded();
        }else if(index == 10){
            return app.isSignedIn();

        } else if (index == 100) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return false;
            } else {
                return true;
            }
        }

        return false;
    }
    /**
     * Codes 0, 101 and 102 return a value at once. Every other code returns "" immediately and
     * posts a task: 100 starts payment setup, 111 and 112 buy item 0 or 1, and other codes post a
     * task that does nothing.
     */
    @SuppressWarnings("unused")
    public static String doAction3(final int index) {
        if (index == 0) {
            return app.getPackageName();
        } else if (index == 101) {
            return mAdPrice;
        }else if(index == 102){
            return mDiamonds5000;
        }

        runOnMainThread(new Runnable() {
            public void run() {
                if(index==100) {
                    app.initPay();
                }

                if(index == 111)
                {
                    app.doPurchase(0);
                } else if (index == 112) {
                    app.doPurchase(1);
                }
            }
        }, 10);
        return "";
    }

    /**
     * Country of the first preferred locale, read from LocaleList on API 24 and up; empty when the
     * locale has no region or the lookup throws.
     */
    public static String getContry() {
        String cn = "";
        try {

            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }

            cn = locale.getCountry();

        }
        catch (Exception e1) {
        }
        return cn;
    }

    /**
     * Implemented in native code and only called on the GL thread through onSpecialKeyUp.
     */
    public static native void nativeKeyUp(int keyCode);

    /**
     * Tries the SIM country, then the network country on non-CDMA phones, and uppercases either;
     * otherwise, or when telephony throws, it falls back to getContry's value unchanged.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) // SIM country code is available
            {
                return simCountry.toUpperCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) // not a CDMA device
            {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) // network country code is available
                {
                    return networkCountry.toUpperCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }
        return getContry();
    }

    /**
     * Call this on the thread whose looper should run posted tasks; later calls keep the first
     * handler and only replace the surface.
     */
    public static void initHandleAndGLSurfaceView(final GLSurfaceView surface){
        if (sMainThreadHandler == null) {
            sMainThreadHandler = new Handler();
        }

        sGLSurfaceView = surface;

    }

    /**
     * Forwards the position and length to AdManager on the main thread after 10 ms.
     */
    public static void initNativeAd(final int y, final int length) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().initNativeAd(y, length);
            }
        }, 10);
    }

    /**
     * Queues onto the GL render thread, or runs synchronously on the caller when no surface is
     * set.
     */
    public static void runOnGLThread(final Runnable runnable) {
        if (sGLSurfaceView != null) {
            sGLSurfaceView.queueEvent(runnable);
        } else {
            Log.i("Helper", "runOnGLThread sGLSurfaceView is null");
            runnable.run();
        }

    }

    /**
     * Always reports the key as handled, before the native call has run.
     */
    public static boolean onSpecialKeyUp(final int keyCode) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeKeyUp(keyCode);
            }

        });

        return true;
    }

    /**
     * Sends only the name to Firebase, with an empty Bundle; the value reaches nothing but the log
     * line. Runs on the caller's thread.
     */
    private static void doReportEvent(String name, String value) {

        if (AdManager.getInstance().mFirebaseAnalytics != null) {
            AdManager.getInstance().mFirebaseAnalytics.logEvent(name, new Bundle());
        }

        LogsUtils.log("admob-report", name + value);

    }

    /**
     * Deferred to the main thread by 20 ms.
     */
    public static void reportEvent(final String key, final String value) {
        runOnMainThread(() -> doReportEvent(key, value), 20);
    }

    /**
     * Tasks are silently dropped until the handler exists.
     */
    public static void runOnMainThread(Runnable runnable, long delay) {
        if (sMainThreadHandler == null) {
            return;
        }

        sMainThreadHandler.postDelayed(runnable, delay);
    }

    /**
     * Returns true before the posted task runs. Store links are detected case-insensitively, and
     * the package id is cut from the original string, so "…/details?id=com.a.b&hl=en" yields
     * "com.a.b&hl=en".
     */
    public static boolean openUrl(final String stringUrl) {
        runOnMainThread(new Runnable() {
            public void run() {
                String lowercaseUrl = stringUrl.toLowerCase();
                if (lowercaseUrl.contains("details?id=")) {
                    int idIdx = lowercaseUrl.indexOf("details?id=");
                    // 11 is the length of "details?id=".
                    String packageId = stringUrl.substring(idIdx + 11);
                    try {
                        // If the store app is absent, the launch intent is null, the next line
                        // throws, and the web page opens instead.
                        Intent marketIntent = Cocos2dxActivity.getContext().getPackageManager()
                                .getLaunchIntentForPackage("com.android.vending");
                        marketIntent.setComponent(new ComponentName("com.android.vending",
                                "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                        marketIntent.setData(Uri.parse("market://details?id=" + packageId));
                        Cocos2dxActivity.getContext().startActivity(marketIntent);
                    } catch (Exception e) {
                        // Fall back to the web store page
                        Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + packageId);
                        Intent sIntent = new Intent(Intent.ACTION_VIEW, uri);
                        Cocos2dxActivity.getContext().startActivity(sIntent);
                    }
                } else {
                    try {
                        Uri uri = Uri.parse(stringUrl);
                        Intent sIntent = new Intent(Intent.ACTION_VIEW, uri);
                        Cocos2dxActivity.getContext().startActivity(sIntent);
                    } catch (Exception e) {
                    }
                }
            }
        }, 10);
        return true;
    }


    /**
     * Only the upper bound of index is checked, so callers must pass a non-negative index.
     */
    @SuppressWarnings("unused")
    public static void showLeaderboard(final int index) {
        runOnMainThread(new Runnable() {
            public void run() {
                if(index< GameConst.PHB.length && !TextUtils.isEmpty(GameConst.PHB[index]))
                {
                    app.showLeaderboard(GameConst.PHB[index]);
                }
            }
        }, 10);
    }

    /**
     * Uses the same leaderboard lookup and bounds rule as showLeaderboard.
     */
    @SuppressWarnings("unused")
    public static void submitScore(final int index, final int score) {
        runOnMainThread(new Runnable() {
            public void run() {
                if(index < GameConst.PHB.length  && !TextUtils.isEmpty(GameConst.PHB[index]))
                {
                    app.updateScore(GameConst.PHB[index], score);
                }
            }
        }, 10);
    }

    /**
     * Always returns true before the share runs. If copying the image or building its URI fails,
     * the message is shared as plain text only.
     */
    public static boolean socialShare(final int index, final String msg, final String imgPath) {

        runOnMainThread(new Runnable() {
            public void run() {
                final Activity context = (Activity) Cocos2dxActivity.getContext();
                Uri uriToImage = null;

                try{
                    // Overwrites any earlier share.jpg in the external cache; both streams close
                    // even when a read fails.
                    try (FileInputStream in = new FileInputStream(imgPath);
                         FileOutputStream out = new FileOutputStream(context.getExternalCacheDir() + "/share.jpg")) {

                        int read = 0;
                        byte[] bytes = new byte[1024];

                        // Copies in 1 KB chunks and stops when read returns -1 at end of file, or
                        // 0.
                        while ((read = in.read(bytes)) > 0) {
                            out.write(bytes, 0, read);
                        }
                    }

                    File file = new File(context.getExternalCacheDir() + "/share.jpg");
                    // The authority is the package name plus ".provider", so a provider must be
                    // declared with that name.
                    uriToImage = FileProvider.getUriForFile(context,
                            context.getApplicationContext().getPackageName() + ".provider", file);
                }catch (Exception e){

                }


                try{

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, msg);
                    intent.putExtra("sms_body", msg);
                    intent.putExtra("Kdescription", msg);

                    // The MIME type follows whether an image could be attached.
                    if(uriToImage!=null){
                        intent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                        intent.setType("image/*");
                    }else{
                        intent.setType("text/plain");
                    }
                    context.startActivity(Intent.createChooser(intent,"Share"));

                }catch (Exception e){

                }

            }

        }, 20);

        return true;
    }

    @SuppressWarnings("unused")
    public static void shareBySystem(final boolean withPhoto) {

        runOnMainThread(new Runnable() {
            public void run() {
                final Activity context = (Activity) Cocos2dxActivity.getContext();
                try{
                    Intent it = new Intent(Intent.ACTION_SEND);

                    if(withPhoto){

                        File file = new File(context.getFilesDir().getAbsolutePath() + File.separatorChar +
                                "white_tile_shooter" + ".jpg");

                        it.setType("image/jpg");
                        String cmd = "chmod 777 " + file.getAbsolutePath();
                        try {
                            // The process is started without waiting for it, unlike in
                            // socialShare1.
                            Runtime.getRuntime().exec(cmd);
                        } catch (Exception e) {
                            return;
                        }

                        it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }
                    else {

                        it.setType("text/plain");
                    }
                    context.startActivity(Intent.createChooser(it, "Share"));

                }catch (Exception e){
                    e.printStackTrace();

                }

            }

        }, 10);
    }

    /**
     * Always returns false before the share runs. A null path shares text, an existing file is
     * chmodded, waited on and attached through FileProvider, and a missing file keeps the image
     * type with no stream.
     */
    @SuppressWarnings("unused")
    public static boolean socialShare1(final int index, final String msg, final String imgPath) {

        runOnMainThread(new Runnable() {
            public void run() {
                final Activity context = (Activity) Cocos2dxActivity.getContext();
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    if (imgPath != null) {
                        File file = new File(imgPath);
                        intent.setType("image/jpg");
                        if (file.exists()) {
                            try {
                                String cmd = "chmod 777 " + file.getAbsolutePath();

                                Process p = Runtime.getRuntime().exec(cmd);
                                p.waitFor();

                            } catch (Exception e) {
                            }
                            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                                    context.getApplicationContext().getPackageName() + ".provider", file));
                        }
                    } else {
                        intent.setType("text/plain");
                    }

                    intent.putExtra(Intent.EXTRA_TEXT, msg);

                    // NEW_TASK lets the chooser start even when the context is not an activity
                    // task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(Intent.createChooser(intent, "Share"));
                } catch (Exception e) {
                }
            }
        }, 20);

        return false;
    }

    /**
     * Runs synchronously on the caller's thread, inserting the file at path name with title "tile
     * shooter"; false only when insertImage throws.
     */
    public static boolean saveImageToLibrary(String name){

        ContentResolver cr = Cocos2dxActivity.getContext().getContentResolver();
        try{
            MediaStore.Images.Media.insertImage(cr, name, "tile shooter", "");
            return true;

        }catch (Exception e){

        }

        return  false;
    }

    /**
     * Reports immediately on the caller's thread, unlike the deferred reportEvent.
     */
    public static void logEvent(String event, String b){
        doReportEvent(event,b);
    }
}
