/*
 * Adds a white outline to the stamped path brush, traced along its smoothed path at 1.6 times the
 * given width; for example, 10 px gives 16 px. Both draw and commit paint the outline after the
 * stamps.
 */
package com.zb.sketch.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class OutlinedPathBrush extends PathBrush{
    private Paint paint = new Paint();

    public OutlinedPathBrush(float lineWidth) {
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1.6f * lineWidth);
    }

    @Override
    public void commit(Canvas canvas) {
        super.commit(canvas);
        canvas.drawPath(getPath(), paint);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawPath(getPath(), paint);
    }
}
