package com.ixmelia.raldafen.power.common.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixmelia.raldafen.power.common.TranslatePosition;
import com.ixmelia.raldafen.power.common.WatchModel;

/**
 * Drawable elements with two modes
 * Also has information about current device.
 */
public abstract class DrawableComponent implements IRaldaFenComponent {

    private WatchModel watchModel;
    private boolean useAmbientMode;

    public DrawableComponent(boolean showAmbientMode) {
        this.useAmbientMode = showAmbientMode;
    }

    /**
     * Draw image with positioning in the center of a given point
     */
    protected void drawInCanvas(Canvas canvas, Bitmap dImage, float x, float y, Paint paint) {
        // Integer division halves the size before subtracting, so odd sizes round down. For
        // example, width 41 gives an offset of 20.
        canvas.drawBitmap(dImage, x - dImage.getWidth() / 2, y - dImage.getHeight() / 2, paint);
    }


    @Override
    public void drawComponent(Canvas canvas, float centerX, float centerY, boolean ambientMode,
                              WatchModel watchModel, Object... src) {
        // The model is stored here so that getWatchModel and the scaling helpers work inside the
        // mode callbacks. Before the first drawComponent call it is null.
        this.watchModel = watchModel;

        // In ambient mode nothing is drawn unless the component was built with showAmbientMode
        // true.
        if (!ambientMode) {
            this.drawComponentInteractiveMode(canvas, centerX, centerY, src);
        } else if (useAmbientMode) {
            this.drawComponentAmbientMode(canvas, centerX, centerY, src);
        }
    }

    /**
     * Draw logic for case where rich face is in ambient mode
     *
     * @param canvas  canvas of watch face
     * @param centerX component position x
     * @param centerY component position y
     */
    protected abstract void drawComponentAmbientMode(Canvas canvas, float centerX, float centerY, Object... src);

    /**
     * Draw logic for case where watch is interactive.
     *
     * @param canvas  canvas for drawing
     * @param centerX component position x
     * @param centerY component position y
     */
    protected abstract void drawComponentInteractiveMode(Canvas canvas, float centerX, float centerY, Object... src);

    public boolean isUseAmbientMode() {
        return useAmbientMode;
    }

    public WatchModel getWatchModel() {
        return watchModel;
    }

    /**
     * Draw bitmap with given coordinates and translate position of canvas
     *
     */
    public void drawBitmapIcon(Canvas canvas, float x, float y, Bitmap bitmap, TranslatePosition pos) {
        // The translation applies only between save and restore, so later drawing on the same
        // canvas is not shifted.
        canvas.save();
        canvas.translate(pos.getTranslateX() * getWatchModel().getModX(), pos.getTranslateY() * getWatchModel().getModX());
        canvas.drawBitmap(bitmap, x, y, null);
        canvas.restore();
    }

    /**
     * Scales the given size by the horizontal factor of the current watch model.
     */
    public float getScaledXSize(float size) {
        // For example, a getModX() of 1.5 turns a size of 20 into 30. This needs drawComponent to
        // have run first so the model is set.
        return getWatchModel().getModX() * size;
    }

    /**
     * This is the vertical counterpart of getScaledXSize and uses getModY().
     */
    public float getScaledYSize(float size) {
        return getWatchModel().getModY() * size;
    }

    /**
     * Start animation, by default no animation, but can be overriden by subclass
     */
    @Override
    public void startAnimation() {
    }

    @Override
    public void endAnimation() {
    }
}
