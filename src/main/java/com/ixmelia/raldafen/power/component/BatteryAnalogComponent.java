/*
 * Draws the battery level as a stroked arc near the watch edge, starting at -120 degrees and
 * sweeping 0.6 degrees per unit of results[0], so 100 sweeps 60 degrees. In interactive mode,
 * startAnimation runs a 1.5 s decelerating 0-to-1 animator whose updates invalidate the engine.
 * While it runs, the sweep is scaled by the animated fraction so the arc grows in; the first frame
 * after it stops discards it. Ambient mode draws the unanimated arc, and only when full ambient is
 * configured.
 */
package com.ixmelia.raldafen.power.component;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.util.SparseArray;
import android.view.animation.DecelerateInterpolator;

import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.common.component.DrawableAnalogComponent;
import com.ixmelia.raldafen.power.common.component.IRaldaFenComponent;

public class BatteryAnalogComponent extends DrawableAnalogComponent implements
        IRaldaFenComponent,
        ValueAnimator.AnimatorUpdateListener,
        Animator.AnimatorListener {

    private static final String TAG = BatteryAnalogComponent.class.getSimpleName();
    private ValueAnimator valueAnimator = null;
    /**
     * The arc is drawn with this component's own Paint, set up in the constructor and colored by
     * setColor.
     */
    private Paint colorPaint = new Paint();
    // reuse these
    private final RectF rect = new RectF();

    /**
     * Invalidated on each animation frame to request a redraw.
     */
    CanvasWatchFaceService.Engine engine;

    private ConfigData configData;
    private int mStroke;
    private Paint paintBg;

    public BatteryAnalogComponent(CanvasWatchFaceService.Engine engine, ConfigData
            configData, Paint colorPaint, int stroke, SparseArray<Bitmap>
                                          drawableInteractiveMap, boolean
                                          useAmbientMode, SparseArray<Bitmap>
                                          drawableAmbienteMap) {
        super(drawableInteractiveMap, useAmbientMode, drawableAmbienteMap);
        this.engine = engine;
        this.configData = configData;
        this.mStroke = stroke;

        this.colorPaint.setStrokeWidth(stroke);
        this.colorPaint.setAntiAlias(true);
        this.colorPaint.setStrokeCap(Paint.Cap.BUTT);
        this.colorPaint.setStyle(Paint.Style.STROKE);
        paintBg = new Paint();
        paintBg.setColor(Color.BLACK);
        paintBg.setAntiAlias(true);
        paintBg.setStrokeWidth(stroke);
        paintBg.setStrokeCap(Paint.Cap.BUTT);
        paintBg.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, float centerX, float centerY, Object... results) {
        if (configData.isFullAmbient()) {
            // results[0] must be an Integer; any other type throws ClassCastException.
            Integer mBattery = (Integer) results[0];
            Float resultBat = mBattery.floatValue();

            float maxX = getWatchModel().getWidth();
            float maxY = getWatchModel().getHeight();
            // We use the whole watch face to display battery
            canvas.save();

            // The bounds are the model's full width and height inset by 4 px, independent of
            // centerX and centerY.
            rect.set(4.0f, 4.0f, maxX - 4.0f, maxY - 4.0f);
            // Canvas angles start at 3 o'clock and grow clockwise, so the arc starts near 11
            // o'clock and a level of 50 sweeps 30 degrees to 12 o'clock.
            canvas.drawArc(rect, -120.0f, resultBat.floatValue() * 0.6f, false, colorPaint);

            canvas.restore();
        }
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, float centerX, float centerY, Object... results) {
        Integer mBattery = (Integer) results[0];
        Float resultBat = mBattery.floatValue();
        // While the animator runs, the level is multiplied by its fraction; for example, 80 at
        // fraction 0.5 draws as 40 and sweeps 24 degrees.
        if(valueAnimator != null && valueAnimator.isRunning()) {
            float f = mBattery.intValue();
            resultBat = (Float) valueAnimator.getAnimatedValue() * f;
        }else{
            // Otherwise the finished or absent animator is released, so later frames use the raw
            // level.
            endAnimation();
        }

        float maxX = getWatchModel().getWidth();
        float maxY = getWatchModel().getHeight();
        // We use the whole watch face area to display battery
        canvas.save();

        rect.set(4.0f, 4.0f, maxX - 4.0f, maxY - 4.0f);
        canvas.drawArc(rect, -120.0f, resultBat.floatValue() * 0.6f, false, colorPaint);
        canvas.restore();

    }

    @Override
    public void setColor(Integer... color) {
        // Only the first color is used.
        colorPaint.setColor(color[0]);
    }

    @Override
    public void startAnimation() {
        // A new animator is created on each call; its fraction rises from 0 to 1 over 1500 ms and
        // slows toward the end.
        valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.addUpdateListener(this);
        valueAnimator.setInterpolator(new DecelerateInterpolator(1f));
        valueAnimator.addListener(this);
        valueAnimator.setDuration(1500);
        // setFrameDelay is static, so the 25 ms delay applies to every ValueAnimator in the
        // process.
        ValueAnimator.setFrameDelay(25);
        valueAnimator.start();
    }

    @Override
    public void endAnimation() {
        // Cancels the animator only if it is running, and clears the reference either way, so
        // drawing returns to the raw level.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        valueAnimator = null;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each animation frame requests a redraw so the arc follows the current fraction.
        engine.invalidate();
    }

}
