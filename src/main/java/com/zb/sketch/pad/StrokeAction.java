package com.zb.sketch.pad;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Built up from touches. SketchPad keeps it as the current action until an ACTION_APPLY touch adds
 * it to the history.
 */
public abstract class StrokeAction extends CanvasAction {
    // handle touch event, the invoker then calls drawPreview(canvas) on its buffer.
    public abstract boolean handleTouch(TouchAction event, Rect padSize);

    // called on the pad buffer after every handled touch.
    public abstract void drawPreview(Canvas canvas);

    // draw the action to canvas; used for display while in progress and on the pad buffer once applied.
    public abstract void commit(Canvas canvas);
}
