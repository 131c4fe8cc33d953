/*
 * Draws one round-capped, anti-aliased line that follows the touch samples, smoothed by quadratic
 * curves through the midpoints between consecutive touches. handleTouch builds the path and
 * reports the area each move touches. draw and commit paint the whole path, while drawPreview
 * paints nothing. Subclasses adjust the shared paint through getPaint.
 */
package com.zb.sketch.brush;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.ColorInt;

import com.zb.sketch.pad.StrokeAction;
import com.zb.sketch.pad.TouchAction;
import com.zb.sketch.utils.ColorUtils;

public class PathStroke extends StrokeAction {
    private int width;

    private Paint paint = new Paint();
    private Path path = new Path();
    private int lastX;
    private int lastY;
    private int midX;
    private int midY;

    public PathStroke(@ColorInt int color, float lineWidth, float shadowRadius, @ColorInt int shadowColor){
        // Truncated to whole pixels for the dirty box only; the paint keeps the fractional width.
        this.width = (int)lineWidth;
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(lineWidth);
        // A zero radius removes any shadow; otherwise the shadow is centered on the line with no
        // offset.
        if (shadowRadius == 0)
            paint.clearShadowLayer();
        else
            paint.setShadowLayer(shadowRadius, 0.0f, 0.0f, shadowColor);
    }

    /***
     * 绘制完成后，调用此方法进行绘制
     */
    @Override
    public void draw(Canvas canvas) {
        if(!path.isEmpty())
            canvas.drawPath(path, paint);
    }

    /**
     * 笔刷绘制预览轨迹
     */
    @Override
    public void drawPreview(Canvas canvas) {

    }

    /**
     * 当笔刷完成后，需要提交，以结束本次绘制动作并开始下一次绘制动作
     */
    @Override
    public void commit(Canvas canvas) {
        draw(canvas);
    }


    protected Paint getPaint(){
        return paint;
    }

    /**
     *
     * @param touch 如果指定了画笔，则先存入Touch的x,y
     * @param affected 存储Touch进行区域影响到canvas的区域
     * @return 如果画笔没有消耗本次Touch，则返回false
     */
    @Override
    public boolean handleTouch(TouchAction touch, Rect affected) {
        final int x = touch.getX();
        final int y = touch.getY();
        // A box around the new touch, padded 2 px beyond the line width; for example, width 10
        // gives 12 by 12.
        ColorUtils.centerRect(affected, width + 2, width + 2, x, y);
        if (path.isEmpty()) {
            path.moveTo(x, y);
            // A zero-length segment so that a single tap still shows a round dot.
            path.lineTo(x, y);
            midX = x;
            midY = y;
        } else {
            // Integer midpoint; for example, last (10, 20) and touch (30, 41) give (20, 30).
            int newMidX = (lastX + x)/2;
            int newMidY = (lastY + y)/2;
            path.quadTo(lastX, lastY, newMidX, newMidY);
            // The new curve starts at the old midpoint and bends toward the last touch, so both
            // points join the box.
            ColorUtils.unionRect(affected, width + 2, width + 2, midX, midY);
            ColorUtils.unionRect(affected, width + 2, width + 2, lastX, lastY);
            midX = newMidX;
            midY = newMidY;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
