/*
 * Tests Helper's sharing, link opening, image saving, analytics, query codes, daily reset and
 * country lookup on the running activity. Started intents are read back through Robolectric's
 * shadow of the activity, so each share or link appears as the next started intent, and shared()
 * unwraps the chooser. Images are real PNG files written to the app's files folder.
 */
package com.pelravik.pianotiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTelephonyManager;

public class HelperTest extends AppTest {
    /**
     * The FileProvider authority carried by every shared file URI.
     */
    static final String AUTHORITY = "com.pelravik.pianotiles.provider";

    /** The intent inside the chooser that the app started last. */
    private Intent shared() {
        // getNextStartedActivity consumes the intent it returns, so each call sees the next one
        // started.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private File image(String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4 x 4 PNG gives real bytes to compare against the shared copy.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void socialShareCopiesTheImageAndSharesItThroughTheFileProvider() throws Exception {
        File image = image("shot.png");
        Helper.socialShare(0, "my score", image.getPath());
        idleFor(50);
        Intent intent = shared();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("image/*", intent.getType());
        assertEquals("my score", intent.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTHORITY, stream.getAuthority());
        File copy = new File(app.getExternalCacheDir(), "share.jpg");
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));

        // A missing file still shares the text, as text/plain with no stream.
        Helper.socialShare(0, "text only", new File(app.getFilesDir(), "missing.png").getPath());
        idleFor(50);
        intent = shared();
        assertEquals("text/plain", intent.getType());
        assertNull(intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void socialShare1SharesTheFileOrTheTextAlone() throws Exception {
        Helper.socialShare1(0, "msg", image("shot.jpg").getPath());
        idleFor(50);
        Intent intent = shared();
        assertEquals("image/jpg", intent.getType());
        assertEquals(AUTHORITY, ((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // A null path shares the text alone.
        Helper.socialShare1(0, "msg", null);
        idleFor(50);
        intent = shared();
        assertEquals("text/plain", intent.getType());
        assertEquals("msg", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareBySystemStartsItsShare() {
        Helper.shareBySystem(false);
        idleFor(50);
        assertEquals("text/plain", shared().getType());

        // true shares an image whose URI ends in white_tile_shooter.jpg; false shares text only.
        Helper.shareBySystem(true);
        idleFor(50);
        Intent intent = shared();
        assertEquals("image/jpg", intent.getType());
        assertTrue(intent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("white_tile_shooter.jpg"));
    }

    @Test
    public void openUrlSendsStoreLinksToTheStoreAndOthersToView() {
        // A web store link is matched without regard to case and sent to VIEW as http with a
        // lowercase details?id=, keeping the id's own case.
        Helper.openUrl("https://play.google.com/store/apps/DETAILS?ID=Com.Foo");
        idleFor(50);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=Com.Foo", web.getDataString());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.Main";
        // Once the store package has a launcher activity, a market link is sent to that package's
        // URL handler activity with the link unchanged.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, store);
        Helper.openUrl("market://details?id=Com.Foo");
        idleFor(50);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=Com.Foo", market.getDataString());
        assertEquals("com.google.android.finsky.activities.LaunchUrlHandlerActivity", market.getComponent().getClassName());

        // Any other link goes to VIEW unchanged.
        Helper.openUrl("https://example.com/Page");
        idleFor(50);
        Intent other = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("https://example.com/Page", other.getDataString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveImageToLibrarySaysWhetherMediaStoreTookIt() throws Exception {
        assertTrue(Helper.saveImageToLibrary(image("shot.png").getPath()));
        assertFalse(Helper.saveImageToLibrary(new File(app.getFilesDir(), "missing.png").getPath()));
    }

    @Test
    public void eventsReachAnalyticsWhileItIsThere() {
        // logEvent is checked at once, reportEvent only after the looper runs.
        Helper.logEvent("level_up", "3");
        assertTrue(events().contains("level_up"));
        Helper.reportEvent("reported", "");
        idleFor(50);
        assertTrue(events().contains("reported"));

        // With no analytics instance the event is dropped without an exception.
        AdManager.getInstance().mFirebaseAnalytics = null;
        Helper.logEvent("lost", "");
        assertFalse(events().contains("lost"));
    }

    @Test
    public void queriesAnswerTheirCodes() {
        // Unknown codes answer false or an empty string; code 100 answers true and doAction3(0)
        // gives the package name.
        assertFalse(Helper.doAction2(1));
        assertFalse(Helper.doAction2(2));
        assertTrue(Helper.doAction2(100));
        assertFalse(Helper.doAction2(7));
        assertEquals("com.pelravik.pianotiles", Helper.doAction3(0));
        assertEquals("", Helper.doAction3(7));
    }

    @Test
    public void inGameIsSetAndCleared() {
        Helper.doAction(61);
        idleFor(50);
        assertTrue(Helper.mInGame);
        Helper.doAction(60);
        idleFor(50);
        assertFalse(Helper.mInGame);
    }

    @Test
    public void dailyResetDeletesOnlyTheDailyBestKeys() {
        String first = GameConst.KeyDailyBestNew[0];
        String last = GameConst.KeyDailyBestNew[GameConst.KeyDailyBestNew.length - 1];
        Cocos2dxHelper.setStringForKey(first, "10");
        Cocos2dxHelper.setStringForKey(last, "20");
        Cocos2dxHelper.setStringForKey("best", "30");
        // Code 1000 clears every KeyDailyBestNew key, the first and last checked here, and leaves
        // other keys such as best.
        Helper.doAction(1000);
        idleFor(50);
        assertEquals("", Cocos2dxHelper.getStringForKey(first, ""));
        assertEquals("", Cocos2dxHelper.getStringForKey(last, ""));
        assertEquals("30", Cocos2dxHelper.getStringForKey("best", ""));
    }

    @Test
    public void theCountryComesFromTheSimThenTheNetworkThenTheLocale() {
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setSimCountryIso("de");
        // The SIM country code comes back in upper case.
        assertEquals("DE", Helper.getUserCountry(app));
        phone.setSimCountryIso("");
        phone.setNetworkCountryIso("fr");
        // An empty SIM code falls back to the network code.
        assertEquals("FR", Helper.getUserCountry(app));
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        // On a CDMA phone the network code is not used, so the locale's country, US here, is
        // returned.
        assertEquals("US", Helper.getUserCountry(app));
        assertEquals("US", Helper.getContry());
    }
}
