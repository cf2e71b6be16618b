/*
 * Checks that starting the activity loads the native libraries and points Helper's static fields
 * at the live activity. It also checks that destroying the activity tears down a native ad.
 */
package com.pelravik.pianotiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.ViewGroup;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppTest {

    @Test
    public void startHandsTheEngineToHelperAndSetsUpAds() {
        assertTrue(app.getApplication() instanceof MyApp);
        List<String> loaded = ShadowLog.getLogsForTag("NativeLoader").stream().map(l -> l.msg).collect(Collectors.toList());
        assertEquals(2, loaded.size());
        // Exactly two loads are logged, fmod before game.
        assertTrue(loaded.get(0).endsWith("fmod") && loaded.get(1).endsWith("game"));
        assertSame(app, Helper.app);
        assertSame(Looper.getMainLooper(), Helper.sMainThreadHandler.getLooper());
        assertSame(app.getGLSurfaceView(), Helper.sGLSurfaceView);
        assertSame(app.getRootLayout(), Helper.sGLSurfaceView.getParent());
        assertNotNull(AdManager.getInstance().mFirebaseAnalytics);
    }

    @Test
    public void destroyReachesTheAds() {
        Helper.initNativeAd(100, 300);
        idleFor(10);
        assertEquals(3, app.getRootLayout().getChildCount());
        // After the native ad has added a third view to the root layout, a full lifecycle runs,
        // with an extra pause and resume, before destroy.
        controller.pause().resume().pause().stop().destroy();
        assertEquals(2, app.getRootLayout().getChildCount());
        // The view group at index 1 is left empty.
        assertEquals(0, ((ViewGroup) app.getRootLayout().getChildAt(1)).getChildCount());
    }
}
