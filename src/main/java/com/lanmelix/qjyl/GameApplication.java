/*
 * Application subclass that turns on MultiDex class loading right after the base context is
 * attached.
 */
package com.lanmelix.qjyl;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class GameApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
