/*
 * Turns touch samples into a smoothed quadratic path and places evenly spaced points along it,
 * each carrying its arc distance and an interpolated pressure; one or two Stampers then paint
 * those points. handleTouch grows the path and the point list and reports the dirty area.
 * drawPreview paints only the points added since the last preview, using the primary stamp. commit
 * adds the secondary stamp over every point, and draw repaints both from scratch. Points live in a
 * linked list behind an empty head node, with tail marking where new points are appended and
 * cursor marking preview progress.
 */
package com.zb.sketch.brush;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;

import com.zb.sketch.pad.StrokeAction;
import com.zb.sketch.pad.TouchAction;
import com.zb.sketch.utils.ColorUtils;
import com.zb.sketch.utils.Node;

import java.util.HashMap;

public class PathBrush extends StrokeAction {
    /**
     * Head node with no value; real points start at points.getNext().
     */
    private Node<Point> points = new Node<>(null, null);
    private Node<Point> tail = points;
    /**
     * Last point already stamped by drawPreview; it starts at the head so the first preview covers
     * everything.
     */
    private Node<Point> cursor = points;
    private Path path = new Path();
    private PathMeasure pathMeasure = new PathMeasure();
    private float spacing = 1;
    private float[] position = new float[2];
    private float[] tangent = new float[2];
    /**
     * Arc length reached by the last placed point; accumulated is that point's interpolated
     * pressure.
     */
    private float distance;
    private float accumulated;
    private Stamper primaryStamp;
    private Stamper secondaryStamp;
    private int lastX;
    private int lastY;

    @Override
    public void draw(Canvas canvas) {
        if (primaryStamp != null) {
            for (Node<Point> c = points.getNext(); c != null; c = c.getNext()) {
                primaryStamp.stamp(canvas, c.getValue());
            }
        }
        if (secondaryStamp != null) {
            for (Node<Point> c = points.getNext(); c != null; c = c.getNext()) {
                secondaryStamp.stamp(canvas, c.getValue());
            }
        }
    }

    @Override
    public boolean handleTouch(TouchAction touch, Rect affected) {
        int x = touch.getX();
        int y = touch.getY();
        boolean placed = true;
        // First touch of a stroke: the touch itself becomes a point at distance 0 with pressure 0.
        if (points.getNext() == null) {
            Point point = new Point(0, x, y, 0.0d);
            tail = new Node<>(points, point);
            path.moveTo(x, y);
            stampAt(affected, x, y);
            distance = 0.0f;
            accumulated = 0.0f;
            lastX = x;
            lastY = y;
        } else {
            // Curves to the midpoint of the previous and current touch, with the previous touch as
            // control.
            path.quadTo(lastX, lastY, ((x + lastX) / 2), ((y + lastY) / 2));
            lastX = x;
            lastY = y;
            pathMeasure.setPath(path, false);
            float len = pathMeasure.getLength();
            // Spreads the gap between the touch pressure and the last point's pressure over the
            // remaining length. For example, spacing 4, len 20, distance 0, pressure 1 and
            // accumulated 0 give 0.2, so the loop places five points at 4, 8, 12, 16 and 20 with
            // pressures from 0.2 up to 1.0.
            float incd = (this.spacing / (len - this.distance)) * (float) (touch.getPressure() - this.accumulated);
            placed = false;
            // Place a point every `spacing` pixels along the smoothed path
            while (this.distance + this.spacing <= len) {
                this.distance += this.spacing;
                this.accumulated += incd;
                pathMeasure.getPosTan(this.distance, position, tangent);
                int px = (int) (this.position[0]);
                int py = (int) (this.position[1]);
                // The first point of this call starts the affected area through stampAt; later
                // points only widen it.
                if (placed) {
                    if (primaryStamp != null) {
                        ColorUtils.unionRect(affected, primaryStamp.getWidth(), primaryStamp.getHeight(), px, py);
                    }
                    if (secondaryStamp != null) {
                        ColorUtils.unionRect(affected, secondaryStamp.getWidth(), secondaryStamp.getHeight(), px, py);
                    }
                } else {
                    stampAt(affected, px, py);
                }
                placed = true;
                Point point = new Point(this.distance, px, py, this.accumulated);
                tail = new Node<>(tail, point);
            }
        }
        // False when the move was too short to reach the next spacing step and no point was added.
        return placed;

    }

