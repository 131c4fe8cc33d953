/*
 * Wraps the Flurry analytics agent: initFlurry configures it once with logging and
 * uncaught-exception capture, and BaseActivity pairs startSession and endSession around each
 * resume and pause.
 */
package com.zb.kiddoodle.base;

import android.content.Context;

import com.flurry.android.FlurryAgent;

public class FlurryHelper {

    public static void initFlurry(Context context) {
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .build(context, "YOUR_FLURRY_API_KEY");
    }

    public static void startSession(Context context) {
        FlurryAgent.onStartSession(context);
    }

    public static void endSession(Context context) {
        FlurryAgent.onEndSession(context);
    }
}
