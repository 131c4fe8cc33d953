/*
 * Covers when the rate prompt is raised and what its three buttons do. Raising is watched through
 * the static flag GlobalConfig.rateDialogPending: creating a ShareActivity may set it, and setting
 * it by hand before building MainActivity or PaintingActivity makes that screen show the dialog
 * and clear the flag. Open count, show count and the rated mark stay in the global_config
 * preferences across newProcess(), so a test can build up those values, reset the in-memory state
 * and then look at the next run of share screens.
 */
package com.zb.kiddoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zb.kiddoodle.base.GlobalConfig;
import com.zb.kiddoodle.view.common.MainActivity;
import com.zb.kiddoodle.view.common.ShareActivity;
import com.zb.kiddoodle.view.paint.PaintingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RateTest extends HostTest {
    /**
     * The application context, used for every GlobalConfig read and write here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The share screens, of the next six opened, that raise the rate prompt. */
    private static List<Integer> promptingScreens() {
        List<Integer> raised = new ArrayList<>();
        for (int screen = 1; screen <= 6; screen++) {
            // create() alone is enough to raise the flag; the screen is not resumed.
            Robolectric.buildActivity(ShareActivity.class).create();
            if (GlobalConfig.rateDialogPending) {
                raised.add(screen);
                // Cleared after each screen so every raise is counted at the screen that made it;
                // screens are numbered from 1.
                GlobalConfig.rateDialogPending = false;
            }
        }
        return raised;
    }

    private static AlertDialog promptOn(Class<? extends Activity> screen) {
        // Only a pending prompt makes the screen show the dialog, and the screen must consume the
        // flag.
        GlobalConfig.rateDialogPending = true;
        Robolectric.buildActivity(screen).setup();
        idle();
        assertFalse(GlobalConfig.rateDialogPending);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void choose(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void promptRisesOnTheSecondAndFifthShareOfTheFirstOpenAndTheFirstAndFourthLater() {
        GlobalConfig.incrementOpenTime(context);
        // On the first open the prompt rises on share screens 2 and 5; after
        // ShareActivity.shareCount is reset and a second open is counted, it rises on screens 1
        // and 4.
        assertEquals(Arrays.asList(2, 5), promptingScreens());
        ShareActivity.shareCount = 0;
        GlobalConfig.incrementOpenTime(context);
        assertEquals(Arrays.asList(1, 4), promptingScreens());
    }

    @Test
    public void promptStopsOnceRatedOrShownFourTimesAcrossProcesses() throws Exception {
        GlobalConfig.setRateGiven(context);
        newProcess();
        // Once rated, no share screen raises the prompt.
        assertEquals(Arrays.asList(), promptingScreens());

        // Clearing the preferences drops the rated mark; three recorded showings still allow
        // prompts on screens 1 and 4, and a fourth stops them.
        context.getSharedPreferences("global_config", Context.MODE_PRIVATE).edit().clear().commit();
        for (int i = 0; i < 3; i++) {
            GlobalConfig.incrementRateDialogShowTimes(context);
        }
        newProcess();
        assertEquals(Arrays.asList(1, 4), promptingScreens());
        GlobalConfig.incrementRateDialogShowTimes(context);
        newProcess();
        assertEquals(Arrays.asList(), promptingScreens());
    }

    @Test
    public void yesRecordsTheRatingAndOpensTheStore() {
        grantStorage();
        AlertDialog dialog = promptOn(MainActivity.class);
        // Showing the dialog counts as one showing.
        assertEquals(1, GlobalConfig.getRateDialogShowTimes(context));
        choose(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(GlobalConfig.isRateGiven(context));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The positive answer marks the app as rated and starts a store intent from the
        // application.
        assertEquals("market://details?id=com.zb.kiddoodle", store.getDataString());

        // From here a start with no matching activity fails, so the positive answer must fall back
        // to the no_google_play toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choose(promptOn(PaintingActivity.class), DialogInterface.BUTTON_POSITIVE);
        // The second dialog brings the count to 2.
        assertEquals(2, GlobalConfig.getRateDialogShowTimes(context));
        assertEquals(context.getString(R.string.no_google_play), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noOpensAFeedbackMailAndLaterRecordsNothing() {
        grantStorage();
        choose(promptOn(PaintingActivity.class), DialogInterface.BUTTON_NEGATIVE);
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The negative answer starts a SENDTO intent with a mailto address.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choose(promptOn(MainActivity.class), DialogInterface.BUTTON_NEGATIVE);
        // With no mail activity to resolve, the negative answer shows the
        // no_email_app_for_feedback toast instead.
        assertEquals(context.getString(R.string.no_email_app_for_feedback), ShadowToast.getTextOfLatestToast());

        choose(promptOn(MainActivity.class), DialogInterface.BUTTON_NEUTRAL);
        // The neutral answer is only counted as a showing, third here, and does not mark the app
        // as rated.
        assertEquals(3, GlobalConfig.getRateDialogShowTimes(context));
        assertFalse(GlobalConfig.isRateGiven(context));
    }
}
