/*
 * Draws two centred lines of text, a date string and the weekday name, from strings passed in
 * results. The config's date-format spinner picks which pre-formatted date is shown. The vertical
 * offsets of both lines come from the watch model and are looked up on the first draw. Ambient
 * mode uses the same drawing path.
 */
package com.ixmelia.raldafen.power.component;

import android.graphics.Canvas;
import android.graphics.Typeface;

import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.common.PaintText;
import com.ixmelia.raldafen.power.common.TranslatePosition;
import com.ixmelia.raldafen.power.common.WatchModelUtil;
import com.ixmelia.raldafen.power.common.component.DrawableComponent;
import com.ixmelia.raldafen.power.common.component.IRaldaFenComponent;

public class MonthDateAndWeekDayDigitalComponent extends DrawableComponent
		implements IRaldaFenComponent {

	private PaintText mCurrentMonthName;
	private PaintText mCurrentDayName;
	private Typeface font;

	TranslatePosition dateTranslatePosition;
	TranslatePosition dayTranslatePosition;
	ConfigData configData;

	public MonthDateAndWeekDayDigitalComponent(ConfigData configData,
			Typeface font, boolean fullAmbient) {
		super(fullAmbient);
		this.configData =configData;
		mCurrentMonthName = new PaintText();
		mCurrentDayName = new PaintText();
		mCurrentMonthName.setAntiAlias(true);
		mCurrentMonthName.setTypeface(font);
		mCurrentDayName.setAntiAlias(true);
		mCurrentDayName.setTypeface(font);
		// The weekday is drawn in fake bold and at a larger size than the date.
		mCurrentDayName.setFakeBoldText(true);
		this.font = font;
	}

	@Override
	public void drawComponentAmbientMode(Canvas canvas, float centerX,
			float centerY, Object... results) {
		drawComponentInteractiveMode(canvas, centerX, centerY, results);
	}

	@Override
	protected void drawComponentInteractiveMode(Canvas canvas, float centerX,
			float centerY, Object... results) {
		String currentWeekDay = (String) results[0];
		String currentMonth = (String) results[1];
		String currentDayNumber = (String) results[2] ;
		String currentYear = (String) results[3];
		String currentLongDate = (String) results[4];
		String currentLongDateUs = (String) results[5];
		
		// Text sizes are recomputed from ModX on every frame, from bases of 18 and 24. At a factor
		// of 1.5 they become 27 and 36.
		mCurrentMonthName.setTextSize(18 * getWatchModel().getModX() );
		mCurrentDayName.setTextSize(24 * getWatchModel().getModX() );
				
		// Both positions are fetched together, so checking only the date position shows whether
		// both are loaded.
		if (dateTranslatePosition == null) {
			dateTranslatePosition = WatchModelUtil.getPosition(getWatchModel(),
					"mPaintDate");
			dayTranslatePosition = WatchModelUtil.getPosition(getWatchModel(),
					"mDateDay");
		}
		StringBuilder monthDate = new StringBuilder();
		// Spinner value 0 shows the long date; 1 and any other value show the US-style long date.
		switch (configData.getDateFormatSpinner()) {
		case 0:
			monthDate.append(currentLongDate);
			break;
		case 1:
			monthDate.append(currentLongDateUs);
			break;
		default:
			monthDate.append(currentLongDateUs);
			break;
		}
		// Each line starts half its measured width left of centerX so that it is centred. The
		// horizontal offset is zero, and only the scaled Y offset is applied.
		float move = (mCurrentMonthName.measureText(monthDate
				.toString()) / 2);
		float move2 = (mCurrentDayName.measureText(currentWeekDay.toString()) / 2);
		mCurrentMonthName.onDrawText(canvas, monthDate.toString(), centerX
				- move, centerY, 0,
				getScaledYSize(dateTranslatePosition.getTranslateY()));
		mCurrentDayName.onDrawText(canvas, currentWeekDay.toString(), centerX
				- move2, centerY, 0,
				getScaledYSize(dayTranslatePosition.getTranslateY()));
	}

	@Override
	public void setColor(Integer... color) {
		// Only color[0] is used, and it colours both lines.
		mCurrentMonthName.setColor(color[0]);
		mCurrentDayName.setColor(color[0]);
	}
}
