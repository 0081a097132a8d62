/*
 * Draws one of two prebuilt background bitmaps at a top-left offset, choosing the ambient bitmap
 * when ambientMode is set, with no Paint.
 */
package com.ixmelia.raldafen.power.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Used to draw background
 */
public class BackgroundComponent {

    public static void drawInCanvas(Canvas canvas, boolean ambientMode, Bitmap
            mBackgroundScaledBitmap, Bitmap mBackgroundScaledBitmapAmbient, int positionX, int
            positionY) {
        if (!ambientMode) {
            canvas.drawBitmap(mBackgroundScaledBitmap, positionX, positionY, null);
        } else {
            canvas.drawBitmap(mBackgroundScaledBitmapAmbient, positionX, positionY, null);
        }
    }

}
