/*
 * Holds the bitmaps an analog component draws, either as SparseArray maps keyed by index or as one
 * bitmap per mode. Which form is filled depends on the constructor used, and subclasses read them
 * through the getters while drawing. The getters for the form that was not set return null,
 * because the maps start empty and the single fields start null.
 */
package com.ixmelia.raldafen.power.common.component;

import android.graphics.Bitmap;
import android.util.SparseArray;

public abstract class DrawableAnalogComponent extends DrawableComponent implements IRaldaFenComponent {

    private SparseArray<Bitmap> drawableInteractiveMap = new SparseArray<>();
    private SparseArray<Bitmap> drawableAmbientMap = new SparseArray<>();

    private Bitmap dInteractive;
    private Bitmap dAmbient;

    /**
     * Both constructors chain through here, so the ambient-mode flag is recorded before the
     * bitmaps are assigned.
     */
    private DrawableAnalogComponent(boolean showAmbientMode) {
        super(showAmbientMode);
    }

    public DrawableAnalogComponent(SparseArray<Bitmap> drawableInteractive, boolean showAmbientMode,
                                   SparseArray<Bitmap> drawableAmbient) {
        this(showAmbientMode);
        drawableInteractiveMap = drawableInteractive;
        drawableAmbientMap = drawableAmbient;
    }

    protected DrawableAnalogComponent(Bitmap drawableInteractive, boolean showAmbientMode, Bitmap drawableAmbient) {
        this(showAmbientMode);
        dInteractive = drawableInteractive;
        dAmbient = drawableAmbient;
    }

    public Bitmap getdInteractive(int index) {
        return drawableInteractiveMap.get(index);
    }

    public Bitmap getdAmbient(int index) {
        return drawableAmbientMap.get(index);
    }

    public Bitmap getdInteractive() {
        return dInteractive;
    }

    public Bitmap getdAmbient() {
        return dAmbient;
    }
}
