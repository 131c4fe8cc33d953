// Stand-in for the device's window system (the host is not rebuilt here). Robolectric's SurfaceView
// never gets a surface: this shadow creates one once the view is laid out, calling the holder's
// surfaceCreated and surfaceChanged with the view's size, and its holder draws into a bitmap of
// that size, which stays as the shown frame after unlockCanvasAndPost.
package com.zb.kiddoodle.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView realView;
    private final DisplayHolder holder = new DisplayHolder();

    @Implementation
    protected void onAttachedToWindow() {
        realView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                holder.create(right - left, bottom - top);
            }
        });
    }

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The last frame posted to the surface, or null before the view is laid out. */
    public Bitmap getFrame() {
        return holder.frame;
    }

    private static class DisplayHolder extends FakeSurfaceHolder {
        private Bitmap frame;

        void create(int width, int height) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (SurfaceHolder.Callback callback : getCallbacks()) {
                callback.surfaceCreated(this);
            }
            emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
        }

        @Override
        public Canvas lockCanvas() {
            return frame == null ? null : new Canvas(frame);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // The canvas drew straight into the frame.
        }
    }
}
