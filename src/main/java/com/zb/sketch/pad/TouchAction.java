/*
 * Immutable record of one touch sample, holding its phase, integer position and pressure, which
 * SketchPad.handleTouch passes on to the current stroke. ACTION_APPLY is the phase that makes the
 * pad add the stroke to its list and draw it into the buffer.
 */
package com.zb.sketch.pad;

public class TouchAction {
    private int posX, posY;
    private double pressure;
    private ActionType type;

    public TouchAction(ActionType type, int posX, int posY, double pressure) {
        this.type = type;
        this.posX = posX;
        this.posY = posY;
        this.pressure = pressure;
    }

    public ActionType getType() {
        return type;
    }

    public int getX() {
        return posX;
    }

    public int getY() {
        return posY;
    }

    public double getPressure() {
        return pressure;
    }

    public enum ActionType {
        ACTION_START,
            ACTION_MOVE,
            ACTION_APPLY,
    }

    @Override
    public String toString() {
        return "{TouchAction:" + type + ", x=" + posX + ", y=" + posY + "}";
    }
}
