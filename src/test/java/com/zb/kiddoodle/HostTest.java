/*
 * Shared base for the Robolectric tests in this package: it resets process-wide state before each
 * test and offers helpers to grant storage, drain the main looper, write test pictures and compare
 * colours loosely. The reset sets three static GlobalConfig fields to null by reflection and
 * clears the pending rate flag and the share counter; stored preferences are left alone, so
 * RateTest can call newProcess() in the middle of a test and still see what was saved before.
 */
package com.zb.kiddoodle;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.zb.kiddoodle.base.GlobalConfig;
import com.zb.kiddoodle.view.common.ShareActivity;
import com.zb.sketch.utils.ImageSaver;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Paths;

/**
 * Each test starts as a fresh install in a new process: static caches and flags cleared, an empty
 * pictures folder, and external storage where GlobalConfig.cacheDir (fixed once per process) lies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    /**
     * Static and shared by every test; any test that removes or replaces this folder leaves the
     * next newProcess() to make it again.
     */
    protected static final File pictures = new File(GlobalConfig.cacheDir);

    @Before
    public void newProcess() throws Exception {
        for (String cache : new String[]{"openTimeCache", "rateGivenCache", "rateDialogTimesCache"}) {
            java.lang.reflect.Field field = GlobalConfig.class.getDeclaredField(cache);
            field.setAccessible(true);
            // Static fields, so null is passed as the target object.
            field.set(null, null);
        }
        GlobalConfig.rateDialogPending = false;
        ShareActivity.shareCount = 0;
        // The storage root is set two levels above the cache folder: for a folder at /r/a/b the
        // root becomes /r.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(GlobalConfig.cacheDir).getParent().getParent());
        // mkdirs comes first because listFiles returns null for a folder that does not exist.
        pictures.mkdirs();
        for (File file : pictures.listFiles()) {
            file.delete();
        }
    }

    protected static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves a solid picture in the pictures folder with the given modification time. */
    protected static File picture(String name, int color, long modified) throws Exception {
        // A 40 by 30 solid picture is enough for list and slot tests; the file is written as JPEG
        // by ImageSaver.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(pictures, name);
        ImageSaver.save(bitmap, file);
        // Set after the write, since writing the file gives it the current time.
        file.setLastModified(modified);
        return file;
    }

    /**
     * Each of red, green and blue may differ by at most 11, to absorb JPEG compression; alpha is
     * ignored. Red 200 against 211 passes, against 212 fails.
     */
    protected static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }
}
