/*
 * On start, stores itself in a static field for global access through getInstance and initializes
 * Firebase before any activity runs.
 */
package com.briveren.org;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import java.util.Map;

public class MyApplication extends Application {

    public static Map<String, Long> map;
    public static MyApplication instance;
    public boolean isLand = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }
}
