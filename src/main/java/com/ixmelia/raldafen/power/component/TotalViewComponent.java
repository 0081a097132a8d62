/*
 * Draws a totals screen with four rows (duration, distance, calories, steps), plus a back-button
 * icon and a centred title. Each row has a large value, a smaller unit suffix placed just after
 * the value's measured width, and an icon. The first interactive draw loads the per-watch-model
 * positions and scales the text sizes; later draws reuse them. params[0] picks the source of the
 * numbers: 1 reads the current figures from configData, 2 and 3 read the week or month summary
 * when one exists. Ambient mode draws nothing.
 */
package com.ixmelia.raldafen.power.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.raldafen.watch.lib.common.TotalDataSummary;
import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.common.PaintText;
import com.ixmelia.raldafen.power.common.TranslatePosition;
import com.ixmelia.raldafen.power.common.WatchModelUtil;
import com.ixmelia.raldafen.power.common.component.DrawableComponent;
import com.ixmelia.raldafen.power.common.component.IRaldaFenComponent;
import com.ixmelia.raldafen.power.common.util.DistanceUtil;
import com.ixmelia.raldafen.power.common.util.TimeUtil;

public class TotalViewComponent extends DrawableComponent implements IRaldaFenComponent {

    //ConfigData
    private ConfigData configData;

    /**
     * Title, value and suffix paints share typeface and fake bold and differ only in size, which
     * setTextSize fixes on first draw.
     */
    private PaintText mTitlePaint;
    private PaintText mValuePaint;
    private PaintText mSufixValuePaint;

    /**
     * Layout entries fetched by name from WatchModelUtil in loadPositions; they stay null until
     * the first interactive draw.
     */
    private TranslatePosition durationValuePos;
    private TranslatePosition distanceValuePos;
    private TranslatePosition caloriesValuePos;
    private TranslatePosition stepsValuePos;
    private TranslatePosition totalTitlePos;
    private TranslatePosition noValueData;
    private TranslatePosition mBackPos;

    private PaintText mNoValuePaint = new PaintText();
    private Integer color;

    private Paint buttonPaint = new Paint();

    /**
     * Gates the one-time loadPositions and setTextSize call in drawComponentInteractiveMode; it is
     * never set back to true.
     */
    private boolean firstLoad = true;

    private StringBuilder valueSb;
    /**
     * Scratch values kept between draws: when the week or month summary is missing, the figures
     * from the previous draw are shown again unchanged.
     */
    private float lenght;
    private float duration;
    private float distance;
    private float calories;
    private int steps;
    private String value;
    private String title;


    //Additional Icon SparseArray
    private SparseArray<Bitmap> additionalIcons;

    //Control Icon SparseArray
    private SparseArray<Bitmap> controlIcons;

