/*
 * Stamps a circle bitmap whose color steps through a fixed palette as the stroke moves. The
 * constructor builds one tinted copy of the source bitmap per palette entry, setSize rescales
 * every copy, and drawStamp picks which copy to draw. The chosen index is stored on the point, so
 * a point that already carries an index is drawn again with the same color. Rotation and scale
 * around the point are applied by the DashDrawable base before drawStamp runs.
 */
package com.zb.sketch.brush2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.zb.sketch.brush.PathBrush;
import com.zb.sketch.utils.ColorCycler;
import com.zb.sketch.utils.ColorUtils;

public class ColorCircleDrawable extends DashDrawable {
    private Paint paint;
    private Bitmap[] colorBitmaps;
    private int circleSize;

    private int lastX = Integer.MIN_VALUE, lastY = Integer.MIN_VALUE;
    private long lastChange = 0;
    private int index = 0;

    @Override
    public void drawStamp(Canvas canvas, PathBrush.Point point) {
        // -1 means this point has no color yet; otherwise its stored index is reused and also
        // becomes the current index for the points that follow.
        int idx = point.getIntExtra("ChangeColorCircleDrawable_colorIndex", -1);
        if (idx == -1) {
            long current = System.currentTimeMillis();
            // The color advances only after more than 100 ms since the last change and a move of
            // more than 20 px on either axis from where it last changed; e.g. a 25 px move after
            // 150 ms steps index 2 to 3, wrapping to 0 after the last palette entry.
            if (current - this.lastChange > 100) {
                if (Math.abs(point.x - lastX) > 20 || Math.abs(point.y - lastY) > 20) {
                    index = (index + 1) % this.colorBitmaps.length;
                    lastX = point.x;
                    lastY = point.y;
                    this.lastChange = current;
                }
            }
            point.putExtra("ChangeColorCircleDrawable_colorIndex", index);
        } else {
            index = idx;
        }

        // The top-left corner is offset by half of circleSize, so the bitmap is centered on the
        // point when it measures circleSize across, which setSize arranges.
        int size = circleSize / 2;
        canvas.drawBitmap(colorBitmaps[index], point.x - size, point.y - size, paint);
    }

    @Override
    public int getWidth() {
        return this.colorBitmaps != null ? this.colorBitmaps[0].getWidth() : 0;
    }

    @Override
    public int getHeight() {
        return this.colorBitmaps != null ? this.colorBitmaps[0].getHeight() : 0;
    }

    @Override
    public void release() {
    }

    public ColorCircleDrawable(Bitmap original_bitmap) {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.circleSize = 32;

        this.colorBitmaps = new Bitmap[ColorCycler.palette.length];
        for (int i = 0; i < this.colorBitmaps.length; i++) {
            this.colorBitmaps[i] = ColorUtils.tintBitmap(original_bitmap, ColorCycler.palette[i]);
        }
    }

    /**
     * Scales each tinted bitmap so its larger side equals the new size, keeping the aspect ratio;
     * e.g. a 64x48 bitmap with size 32 gets scale 0.5 and becomes 32x24. Bitmaps whose larger side
     * already matches are left as they are.
     */
    public ColorCircleDrawable setSize(float circleSize) {
        this.circleSize = (int) circleSize;
        for (int i = 0; i < this.colorBitmaps.length; i++) {
            Matrix matrix = new Matrix();
            int src_size = Math.max(this.colorBitmaps[i].getWidth(), this.colorBitmaps[i].getHeight());
            if (src_size != this.circleSize) {
                float scale = circleSize / src_size;
                matrix.setScale(scale, scale);
                this.colorBitmaps[i] = Bitmap.createBitmap(this.colorBitmaps[i], 0, 0, this.colorBitmaps[i].getWidth(),
                        this.colorBitmaps[i].getHeight(), matrix, true);
            }
        }
        return this;
    }
}
