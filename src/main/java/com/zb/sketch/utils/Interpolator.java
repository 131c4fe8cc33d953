/*
 * Contract for mapping a float input to an output value and reporting a current value.
 */
package com.zb.sketch.utils;

public interface Interpolator {
    float getValueAt(float x);
    float getCurrent();
}
