/*
 * Two start-up tests render the phone screen and the watch face to bitmaps, save them through
 * Host.save and check each picture is not blank by counting distinct sampled colours. Watch and
 * BitmapHolder are shared with PhoneAppTest and WatchFaceTest. Watch.start creates the face's
 * engine from a running service and makes the host's lifecycle calls on it with a BitmapHolder,
 * whose single bitmap every frame is drawn into. A server is started before each test and stopped
 * after it.
 */
package com.ixmelia.raldafen.power;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowInsets;

import com.ixmelia.raldafen.power.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The README's two start commands: the phone app as the launcher opens it, and the watch face as the watch host shows
 * it. Each saves what the screen shows under target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private StandInServer server;

    @Before
    public void startServers() throws Exception {
        server = Host.startServer();
    }

    @After
    public void stopServers() {
        server.stop();
    }

    @Test
    @Config(qualifiers = "w454dp-h800dp-mdpi")
    public void phoneApp() throws Exception {
        // setup() runs the activity through its launch lifecycle before the window is drawn.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        // Drawing the decor view captures the whole window at the size the qualifiers give.
        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        Host.save(shot, "phone_app.png");
        // More than three sampled colours, so a blank or single-colour screen fails.
        assertTrue(colours(shot) > 3);
    }

    @Test
    public void watchFace() throws Exception {
        Host.bindListeners();
        Watch watch = Watch.start();
        Host.save(watch.frame(), "watch_interactive.png");
        // The same engine is switched to ambient, and the next frame shows the ambient face.
        watch.engine.onAmbientModeChanged(true);
        Bitmap ambient = watch.frame();
        Host.save(ambient, "watch_ambient.png");
        // The ambient face is mostly dark, so more than one colour is enough to show something was
        // drawn.
        assertTrue(colours(ambient) > 1);
    }

    /**
     * Samples every third pixel in both directions; a 454 by 454 frame gives 152 times 152, or
     * 23104, points.
     */
    static int colours(Bitmap b) {
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        for (int x = 0; x < b.getWidth(); x += 3) {
            for (int y = 0; y < b.getHeight(); y += 3) {
                seen.add(b.getPixel(x, y));
            }
        }
        return seen.size();
    }

    /** The watch face on a 454x454 surface, driven as the Wear OS host drives it. */
    static final class Watch {
        /**
         * The surface's side in pixels; taps and pixel reads in the tests use a 480-px design and
         * scale it to this size.
         */
        static final int SIZE = 454;
        final DigitalPowerRaldaFenService service;
        final CanvasWatchFaceService.Engine engine;
        final BitmapHolder holder = new BitmapHolder();

        private Watch(DigitalPowerRaldaFenService service) {
            this.service = service;
            this.engine = service.onCreateEngine();
        }

        static Watch start() {
            Watch watch = new Watch(Host.running(DigitalPowerRaldaFenService.class));
            // The engine gets the calls in the order a host makes them: create with the holder,
            // surface size, insets, visible, then out of ambient.
            watch.engine.onCreate(watch.holder);
            watch.engine.onSurfaceChanged(watch.holder, PixelFormat.RGBA_8888, SIZE, SIZE);
            watch.engine.onApplyWindowInsets(new WindowInsets.Builder().build());
            watch.engine.onVisibilityChanged(true);
            watch.engine.onAmbientModeChanged(false);
            Host.settle();
            return watch;
        }

        Bitmap frame() {
            // Erased to black first, so nothing from the previous frame survives where this frame
            // does not draw.
            holder.bitmap.eraseColor(Color.BLACK);
            // drawFrame locks the holder's canvas, which draws straight into holder.bitmap.
            engine.drawFrame();
            // An immutable copy, so later frames do not change the bitmap returned.
            return holder.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }

        /** A tap at a point of the 480-px design, scaled to the surface. */
        boolean tap(int tapType, int x, int y) {
            // For example the design point 220,240 becomes 208,227 on the 454-px surface through
            // integer division. dispatchTap's result is returned; WatchFaceTest expects false
            // while premium is off.
            boolean reached = engine.dispatchTap(tapType, x * SIZE / 480, y * SIZE / 480, System.currentTimeMillis());
            Host.settle();
            return reached;
        }
    }

    /** The watch's surface: a bitmap the frames are drawn on. */
    static final class BitmapHolder implements SurfaceHolder {
        final Bitmap bitmap = Bitmap.createBitmap(Watch.SIZE, Watch.SIZE, Bitmap.Config.ARGB_8888);

        /**
         * Every canvas wraps the same bitmap, so drawing lands there at once and
         * unlockCanvasAndPost has nothing to do.
         */
        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, Watch.SIZE, Watch.SIZE); }
        /**
         * There is no real Surface behind this holder, so null is returned.
         */
        @Override public Surface getSurface() { return null; }
        @Override public boolean isCreating() { return false; }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
    }
}