    /**
     * The sparse arrays are stored as given; the draw reads control icon key 4 and additional icon
     * keys 4 to 7 from them.
     */
    public TotalViewComponent(Context context, ConfigData configData, SparseArray additionalIcons, SparseArray controlIcons,
                              Typeface regularTypeFace, String title,
                              boolean ambientEnabled) {
        super(ambientEnabled);

        this.mTitlePaint = new PaintText();
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setColor(Color.WHITE);
        mTitlePaint.setTypeface(regularTypeFace);
        mTitlePaint.setFakeBoldText(true);

        this.mValuePaint = new PaintText();
        mValuePaint.setAntiAlias(true);
        mValuePaint.setColor(Color.WHITE);
        mValuePaint.setTypeface(regularTypeFace);
        mValuePaint.setFakeBoldText(true);

        this.mSufixValuePaint = new PaintText();
        mSufixValuePaint.setAntiAlias(true);
        mSufixValuePaint.setColor(Color.WHITE);
        mSufixValuePaint.setTypeface(regularTypeFace);
        mSufixValuePaint.setFakeBoldText(true);

        buttonPaint.setAntiAlias(true);
        buttonPaint.setFlags(Paint.DITHER_FLAG);
        buttonPaint.setFilterBitmap(true);

        this.configData = configData;
        this.additionalIcons = additionalIcons;
        this.controlIcons = controlIcons;
        this.title = title;
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, float centerX, float centerY, Object... params) {

    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, float centerX, float centerY, Object... params) {

        // params[0] must be a boxed Integer; any value other than 1, 2 or 3 leaves the previous
        // figures in place.
        int totalOption = (int) params[0];

        if (firstLoad) {
            loadPositions();
            setTextSize();
            firstLoad = false;
        }

        // Any unit string other than exactly "km" is treated as miles, and it must not be null
        // because equals is called on it.
        boolean distanceInKm = configData.getDistanceUnit().equals("km");

        // 1 = today, 2 = week, 3 = month
        switch (totalOption) {
            case 1:
                // Today's figures come straight from configData, so unlike cases 2 and 3 this
                // branch always refreshes all four values.
                duration = configData.getCurrentDuration();
                distance = distanceInKm ? DistanceUtil.convertDistanceInKm(configData.getCurrentDistance()) : DistanceUtil.convertDistanceInMiles(configData.getCurrentDistance());
                calories = configData.getCurrentCalories();
                steps = configData.getCurrentSteps();
                break;
            case 2:
                if (configData.getFitnessDataSummary() != null && configData.getFitnessDataSummary().getWeekDataSummary() != null) {
                    TotalDataSummary weekSummary = configData.getFitnessDataSummary().getWeekDataSummary();
                    duration = weekSummary.getDuration();
                    distance = distanceInKm ? DistanceUtil.convertDistanceInKm(weekSummary.getDistance()) : DistanceUtil.convertDistanceInMiles(weekSummary.getDistance());
                    calories = weekSummary.getCalories();
                    steps = weekSummary.getSteps();
                }
                break;
            case 3:
                if (configData.getFitnessDataSummary() != null && configData.getFitnessDataSummary().getMonthDataSummary() != null) {
                    TotalDataSummary monthSummary = configData.getFitnessDataSummary().getMonthDataSummary();
                    duration = monthSummary.getDuration();
                    distance = distanceInKm ? DistanceUtil.convertDistanceInKm(monthSummary.getDistance()) : DistanceUtil.convertDistanceInMiles(monthSummary.getDistance());
                    calories = monthSummary.getCalories();
                    steps = monthSummary.getSteps();
                }
                break;
        }

        //Duration
        value = TimeUtil.formatTimeUnit((long) duration);
        // Value text sits 90 scaled units right of and 50 below the row position; the suffix then
        // starts after the value's width, so if "1:30" measures 60 px its suffix is drawn 60 px
        // further right.
        setValues(canvas, centerX, centerY, durationValuePos, value);
        lenght = mValuePaint.measureText(value);
        setSufixValue(canvas, centerX, centerY, lenght, durationValuePos, " hours");

        //Distance
        value = String.valueOf(distance);
        // String.valueOf prints the float unrounded, for example 3.2 as "3.2" and zero as "0.0".
        setValues(canvas, centerX, centerY, distanceValuePos, value);
        lenght = mValuePaint.measureText(value);
        setSufixValue(canvas, centerX, centerY, lenght, distanceValuePos, distanceInKm ? " km" : " miles");

        //Calories
        value = String.format("%.0f", calories);
        // String.format with "%.0f" rounds to a whole number in the default locale, so 152.6
        // calories shows as "153".
        setValues(canvas, centerX, centerY, caloriesValuePos, value);
        lenght = mValuePaint.measureText(value);
        setSufixValue(canvas, centerX, centerY, lenght, caloriesValuePos, " calories");

        //Steps
        value = String.valueOf(steps);
        setValues(canvas, centerX, centerY, stepsValuePos, value);
        lenght = mValuePaint.measureText(value);
        setSufixValue(canvas, centerX, centerY, lenght, stepsValuePos, " steps");

        //Back Button
        drawBitmapIcon(canvas, centerX, centerY, controlIcons.get(4), mBackPos);
        //Duration Icon
        drawBitmapIcon(canvas, centerX, centerY, additionalIcons.get(4), durationValuePos);
        //Distance Icon
        drawBitmapIcon(canvas, centerX, centerY, additionalIcons.get(5), distanceValuePos);
        //Calories Icon
        drawBitmapIcon(canvas, centerX, centerY, additionalIcons.get(6), caloriesValuePos);
        //Steps Icon
        drawBitmapIcon(canvas, centerX, centerY, additionalIcons.get(7), stepsValuePos);

        //Title
        lenght = mTitlePaint.measureText(title);
        // Half the measured title width, so the title is centred on centerX.
        lenght = lenght / 2;
        // Only the Y offset of totalTitlePos is used; the X position comes from centring on
        // centerX, so its X translate has no effect.
        mTitlePaint.onDrawText(canvas, title, centerX - lenght, centerY, 0, getScaledYSize(totalTitlePos.getTranslateY()));

    }