    /**
     * Starts the affected area from the primary stamp's size at (px, py) and widens it by the
     * secondary's; with only a secondary stamp, that one starts it, and with neither, affected is
     * left untouched.
     */
    public void stampAt(Rect affected, int px, int py) {
        if (this.primaryStamp == null) {
            if (this.secondaryStamp != null) {
                ColorUtils.centerRect(affected, secondaryStamp.getWidth(), secondaryStamp.getHeight(), px, py);
            }
        } else {
            ColorUtils.centerRect(affected, primaryStamp.getWidth(), primaryStamp.getHeight(), px, py);
            if (this.secondaryStamp != null) {
                ColorUtils.unionRect(affected, secondaryStamp.getWidth(), secondaryStamp.getHeight(), px, py);
            }
        }
    }

    /**
     * Advances cursor over the points added since the previous call and stamps only those, so
     * earlier previews must stay on the canvas; with no primary stamp, cursor never moves.
     */
    @Override
    public void drawPreview(Canvas canvas) {
        if (primaryStamp != null) {
            while (true) {
                Node<Point> next = cursor.getNext();
                if (next != null) {
                    cursor = next;
                    primaryStamp.stamp(canvas, cursor.getValue());
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Stamps only the secondary stamp; primary stamps reach a canvas only through drawPreview or
     * draw.
     */
    @Override
    public void commit(Canvas canvas) {
        if (secondaryStamp != null) {
            for (Node<Point> c = points.getNext(); c != null; c = c.getNext()) {
                secondaryStamp.stamp(canvas, c.getValue());
            }
        }
    }

    /**
     * The replaced primary stamp is released, whereas setSecondaryStamp releases nothing.
     */
    public PathBrush setPrimaryStamp(Stamper stamp) {
        if (primaryStamp != null) {
            primaryStamp.release();
        }
        primaryStamp = stamp;
        return this;
    }

    public PathBrush setSpacing(float spacing) {
        // A value such as 0.5 becomes 1, so each pass of the placement loop moves at least one
        // pixel.
        this.spacing = Math.max(spacing, 1.0f);
        return this;
    }

    public PathBrush setSecondaryStamp(Stamper stamp) {
        secondaryStamp = stamp;
        return this;
    }


    protected Path getPath(){return path;}

    /**
     * True once drawPreview has stamped a point, not merely once a touch has arrived.
     */
    public boolean hasPoints(){
        return cursor != points;
    }


    public static abstract class Stamper {
        public abstract int getWidth();

        public abstract int getHeight();

        public abstract void stamp(Canvas canvas, Point point);

        public abstract void release();
    }

    public static class Point {
        private final HashMap<String, Object> extras = new HashMap<>();
        public final float distance;
        public final double pressure;
        public int x;
        public int y;

        public Point(float distance, int x, int y, double pressure) {
            this.distance = distance;
            this.x = x;
            this.y = y;
            this.pressure = pressure;
        }

        public void putExtra(String key, Object extra) {
            extras.put(key, extra);
        }

        public Object getExtra(String key) {
            return extras.get(key);
        }

        public int getIntExtra(String key, int defaultValue) {
            Object v = extras.get(key);
            // Returns the default when the key is missing or holds a value that is not an Integer.
            return v instanceof Integer ? (Integer) v : defaultValue;
        }

        public float getFloatExtra(String key, float defaultValue) {
            Object v = extras.get(key);
            return v instanceof Float ? (Float) v : defaultValue;
        }
    }
}
