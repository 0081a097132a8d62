package com.ixmelia.raldafen.power.common;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A Paint that draws text with itself and shifts the canvas for that one call only.
 */
public class PaintText extends Paint {
    public void onDrawText(Canvas canvas, String number, float x, float y, TranslatePosition translatePosition, float _mod_x) {
        // save/restore keeps the translation from leaking into later draws on the same canvas.
        canvas.save();
        // Both axes use _mod_x. For example, offset (10, 4) with _mod_x 1.5 shifts by (15, 6).
        canvas.translate(translatePosition.getTranslateX() * _mod_x, translatePosition.getTranslateY() * _mod_x);
        canvas.drawText(number, x, y, this);
        canvas.restore();
    }

    public void onDrawText(Canvas canvas, String number, float x, float y, float _translate_x, float _translate_y, float _mod_x) {
        canvas.save();
        canvas.translate(_translate_x * _mod_x, _translate_y * _mod_x);
        canvas.drawText(number, x, y, this);
        canvas.restore();
    }

    /**
     * Offsets are applied unscaled.
     */
    public void onDrawText(Canvas canvas, String number, float x, float y, float _translate_x, float _translate_y) {
        canvas.save();
        canvas.translate(_translate_x, _translate_y);
        canvas.drawText(number, x, y, this);
        canvas.restore();
    }
}
