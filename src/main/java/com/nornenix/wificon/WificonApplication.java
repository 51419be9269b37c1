/*
 * Creates the single SimManager at process start, before any screen asks getInstance for it.
 */
package com.nornenix.wificon;

import android.app.Application;

import com.nornenix.wificon.manager.SimManager;

public class WificonApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SimManager.init(this);
    }
}
