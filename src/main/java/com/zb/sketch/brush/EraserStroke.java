/*
 * Erases along the touch path: a round-capped stroke whose CLEAR transfer mode makes covered
 * pixels transparent.
 */
package com.zb.sketch.brush;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class EraserStroke extends PathStroke{

    public EraserStroke(float lineWidth) {
        // CLEAR ignores the color, and a zero shadow radius turns the shadow off.
        super(Color.BLACK, lineWidth, 0, 0);
        getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
}
