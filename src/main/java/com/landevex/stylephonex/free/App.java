package com.landevex.stylephonex.free;

import android.app.Application;

import io.realm.Realm;

/**
 * Opens the app's Realm store before any activity, service or receiver calls getDefaultInstance.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
    }
}
