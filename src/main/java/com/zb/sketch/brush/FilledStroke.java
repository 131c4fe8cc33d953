/*
 * Fills the area enclosed by the smoothed touch path instead of outlining it. It remembers the
 * first touch point so that the dirty region also covers the edge that closes the fill back to the
 * start.
 */
package com.zb.sketch.brush;

import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;

import com.zb.sketch.pad.TouchAction;
import com.zb.sketch.utils.ColorUtils;

public class FilledStroke extends PathStroke {
    private int startX;
    private int startY;
    public FilledStroke(@ColorInt int color, float lineWidth, float shadowRadius, @ColorInt int shadowColor) {
        super(color, lineWidth, shadowRadius, shadowColor);
        getPaint().setStyle(Paint.Style.FILL);
    }

    /**
     * The base class builds the path and the dirty box first; a refused touch is passed on as
     * false before any start point is recorded.
     */
    @Override
    public boolean handleTouch(TouchAction touch, Rect affected) {
        if (!super.handleTouch(touch, affected)){
            return false;
        }
        final int x = touch.getX();
        final int y = touch.getY();
        if (touch.getType() == TouchAction.ActionType.ACTION_START){
            startX = x;
            startY = y;
        }else{
            // The fill closes the shape with an edge back to (startX, startY), so that point joins
            // the affected area on every move.
            ColorUtils.unionRect(affected, 2, 2, startX, startY);
        }
        return true;
    }
}
