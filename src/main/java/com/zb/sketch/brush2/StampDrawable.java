/*
 * Draws one bitmap, optionally tinted or faded with a color, centered on each point inside a
 * destination rectangle. srcRect covers the whole bitmap, while dstRect gets its size from setSize
 * and is moved onto each point before drawing. Until setSize is called, dstRect is empty and the
 * reported size is 0.
 */
package com.zb.sketch.brush2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zb.sketch.brush.PathBrush;
import com.zb.sketch.utils.ColorUtils;
import com.zb.sketch.utils.Interpolator;

/*
    This drawable draws the given bitmap as a stamp on every point. The bitmap can be tinted
   or faded with a color.
*/
public class StampDrawable extends DashDrawable {
    private Bitmap bitmap;
    private Paint paint = new Paint();
    private Interpolator alphaCurve;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();

    public StampDrawable(Bitmap bitmap) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        this.bitmap = bitmap;
        srcRect.set(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
    }

    /* tint bitmap with color or fade the bitmap*/
    public StampDrawable(Bitmap bitmap, int color, boolean fade) {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        if (fade) {
            this.bitmap = ColorUtils.fadeBitmap(bitmap, color);
        } else {
            this.bitmap = ColorUtils.tintBitmap(bitmap, color);
        }

        srcRect.set(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
    }

    @Override
    public void drawStamp(Canvas canvas, PathBrush.Point point) {
        if (alphaCurve == null) {
            paint.setAlpha(255);
        } else {
            // The curve value at the point's pressure becomes alpha, so a value of 0.5 gives 127.
            paint.setAlpha((int) (this.alphaCurve.getValueAt((float)point.pressure) * 255));
        }
        // offsetTo moves the rectangle without changing its size, placing its center on the point.
        dstRect.offsetTo(point.x - dstRect.width() / 2, point.y - dstRect.height() / 2);
        canvas.drawBitmap(this.bitmap, srcRect, dstRect, paint);
    }

    @Override
    public int getWidth() {
        // The reported size is the destination size times the base class's largest scale, rounded
        // up.
        return this.bitmap != null ? (int) Math.ceil(dstRect.width() * getScaleFactor()) : 0;
    }

    @Override
    public int getHeight() {
        return this.bitmap != null ? (int) Math.ceil(dstRect.height() * getScaleFactor()) : 0;
    }

    @Override
    public void release() {
    }

    public StampDrawable setSize(float size){
        // The ratio is halved because dstRect spans from minus to plus that amount around the
        // origin; e.g. a 100x50 bitmap with size 40 gives 0.2, so dstRect is (-20,-10,20,10),
        // which is 40x20.
        float scale_ratio =  size / Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2f;
        dstRect.set((int)(-bitmap.getWidth() * scale_ratio),
                (int)(-bitmap.getHeight() * scale_ratio),
                (int)(bitmap.getWidth() * scale_ratio),
                (int)(bitmap.getHeight() * scale_ratio));
        return this;
    }
}
