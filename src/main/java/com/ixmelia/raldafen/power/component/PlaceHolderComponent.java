/*
 * Draws one configurable slot on the face. The slot shows either an indicator image or, for option
 * "2" with weather enabled, the current temperature text beside a weather icon. Its location comes
 * from the layout key "placeHolder" plus the position string given at construction, and is
 * resolved together with the text sizes on the first draw. The option arrives as a numeric string
 * in results[1] and also serves as the key into the image array. Temperature and symbol are read
 * from the shared config. When no weather data is present, a dash placeholder and icon 0 are used
 * instead. Ambient drawing happens only with full ambient enabled.
 */
package com.ixmelia.raldafen.power.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.raldafen.watch.common.weather.service.model.CurrentWeatherData;
import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.common.PaintText;
import com.ixmelia.raldafen.power.common.TranslatePosition;
import com.ixmelia.raldafen.power.common.WatchModelUtil;
import com.ixmelia.raldafen.power.common.component.DrawableComponent;
import com.ixmelia.raldafen.power.common.component.IRaldaFenComponent;

public class PlaceHolderComponent extends DrawableComponent implements
		IRaldaFenComponent {

	PaintText mSmsPaint = new PaintText();
	PaintText mWeatherDigitalPaint = new PaintText();
	PaintText mStepsDigitalPaintLabel = new PaintText();
	PaintText mPaintBattery = new PaintText();
	PaintText mPaintBatteryTel = new PaintText();
	PaintText mPaintBatteryLarge = new PaintText();
	PaintText mPaintBatteryTelLarge = new PaintText();
	PaintText mPaintDate = new PaintText();

	private Bitmap watchIndicatorBitmap;
	Paint paintBgSmall = new Paint();
	private SparseArray<Bitmap> placeholderimages = new SparseArray<Bitmap>();
	private Integer color;
	private Paint colorBasePaint;
	private Paint colorPaint;
	private String watchIndicatorValue = null;

	private TranslatePosition placeHolderPos;

	private boolean firstLoad = true;
	private final String position;

	ConfigData configData;
	private Bitmap weatherIcon;
	private SparseArray<Bitmap> weatherIcons;

	/**
	 * images is keyed by the numeric option value. weatherIcons is keyed by the weather data's
	 * symbol, with 0 as the fallback.
	 */
	public PlaceHolderComponent(ConfigData configData, Typeface font,
			SparseArray images, boolean useAmbientMode, String position,
			SparseArray weatherIcons) {
		super(useAmbientMode);
		this.configData = configData;
		placeholderimages = images;
		this.weatherIcons = weatherIcons;
		mSmsPaint.setAntiAlias(true);
		// This unscaled size applies until setTextSize replaces it on the first draw.
		mSmsPaint.setTextSize(14);
		mSmsPaint.setTypeface(font);

		mWeatherDigitalPaint.setAntiAlias(true);
		mWeatherDigitalPaint.setTypeface(font);

		mStepsDigitalPaintLabel.setAntiAlias(true);
		mStepsDigitalPaintLabel.setTypeface(font);

		mPaintBattery.setAntiAlias(true);
		mPaintBattery.setTypeface(font);

		mPaintBatteryTel.setAntiAlias(true);
		mPaintBatteryTel.setTypeface(font);

		mPaintBatteryLarge.setAntiAlias(true);
		mPaintBatteryLarge.setTypeface(font);

		mPaintBatteryTelLarge.setAntiAlias(true);
		mPaintBatteryTelLarge.setTypeface(font);

		mPaintDate.setAntiAlias(true);
		mPaintDate.setTypeface(font);
		mPaintDate.setFakeBoldText(true);

		paintBgSmall.setAntiAlias(true);
		paintBgSmall.setFlags(Paint.DITHER_FLAG);
		paintBgSmall.setFilterBitmap(true);

		colorPaint = new Paint();
		colorPaint.setAntiAlias(true);
		colorPaint.setFlags(Paint.DITHER_FLAG);
		colorPaint.setFilterBitmap(true);

		colorBasePaint = new Paint();
		colorBasePaint.setAntiAlias(true);
		colorBasePaint.setFlags(Paint.DITHER_FLAG);
		colorBasePaint.setFilterBitmap(true);

		this.position = position;

	}

	/**
	 * Each base size is multiplied by the watch model's ModX, so at a factor of 1.5 the weather
	 * text is 17 × 1.5 = 25.5. It needs the watch model, so it runs on the first draw.
	 */
	public void setTextSize() {
		mSmsPaint.setTextSize(14 * getWatchModel().getModX());
		mWeatherDigitalPaint.setTextSize((17 * getWatchModel().getModX()));
		mStepsDigitalPaintLabel.setTextSize((13 * getWatchModel().getModX()));
		mPaintBattery.setTextSize(14 * getWatchModel().getModX());
		mPaintBatteryTel.setTextSize(14 * getWatchModel().getModX());
		mPaintBatteryLarge.setTextSize(14 * getWatchModel().getModX());
		mPaintBatteryTelLarge.setTextSize(14 * getWatchModel().getModX());
		mPaintDate.setTextSize((15 * getWatchModel().getModX()));
	}

	private void loadPositions() {
		// The position string is appended directly to the key, so each instance reads its own
		// layout entry.
		placeHolderPos = WatchModelUtil.getPosition(getWatchModel(),
				"placeHolder" + position);
	}

	@Override
	protected void drawComponentAmbientMode(Canvas canvas, float centerX,
			float centerY, Object... results) {
		if (configData.isFullAmbient()) {
			drawComponentInteractiveMode(canvas, centerX, centerY, results);
		}
	}

	@Override
	protected void drawComponentInteractiveMode(Canvas canvas, float centerX,
			float centerY, Object... results) {
		String option = (String) results[1];
		// A non-numeric or null option makes Integer.valueOf throw NumberFormatException before
		// anything is drawn.
		int indicator = Integer.valueOf(option);

		if (firstLoad) {
			loadPositions();
			setTextSize();
			firstLoad = false;
		}

		// Any option other than "2", or weather being disabled, shows the image stored under the
		// option's number. A missing image is passed on as null.
		if (!"2".equals(option) || !configData.isUseWeather()) {

			watchIndicatorBitmap = placeholderimages.get(indicator);

			drawBitmapIcon(canvas, centerX, centerY, watchIndicatorBitmap,
					placeHolderPos);
		} else {
			CurrentWeatherData currentWeatherData = configData
					.getCurrentWeatherData();
			StringBuilder sb = new StringBuilder();
			if (currentWeatherData != null) {
				// The temperature is truncated toward zero, not rounded. For example, 21.7 gives
				// "21°" followed by the unit, and -3.6 gives "-3°".
				int curTemp = (int) (currentWeatherData.getCurrentTemp());
				sb.append(String.valueOf(curTemp)).append("°")
						.append(currentWeatherData.unit);
				watchIndicatorValue = sb.toString();
				weatherIcon = weatherIcons.get(currentWeatherData.symbol);
			} else {
				// Without weather data, a dash placeholder is shown with the icon stored under key
				// 0.
				watchIndicatorValue = "- -";
				weatherIcon = weatherIcons.get(0);
			}

			// The text sits 60 scaled units right of the slot's position and 30 below it, beside
			// the icon drawn at the position itself.
			mWeatherDigitalPaint.onDrawText(canvas, watchIndicatorValue,
					centerX, centerY,
					getScaledXSize(placeHolderPos.getTranslateX())
							+ getScaledXSize(60),
					getScaledYSize(placeHolderPos.getTranslateY())
							+ getScaledYSize(30));
			// An unknown symbol yields no icon, and then only the text is drawn.
			if (weatherIcon != null) {
				drawBitmapIcon(canvas, centerX, centerY, weatherIcon,
						placeHolderPos);
			}
		}

	}

	@Override
	public void setColor(Integer... color) {
		this.color = color[0];
		// The SMS paint is always red whatever colour is chosen, while the other text paints take
		// color[0].
		mSmsPaint.setColor(Color.RED);
		mStepsDigitalPaintLabel.setColor(this.color);
		mWeatherDigitalPaint.setColor(this.color);
		mPaintBattery.setColor(this.color);
		mPaintBatteryTel.setColor(this.color);
		mPaintBatteryLarge.setColor(this.color);
		mPaintBatteryTelLarge.setColor(this.color);
		colorPaint.setColor(this.color);
		// A zero multiplier makes the filter replace each pixel's RGB with the chosen colour while
		// keeping its alpha.
		LightingColorFilter filter = new LightingColorFilter(0x0000000,
				this.color);
		colorPaint.setColorFilter(filter);

	}

	@Override
	public void startAnimation() {
	}

	@Override
	public void endAnimation() {
	}

	/**
	 * Offsets in layout units are multiplied by ModX before translating, and the bitmap is drawn
	 * at the centre with no paint. Save and restore keep the translation local to this draw.
	 */
	private void drawBitmapIcon(Canvas canvas, float centerX, float centerY,
			Bitmap sourceBitmap, float x, float y) {
		canvas.save();
		canvas.translate(x * getWatchModel().getModX(), y
				* getWatchModel().getModX());
		canvas.drawBitmap(sourceBitmap, centerX, centerY, null);
		canvas.restore();
	}
}
