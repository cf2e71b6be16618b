/*
 * Stand-in for the Play Billing Library (a billing service, not rebuilt here): only the members
 * this project calls. The store answers unpaid; see BillingClient.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
