/*
 * Exercises the painting screen end to end. Touches are fed to the SketchpadView, and results are
 * read back from its SketchPad's bitmap and action count, from the frame held by the
 * ShadowDisplaySurfaceView shadow, from button alphas, and from files written to the shared
 * pictures folder. open() must run before any helper, since view and pad are taken from the
 * activity it builds, and each reopen replaces both. Stroke helpers send MotionEvent sequences
 * spaced 10 ms apart and idle the main looper afterwards, so queued drawing reaches the pad before
 * pixels are counted.
 */
package com.zb.kiddoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zb.kiddoodle.host.ShadowDisplaySurfaceView;
import com.zb.kiddoodle.view.common.ShareActivity;
import com.zb.kiddoodle.view.paint.PaintingActivity;
import com.zb.sketch.brush.ClearLayer;
import com.zb.sketch.brush.ScaledBitmapLayer;
import com.zb.sketch.pad.SketchPad;
import com.zb.sketch.utils.ColorCycler;
import com.zb.sketch.utils.SketchpadView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class PaintingTest extends HostTest {
    private PaintingActivity activity;
    private SketchpadView view;
    private SketchPad pad;

    private void open(Intent intent) {
        // The intent carries any extras the screen reads at creation, such as a picture path to
        // reopen.
        activity = Robolectric.buildActivity(PaintingActivity.class, intent).setup().get();
        idle();
        view = (SketchpadView) activity.findViewById(R.id.sketch_view);
        pad = view.getPad();
    }

    private void open() {
        open(new Intent());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A V-shaped stroke from (x, y), 120 px wide and 40 px deep. */
    private void stroke(int x, int y) {
        // Point i of 1 to 11 lies at x + 10i and y + 40 - |60 - 10i| * 40 / 60 in integer maths: i
        // = 1 gives 2000 / 60 = 33, so y + 7, and i = 6 gives y + 40, the bottom of the V at x +
        // 60.
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i < 12; i++) {
            touch(t + 10 * i, MotionEvent.ACTION_MOVE, x + 10 * i, y + 40 - Math.abs(60 - 10 * i) * 40 / 60);
        }
        touch(t + 120, MotionEvent.ACTION_UP, x + 120, y);
        idle();
    }

    private void line(int y) {
        // A straight horizontal stroke from x 20 to 220 at height y in 20 px steps; the tests
        // sample x 120, the middle of it.
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 20, y);
        for (int i = 1; i <= 10; i++) {
            touch(t + 10 * i, MotionEvent.ACTION_MOVE, 20 + 20 * i, y);
        }
        touch(t + 110, MotionEvent.ACTION_UP, 220, y);
        idle();
    }

    private void touch(long time, int action, int x, int y) {
        // Down time and event time are the same value and meta state is 0; the event is recycled
        // once dispatched because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Counts pixels with any alpha in rows top up to bottom, excluded, clamped to the bitmap, so
     * an alpha of 0 is what the tests treat as blank.
     */
    private static int drawnPixels(Bitmap bitmap, int top, int bottom) {
        int count = 0;
        for (int y = Math.max(top, 0); y < Math.min(bottom, bitmap.getHeight()); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    private Bitmap frame() {
        return ((ShadowDisplaySurfaceView) Shadow.extract(view)).getFrame();
    }

    private File[] saved() {
        return pictures.listFiles();
    }

    @Test
    public void eachBrushLandsItsStrokeOnThePad() {
        open();
        // The pad must take exactly the view's size.
        assertEquals(view.getWidth(), pad.getWidth());
        assertEquals(view.getHeight(), pad.getHeight());
        for (int brush = 1; brush <= 17; brush++) {
            // Brushes are looked up by the ids brush_type_1 to brush_type_17; an id that does not
            // exist gives 0 and the click fails.
            int id = activity.getResources().getIdentifier("brush_type_" + brush, "id", activity.getPackageName());
            click(id);
            // pad.clear() leaves no action behind, so the count of 1 below covers only this
            // brush's stroke.
            pad.clear();
            idle();
            // The V spans rows 100 to 140; rows 80 to 160 leave room for thick brushes, and rows 0
            // to 50 must stay blank.
            stroke(60, 100);
            assertEquals("brush " + brush, 1, pad.getActionCount());
            assertTrue("brush " + brush, drawnPixels(pad.getBitmap(), 80, 160) > 20);
            assertTrue("brush " + brush, drawnPixels(pad.getBitmap(), 0, 50) == 0);
        }
    }

    @Test
    public void colourMovesOnWithEveryStroke() {
        open();
        click(R.id.brush_type_2);
        line(60);
        line(120);
        int first = pad.getBitmap().getPixel(120, 60);
        int second = pad.getBitmap().getPixel(120, 120);
        // Two strokes must get different colours, both taken from ColorCycler.palette.
        assertNotEquals(first, second);
        for (int color : new int[]{first, second}) {
            assertTrue(Arrays.stream(ColorCycler.palette).anyMatch(c -> c == color));
        }
        // The shown frame must match the pad at the second line.
        assertEquals(second, frame().getPixel(120, 120));
    }

    @Test
    public void penTogglesTheBrushListAndLeavesEraserMode() {
        open();
        View list = activity.findViewById(R.id.brush_list);
        // The brush list starts visible, so the first click hides it and the second shows it
        // again.
        click(R.id.pen_button);
        assertEquals(View.GONE, list.getVisibility());
        click(R.id.pen_button);
        assertEquals(View.VISIBLE, list.getVisibility());
        click(R.id.brush_type_2);
        line(60);
        // The eraser hides the brush list; pressing pen afterwards must leave eraser mode, so
        // line(100) draws and the line at 60 is kept.
        click(R.id.eraser_bt);
        assertEquals(View.GONE, list.getVisibility());
        click(R.id.pen_button);
        line(100);
        assertTrue(drawnPixels(pad.getBitmap(), 95, 105) > 0);
        assertTrue(drawnPixels(pad.getBitmap(), 55, 65) > 0);
    }

    @Test
    public void togglingTheBrushListKeepsThePadSizeAndItsUndoneStroke() {
        open();
        click(R.id.brush_type_2);
        // Ten lines at heights 20 to 200; the undo removes only the one at 200.
        for (int y = 20; y <= 200; y += 20) {
            line(y);
        }
        click(R.id.sketch_back_bt);
        int width = pad.getWidth();
        int height = pad.getHeight();
        // Hiding and showing the list twice must not resize the pad or bring back the undone line,
        // while the line at 180 stays.
        click(R.id.pen_button);
        click(R.id.pen_button);
        assertEquals(width, pad.getWidth());
        assertEquals(height, pad.getHeight());
        assertEquals(0, drawnPixels(pad.getBitmap(), 195, 205));
        assertTrue(drawnPixels(pad.getBitmap(), 175, 185) > 0);
    }

    @Test
    public void undoAndRedoBringBackThePicturesAndSetTheButtons() {
        open();
        click(R.id.brush_type_2);
        line(60);
        Bitmap one = pad.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        line(120);
        Bitmap two = pad.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        // Nothing has been undone yet, so redo stays at 0.5 alpha.
        assertEquals(0.5f, activity.findViewById(R.id.sketch_redo_bt).getAlpha(), 0);

        click(R.id.sketch_back_bt);
        assertTrue(one.sameAs(pad.getBitmap()));
        // After one undo, redo and new turn to full alpha and the pad equals the one-line copy.
        assertEquals(1f, activity.findViewById(R.id.sketch_redo_bt).getAlpha(), 0);
        assertEquals(1f, activity.findViewById(R.id.new_bt).getAlpha(), 0);

        click(R.id.sketch_back_bt);
        // With both strokes undone the pad is blank, and new, undo and eraser all drop to 0.5.
        assertEquals(0, drawnPixels(pad.getBitmap(), 0, pad.getHeight()));
        assertEquals(0.5f, activity.findViewById(R.id.new_bt).getAlpha(), 0);
        assertEquals(0.5f, activity.findViewById(R.id.sketch_back_bt).getAlpha(), 0);
        assertEquals(0.5f, activity.findViewById(R.id.eraser_bt).getAlpha(), 0);

        // Each redo restores the matching copy; after the second nothing is left to redo.
        click(R.id.sketch_redo_bt);
        assertTrue(one.sameAs(pad.getBitmap()));
        assertEquals(1f, activity.findViewById(R.id.sketch_back_bt).getAlpha(), 0);
        click(R.id.sketch_redo_bt);
        assertTrue(two.sameAs(pad.getBitmap()));
        assertEquals(0.5f, activity.findViewById(R.id.sketch_redo_bt).getAlpha(), 0);
    }

    @Test
    public void eraserClearsPixelsAndIsRefusedWhenThereIsNothingToErase() {
        open();
        click(R.id.brush_type_2);
        // Pressed on a blank pad the eraser is refused, so this line(60) draws ink.
        click(R.id.eraser_bt);
        line(60);
        int drawn = drawnPixels(pad.getBitmap(), 50, 70);
        assertTrue(drawn > 0);

        click(R.id.eraser_bt);
        // Now that there is ink, the eraser is taken up and must remove at least three quarters of
        // the line's pixels.
        line(60);
        assertTrue(drawnPixels(pad.getBitmap(), 50, 70) < drawn / 4);

        click(R.id.pen_button);
        line(100);
        click(R.id.sketch_clear_bt);
        // After a clear the pad is blank again, so the eraser is refused and the next line draws.
        click(R.id.eraser_bt);
        line(100);
        assertTrue(drawnPixels(pad.getBitmap(), 90, 110) > 0);
    }

    @Test
    public void clearIsUndoableAndNewSketchSavesThenWipes() {
        open();
        click(R.id.brush_type_2);
        line(60);
        Bitmap drawn = pad.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        click(R.id.sketch_clear_bt);
        // The clear button adds a ClearLayer as the newest action instead of wiping the history,
        // which is why the clear can be undone.
        assertTrue(pad.peekAction(true) instanceof ClearLayer);
        assertEquals(0, drawnPixels(pad.getBitmap(), 0, pad.getHeight()));
        assertEquals(0.5f, activity.findViewById(R.id.sketch_clear_bt).getAlpha(), 0);
        click(R.id.sketch_clear_bt);
        // A clear on an already cleared pad adds nothing, leaving the line and one clear.
        assertEquals(2, pad.getActionCount());
        click(R.id.sketch_back_bt);
        assertTrue(drawn.sameAs(pad.getBitmap()));
        line(120);
        // The new line is undone before clearing, so undoing that clear must bring back only the
        // first drawing.
        click(R.id.sketch_back_bt);
        click(R.id.sketch_clear_bt);
        click(R.id.sketch_back_bt);
        assertTrue(drawn.sameAs(pad.getBitmap()));

        // New must save one picture, then empty both the history and the pixels.
        click(R.id.new_bt);
        assertEquals(1, saved().length);
        assertEquals(0, pad.getActionCount());
        assertEquals(0, drawnPixels(pad.getBitmap(), 0, pad.getHeight()));
    }

    @Test
    public void backSavesOneJpegOfTheDrawingOnlyWhenSomethingIsDrawn() {
        open();
        // With nothing drawn, back finishes the screen without saving.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0, saved().length);

        open();
        click(R.id.brush_type_2);
        line(60);
        // The colour is taken before back so it can be compared with the saved JPEG.
        int color = pad.getBitmap().getPixel(120, 60);
        activity.onBackPressed();
        File[] files = saved();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        Bitmap jpeg = android.graphics.BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(pad.getWidth(), jpeg.getWidth());
        // The saved file must have the pad's width and keep the stroke's colour within JPEG
        // tolerance.
        assertTrue(near(color, jpeg.getPixel(120, 60)));
        // Saving must also send a media scanner broadcast as the first broadcast.
        Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }

    @Test
    public void reopenedPictureIsTheBottomLayer() throws Exception {
        File file = picture("old.jpg", Color.BLUE, 1000);
        open(new Intent().putExtra("OPEN_WITH_BITMAP_PATH", file.getPath()));
        // A reopened picture becomes the bottom action, so a later stroke brings the count to 2.
        assertTrue(pad.peekAction(true) instanceof ScaledBitmapLayer);
        assertTrue(near(Color.BLUE, pad.getBitmap().getPixel(5, pad.getHeight() - 5)));
        click(R.id.brush_type_2);
        line(60);
        assertEquals(2, pad.getActionCount());
        assertFalse(near(Color.BLUE, pad.getBitmap().getPixel(120, 60)));
        // Row 200 lies away from the line at 60, so the blue picture still shows there.
        assertTrue(near(Color.BLUE, pad.getBitmap().getPixel(120, 200)));

        File broken = new File(pictures, "broken.jpg");
        assertTrue(broken.createNewFile());
        open(new Intent().putExtra("OPEN_WITH_BITMAP_PATH", broken.getPath()));
        // An empty file cannot be decoded; the screen must still open and give a blank pad.
        assertEquals(0, drawnPixels(pad.getBitmap(), 0, pad.getHeight()));
    }

    @Test
    public void shareAsksForStorageThenSavesAndOpensTheShareScreen() {
        open();
        click(R.id.brush_type_2);
        line(60);
        // Without storage permission, sharing asks for it and writes nothing yet.
        activity.clickShare(null);
        assertEquals(156, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, saved().length);

        grantStorage();
        // The grant resumes the share: the drawing is saved, the share screen gets the saved path,
        // and a save message is shown.
        activity.onRequestPermissionsResult(156, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(saved()[0].getPath(), share.getStringExtra("KEY_IMAGE_PATH"));
        assertEquals(activity.getString(R.string.image_save_msg), ShadowToast.getTextOfLatestToast());

        // A second share writes no new file and passes the same path again.
        activity.clickShare(null);
        assertEquals(1, saved().length);
        assertEquals(share.getStringExtra("KEY_IMAGE_PATH"), shadowOf(activity).getNextStartedActivity().getStringExtra("KEY_IMAGE_PATH"));
    }

    @Test
    public void shareAfterAFailedSaveWritesThePicture() throws Exception {
        grantStorage();
        open();
        click(R.id.brush_type_2);
        line(60);
        // The folder is replaced by an ordinary file, so the save cannot write and no share screen
        // may start.
        assertTrue(pictures.delete() && pictures.createNewFile());
        activity.clickShare(null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(pictures.delete());
        // With that file gone, the save recreates the folder and the path handed to the share
        // screen must exist.
        activity.clickShare(null);
        assertTrue(new File(shadowOf(activity).getNextStartedActivity().getStringExtra("KEY_IMAGE_PATH")).exists());
    }
}
