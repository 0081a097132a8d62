/*
 * Draws a seconds hand from a prepared drawable, turning the canvas about the face centre by the
 * seconds value passed to each interactive draw. startAnimation runs a 1.5-second decelerating
 * animator from 0 to 1 that scales that value, so the hand sweeps up from twelve to the current
 * second. Each frame of it invalidates the engine, and the first draw after it stops discards it
 * through endAnimation. setColor tints the drawable, and ambient mode draws nothing.
 */
package com.ixmelia.raldafen.power.component;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.util.SparseArray;
import android.view.animation.DecelerateInterpolator;

import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.common.component.DrawableAnalogComponent;
import com.ixmelia.raldafen.power.common.component.IRaldaFenComponent;

public class SecondsAnalogComponent extends DrawableAnalogComponent implements IRaldaFenComponent,
        ValueAnimator.AnimatorUpdateListener {

    /**
     * Non-null from startAnimation until endAnimation runs, which the first draw after the
     * animation stops also triggers.
     */
    private ValueAnimator valueAnimator = null;
    private Paint paint = new Paint();
    private Paint paintShadow = new Paint();
    ConfigData configData;
    private CanvasWatchFaceService.Engine engine;

    public SecondsAnalogComponent(CanvasWatchFaceService.Engine engine, ConfigData configData,
                                  SparseArray dInteractive, boolean useAmbientMode, SparseArray dAmbient) {
        super(dInteractive, useAmbientMode, dAmbient);
        this.configData = configData;
        this.engine = engine;

        paint.setAntiAlias(true);
        paint.setFlags(Paint.DITHER_FLAG);
        paint.setFilterBitmap(true);

        paintShadow.setAntiAlias(true);
        paintShadow.setFlags(Paint.DITHER_FLAG);
        paintShadow.setFilterBitmap(true);
        paintShadow.setColor(Color.BLACK);
    }


    @Override
    public void drawComponentAmbientMode(Canvas canvas, float centerX, float centerY, Object... objects) {
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, float centerX, float centerY, Object... objects) {
        Float val = (Float) objects[0];
        float second = val;

        if(valueAnimator != null && valueAnimator.isRunning()){
            float v = (Float) valueAnimator.getAnimatedValue();
            // Example: halfway through, with an animated value of 0.5 and 40 seconds passed in,
            // the hand sits at 20 seconds.
            second = v * val;
        }else{
            endAnimation();
        }
        canvas.save();
        // 360 * (second / 60) gives 6 degrees per second, so 15 seconds turns the canvas by 90
        // degrees; restore() keeps the rotation from reaching later drawing.
        canvas.rotate(360 *(second / 60f), centerX, centerY);
        drawInCanvas(canvas, getdInteractive(4), centerX,centerY, paint);
        canvas.restore();
    }

    Integer color;
    @Override
    public void setColor(Integer... colors) {
        color = colors[0];
        // A multiply of zero with the colour as the add term turns every pixel's RGB into that
        // colour while its alpha stays, so the drawable becomes a solid silhouette in it.
        LightingColorFilter lightingColorFilter = new LightingColorFilter(0x000000, color);
        paint.setColorFilter(lightingColorFilter);
    }

    @Override
    public void startAnimation() {
        valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.addUpdateListener(this);
        valueAnimator.setInterpolator(new DecelerateInterpolator(1));
        valueAnimator.setDuration(1500);
        // setFrameDelay is static, so it applies to every ValueAnimator, not only this one.
        ValueAnimator.setFrameDelay(25);
        valueAnimator.start();
    }

    /**
     * Cancels the animator only while it runs, then drops the reference either way, so later draws
     * use the raw seconds value.
     */
    @Override
    public void endAnimation() {
        if(valueAnimator != null && valueAnimator.isRunning()){
            valueAnimator.cancel();
        }
        valueAnimator = null;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        engine.invalidate();
    }
}
