/*
 * Rotates and draws the hour hand bitmap about the center from an hour and a minute passed as
 * Integer values in params[0] and params[1]. startAnimation sweeps the hand from 12 o'clock to the
 * current time over 1.5 seconds, requesting a redraw of the watch face on each animator frame;
 * once the animator stops, interactive drawing uses the plain time. In ambient mode the hand is
 * drawn only when ConfigData reports full ambient, and never animated.
 */
package com.ixmelia.raldafen.power.component;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.util.SparseArray;
import android.view.animation.DecelerateInterpolator;

import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.common.component.DrawableAnalogComponent;
import com.ixmelia.raldafen.power.common.component.IRaldaFenComponent;

/**
 * Class to draw the hour hand
 */
public class HourAnalogComponent extends DrawableAnalogComponent implements IRaldaFenComponent, ValueAnimator.AnimatorUpdateListener {

    /**
     * Non-null only while a sweep has been started; endAnimation resets it to null.
     */
    private ValueAnimator valueAnimator = null;
    Integer color;
    private Paint paint;
    private ConfigData configData;
    /**
     * Invalidated on each animation frame so the face redraws.
     */
    private CanvasWatchFaceService.Engine engine;

    public HourAnalogComponent(CanvasWatchFaceService.Engine engine, ConfigData configData, SparseArray<Bitmap> drawableInteractiveMap,
                               boolean useAmbientMode, SparseArray<Bitmap> drawableAmbientMap) {
        super(drawableInteractiveMap, useAmbientMode, drawableAmbientMap);

        this.configData = configData;
        this.engine = engine;
        paint= new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.DITHER_FLAG);
        paint.setFilterBitmap(true);
    }

    @Override
    public void drawComponentAmbientMode(Canvas canvas, float centerX, float centerY, Object... params) {
        if(configData.isFullAmbient()) {
            Float resultHour = ((Integer) params[0]).floatValue();
            Float resultMin = ((Integer) params[1]).floatValue();
            canvas.save();
            // 30 degrees per hour plus 0.5 per minute: 3:30 gives 360 × (3/12 + 30/720) = 105
            // degrees, and 15:30 gives 465, a full turn plus 105, so hours above 12 still land
            // right.
            canvas.rotate(360.0f * (resultHour / 12.0f + resultMin / 60.0f / 12.0f), centerX, centerY);
            drawInCanvas(canvas, getdInteractive(0), centerX, centerY, paint);
            canvas.restore();
        }
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, float centerX, float centerY, Object... params) {

        Float resultHour = ((Integer) params[0]).floatValue();
        Float resultMin = ((Integer) params[1]).floatValue();
        if(valueAnimator != null && valueAnimator.isRunning()){
            // Hours above 12 are folded down so the sweep covers at most one turn.
            if (resultHour > 12) {
                resultHour = resultHour - 12;
            }
            // Both parts scale by the animated fraction: at 0.5 with 15:30, the hour becomes 1.5
            // and the minute 15, giving 52.5 degrees on the way to 105.
            resultHour = (Float) valueAnimator.getAnimatedValue() * resultHour;
            resultMin = (Float) valueAnimator.getAnimatedValue() * resultMin;
        } else {
            // A finished or absent animator is cleared here, so later frames use the unscaled
            // time.
            endAnimation();
        }
        canvas.save();
        canvas.rotate(360.0f * (resultHour / 12.0f + resultMin / 60.0f / 12.0f), centerX, centerY);
        drawInCanvas(canvas, getdInteractive(0), centerX, centerY, paint);
        canvas.restore();
    }

    @Override
    public void setColor(Integer... colorParam) {
        color = colorParam[0];
        LightingColorFilter lightingColorFilter = new LightingColorFilter(0,color);
        paint.setColorFilter(lightingColorFilter);
    }

    @Override
    public void startAnimation() {
        // Fraction runs from 0 to 1 over 1500 ms, slowing toward the end.
        valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(this);
        valueAnimator.setInterpolator(new DecelerateInterpolator(1));
        valueAnimator.setDuration(1500);

        // Static ValueAnimator setting: 25 ms between frames, about 40 per second, for every
        // animator in the process.
        ValueAnimator.setFrameDelay(1000/40);
        valueAnimator.start();
    }

    public void endAnimation(){
        if(valueAnimator != null && valueAnimator.isRunning()){
            valueAnimator.cancel();
        }
        valueAnimator = null;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame requests a redraw so the hand moves to the new fraction.
        engine.invalidate();
    }
}
