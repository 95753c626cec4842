/*
 * Sets up Realm once at process start, before any activity or fragment opens it.
 */
package com.mirelio.qtrans.android_download_manager;

import android.app.Application;

import io.realm.Realm;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //Set up realm - initialize realm
        Realm.init(this);
    }
}
