/*
 * Draws one fixed bitmap onto a canvas at its top-left corner, unscaled, using a single paint
 * shared by every instance.
 */
package com.zb.sketch.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zb.sketch.pad.CanvasAction;

public class BitmapLayer extends CanvasAction {
    /**
     * Static, so the anti-alias and bitmap-filter flags are set once, in the block below, for all
     * layers.
     */
    private static final Paint paint = new Paint();
    private final Bitmap bitmap;

    static {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    public BitmapLayer(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }
}
