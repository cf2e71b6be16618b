package com.pelravik.shadows;

import com.pelravik.pianotiles.Helper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The game's side of Helper.nativeKeyUp, which is native code: it keeps the keys it is sent.
 */
@Implements(value = Helper.class, isInAndroidSdk = false)
public class ShadowHelper {
    public static final List<Integer> keys = new ArrayList<>();

    @Implementation
    protected static void nativeKeyUp(int keyCode) {
        keys.add(keyCode);
    }
}
