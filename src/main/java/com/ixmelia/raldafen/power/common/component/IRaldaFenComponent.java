package com.ixmelia.raldafen.power.common.component;

import android.graphics.Canvas;

import com.ixmelia.raldafen.power.common.WatchModel;

/**
 * Interface which provides base things can be done with each rich face component.
 */
public interface IRaldaFenComponent {

    /**
     * Base rich face method, which draws rich face component.
     */
    void drawComponent(Canvas canvas, float centerX, float centerY, boolean showAmbientMode, WatchModel watchModel, Object... src);

    /**
     * It accepts any number of colours, including none. How many are read is up to each
     * implementation.
     */
    void setColor(Integer... cl);

    /**
     * DrawableComponent implements this and endAnimation as no-ops.
     */
    void startAnimation();

    void endAnimation();
}
