/*
 * Checks two screen behaviours under Robolectric on top of HostTest's setup: the splash screen
 * ignores Back and then hands over to the main screen after a delay, and the painting and album
 * screens open and close a Flurry session while their ad banner ends up hidden. The second test
 * swaps FlurryAgent for the recording shadow at the bottom, and that shadow's static list is the
 * only state the test and shadow share.
 */
package com.zb.kiddoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.zb.kiddoodle.view.album.AlbumActivity;
import com.zb.kiddoodle.view.common.MainActivity;
import com.zb.kiddoodle.view.common.SplashActivity;
import com.zb.kiddoodle.view.paint.PaintingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartTest extends HostTest {

    @Test
    public void splashIgnoresBackAndOpensMainAfterTheDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 2400 ms the splash has not moved on yet, and Back must neither finish it nor start
        // anything; 200 ms later it has, so its delay lies between 2400 and 2600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(shadows = FlurrySessions.class, instrumentedPackages = "com.flurry.android")
    public void screensStartAndEndFlurrySessionsAndGoOnWithoutAds() {
        grantStorage();
        for (Class<? extends Activity> screen : Arrays.asList(PaintingActivity.class, AlbumActivity.class)) {
            // The list is static and lives across passes, so it is emptied first; the check then
            // sees only this screen's start and end, named by the activity class passed to Flurry.
            FlurrySessions.calls.clear();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            idle();
            // The ad stubs answer every load with no ad on the main looper, so once that has idled
            // the screen is expected to have hidden its banner.
            assertEquals(View.GONE, controller.get().findViewById(R.id.adView).getVisibility());
            controller.pause();
            assertEquals(Arrays.asList("start " + screen.getSimpleName(), "end " + screen.getSimpleName()), FlurrySessions.calls);
        }
    }

    /** Records the sessions that the app asks Flurry for. */
    @Implements(FlurryAgent.class)
    public static class FlurrySessions {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onStartSession(Context context) {
            calls.add("start " + context.getClass().getSimpleName());
        }

        @Implementation
        protected static void onEndSession(Context context) {
            calls.add("end " + context.getClass().getSimpleName());
        }
    }
}
