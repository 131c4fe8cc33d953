/*
 * Wipes every pixel of the target canvas to fully transparent, whatever it held before.
 */
package com.zb.sketch.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.zb.sketch.pad.CanvasAction;

public class ClearLayer extends CanvasAction {
    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }
}
