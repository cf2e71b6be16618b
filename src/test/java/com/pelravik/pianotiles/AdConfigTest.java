/*
 * Tests the remote ad configuration. Helper.DOGET fetches it from one of Helper.paths,
 * Helper.ParseAds2 applies it to the ad singletons, and the mediation adapter Config feeds the
 * same parse from an interstitial configuration. A MockWebServer on loopback serves both
 * endpoints. Each test finds the fetch's outcome in events logged under the analytics tag, such as
 * suc_0.
 */
package com.pelravik.pianotiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.pelravik.pianotiles.admob.AdmobAd;
import com.pelravik.pianotiles.admob.AdmobCP;
import com.pelravik.pianotiles.admob.AdmobMBanner;
import com.pelravik.pianotiles.admob.AdmobNative;
import com.pelravik.pianotiles.admob.AdmobVideo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Helper.paths, the setting, points at a local server; both paths reach it.
 */
public class AdConfigTest extends AppTest {
    /**
     * Every key differs from its default, so assertBodyApplied can see each one. For example, jg 7
     * is read as 7000 ms, delay 300 stays 300, and gl "0,1" gives mAdXulie 1 because the second
     * weight is the largest.
     */
    static final String BODY = "{\"nads\":\"p1,a,b\", \"bads2\":\"pub9,u1\", \"gl\":\"0,1\", \"nad\":1, \"bad\":1,"
            + " \"aad\":1, \"cad\":1, \"jg\":7, \"vads\":\"v/1\", \"cads\":\"c/2\", \"delay\":300}";

    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        // Port 0 lets the system pick a free port on loopback.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Both endpoints reach the same server; the request path, /0 or /1, shows which one the
        // fetch used.
        Helper.paths = new String[] {server.url("/0").toString(), server.url("/1").toString()};
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Runs the main looper until the fetch has reported its end ("suc_N"). */
    private void awaitFetch() throws InterruptedException {
        // Waits up to 10 s of real time. Each round sleeps to give real time to work done off the
        // main looper, then runs 50 ms of the paused looper to deliver what that work posted.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idleFor(50);
            if (events().stream().anyMatch(e -> e.startsWith("suc_"))) {
                break;
            }
        }
        // One more round runs anything posted together with the final event.
        idleFor(50);
    }

    private static void assertBodyApplied() {
        // The native ad's headline is its unit id, built from the first two fields of nads: p1,a
        // gives ca-app-pub-p1/a.
        assertEquals("ca-app-pub-p1/a", AdmobNative.getInstance().mNativeAd.peek().getHeadline());
        assertEquals("pub9,u1", Cocos2dxHelper.getStringForKey("MBANER", ""));
        assertTrue(AdmobMBanner.getInstance().isBannerLoaded());
        assertEquals(1, AdmobAd.getInstance().mAdXulie);
        assertArrayEquals(new int[] {1, 1, 1, 1}, AdmobAd.getInstance().mAdEnable);
        assertEquals(7000, AdmobAd.getInstance().mJianGe);
        assertEquals("ca-app-pub-v/1", AdmobVideo.getInstance().ADMOB_AD_UNIT_VEDIO);
        assertEquals("ca-app-pub-c/2", AdmobCP.getInstance().ADMOB_CP_ID);
        assertEquals(300, AdManager.getInstance().delayTime);
    }

    @Test
    public void doGetAppliesTheRemoteConfig() throws Exception {
        server.enqueue(new MockResponse().setBody(BODY));
        Helper.DOGET();
        awaitFetch();
        assertBodyApplied();
        assertTrue(AdManager.getInstance().isGetConfig);
        // Which path is tried first is not fixed, so the expected event is built from the path the
        // server saw.
        String path = server.takeRequest().getPath();
        assertTrue(events().contains("suc_" + path.substring(1)));
    }

    @Test
    public void anEndpointThatFailsIsLeftForTheNextAndASecondDoGetMeanwhileDoesNothing() throws Exception {
        // The first endpoint fails with 500 and the other answers after 300 ms; the third response
        // is never requested.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(BODY).setHeadersDelay(300, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setBody(BODY));
        Helper.DOGET();
        // takeRequest blocks until each request arrives, so the second DOGET comes while the
        // second response is still delayed; the count of 2 shows it added no request.
        String first = server.takeRequest().getPath();
        String second = server.takeRequest().getPath();
        Helper.DOGET();
        awaitFetch();
        assertFalse(first.equals(second));
        assertTrue(events().contains("suc_" + second.substring(1)));
        assertTrue(AdManager.getInstance().isGetConfig);
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void aSecondDoGetDuringAFetchDoesNothing() throws Exception {
        // The 300 ms delay keeps the first fetch running when the second DOGET is made.
        server.enqueue(new MockResponse().setBody(BODY).setHeadersDelay(300, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setBody(BODY));
        Helper.DOGET();
        Helper.DOGET();
        awaitFetch();
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void anEmptyBodySetsNothing() throws Exception {
        server.enqueue(new MockResponse().setBody(""));
        Helper.DOGET();
        awaitFetch();
        // A 200 with an empty body ends the fetch without trying the other endpoint, and mJianGe
        // keeps the 8000 it has before any parse.
        assertEquals(1, server.getRequestCount());
        assertFalse(AdManager.getInstance().isGetConfig);
        assertEquals(8000, AdmobAd.getInstance().mJianGe);
    }

    @Test
    public void keysLeftOutTakeTheirDefaultsAndABrokenBodyChangesNothing() {
        AdmobAd ad = AdmobAd.getInstance();
        // Setting flag 2 first shows that a missing key resets it. A body without nad, bad, aad,
        // cad, jg or delay gives flags {1,1,0,1}, mJianGe 5000 and delayTime 1000.
        ad.mAdEnable[2] = 1;
        AdManager.getInstance().delayTime = 5;
        Helper.ParseAds2("{\"nads\":\"p1,a\"}");
        idleFor(50);
        assertArrayEquals(new int[] {1, 1, 0, 1}, ad.mAdEnable);
        assertEquals(5000, ad.mJianGe);
        assertEquals(1000, AdManager.getInstance().delayTime);

        // Malformed JSON leaves the values of the previous parse, here mJianGe 5000.
        Helper.ParseAds2("{\"jg\":9,");
        idleFor(50);
        assertEquals(5000, ad.mJianGe);
    }

    @Test
    public void theMediationAdapterParsesTheFirstInterstitialConfiguration() {
        List<String> failures = new ArrayList<>();
        List<MediationConfiguration> configurations = new ArrayList<>();
        configurations.add(configuration(AdFormat.BANNER, "{\"jg\":1}"));
        configurations.add(configuration(AdFormat.INTERSTITIAL, BODY));
        configurations.add(configuration(AdFormat.INTERSTITIAL, "{\"jg\":2}"));
        // The banner entry is passed over and only the first interstitial is parsed. The second,
        // with jg 2, would give 2000 instead of the 7000 that assertBodyApplied expects.
        new Config().initialize(app, failures::add, configurations);
        idleFor(50);
        assertBodyApplied();
        assertEquals(1, failures.size());
    }

    @Test
    public void theMediationAdapterPassesOverOtherFormatsAndReturnsOnceConfigured() {
        List<String> failures = new ArrayList<>();
        new Config().initialize(app, failures::add, List.of(configuration(AdFormat.BANNER, BODY)));
        idleFor(50);
        assertEquals(8000, AdmobAd.getInstance().mJianGe);
        assertEquals(1, failures.size());

        // With isGetConfig already true, even an interstitial configuration is ignored: nothing is
        // parsed, no native ad loads, and the callback gets no further message.
        AdManager.getInstance().isGetConfig = true;
        new Config().initialize(app, failures::add, List.of(configuration(AdFormat.INTERSTITIAL, BODY)));
        idleFor(50);
        assertEquals(8000, AdmobAd.getInstance().mJianGe);
        assertEquals(1, failures.size());
        assertNull(AdmobNative.getInstance().mNativeAd.peek());
    }

    private static MediationConfiguration configuration(AdFormat format, String parameter) {
        Bundle bundle = new Bundle();
        // The adapter reads the body from the "parameter" key of the configuration's bundle.
        bundle.putString("parameter", parameter);
        return new MediationConfiguration(format, bundle);
    }
}
