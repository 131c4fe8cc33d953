/*
 * Checks the home screen: the open counter kept in GlobalConfig, the three recent-picture slots
 * and their header, the buttons that start painting or the album, the artwork swapped for a
 * Chinese locale, and the static sorting helper listFilesNewestFirst. home() builds and resumes a
 * new MainActivity and idles the main looper so loading is done before anything is asserted.
 * Pictures are written in an order that matches neither name order nor time order, so the slot
 * order can only come from sorting by modification time.
 */
package com.zb.kiddoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.zb.kiddoodle.base.GlobalConfig;
import com.zb.kiddoodle.view.album.AlbumActivity;
import com.zb.kiddoodle.view.common.MainActivity;
import com.zb.kiddoodle.view.paint.PaintingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class HomeTest extends HostTest {

    /**
     * Every call builds a separate activity in the same test, which is what lets a second call
     * raise the open counter.
     */
    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    @Test
    public void homeCountsOpensAndShowsTheThreeNewestPictures() throws Exception {
        // Times 1 to 4 million under scrambled names: the slots must show a.jpg, c.jpg, d.jpg,
        // while b.jpg, the oldest, is left out of the slots but still kept on disk.
        File oldest = picture("b.jpg", Color.RED, 1000000);
        File newest = picture("a.jpg", Color.GREEN, 4000000);
        File third = picture("d.jpg", Color.BLUE, 2000000);
        File second = picture("c.jpg", Color.YELLOW, 3000000);
        MainActivity main = home();
        assertEquals(1, GlobalConfig.getOpenTime(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageView6).getVisibility());
        int[] slots = {R.id.recent1, R.id.recent2, R.id.recent3};
        File[] expected = {newest, second, third};
        for (int i = 0; i < 3; i++) {
            View slot = main.findViewById(slots[i]);
            assertEquals(View.VISIBLE, slot.getVisibility());
            // Each slot's view tag holds the full path of the picture it shows.
            assertEquals(expected[i].getPath(), slot.getTag());
        }
        assertTrue(oldest.exists());

        main.findViewById(R.id.recent2).performClick();
        Intent paint = shadowOf(main).getNextStartedActivity();
        assertEquals(PaintingActivity.class.getName(), paint.getComponent().getClassName());
        assertEquals(second.getPath(), paint.getStringExtra("OPEN_WITH_BITMAP_PATH"));
        // The new-picture button starts painting without a path extra, unlike the recent slots.
        main.findViewById(R.id.imageView10).performClick();
        paint = shadowOf(main).getNextStartedActivity();
        assertEquals(PaintingActivity.class.getName(), paint.getComponent().getClassName());
        assertNull(paint.getStringExtra("OPEN_WITH_BITMAP_PATH"));
        main.findViewById(R.id.imageView9).performClick();
        assertEquals(AlbumActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The count is read through the first activity's context, so the value 2 must come from
        // storage shared by both activity instances rather than from the activity object.
        home();
        assertEquals(2, GlobalConfig.getOpenTime(main));
    }

    @Test
    public void homeHidesTheHeaderAndSlotsWithoutPictures() {
        MainActivity main = home();
        for (int id : new int[]{R.id.imageView6, R.id.recent1, R.id.recent2, R.id.recent3}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
    }

    @Test
    public void chineseLocaleSwapsTheLogoAndButtons() {
        Locale locale = Locale.getDefault();
        // The default locale is changed for the whole process, so it is put back in the finally
        // block whatever the assertions do.
        Locale.setDefault(Locale.CHINESE);
        try {
            MainActivity main = home();
            int[][] swaps = {{R.id.logo_view, R.drawable.logo_zh}, {R.id.imageView10, R.drawable.btn_new_zh},
                    {R.id.imageView9, R.drawable.btn_gallery_zh}};
            for (int[] swap : swaps) {
                ImageView view = (ImageView) main.findViewById(swap[0]);
                // Compares the resource id each drawable was created from, not its pixels.
                assertEquals(swap[1], shadowOf(view.getDrawable()).getCreatedFromResId());
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void newestFirstKeepsTheListingOrderForEqualTimesAndAMissingFolderIsEmpty() throws Exception {
        // Three equal times followed by a newer file. The expected list keeps the folder's listing
        // order and only moves w.jpg to the front; a listing of x, w, y, z must become w, x, y, z,
        // so the helper has to sort stably by time, newest first.
        for (String name : new String[]{"x.jpg", "y.jpg", "z.jpg"}) {
            picture(name, Color.RED, 5000000);
        }
        File newer = picture("w.jpg", Color.RED, 9000000);
        List<File> listed = new ArrayList<>(Arrays.asList(pictures.listFiles()));
        listed.remove(newer);
        listed.add(0, newer);
        assertEquals(listed, MainActivity.listFilesNewestFirst(pictures));
        // A folder that does not exist must give an empty list rather than null or an exception.
        assertEquals(Collections.emptyList(), MainActivity.listFilesNewestFirst(new File(pictures, "missing")));
    }
}
