/*
 * Application subclass whose only work is installing MultiDex once the base context is attached.
 */
package com.ralnerex;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class RalneRexApp extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(getBaseContext());
    }
}
