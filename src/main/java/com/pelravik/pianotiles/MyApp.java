/*
 * At application start, after base setup, passes the context with "fmod" and then "game" to b_2.a.
 */
package com.pelravik.pianotiles;

import android.app.Application;

import t1.b_2;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        b_2.a(this, "fmod");
        b_2.a(this, "game");


    }
}
