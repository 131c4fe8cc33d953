/*
 * Loads an image file and draws it stretched over the whole canvas, without keeping its aspect
 * ratio. ImageSaver.loadBitmap receives 1080 and 1920 as its size arguments; if it returns null,
 * the layer draws nothing.
 */
package com.zb.sketch.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.zb.sketch.pad.CanvasAction;
import com.zb.sketch.utils.ImageSaver;

public class ScaledBitmapLayer extends CanvasAction {
    private Rect srcRect = new Rect();
    private Rect dstRect  = new Rect();
    private Paint paint = new Paint();

    private Bitmap bitmap;

    public ScaledBitmapLayer(@NonNull String pathname){
        bitmap = ImageSaver.loadBitmap(pathname, 1080, 1920);
        if (bitmap != null) {
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null){
            // Rebuilt on every draw so the destination follows the current canvas size.
            dstRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(bitmap,srcRect, dstRect, paint);
        }
    }
}
