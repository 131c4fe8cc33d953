/*
 * Stamps a white mask bitmap along the touch path into an off-screen bitmap, then uses that mask
 * to cut out a solid color, so strokes take the mask's shape in the chosen color. The off-screen
 * bitmap and its canvas are static and shared by all instances. drawPreview creates them at the
 * size of the first canvas it sees, and draw does nothing until then. Compositing fills a saved
 * layer with the color, keeps it only where the mask has alpha through DST_IN, and then restores
 * it onto the target.
 */
package com.zb.sketch.brush;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.ColorInt;

import com.zb.sketch.brush2.StampDrawable;
import com.zb.sketch.pad.StrokeAction;
import com.zb.sketch.pad.TouchAction;

public class MaskedLayerBrush extends StrokeAction {
    private final PathBrush brush;
    private static Bitmap layer = null;
    private static Canvas layerCanvas = null;
    private Paint maskPaint = new Paint();
    /**
     * Stays 0, fully transparent, until setColor is called.
     */
    private int color;

    public MaskedLayerBrush(Bitmap bitmap, float maskSize){
        final StampDrawable stamp = new StampDrawable(bitmap, Color.WHITE, false).setSize(maskSize);
        // Places a stamp every eighth of the mask size; for example, a 40 px mask gives one every
        // 5 px.
        brush = new PathBrush().setPrimaryStamp(stamp).setSpacing(maskSize/8f);
        // The shared layer may still hold an earlier brush's mask, so it is emptied here.
        if (layerCanvas != null)
            layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public void draw(Canvas canvas) {
        if (layer != null) {
            // Rebuilds the whole mask from an empty layer so the full redraw does not stack on the
            // preview stamps, then empties it again afterwards.
            layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            brush.draw(layerCanvas);
            final int count = canvas.saveLayer(0.0f, 0.0f, layer.getWidth(), layer.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(color);
            canvas.drawBitmap(layer, 0.0f, 0.0f, maskPaint);
            canvas.restoreToCount(count);
            layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    public MaskedLayerBrush setColor(@ColorInt int color){
        this.color = color;
        return this;
    }

    @Override
    public boolean handleTouch(TouchAction touch, Rect affected) {
        return brush.handleTouch(touch, affected);
    }

    @Override
    public void drawPreview(Canvas canvas) {
        if (layer == null) {
            layer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
        } else if (!brush.hasPoints() && layerCanvas != null){
            layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        brush.drawPreview(layerCanvas);
    }

    @Override
    public void commit(Canvas canvas) {
        // The layer already holds the primary stamps drawn by drawPreview; brush.commit adds only
        // secondary stamps, and none is set here.
        brush.commit(layerCanvas);
        if (layer != null){
            final int count = canvas.saveLayer(0.0f, 0.0f, layer.getWidth(), layer.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(color);
            canvas.drawBitmap(layer, 0.0f, 0.0f, maskPaint);
            canvas.restoreToCount(count);
        }
    }
}