    /**
     * lenght must be the value's width measured with mValuePaint, not with the suffix paint, so
     * the suffix lines up with the end of the value.
     */
    private void setSufixValue(Canvas canvas, float centerX, float centerY, float lenght, TranslatePosition pos, String sufix) {
        mSufixValuePaint.onDrawText(canvas, sufix, centerX, centerY,
                getScaledXSize(pos.getTranslateX()) + getScaledXSize(90) + lenght,
                getScaledYSize(pos.getTranslateY()) + getScaledYSize(50));
    }

    private void setValues(Canvas canvas, float centerX, float centerY, TranslatePosition pos, String value) {
        mValuePaint.onDrawText(canvas, value, centerX, centerY,
                getScaledXSize(pos.getTranslateX()) + getScaledXSize(90),
                getScaledYSize(pos.getTranslateY()) + getScaledYSize(50));
    }

    /**
     * Base sizes are multiplied by the model's X factor; with a factor of 1.2 the title is 36,
     * value 48 and suffix 26.4.
     */
    private void setTextSize() {
        mTitlePaint.setTextSize(30 * getWatchModel().getModX());
        mValuePaint.setTextSize(40 * getWatchModel().getModX());
        mSufixValuePaint.setTextSize(22 * getWatchModel().getModX());
    }

    /**
     * Each position is looked up by a fixed key for the current watch model; totalTitlePos feeds
     * only the title's Y offset.
     */
    private void loadPositions() {

        mBackPos = WatchModelUtil.getPosition(getWatchModel(), "mBackPos");

        noValueData = WatchModelUtil.getPosition(getWatchModel(), "mNoTotalValuePos");

        durationValuePos = WatchModelUtil.getPosition(getWatchModel(), "durationValuePos");
        distanceValuePos = WatchModelUtil.getPosition(getWatchModel(), "distanceValuePos");
        caloriesValuePos = WatchModelUtil.getPosition(getWatchModel(), "caloriesValuePos");
        stepsValuePos = WatchModelUtil.getPosition(getWatchModel(), "stepsValuePos");
        totalTitlePos = WatchModelUtil.getPosition(getWatchModel(), "totalTitlePos");
    }

    @Override
    public void setColor(Integer... colors) {
        // colors must hold at least one element, and its value is unboxed when set on the paint,
        // so it must not be null.
        this.color = colors[0];

        mNoValuePaint.setColor(color);

        // A LightingColorFilter with multiply 0 and add color turns every pixel's RGB into color
        // while keeping its alpha, so icons become flat tinted shapes.
        ColorFilter filter = new LightingColorFilter(0, color);
        buttonPaint.setColorFilter(filter);
    }

    @Override
    public void endAnimation() {

    }

    @Override
    public void startAnimation() {

    }
}
