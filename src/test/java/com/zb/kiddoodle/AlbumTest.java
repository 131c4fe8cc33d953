/*
 * Drives the album screen under Robolectric and checks it through what it shows and what it
 * starts. Each test builds a new AlbumActivity with open(), lets the main looper idle so the
 * listing work finishes, and then reads the RecyclerView it filled. Pictures come from
 * HostTest.picture with set modification times, so the expected order can be worked out in
 * advance. opened() clicks every row and collects the path each click hands to the painting
 * screen, so list order is checked through the intents it starts rather than through the adapter
 * itself.
 */
package com.zb.kiddoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.zb.kiddoodle.view.album.AlbumActivity;
import com.zb.kiddoodle.view.common.ShareActivity;
import com.zb.kiddoodle.view.paint.PaintingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlbumTest extends HostTest {
    /**
     * Replaced by every open() call, together with list, so both always point at the most recently
     * built screen.
     */
    private AlbumActivity album;
    private RecyclerView list;

    private void open() {
        // setup() takes the activity through create, start and resume; the idle afterwards drains
        // work posted during those steps before any view is read.
        album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        idle();
        list = (RecyclerView) album.findViewById(R.id.list_view);
    }

    private View item(int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // throws for such a row; the lists in these tests hold at most four items.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The paths the album opens for its items, top to bottom. */
    private List<String> opened() {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each click must start exactly one activity: getNextStartedActivity removes it from
            // the queue, so the next pass sees only the next row's intent.
            item(i).performClick();
            Intent paint = shadowOf(album).getNextStartedActivity();
            assertEquals(PaintingActivity.class.getName(), paint.getComponent().getClassName());
            paths.add(paint.getStringExtra("OPEN_WITH_BITMAP_PATH"));
        }
        return paths;
    }

    private int visibility(int id) {
        return album.findViewById(id).getVisibility();
    }

    @Test
    public void albumAsksForStorageAndClosesWhenDenied() {
        open();
        // The request code must match the one the album used, or the denial below would not reach
        // its permission handling; a denied storage permission must finish the screen.
        assertEquals(561, shadowOf(album).getLastRequestedPermission().requestCode);
        album.onRequestPermissionsResult(561, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(album.isFinishing());
    }

    @Test
    public void albumListsPicturesNewestFirstInTwoColumnsAndOpensOrSharesThem() throws Exception {
        grantStorage();
        open();
        // With an empty folder the edit button stays hidden.
        assertEquals(View.GONE, visibility(R.id.edit_button));

        // a.jpg and c.jpg share one time and b.jpg is newer. The tie files are collected in
        // File.listFiles order, not name order, so the expected list is b.jpg first and then the
        // ties in whatever order the folder lists them.
        picture("a.jpg", Color.RED, 1000000);
        File newer = picture("b.jpg", Color.BLUE, 2000000);
        picture("c.jpg", Color.GREEN, 1000000);
        List<String> equalTimes = new ArrayList<>();
        for (File file : pictures.listFiles()) {
            if (!file.equals(newer)) {
                equalTimes.add(file.getPath());
            }
        }
        // Reopened because the first open saw an empty folder.
        open();
        assertEquals(View.VISIBLE, visibility(R.id.edit_button));
        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        List<String> expected = new ArrayList<>(Arrays.asList(newer.getPath()));
        expected.addAll(equalTimes);
        assertEquals(expected, opened());

        // Row 1 is the first of the tie files, which is why the share intent must carry
        // equalTimes.get(0).
        item(1).findViewById(R.id.share).performClick();
        Intent share = shadowOf(album).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(equalTimes.get(0), share.getStringExtra("KEY_IMAGE_PATH"));
    }

    @Test
    public void editModeSelectsAndDeletesSeveralPicturesAndBackLeavesIt() throws Exception {
        grantStorage();
        for (int i = 0; i < 4; i++) {
            // Times 4, 3, 2 and 1 million for 0.jpg to 3.jpg, so each picture's list position
            // equals the number in its name.
            picture(i + ".jpg", Color.RED, 1000000 * (4 - i));
        }
        open();
        album.findViewById(R.id.edit_button).performClick();
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.delete_button));
        assertEquals(View.VISIBLE, visibility(R.id.done_button));
        assertEquals(View.GONE, visibility(R.id.finish_button));
        assertEquals(View.GONE, item(0).findViewById(R.id.share).getVisibility());

        // Rows 0, 1 and 3 are picked once; row 2 is clicked twice, which selects and then
        // unselects it, so only 2.jpg must survive the delete.
        for (int position : new int[]{0, 1, 3, 2, 2}) {
            item(position).performClick();
        }
        assertEquals(View.VISIBLE, item(0).findViewById(R.id.select).getVisibility());
        assertEquals(View.GONE, item(2).findViewById(R.id.select).getVisibility());
        album.findViewById(R.id.delete_button).performClick();
        idle();
        // The adapter already shows one row after the idle, but the files are polled for up to 100
        // times 20 ms, about two seconds, before the folder is compared.
        assertEquals(1, list.getAdapter().getItemCount());
        for (int i = 0; i < 100 && pictures.listFiles().length > 1; i++) {
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList(new File(pictures, "2.jpg")), Arrays.asList(pictures.listFiles()));

        // The first back only leaves edit mode and restores the normal buttons; the second one
        // finishes the screen.
        album.onBackPressed();
        assertFalse(album.isFinishing());
        assertEquals(View.GONE, visibility(R.id.delete_button));
        assertEquals(View.VISIBLE, visibility(R.id.edit_button));
        album.onBackPressed();
        assertTrue(album.isFinishing());
    }
}
