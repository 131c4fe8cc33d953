/*
 * Something that can be painted onto a canvas; SketchPad keeps a list of these and replays them to
 * rebuild its image.
 */
package com.zb.sketch.pad;

import android.graphics.Canvas;

public abstract class CanvasAction {
    public abstract void draw(Canvas canvas);
}
