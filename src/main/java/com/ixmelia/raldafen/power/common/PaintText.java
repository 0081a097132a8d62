/*
 * A Paint subclass whose overloads draw a string with this paint at (x, y) after shifting the
 * canvas. Each overload saves and restores the canvas, so the shift does not leak into later
 * drawing on the same canvas.
 */
package com.ixmelia.raldafen.power.common;

import android.graphics.Canvas;
import android.graphics.Paint;

public class PaintText extends Paint {
    public void onDrawText(Canvas canvas, String number, float x, float y, TranslatePosition translatePosition, float modX) {
        canvas.save();
        // Both axes use modX. For example, offset (10, 4) with modX 1.5 shifts by (15, 6).
        canvas.translate(translatePosition.getTranslateX() * modX, translatePosition.getTranslateY() * modX);
        canvas.drawText(number, x, y, this);
        canvas.restore();
    }

    /**
     * Works like the first overload, but the offset is passed as two floats.
     */
    public void onDrawText(Canvas canvas, String number, float x, float y, float translateX, float translateY, float modX) {
        canvas.save();
        canvas.translate(translateX * modX, translateY * modX);
        canvas.drawText(number, x, y, this);
        canvas.restore();
    }

    /**
     * Applies the offset unscaled, as a modX of 1 would.
     */
    public void onDrawText(Canvas canvas, String number, float x, float y, float translateX, float translateY) {
        canvas.save();
        canvas.translate(translateX, translateY);
        canvas.drawText(number, x, y, this);
        canvas.restore();
    }
}
