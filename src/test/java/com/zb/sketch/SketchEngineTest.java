/*
 * Drives SketchPad's undo history with one-pixel actions and counts lit pixels in row 0 to see
 * which actions are on screen, then checks PathBrush stamp spacing. dot(i) lights pixel (i, 0),
 * pad(n) builds a 100 by 2 pad holding dots 0 to n-1, and lit reads back how many of them show, so
 * undo and redo can be read straight off that count.
 */
package com.zb.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.zb.sketch.brush.BitmapLayer;
import com.zb.sketch.brush.PathBrush;
import com.zb.sketch.brush.PathStroke;
import com.zb.sketch.pad.CanvasAction;
import com.zb.sketch.pad.SketchPad;
import com.zb.sketch.pad.TouchAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SketchEngineTest {

    /** Action i lights pixel (i, 0). */
    private static CanvasAction dot(final int i) {
        return new CanvasAction() {
            @Override
            public void draw(Canvas canvas) {
                canvas.drawRect(i, 0, i + 1, 1, new android.graphics.Paint());
            }
        };
    }

    /** How many pixels from the left of row 0 are lit before the first unlit one. */
    private static int lit(SketchPad pad) {
        int i = 0;
        // A pixel counts as lit when its alpha is nonzero; the width bound ends the scan when all
        // 100 pixels of the row are lit.
        while (i < pad.getWidth() && Color.alpha(pad.getBitmap().getPixel(i, 0)) != 0) {
            i++;
        }
        return i;
    }

    private static SketchPad pad(int actions) {
        SketchPad pad = new SketchPad();
        // Row 0 holds up to 100 dots; row 1 is left free so a stroke drawn there never changes
        // what lit reports.
        pad.resize(100, 2);
        for (int i = 0; i < actions; i++) {
            pad.addAction(dot(i));
        }
        return pad;
    }

    @Test
    public void undoReplaysFromTheSnapshotsAndSixSnapshotsMergeIntoOneLayer() {
        SketchPad pad = pad(69);
        assertEquals(69, pad.getActionCount());
        pad.addAction(dot(69));
        // The oldest eleven actions became one bitmap layer.
        assertEquals(60, pad.getActionCount());
        assertEquals(70, lit(pad));

        // Seventy lit minus one undo is 69; 25 more leave 44; 33 more leave 11, the eleven dots
        // held by the merged layer, which is then the only active action.
        pad.undo();
        assertEquals(69, lit(pad));
        for (int i = 0; i < 25; i++) {
            pad.undo();
        }
        assertEquals(44, lit(pad));
        for (int i = 0; i < 33; i++) {
            pad.undo();
        }
        assertEquals(11, lit(pad));
        assertTrue(pad.peekAction(true) instanceof BitmapLayer);
        pad.undo();
        assertEquals(0, lit(pad));
        // With nothing left to undo, this undo changes nothing: all 60 actions sit in the undone
        // list.
        pad.undo();
        assertEquals(60, pad.getUndoneCount());
    }

    @Test
    public void redoRestoresTheUndoneActionsAndANewStrokeDropsThem() {
        SketchPad pad = pad(12);
        pad.undo();
        pad.undo();
        pad.undo();
        assertEquals(9, lit(pad));
        pad.redo();
        pad.redo();
        assertEquals(11, lit(pad));
        assertEquals(1, pad.getUndoneCount());

        // Starting a stroke drops the one undone action, so the later redo has nothing to restore;
        // the stroke lies in row 1 and leaves lit at 11.
        pad.setCurrentAction(new PathStroke(Color.RED, 1, 0, 0));
        Rect dirty = new Rect();
        pad.handleTouch(new TouchAction(TouchAction.ActionType.ACTION_START, 50, 1, 0), dirty);
        assertEquals(11, pad.getActionCount());
        assertEquals(0, pad.getUndoneCount());
        pad.handleTouch(new TouchAction(TouchAction.ActionType.ACTION_APPLY, 60, 1, 0), dirty);
        assertEquals(12, pad.getActionCount());
        pad.redo();
        assertEquals(11, lit(pad));
    }

    @Test
    public void resizeReplaysTheActiveActionsWithASnapshotEveryTenAndKeepsTheUndoneOnes() {
        SketchPad pad = pad(22);
        pad.undo();
        pad.undo();
        // Resizing to the same size replays only the 20 active actions, yet the two undone ones
        // stay and redo brings one back (21); six undos then leave 15.
        pad.resize(100, 2);
        assertEquals(20, lit(pad));
        pad.redo();
        assertEquals(21, lit(pad));
        for (int i = 0; i < 6; i++) {
            pad.undo();
        }
        assertEquals(15, lit(pad));
    }

    @Test
    public void pathBrushPlacesAPointEverySpacingAlongThePath() {
        // Stamps are expected at both ends and every spacing between, so the 50 px path gives 50 /
        // 10 + 1 = 6, and with spacing raised to 1, 50 / 1 + 1 = 51.
        assertEquals(6, stampsAlong(10));
        // Spacing below 1 is raised to 1.
        assertEquals(51, stampsAlong(0.2f));
    }

    /** Stamps a brush of that spacing places on a move from (0, 0) to (100, 0): a 50 px path. */
    private static int stampsAlong(float spacing) {
        final int[] stamps = {0};
        PathBrush brush = new PathBrush().setSpacing(spacing).setPrimaryStamp(new PathBrush.Stamper() {
            @Override
            public int getWidth() {
                return 2;
            }

            @Override
            public int getHeight() {
                return 2;
            }

            @Override
            public void stamp(Canvas canvas, PathBrush.Point point) {
                stamps[0]++;
            }

            @Override
            public void release() {
            }
        });
        Rect dirty = new Rect();
        brush.handleTouch(new TouchAction(TouchAction.ActionType.ACTION_START, 0, 0, 0), dirty);
        brush.handleTouch(new TouchAction(TouchAction.ActionType.ACTION_MOVE, 100, 0, 0), dirty);
        // The counting stamper ignores the canvas it is given, so draw gets null.
        brush.draw(null);
        return stamps[0];
    }
}
