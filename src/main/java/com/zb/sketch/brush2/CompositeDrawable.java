/*
 * Combines two dash drawables into one stamp: each stamp draws the first and then the second at
 * the same point, so the second lands on top, and release frees both. Its reported size is the
 * larger of the two children's sizes, multiplied by this drawable's own scale bound and rounded
 * up.
 */
package com.zb.sketch.brush2;

import android.graphics.Canvas;

import com.zb.sketch.brush.PathBrush;

public class CompositeDrawable extends DashDrawable {
    private final DashDrawable first;
    private final DashDrawable second;

    public CompositeDrawable(DashDrawable first, DashDrawable second){
        this.first = first;
        this.second = second;
    }

    @Override
    public void drawStamp(Canvas canvas, PathBrush.Point point) {
        first.drawStamp(canvas, point);
        second.drawStamp(canvas, point);
    }

    @Override
    public int getWidth() {
        return (int)Math.ceil(Math.max(first.getWidth(), second.getWidth()) * (getScaleFactor()));
    }

    @Override
    public int getHeight() {
        return (int)Math.ceil(Math.max(first.getHeight(), second.getHeight()) * (getScaleFactor()));
    }

    @Override
    public void release() {
        first.release();
        second.release();
    }
}
