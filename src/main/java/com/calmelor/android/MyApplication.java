/*
 * Application subclass whose startup only runs the default Application behaviour.
 */
package com.calmelor.android;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
