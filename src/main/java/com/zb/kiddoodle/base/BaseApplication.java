/*
 * At process start, initialises the Fresco image pipeline, then configures the Flurry analytics
 * agent.
 */
package com.zb.kiddoodle.base;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        FlurryHelper.initFlurry(this);
    }
}
