/*
 * Draws the battery level as a stroked arc just inside the edge of the watch face, and in ambient
 * mode too when the config enables full ambient. Each frame reads the level from ConfigData and
 * converts it to a sweep of 0.6 degrees per percent. startAnimation runs a 0-to-1 ValueAnimator;
 * each update invalidates the engine, and while it runs the interactive draw scales the level by
 * the animated fraction, so the arc grows from empty. Once the draw finds the animator stopped, it
 * calls endAnimation, which drops it so later frames use the full level.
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

public class BatteryAnalogComponentTel extends DrawableAnalogComponent implements IRaldaFenComponent,
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    private static final String TAG = "BatteryAnalogComponent";
    /**
     * Holds the running grow-in animator; null whenever no animation is active.
     */
    private ValueAnimator valueAnimator = null;
    private Paint colorPaint = new Paint();
    /**
     * A single rectangle, reset on every draw, so drawing allocates no new bounds.
     */
    private final RectF rect = new RectF();
    /**
     * Invalidated on every animation frame so the face redraws with the new fraction.
     */
    CanvasWatchFaceService.Engine engine;
    private Paint paintBg;
    private int mStroke;
    private ConfigData configData;

    public BatteryAnalogComponentTel(CanvasWatchFaceService.Engine engine, ConfigData configData, Paint colorPaint, int stroke, SparseArray<Bitmap> drawableInteractiveMap, boolean useAmbientMode, SparseArray<Bitmap> drawableAmbienteMap) {

        super(drawableInteractiveMap, useAmbientMode, drawableAmbienteMap);
        this.engine = engine;
        this.configData = configData;
        mStroke = stroke;
        // BUTT caps end the arc flat at the exact sweep angle, with no extra length from rounded
        // ends.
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

        // Without full ambient, nothing is drawn here, and the ambient arc always shows the full
        // level with no animation.
        if (configData.isFullAmbient()) {
            Integer mBattery = configData.getBatteryLevel();
            Float resultBat = mBattery.floatValue();
            float maxX = getWatchModel().getWidth();
            float maxY = getWatchModel().getHeight();
            canvas.save();
            // Bounds come from the watch model size, not the canvas, inset by 4 px on every side.
            rect.set(4.0f, 4.0f, maxX - 4.0f, maxY - 4.0f);
            // Starts at -240 degrees (the same point as 120) and a negative sweep runs
            // counter-clockwise: 50% gives -30 degrees, and 100% gives -60, ending at -300.
            canvas.drawArc(rect, -240, -0.6f * resultBat.floatValue(), false, colorPaint);
            canvas.restore();
        }
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, float centerX, float centerY,
                                                Object... results) {

        Integer mBattery = configData.getBatteryLevel();
        Float resultBat = mBattery.floatValue();
        // The animated value rises from 0 to 1 and slows near the end; with battery 80 and
        // fraction 0.5 the arc shows 40, a sweep of -24 degrees.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            resultBat = (float) mBattery.intValue() * (Float) valueAnimator.getAnimatedValue();
        } else {
            // Runs on every frame without a running animation and simply clears the field, so it
            // is cheap to repeat.
            endAnimation();
        }
        float maxX = getWatchModel().getWidth();
        float maxY = getWatchModel().getHeight();
        canvas.save();
        rect.set(4.0f, 4.0f, maxX - 4.0f, maxY - 4.0f);
        canvas.drawArc(rect, -240, -0.6f * resultBat.floatValue(), false, colorPaint);
        canvas.restore();
    }

    @Override
    public void setColor(Integer... color) {
        // Only the first color is used; an empty argument list throws
        // ArrayIndexOutOfBoundsException.
        colorPaint.setColor(color[0]);
    }

    @Override
    public void startAnimation() {

        // Each call builds a new animator and replaces the field, so a second call restarts the
        // grow-in from zero.
        valueAnimator = ValueAnimator.ofFloat(0, 1f);
        valueAnimator.addUpdateListener(this);
        valueAnimator.setInterpolator(new DecelerateInterpolator(1f));
        valueAnimator.addListener(this);
        // The grow-in lasts 1.5 s, with about 25 ms between frames.
        valueAnimator.setDuration(1500);
        valueAnimator.setFrameDelay(25);
        valueAnimator.start();
    }

    @Override
    public void endAnimation() {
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
        // Forces a redraw so drawComponentInteractiveMode reads the updated animated value.
        engine.invalidate();
    }
}
