/*
 * Static helpers for recoloring bitmaps, blending ARGB colors, turning a vector into a 0–360
 * degree angle, and sizing rectangles around a center point. The two bitmap helpers copy every
 * pixel into an array, rewrite it, and return a new ARGB_8888 bitmap, leaving the input untouched.
 */
package com.zb.sketch.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

public class ColorUtils {
    public static Bitmap tintBitmap(Bitmap bitmap, int tint) {

        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        for (int i = 0; i < pixels.length; i++) {
            // Keeps the pixel's shape as alpha scaled by the tint's alpha, with the tint's RGB;
            // e.g. pixel alpha 128 with tint alpha 255 gives 128*255/255 = 128.
            pixels[i] = (0xFFFFFF & tint) | ((Color.alpha(pixels[i]) * Color.alpha(tint) / 255) << 24);
        }

        return Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public static Bitmap fadeBitmap(Bitmap bitmap, int tint) {

        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());


        for (int i = 0; i < pixels.length; i++) {
            // Fully opaque pixels become plain white instead of being tinted.
            if (Color.alpha(pixels[i]) == 255) {
                pixels[i] = Color.WHITE;
            } else {
                int alpha = Color.alpha(pixels[i]) * Color.alpha(tint) / 255;
                pixels[i] = Color.argb(alpha, Color.red(tint), Color.green(tint), Color.blue(tint));
                // The blend fraction equals alpha/255, so stronger pixels end nearer white; alpha
                // 200 moves 78% toward white, ending near alpha 243.
                pixels[i] = blendColor(pixels[i], Color.WHITE, (float) Math.pow(alpha / 255f, 1));
            }
        }

        return Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Arguments are taken as (x, y) and passed to atan2 as (y, x); e.g. x=0, y=-1 gives -90,
     * shifted to 270.
     */
    public static double atan2Degrees(double x, double y) {
        double rad = Math.atan2(y, x);
        double degrees = (180 * rad / Math.PI);
        return degrees < 0 ? degrees + 360 : degrees;
    }

    /**
     * Linear interpolation per channel, truncated by the int cast; fraction 0 yields colorFrom, 1
     * yields colorTo.
     */
    public static int blendColor(int colorFrom, int colorTo, float fraction) {
        return Color.argb(
                (int) ((Color.alpha(colorTo) - Color.alpha(colorFrom)) * fraction) + Color.alpha(colorFrom),
                (int) ((Color.red(colorTo) - Color.red(colorFrom)) * fraction) + Color.red(colorFrom),
                (int) ((Color.green(colorTo) - Color.green(colorFrom)) * fraction) + Color.green(colorFrom),
                (int) ((Color.blue(colorTo) - Color.blue(colorFrom)) * fraction) + Color.blue(colorFrom)
        );
    }


    /**
     * Odd sizes lose one pixel to integer halving: width 5 gives half 2 and a rect 4 wide.
     */
    public static void centerRect(Rect rect, int width, int height, int x, int y) {
        int dW = width / 2;
        int dH = height / 2;
        rect.set(x - dW, y - dH,
                x + dW, y + dH);
    }

    /**
     * Grows an already set rect to also cover the centered box; it never shrinks it.
     */
    public static void unionRect(Rect rect, int width, int height, int x, int y) {
        int dW = width / 2;
        int dH = height / 2;
        rect.set(Math.min(x - dW, rect.left), Math.min(y - dH, rect.top),
                Math.max(x + dW, rect.right), Math.max(y + dH, rect.bottom));
    }
}
