/*
 * Bridges the engine's activity to ads, Play Games and Play Billing. Lifecycle callbacks are
 * forwarded to the AdManager singleton, which onCreate sets up once Helper has this activity and
 * the engine's surface. Leaderboard calls depend on mSignedIn, which only the sign-in completion
 * sets. Purchases need initPay first: the store connection leads to a price query that fills
 * mProducts and Helper's price strings. Completed purchases come back through onPurchasesUpdated,
 * are consumed, and are then passed to the game as special keys.
 */
package com.pelravik.pianotiles;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: hands the engine's surface to Helper and sets up the ads. Sign-in and
 * leaderboards go through Play Games, purchases through Play Billing.
 */
public class Piano extends Cocos2dxActivity {
    /**
     * Request code passed with every leaderboard intent this activity starts.
     */
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * Starts false and is written only by the sign-in completion listener in initLogin.
     */
    private boolean mSignedIn = false;
    /**
     * Null until initPay runs; doPurchase returns early while it is null.
     */
    private BillingClient mBillingClient;
    /**
     * Store products by id, filled by initPay.
     */
    private final Map<String, ProductDetails> mProducts = new ConcurrentHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Helper.app already points at this activity when Helper's surface setup and
        // AdManager.setUpAd run.
        Helper.app = this;
        Helper.initHandleAndGLSurfaceView(getGLSurfaceView());
        AdManager.getInstance().setUpAd(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // The ads are torn down before super.onDestroy, while the activity is still alive.
        AdManager.getInstance().onDestroy();
        super.onDestroy();
    }

    public FrameLayout getRootLayout() {
        // The root layout held by Cocos2dxActivity; the tests look for the ad views among its
        // children.
        return mFrameLayout;
    }

    public void initLogin() {
        PlayGamesSdk.initialize(this);
        // A failed task gives false without reading its result, because && stops before getResult,
        // which throws on a failed task.
        PlayGames.getGamesSignInClient(this).signIn().addOnCompleteListener(
                task -> mSignedIn = task.isSuccessful() && task.getResult().isAuthenticated());
    }

    public boolean isSignedIn() {
        return mSignedIn;
    }

    /**
     * Signs in instead while not signed in.
     */
    public void showLeaderboards() {
        // A call that starts sign-in shows nothing; the board opens only on a later call made
        // after sign-in succeeded.
        if (!mSignedIn) {
            initLogin();
            return;
        }
        // The activity is started only when the intent lookup succeeds; a failure is dropped.
        PlayGames.getLeaderboardsClient(this).getAllLeaderboardsIntent()
                .addOnSuccessListener(intent -> startActivityForResult(intent, RC_LEADERBOARD_UI));
    }

    public void showLeaderboard(String id) {
        if (!mSignedIn) {
            initLogin();
            return;
        }
        PlayGames.getLeaderboardsClient(this).getLeaderboardIntent(id)
                .addOnSuccessListener(intent -> startActivityForResult(intent, RC_LEADERBOARD_UI));
    }

    /**
     * No score is sent while not signed in.
     */
    public void updateScore(String id, int score) {
        if (mSignedIn) {
            PlayGames.getLeaderboardsClient(this).submitScore(id, score);
        }
    }

    /**
     * Connects to the store and asks the prices of BuyKeys 0 and 1, which go to Helper.mAdPrice
     * and Helper.mDiamonds5000.
     */
    public void initPay() {
        // Every purchase update goes to onPurchasesUpdated, and pending purchases are accepted by
        // the client.
        mBillingClient = BillingClient.newBuilder(this)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Prices are requested only after a successful setup; the disconnect handler is
                // empty, so a dropped connection is not reopened here.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPrices();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void queryPrices() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Only BuyKeys 0 and 1 are queried, so these are the only indexes doPurchase can find.
        for (int i = 0; i < 2; i++) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(GameConst.BuyKeys[i])
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        mBillingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, list) -> {
                    // Each returned product is stored first. Its price is then placed by id:
                    // BuyKeys[0] sets mAdPrice, and any other id sets mDiamonds5000.
                    for (ProductDetails details : list) {
                        mProducts.put(details.getProductId(), details);
                        String price = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                        if (details.getProductId().equals(GameConst.BuyKeys[0])) {
                            Helper.mAdPrice = price;
                        } else {
                            Helper.mDiamonds5000 = price;
                        }
                    }
                });
    }

    /**
     * Starts the purchase of BuyKeys[index]; nothing happens before initPay has found it.
     */
    public void doPurchase(int index) {
        // index must lie within BuyKeys; a product that queryPrices has not returned gives null,
        // and the call does nothing.
        ProductDetails details = mProducts.get(GameConst.BuyKeys[index]);
        if (mBillingClient == null || details == null) {
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
                .build();
        mBillingClient.launchBillingFlow(this, params);
    }

    /**
     * A paid purchase is consumed, then handed to the game as key 111 + its BuyKeys index.
     */
    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancelled or failed flow, or a null list, changes nothing.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Only purchases in state PURCHASED are handled; pending ones are skipped here.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            // The game is credited only inside the consume callback, so a failed consume hands
            // over nothing.
            mBillingClient.consumeAsync(params, (consumeResult, token) -> {
                if (consumeResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                for (String productId : purchase.getProducts()) {
                    // For example, BuyKeys[1] gives index 1 and key 112; an id not in BuyKeys
                    // gives -1 and is skipped.
                    int index = Arrays.asList(GameConst.BuyKeys).indexOf(productId);
                    if (index >= 0) {
                        Helper.onSpecialKeyUp(111 + index);
                    }
                }
            });
        }
    }
}
