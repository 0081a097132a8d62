/*
 * Stand-in for the Wear OS watch-face support library's CanvasWatchFaceService and its Engine
 * (not served). It is a plain Service; the Wear OS host is not rebuilt. Whatever plays the host
 * (a test, the README's start command) drives the engine itself:
 *
 *   Engine engine = service.onCreateEngine();
 *   engine.onCreate(holder);                                // the surface's holder
 *   engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 454, 454);
 *   engine.onApplyWindowInsets(insets);
 *   engine.onVisibilityChanged(true);
 *   engine.onAmbientModeChanged(false);
 *   engine.dispatchTap(WatchFaceService.TAP_TYPE_TAP, x, y, time);   // taps, as a watch delivers them
 *   engine.drawFrame();                 // or engine.onDraw(canvas, new Rect(0, 0, 454, 454))
 *   engine.onDestroy();
 *
 * The face calls super first in each callback, as the library asks, so the state that the
 * callbacks report (visible, ambient, surface size) is kept here.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

public class CanvasWatchFaceService extends WatchFaceService {

    public Engine onCreateEngine() {
        return new Engine();
    }

    /**
     * Draws the face on a Canvas. Every callback may be overridden; overrides call super first.
     */
    public class Engine {

        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Runnable mDrawRunnable = new Runnable() {
            @Override
            public void run() {
                mDrawPending = false;
                drawFrame();
            }
        };
        private SurfaceHolder mSurfaceHolder;
        private int mSurfaceWidth;
        private int mSurfaceHeight;
        private boolean mVisible;
        private boolean mInAmbientMode;
        private boolean mDrawPending;
        private boolean mDestroyed;
        private WatchFaceStyle mWatchFaceStyle;

        public void onCreate(SurfaceHolder holder) {
            mSurfaceHolder = holder;
        }

        public void onDestroy() {
            mDestroyed = true;
            mHandler.removeCallbacks(mDrawRunnable);
            mDrawPending = false;
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            mSurfaceHolder = holder;
            mSurfaceWidth = width;
            mSurfaceHeight = height;
        }

        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mInAmbientMode = inAmbientMode;
        }

        public void onInterruptionFilterChanged(int interruptionFilter) {
        }

        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
        }

        public void onPeekCardPositionUpdate(Rect rect) {
        }

        /**
         * Draws one frame; bounds is the whole surface.
         */
        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /**
         * Receives taps only while the current WatchFaceStyle accepts tap events.
         */
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public boolean isInAmbientMode() {
            return mInAmbientMode;
        }

        public boolean isVisible() {
            return mVisible;
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            mWatchFaceStyle = watchFaceStyle;
        }

        /**
         * Asks for a new frame: one draw is posted to the main looper, however often this is called
         * before it runs.
         */
        public void invalidate() {
            if (!mDrawPending && !mDestroyed) {
                mDrawPending = true;
                mHandler.post(mDrawRunnable);
            }
        }

        // ---- host side: what the Wear OS host does, for the run that plays it ----

        /**
         * Delivers a tap as the host does: only while the face's style accepts tap events.
         *
         * @return whether the tap reached the face
         */
        public boolean dispatchTap(int tapType, int x, int y, long eventTime) {
            if (mWatchFaceStyle == null || !mWatchFaceStyle.getAcceptsTapEvents()) {
                return false;
            }
            onTapCommand(tapType, x, y, eventTime);
            return true;
        }

        /**
         * Draws a frame on the surface: locks the holder's canvas, calls onDraw with the surface's
         * bounds and posts the canvas. Nothing is drawn before onSurfaceChanged, after onDestroy,
         * or when the holder gives no canvas.
         *
         * @return whether a frame was drawn
         */
        public boolean drawFrame() {
            if (mDestroyed || mSurfaceHolder == null || mSurfaceWidth <= 0 || mSurfaceHeight <= 0) {
                return false;
            }
            Canvas canvas = mSurfaceHolder.lockCanvas();
            if (canvas == null) {
                return false;
            }
            try {
                onDraw(canvas, new Rect(0, 0, mSurfaceWidth, mSurfaceHeight));
            } finally {
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
            return true;
        }
    }
}
