/*
 * Checks the share screen, which receives a picture path through KEY_IMAGE_PATH. share() builds
 * and resumes it and idles the looper. button() finds a button by its label by walking the layout
 * tree, and sent() clicks it and returns the activity it started. Each send button must start an
 * ACTION_SEND carrying a content URI from the app's file provider with read permission granted;
 * one goes through a chooser and others name a target package, and a screen with no readable
 * picture closes at once.
 */
package com.zb.kiddoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zb.kiddoodle.view.common.MainActivity;
import com.zb.kiddoodle.view.common.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ShareTest extends HostTest {

    private static ShareActivity share(String path) {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("KEY_IMAGE_PATH", path)).setup().get();
        idle();
        return activity;
    }

    /** The button whose text is given, in the share screen's button rows. */
    private static View button(ShareActivity activity, String text) {
        // The first child of the content frame is the screen's root; its row 0 is skipped and
        // every later child is taken as a group of text buttons.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int row = 1; row < root.getChildCount(); row++) {
            ViewGroup buttons = (ViewGroup) root.getChildAt(row);
            for (int i = 0; i < buttons.getChildCount(); i++) {
                if (((TextView) buttons.getChildAt(i)).getText().toString().equals(text)) {
                    return buttons.getChildAt(i);
                }
            }
        }
        // A label that is not found fails the test, naming the label.
        throw new AssertionError(text);
    }

    private static Intent sent(ShareActivity activity, String button) {
        button(activity, button).performClick();
        // Null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertSendsPicture(Intent send) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The URI must be a content URI from the app's file provider whose path ends in the
        // picture's name.
        assertEquals("com.zb.kiddoodle.FileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/pic.jpg"));
        // The read grant flag is needed for the receiving app to open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareScreenShowsThePictureAndSendsIt() throws Exception {
        File file = picture("pic.jpg", Color.RED, 1000000);
        ShareActivity activity = share(file.getPath());
        assertFalse(activity.isFinishing());
        assertTrue(((SimpleDraweeView) activity.findViewById(R.id.image_view)).hasController());

        // The Message button wraps the send in a chooser, carried in EXTRA_INTENT.
        Intent chooser = sent(activity, "Message");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSendsPicture((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));

        Intent tagged = sent(activity, "Facebook");
        assertSendsPicture(tagged);
        assertEquals("com.facebook.katana", tagged.getPackage());

        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        // An installed package is registered first; the Mail button must then address its send
        // intent to that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mail);
        Intent mailed = sent(activity, "Mail");
        assertSendsPicture(mailed);
        assertEquals("com.example.mail", mailed.getPackage());

        // From here a start with no matching activity fails, so a button whose target is missing
        // must show the app_not_found toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        button(activity, "Moments").performClick();
        assertEquals(activity.getString(R.string.app_not_found), ShadowToast.getTextOfLatestToast());

        // Home starts MainActivity, while Back finishes the screen.
        assertEquals(MainActivity.class.getName(), sent(activity, "Home").getComponent().getClassName());
        button(activity, "Back").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareScreenClosesWithoutAPicture() {
        // A null path and a file that does not exist both make the screen finish on creation.
        assertTrue(share(null).isFinishing());
        assertTrue(share(new File(pictures, "gone.jpg").getPath()).isFinishing());
    }
}
