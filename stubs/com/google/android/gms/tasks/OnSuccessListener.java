/*
 * Stand-in for Google Play services' Task listeners (part of the sign-in service's library).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
