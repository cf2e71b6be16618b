/*
 * Tests drive the game's calls on Helper for sign-in, leaderboards and the store. They check three
 * outputs: the next started activity, the score map in LeaderboardsClient, and keys(), the key
 * codes sent back to the game. signIn or openStore runs first as setup. The billing stub answers
 * on the main looper, so each call is followed by idleFor before anything is asserted.
 */
package com.pelravik.pianotiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.games.LeaderboardsClient;

import java.util.List;

import org.junit.Test;

public class PlayServicesTest extends AppTest {

    private void signIn() {
        Helper.doAction(20);
        idleFor(50);
    }

    /**
     * Offers must be registered before doAction3(100), because the stub's product query reads its
     * offers at the moment the query is made.
     */
    private void openStore() {
        BillingClient.offerForTest(GameConst.BuyKeys[0], "$1.99");
        BillingClient.offerForTest(GameConst.BuyKeys[1], "$4.99");
        Helper.doAction3(100);
        idleFor(50);
    }

    @Test
    public void initLoginSignsIn() {
        // doAction2(10) reports sign-in: false before doAction(20) and its idle, true after them.
        assertFalse(Helper.doAction2(10));
        signIn();
        assertTrue(Helper.doAction2(10));
    }

    @Test
    public void leaderboardsShowAndTakeScores() {
        signIn();
        Helper.doAction(22);
        idleFor(50);
        Intent all = shadowOf(app).getNextStartedActivity();
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, all.getAction());
        // The overall board screen carries no leaderboard id, while the single-board screen below
        // carries PHB[3].
        assertNull(all.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));

        Helper.showLeaderboard(3);
        Helper.submitScore(3, 120);
        idleFor(50);
        Intent one = shadowOf(app).getNextStartedActivity();
        assertEquals(GameConst.PHB[3], one.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        assertEquals(Long.valueOf(120), LeaderboardsClient.SCORES.get(GameConst.PHB[3]));
    }

    @Test
    public void notSignedInTheScreensSignInAndNoScoreIsSent() {
        Helper.submitScore(0, 50);
        Helper.showLeaderboard(0);
        idleFor(50);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(LeaderboardsClient.SCORES.isEmpty());
        // Neither call got through, yet together they left the game signed in.
        assertTrue(Helper.doAction2(10));
    }

    @Test
    public void anIndexPastTheLeaderboardsDoesNothing() {
        signIn();
        // PHB.length is one past the last valid index.
        Helper.showLeaderboard(GameConst.PHB.length);
        Helper.submitScore(GameConst.PHB.length, 50);
        idleFor(50);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(LeaderboardsClient.SCORES.isEmpty());
    }

    @Test
    public void initPayFetchesThePricesAndAPaidPurchaseReachesTheGame() {
        openStore();
        // 101 and 102 read back the prices of BuyKeys[0] and BuyKeys[1] as offered in openStore.
        assertEquals("$1.99", Helper.doAction3(101));
        assertEquals("$4.99", Helper.doAction3(102));
        BillingClient.completeNextPurchaseForTest(Purchase.PurchaseState.PURCHASED);
        Helper.doAction3(112);
        idleFor(50);
        assertEquals(List.of(112), keys());
    }

    @Test
    public void theUnpaidStoreGivesNoPriceAndNoKey() {
        Helper.doAction3(100);
        idleFor(50);
        // With nothing offered, the query finds no product and prices read as empty strings. The
        // launch below then gets ITEM_UNAVAILABLE before the queued PURCHASED state is taken, so
        // no purchase arrives.
        assertEquals("", Helper.doAction3(101));
        assertEquals("", Helper.doAction3(102));
        BillingClient.completeNextPurchaseForTest(Purchase.PurchaseState.PURCHASED);
        Helper.doAction3(111);
        idleFor(50);
        assertTrue(keys().isEmpty());
    }

    @Test
    public void aCancelledOrPendingPurchaseGivesNoKey() {
        openStore();
        // No state is queued, so this first launch is answered USER_CANCELED. The second launch
        // gets a purchase in PENDING state, and neither sends a key.
        Helper.doAction3(111);
        idleFor(50);
        BillingClient.completeNextPurchaseForTest(Purchase.PurchaseState.PENDING);
        Helper.doAction3(111);
        idleFor(50);
        assertTrue(keys().isEmpty());
    }
}
