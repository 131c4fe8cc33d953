/*
 * Base for stamp drawables that rotates and scales each stamp around its point before a subclass
 * draws it. The first time a point is stamped, its rotation and scale are chosen and stored as
 * extras on the point; later stamps of the same point read them back, so the point is redrawn with
 * the same look. Subclasses supply drawStamp, size and release, and the chainable setters choose
 * jitter, random or direction-following rotation and a pressure curve.
 */
package com.zb.sketch.brush2;

import android.graphics.Canvas;

import com.zb.sketch.brush.PathBrush;
import com.zb.sketch.utils.ColorUtils;
import com.zb.sketch.utils.Interpolator;

/*
    DashDrawable can handle direction and scale.
*/
public abstract class DashDrawable extends PathBrush.Stamper {
    private boolean randomRotation = false;
    private boolean followDirection = false;
    private float scaleJitter = 0f;
    private Interpolator pressureCurve = null;

    /**
     * Previous stamped position for direction-following; -1 on either axis means there is no
     * previous point yet.
     */
    private int lastX = -1, lastY = -1;

    @Override
    public final void stamp(Canvas canvas, PathBrush.Point point) {
        float rotate_angle;
        float scale_factor;
        if (point.getExtra("DashDrawable_draw") == null) {
            rotate_angle = 0;
            // The scale is 1 plus a uniform random value in [-jitter, jitter); e.g. jitter 0.2
            // gives a factor between 0.8 and 1.2, which the pressure curve value then multiplies.
            scale_factor = (float) (Math.random() * 2 - 1) * this.scaleJitter + 1f;
            if (pressureCurve != null) {
                scale_factor *= this.pressureCurve.getValueAt((float) point.pressure);
            }

            if (randomRotation) {
                rotate_angle = (float) Math.random() * 360f;
            } else if (followDirection) {
                // The first point has no direction, so it only records its position and is marked
                // so that neither this pass nor any later pass draws it.
                if (lastX == -1 || lastY == -1) {
                    lastX = point.x;
                    lastY = point.y;
                    point.putExtra("DashDrawable_notDraw", new Object());
                    point.putExtra("DashDrawable_draw", new Object());
                    return;
                } else {
                    // The angle comes from the offset to the previous point and is cut to whole
                    // degrees.
                    rotate_angle = (int) ColorUtils.atan2Degrees(point.x - lastX, point.y - lastY);
                    lastX = point.x;
                    lastY = point.y;
                }
            }

            point.putExtra("DashDrawable_draw", new Object());
            point.putExtra("DashDrawable_rotate", rotate_angle);
            point.putExtra("DashDrawable_scale", scale_factor);
        } else {
            if (point.getExtra("DashDrawable_notDraw") != null) { // head point. ignore
                return;
            }
            rotate_angle = point.getFloatExtra("DashDrawable_rotate", 0);
            scale_factor = point.getFloatExtra("DashDrawable_scale", 1);
        }

        // Saving and restoring keeps this stamp's rotation and scale from affecting anything drawn
        // later on the same canvas.
        canvas.save();
        if (rotate_angle != 0) {
            canvas.rotate(rotate_angle, point.x, point.y);
        }
        if (scale_factor != 1f) {
            canvas.scale(scale_factor, scale_factor, point.x, point.y);
        }

        this.drawStamp(canvas, point);
        canvas.restore();
    }

    protected abstract void drawStamp(Canvas canvas, PathBrush.Point point);

    @Override
    public abstract void release();

    public DashDrawable setRandomRotation(boolean randomRotation) {
        this.randomRotation = randomRotation;
        return this;
    }

    public DashDrawable setFollowDirection(boolean followDirection) {
        this.followDirection = followDirection;
        return this;
    }

    public DashDrawable setScaleJitter(float jitter) {
        this.scaleJitter = jitter;
        return this;
    }

    public DashDrawable setPressureCurve(Interpolator pressureCurve) {
        this.pressureCurve = pressureCurve;
        return this;
    }

    /**
     * Largest scale a stamp can get: full jitter times the pressure curve's current value; e.g.
     * jitter 0.5 with current 0.8 gives 1.2. Subclasses use it to report their size.
     */
    public float getScaleFactor(){
        return (1f + scaleJitter) * (pressureCurve == null ? 1f : pressureCurve.getCurrent());
    }
}
