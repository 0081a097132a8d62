/*
 * Draws a digital hours-and-minutes readout centred on the face, plus a small hour-format label.
 * The values arrive in each frame's results array as hours, minutes and seconds (Integer) followed
 * by a format string. On the first draw it looks up layout offsets from the watch model and scales
 * the text sizes. Every draw after that rebuilds the padded strings and paints them. Ambient
 * drawing always goes through the same interactive path.
 */
package com.ixmelia.raldafen.power.component;

import android.graphics.Canvas;
import android.graphics.Color;

import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.common.PaintText;
import com.ixmelia.raldafen.power.common.TranslatePosition;
import com.ixmelia.raldafen.power.common.WatchModelUtil;
import com.ixmelia.raldafen.power.common.component.DrawableComponent;
import com.ixmelia.raldafen.power.common.component.IRaldaFenComponent;

public class HourDigitalComponent extends DrawableComponent implements IRaldaFenComponent {

	private PaintText mHourDigitalPaint;
	private PaintText mSecondDigitalPaint;
	
	private PaintText mHourFormatDigitalPaint;

	private TranslatePosition mHourDigitalPos;
	private TranslatePosition mHourFormatDigitalPos;
	private TranslatePosition mSecondDigitalPos;

	String HourText;

	float move;
	String currentHoursWrite = "";
	String currentMinutesWrite = "";
	String currentSecondsWrite = "";

	private boolean firstLoad = true;
	private ConfigData configData;

	public HourDigitalComponent(ConfigData configData,
			PaintText mHourDigitalPaint, PaintText mSecondDigitalPaint,
			PaintText mHourFormatDigitalPaint, boolean fullAmbient) {
		super(fullAmbient);
		this.configData = configData;
		this.mHourDigitalPaint = mHourDigitalPaint;
		this.mSecondDigitalPaint = mSecondDigitalPaint;
		this.mHourFormatDigitalPaint = mHourFormatDigitalPaint;
		// The label starts white, and setColor later replaces that with its second colour.
		this.mHourFormatDigitalPaint.setColor(Color.WHITE);
	}

	@Override
	public void drawComponentAmbientMode(Canvas canvas, float centerX,
			float centerY, Object... results) {
		drawComponentInteractiveMode(canvas, centerX, centerY, results);
	}

	@Override
	protected void drawComponentInteractiveMode(Canvas canvas, float centerX,
			float centerY, Object... results) {
		Integer currentHours = (Integer) results[0];
		Integer currentMinutes = (Integer) results[1];
		Integer currentSeconds = (Integer) results[2];
		String hourFormatValue = (String) results[3];

		// Positions and sizes depend on the watch model, so they are resolved on the first frame.
		// The flag stops later frames from repeating the lookups.
		if (firstLoad) {
			loadPositions();
			setTextSize();
			firstLoad = false;
		}

		// Either the 24-hour or the leading-zero setting pads single-digit hours with 0, so 7
		// becomes "07". Otherwise a space is used (" 7"), which keeps the string two characters
		// wide.
		if (configData.isUse24hFormat() || configData.isLeadingZero()) {
			if (currentHours < 10) {
				currentHoursWrite = "0" + currentHours;
			} else {
				currentHoursWrite = String.valueOf(currentHours);
			}
		} else {
			if (currentHours < 10) {
				currentHoursWrite = " " + currentHours;
			} else {
				currentHoursWrite = String.valueOf(currentHours);
			}
		}

		// Minutes and seconds are always zero-padded, so 5 becomes "05".
		if (currentMinutes < 10) {
			currentMinutesWrite = formatTwoDigitNumber(currentMinutes);
		} else {
			currentMinutesWrite = String.valueOf(currentMinutes);
		}

		if (currentSeconds < 10) {
			currentSecondsWrite = formatTwoDigitNumber(currentSeconds);
		} else {
			currentSecondsWrite = String.valueOf(currentSeconds);
		}

		HourText = currentHoursWrite.concat(":").concat(currentMinutesWrite);

		// Half the measured width is subtracted from centerX so the text is centred horizontally.
		// For example, "07:05" measuring 200 px starts 100 px left of centre.
		float move = (mHourDigitalPaint.measureText(HourText) / 2);
		mHourDigitalPaint.onDrawText(canvas, HourText, centerX - move, centerY,
				0, mHourDigitalPos.getTranslateY(), getWatchModel().getModX());

		// The label is drawn from centerX without centring and is offset by the position's X and
		// Y.
		mHourFormatDigitalPaint.onDrawText(canvas, hourFormatValue, centerX,
				centerY, mHourFormatDigitalPos.getTranslateX(),
				mHourFormatDigitalPos.getTranslateY(), getWatchModel()
						.getModX());
	}

	private String formatTwoDigitNumber(int number) {
		return String.format("%02d", number);
	}

	@Override
	public void setColor(Integer... color) {
		// color[0] tints the main time text, while color[1] is shared by the seconds paint and the
		// format label. At least two values must therefore be passed.
		this.mHourDigitalPaint.setColor(color[0]);
		this.mSecondDigitalPaint.setColor(color[1]);
		this.mHourFormatDigitalPaint.setColor(color[1]);
	}

	@Override
	public void startAnimation() {
	}

	@Override
	public void endAnimation() {
	}

	private void setTextSize() {
		// The base sizes 80, 20 and 40 are multiplied by the model's ModX factor, so at 1.5 the
		// hour text is 120.
		mHourDigitalPaint.setTextSize(80 * getWatchModel().getModX());
		mHourFormatDigitalPaint.setTextSize(20 * getWatchModel().getModX());
		mSecondDigitalPaint.setTextSize(40 * getWatchModel().getModX());
	}

	private void loadPositions() {
		mHourFormatDigitalPos = WatchModelUtil.getPosition(getWatchModel(),
				"mHourFormatDigitalPaint");
		mSecondDigitalPos = WatchModelUtil.getPosition(getWatchModel(),
				"mSecondDigitalPaint");
		mHourDigitalPos = WatchModelUtil.getPosition(getWatchModel(),
				"mHourDigitalPaint");
	}

}
