/*
 * Hands out colors from a fixed seven-entry palette in round-robin order, starting at a random
 * position for each instance.
 */
package com.zb.sketch.utils;

public class ColorCycler {
    private int index;

    public static int[] palette = {0xffe4000b, 0xffec9d00, 0xfffaeb01, 0xff1eb036,
            0xff2e2cff, 0xff00e5ff, 0xffff25c5};

    public ColorCycler() {
        index = (int) (1000 * Math.random()) % palette.length;
    }

    public int next() {
        // Advances before reading, so the first call returns the entry after the random start.
        index = (index + 1) % palette.length;
        return palette[index];
    }
}
