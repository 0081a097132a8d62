/*
 * Draws either a menu icon group or an exit icon, choosing between them each frame by a Boolean in
 * results[0], and only when the premium setting is on. The bitmaps come from a sparse array: 0 is
 * the tinted menu icon, 2 is an untinted companion drawn at a fixed offset from it, and 1 is the
 * untinted exit icon. Layout offsets load from the watch model on the first draw. setColor
 * installs the tint filter that the tinted draws use.
 */
package com.ixmelia.raldafen.power.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.util.SparseArray;

import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.common.TranslatePosition;
import com.ixmelia.raldafen.power.common.WatchModelUtil;
import com.ixmelia.raldafen.power.common.component.DrawableComponent;
import com.ixmelia.raldafen.power.common.component.IRaldaFenComponent;

public class MenuExitComponent extends DrawableComponent implements
		IRaldaFenComponent {

	private Paint imagePaint;
	private Integer color;
	private TranslatePosition menuImagePos;
	private TranslatePosition exitImagePos;
	private boolean firstLoad = true;
	private ConfigData configData;
	private SparseArray<Bitmap> menuExitBitmapArrays;

	public MenuExitComponent(ConfigData configData,
			SparseArray<Bitmap> menuBitmapArrays, boolean fullAmbient) {
		super(fullAmbient);
		this.configData = configData;
		menuExitBitmapArrays = menuBitmapArrays;
		imagePaint = new Paint();
		imagePaint.setAntiAlias(true);
		imagePaint.setFlags(Paint.DITHER_FLAG);
		imagePaint.setFilterBitmap(true);
	}

	@Override
	public void drawComponentAmbientMode(Canvas canvas, float centerX,
			float centerY, Object... results) {
		if (configData.isFullAmbient()) {
			drawComponentInteractiveMode(canvas, centerX, centerY, results);
		}
	}

	@Override
	protected void drawComponentInteractiveMode(Canvas canvas, float centerX,
			float centerY, Object... results) {
		// A null value here fails on unboxing once premium is on.
		Boolean isMenuView = (Boolean) results[0];

		if (firstLoad) {
			loadPositions();
			firstLoad = false;
		}

		// Without premium nothing is drawn, in either ambient or interactive mode.
		if (configData.isUsePremium()) {
			if (isMenuView) {
				drawBitmapIcon(canvas, centerX, centerY,
						menuExitBitmapArrays.get(0), menuImagePos, true);
				// The companion icon sits 16 scaled units left of the menu position and 26 below
				// it. These offsets are already scaled, so the overload that takes raw x and y is
				// used.
				drawBitmapIcon(
						canvas,
						centerX,
						centerY,
						menuExitBitmapArrays.get(2),
						getScaledXSize(menuImagePos.getTranslateX())
								- getScaledXSize(16.0f),
						getScaledYSize(menuImagePos.getTranslateY())
								+ getScaledYSize(26.0f), false);

			} else {
				drawBitmapIcon(canvas, centerX, centerY,
						menuExitBitmapArrays.get(1), exitImagePos, false);
			}
		}
	}

	private void loadPositions() {
		menuImagePos = WatchModelUtil.getPosition(getWatchModel(),
				"menuImagePos");
		exitImagePos = WatchModelUtil.getPosition(getWatchModel(),
				"exitImagePos");
	}

	@Override
	public void setColor(Integer... colors) {
		color = colors[0];
		// With a zero multiplier, LightingColorFilter replaces each pixel's RGB with the chosen
		// colour and keeps its alpha. The icon therefore becomes a solid silhouette in that
		// colour.
		LightingColorFilter filter = new LightingColorFilter(0x0000000,
				color);
		imagePaint.setColorFilter(filter);
	}

	/**
	 * Layout offsets are multiplied by ModX on both axes before translating, and save and restore
	 * confine the translation to this one bitmap. Untinted calls pass a null paint.
	 */
	private void drawBitmapIcon(Canvas canvas, float centerX, float centerY,
			Bitmap sourceBitmap, TranslatePosition translatePosition,
			boolean tinted) {
		canvas.save();
		canvas.translate(
				translatePosition.getTranslateX() * getWatchModel().getModX(),
				translatePosition.getTranslateY() * getWatchModel().getModX());
		canvas.drawBitmap(sourceBitmap, centerX, centerY,
				tinted ? imagePaint : null);
		canvas.restore();
	}

	/**
	 * Works like the other overload but takes offsets that are already in screen units.
	 */
	private void drawBitmapIcon(Canvas canvas, float centerX, float centerY,
			Bitmap sourceBitmap, float x, float y, boolean tinted) {
		canvas.save();
		canvas.translate(x, y);
		canvas.drawBitmap(sourceBitmap, centerX, centerY,
				tinted ? imagePaint : null);
		canvas.restore();
	}

	@Override
	public void startAnimation() {
	}

	@Override
	public void endAnimation() {
	}
}
