package com.velnoren.futurepark;

import android.app.Application;

/**
 * Application subclass with no setup beyond the default onCreate.
 */
public class ConfigUniversal extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
