/*
 * Surface-backed drawing view that turns touch events into TouchAction records and hands them to a
 * SketchPad it owns. Each event is added to a velocity tracker before the action is built, so the
 * speed reported includes that event. When the pad reports a change, only the dirty rectangle is
 * repainted with background plus pad contents; surface creation and size changes trigger full
 * repaints, resizing the pad first when dimensions differ.
 */
package com.zb.sketch.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import com.zb.sketch.pad.SketchPad;
import com.zb.sketch.pad.TouchAction;

public class SketchpadView extends SurfaceView implements SurfaceHolder.Callback {

    private final SketchPad pad = new SketchPad();
    private int backgroundColor = Color.WHITE;
    private VelocityTracker velocityTracker = VelocityTracker.obtain();
    /**
     * Reused for every touch and full redraw; the area left in it after handleTouch is what gets
     * repainted.
     */
    private Rect dirtyRect = new Rect();

    private static final Paint strokePaint = new Paint();

    static {
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(2);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    private int viewWidth;
    /**
     * Zero until surfaceChanged first runs, so redrawFull before then locks an empty region.
     */
    private int viewHeight;


    public SketchpadView(Context context) {
        super(context);
        registerCallback();
    }

    public SketchpadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        registerCallback();
    }

    public SketchpadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerCallback();
    }

    private void registerCallback() {
        getHolder().addCallback(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        velocityTracker.addMovement(event);

        // DOWN starts a stroke, UP or CANCEL applies it, and every other action, including
        // multi-pointer ones, counts as a move.
        TouchAction.ActionType type = TouchAction.ActionType.ACTION_MOVE;
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            type = TouchAction.ActionType.ACTION_START;
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)
            type = TouchAction.ActionType.ACTION_APPLY;

        // Coordinates are truncated to whole pixels.
        TouchAction action = new TouchAction(type, (int) event.getX(), (int) event.getY(), getSpeed());

        if (pad.handleTouch(action, dirtyRect)) {
            redraw(dirtyRect);
        }

        // Returning true keeps the rest of the gesture coming to this view after ACTION_DOWN.
        return true;
    }

    public void redrawFull() {
        dirtyRect.set(0, 0, viewWidth, viewHeight);
        redraw(dirtyRect);
    }

    public void redraw(Rect rect) {
        // The canvas is clipped to the locked region, so drawing the background and whole pad only
        // changes pixels inside it.
        Canvas canvas = getHolder().lockCanvas(rect);
        canvas.drawColor(backgroundColor);
        pad.draw(canvas);
        getHolder().unlockCanvasAndPost(canvas);
    }

    public SketchPad getPad() {
        return this.pad;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();
        canvas.drawColor(backgroundColor);
        pad.draw(canvas);
        holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // A size match skips both resize and repaint, so format-only changes do nothing.
        if (pad.getWidth() != width || pad.getHeight() != height) {
            pad.resize(width, height);

            Canvas canvas = holder.lockCanvas();
            canvas.drawColor(backgroundColor);
            pad.draw(canvas);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    private double getSpeed() {
        // Units of 1000 give velocities in pixels per second.
        velocityTracker.computeCurrentVelocity(1000);
        double xV = velocityTracker.getXVelocity();
        double yV = velocityTracker.getYVelocity();
        // Magnitude of the velocity vector; e.g. 300 and 400 px/s give 500.
        return Math.sqrt(xV*xV + yV*yV);
    }

}
