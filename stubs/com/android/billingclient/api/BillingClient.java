/*
 * Stand-in for the Play Billing Library (a billing service, not rebuilt here): only the members
 * this project calls. The store answers unpaid; see BillingClient.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The store knows no product and completes no purchase: only a test's own call offers a product
 * (offerForTest) or lets the next purchase through (completeNextPurchaseForTest). Answers come
 * later on the main looper.
 */
public class BillingClient {
    private static final Map<String, String> sOffers = new ConcurrentHashMap<>();
    private static Integer sNextPurchaseState;
    private static int sOrders;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static void offerForTest(String productId, String formattedPrice) {
        sOffers.put(productId, formattedPrice);
    }

    public static void completeNextPurchaseForTest(int purchaseState) {
        sNextPurchaseState = purchaseState;
    }

    public static void resetForTest() {
        sOffers.clear();
        sNextPurchaseState = null;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // In this stub, setup always reports OK and onBillingServiceDisconnected is never called,
        // while the real client connects to Google Play and can fail.
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            String price = sOffers.get(product.productId);
            if (price != null) {
                found.add(new ProductDetails(product.productId, price));
            }
        }
        post(() -> responseListener.onProductDetailsResponse(
                new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetails.getProductId();
        if (!sOffers.containsKey(productId)) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        Integer state = sNextPurchaseState;
        sNextPurchaseState = null;
        post(() -> {
            if (state == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            } else {
                Purchase purchase = new Purchase(productId, "token" + (++sOrders), state);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                        Collections.singletonList(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        // In this stub, any token is answered OK without being checked, while the real service
        // consumes only a purchase it knows.
        post(() -> responseListener.onConsumeResponse(
                new BillingResult(BillingResponseCode.OK), params.purchaseToken));
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This stub ignores the call, while the real builder refuses to build unless pending
         * purchases are enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
