package com.pelravik.pianotiles;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.games.LeaderboardsClient;
import com.pelravik.pianotiles.admob.AdmobAd;
import com.pelravik.pianotiles.admob.AdmobCP;
import com.pelravik.pianotiles.admob.AdmobMBanner;
import com.pelravik.pianotiles.admob.AdmobNative;
import com.pelravik.pianotiles.admob.AdmobVideo;
import com.pelravik.pianotiles.admob.ApplovinAd;
import com.pelravik.shadows.ShadowHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts Piano as Android does, with the singletons and Helper's state of an earlier test cleared.
 * Helper.paths points at a closed local port, so no test reaches the hosts the code names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String[] CLOSED_PORT = {"http://127.0.0.1:9/"};

    protected ActivityController<Piano> controller;
    protected Piano app;

    @Before
    public void startApp() throws Exception {
        for (long end = System.currentTimeMillis() + 15000; Helper.acting && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        for (Class<?> c : new Class<?>[] {AdManager.class, AdmobAd.class, AdmobNative.class,
                AdmobMBanner.class, AdmobVideo.class, AdmobCP.class, ApplovinAd.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // FileProvider keeps its roots across tests, while each test has folders of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Helper.sMainThreadHandler = null;
        Helper.mInGame = false;
        Helper.mAdPrice = "";
        Helper.mDiamonds5000 = "";
        Helper.paths = CLOSED_PORT;
        MobileAds.NO_FILL.clear();
        MobileAds.EMPTY_NATIVE.clear();
        BillingClient.resetForTest();
        LeaderboardsClient.SCORES.clear();
        ShadowHelper.keys.clear();
        controller = Robolectric.buildActivity(Piano.class).setup();
        app = controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The events that reached the analytics stand-in. */
    static List<String> events() {
        return ShadowLog.getLogsForTag("FA").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** Runs the events kept for the engine's GL thread and returns the keys the game got. */
    static List<Integer> keys() {
        ((Cocos2dxGLSurfaceView) Helper.sGLSurfaceView).runQueuedEvents();
        return ShadowHelper.keys;
    }
}
