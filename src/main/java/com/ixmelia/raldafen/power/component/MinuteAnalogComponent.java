/*
 * Draws a minute hand using the drawable stored under key 2, rotated about the face centre by the
 * minute value in results[0]. startAnimation runs a 1.5-second decelerating animation from 0 to 1,
 * and each update invalidates the watch-face engine. While it runs, the minute angle is scaled by
 * the animated value, so the hand sweeps from twelve to its place. Ambient mode draws the same
 * hand without animation, and only when full ambient is enabled.
 */
package com.ixmelia.raldafen.power.component;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.util.SparseArray;
import android.view.animation.DecelerateInterpolator;

import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.common.component.DrawableAnalogComponent;
import com.ixmelia.raldafen.power.common.component.IRaldaFenComponent;

public class MinuteAnalogComponent extends DrawableAnalogComponent implements
		IRaldaFenComponent, ValueAnimator.AnimatorUpdateListener {

	Integer color;
	private ValueAnimator valueAnimator = null;
	private CanvasWatchFaceService.Engine engine;
	private Paint paint = new Paint();
	ConfigData configData;

	public MinuteAnalogComponent(CanvasWatchFaceService.Engine engine, ConfigData configData,
			SparseArray drawableInteractiveMap,
			boolean fullAmbient,
			SparseArray drawableAmbientMap) {
		super(drawableInteractiveMap, fullAmbient, drawableAmbientMap);
		this.configData = configData;
		this.engine = engine;
		paint.setAntiAlias(true);
		paint.setFlags(Paint.DITHER_FLAG);
		paint.setFilterBitmap(true);
	}

	@Override
	public void drawComponentAmbientMode(Canvas canvas, float centerX,
			float centerY, Object... results) {
		if (configData.isFullAmbient()) {
			Integer currentMinutes = (Integer) results[0];
			Float resultMin = (float) currentMinutes;
			canvas.save();
			// Each minute is 6 degrees, so at 15 minutes the canvas turns 90 degrees before the
			// hand is drawn. Restore then undoes the rotation for components drawn afterwards.
			canvas.rotate(360 * (resultMin / 60f), centerX, centerY);
			drawInCanvas(canvas, getdInteractive(2), centerX, centerY, paint);
			canvas.restore();
		}
	}

	@Override
	protected void drawComponentInteractiveMode(Canvas canvas, float centerX,
			float centerY, Object... results) {
		Integer currentMinutes = (Integer) results[0];
		Float resultMin = (float) currentMinutes;
		// During the sweep, an animated value of 0.5 at 40 minutes draws the hand at 20 minutes
		// (120 degrees).
		if (valueAnimator != null && valueAnimator.isRunning()) {
			resultMin = resultMin * (Float) valueAnimator.getAnimatedValue();
		} else {
			// Once the animator has finished, this clears it so that later frames use the true
			// minute value.
			endAnimation();
		}
		canvas.save();
		canvas.rotate(360 * (resultMin / 60f), centerX, centerY);
		drawInCanvas(canvas, getdInteractive(2), centerX, centerY, paint);
		canvas.restore();
	}

	@Override
	public void setColor(Integer... color) {
		this.color = color[0];
		LightingColorFilter filter = new LightingColorFilter(0x0000000,
				this.color);
		paint.setColorFilter(filter);
	}

	@Override
	public void startAnimation() {

		valueAnimator = ValueAnimator.ofFloat(0f, 1f);
		valueAnimator.addUpdateListener(this);
		valueAnimator.setInterpolator(new DecelerateInterpolator(1f));
		valueAnimator.setDuration(1500);
		// setFrameDelay is static, so it changes the frame delay for every ValueAnimator, not just
		// this one.
		ValueAnimator.setFrameDelay(25);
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
	public void onAnimationUpdate(ValueAnimator animation) {
		// Asking the engine to redraw on each tick is what makes each step of the sweep appear.
		this.engine.invalidate();
	}
}
