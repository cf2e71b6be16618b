/*
 * Stand-in for the Play Billing Library (a billing service, not rebuilt here): only the members
 * this project calls. The store answers unpaid; see BillingClient.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
