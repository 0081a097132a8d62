/*
 * Draws one small indicator slot whose place comes from the layout entry "watchIndicator" plus the
 * position string. params[1] is a numeric string that picks what the slot shows: "2" weather text
 * and icon, "1000" heart rate with a tinted icon, "16" steps, "15" distance, "14", "19", "21" and
 * "20" durations, and any other number only the placeholder bitmap stored under that key. The
 * position and the text sizes are loaded on the first draw and reused after that. Ambient mode
 * falls back to the interactive drawing only when configData reports full ambient. setColor
 * applies colors[0] to every text paint and, when given, a tint from colors[1] to colorPaint.
 */
package com.ixmelia.raldafen.power.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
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
import com.ixmelia.raldafen.power.common.util.DistanceUtil;
import com.ixmelia.raldafen.power.common.util.TimeUtil;

public class WatchIndicatorComponent extends DrawableComponent implements IRaldaFenComponent {

    private static final String TAG = "WatchIndicatorComponent";
    /**
     * Appended to "watchIndicator" in loadPositions, so each slot instance reads its own layout
     * entry; for position P the key is "watchIndicatorP".
     */
    private final String position;
    /**
     * Set from params[3] in the heart-rate branch; its parity decides whether the icon is tinted
     * on this frame.
     */
    private int seconds;
    PaintText mWeatherDigitalPaint = new PaintText();
    PaintText mIndicatorPaintLabel = new PaintText();
    PaintText mPaintBattery = new PaintText();
    PaintText mPaintBatteryTel = new PaintText();
    PaintText mPaintBatteryLarge = new PaintText();
    PaintText mPaintBatteryTelLarge = new PaintText();
    PaintText mHeartLarge = new PaintText();
    /**
     * Null until the first draw calls loadPositions, and every branch reads it.
     */
    TranslatePosition placeHolderPos;
    Paint paintBgSmall = new Paint();
    ConfigData configData;
    String tempValue = null;
    String watchIndicatorValue = null;
    Integer color;
    Integer color2;
    Paint colorBasePaint = new Paint();
    /**
     * Carries a tint filter only after setColor receives a second colour; drawBitmapIcon uses it
     * when heartAnimation is true and a null paint otherwise.
     */
    Paint colorPaint = new Paint();
    Bitmap weatherIcon;
    //Placeholder SparseArray
    private SparseArray<Bitmap> placeholderimages = new SparseArray<>();
    private Bitmap watchIndicatorBitmap;
    /**
     * Taken from params[2] on each heart-rate draw; while true the tint alternates with the
     * seconds count, and while false the icon is always tinted.
     */
    private boolean startHeartSensor = false;
    private boolean firstLoad = true;
    //Weather Icons
    SparseArray<Bitmap> weatherIcons;


    public WatchIndicatorComponent(ConfigData configData,
                                   Typeface regular,
                                   Typeface bold,
                                   SparseArray placeholderimages,
                                   boolean ambientEnabled,
                                   String position,
                                   SparseArray weatherIcons) {
        // Only typefaces, antialiasing and bitmap filtering are set here; text sizes need
        // getWatchModel and are set on the first draw.
        super(ambientEnabled);

        this.configData = configData;
        this.placeholderimages = placeholderimages;
        this.weatherIcons = weatherIcons;

        mWeatherDigitalPaint.setAntiAlias(true);
        mWeatherDigitalPaint.setTypeface(bold);

        mIndicatorPaintLabel.setAntiAlias(true);
        mIndicatorPaintLabel.setTypeface(bold);

        mPaintBattery.setAntiAlias(true);
        mPaintBattery.setTypeface(regular);
        mPaintBatteryTel.setAntiAlias(true);
        mPaintBatteryTel.setTypeface(regular);

        mPaintBatteryLarge.setAntiAlias(true);
        mPaintBatteryLarge.setTypeface(regular);
        mPaintBatteryTelLarge.setAntiAlias(true);
        mPaintBatteryTelLarge.setTypeface(regular);

        mHeartLarge.setAntiAlias(true);
        mHeartLarge.setTypeface(bold);

        paintBgSmall.setAntiAlias(true);
        paintBgSmall.setFlags(Paint.DITHER_FLAG);
        paintBgSmall.setFilterBitmap(true);

        colorPaint.setAntiAlias(true);
        colorPaint.setFlags(Paint.DITHER_FLAG);
        colorPaint.setFilterBitmap(true);

        colorBasePaint.setAntiAlias(true);
        colorBasePaint.setFlags(Paint.DITHER_FLAG);
        colorBasePaint.setFilterBitmap(true);

        this.position = position;
    }


    /**
     * Base sizes are scaled by the model's X factor; with a factor of 1.5 the weather text is 36,
     * labels 39, battery paints 24 and heart rate 39.
     */
    public void setTextSize() {
        mWeatherDigitalPaint.setTextSize(24 * getWatchModel().getModX());
        mIndicatorPaintLabel.setTextSize(26 * getWatchModel().getModX());
        mPaintBattery.setTextSize(16 * getWatchModel().getModX());
        mPaintBatteryTel.setTextSize(16 * getWatchModel().getModX());
        mPaintBatteryLarge.setTextSize(16 * getWatchModel().getModX());
        mPaintBatteryTelLarge.setTextSize(16 * getWatchModel().getModX());
        mHeartLarge.setTextSize(26 * getWatchModel().getModX());
    }

    private void loadPositions() {
        // One lookup per slot; the result is cached in placeHolderPos for all later draws.
        placeHolderPos = WatchModelUtil.getPosition(getWatchModel(), "watchIndicator" + position);
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, float centerX, float centerY, Object... params) {

        // Without full ambient, nothing is drawn in ambient mode, and the first-load setup is also
        // deferred until an interactive or full-ambient draw.
        if (configData.isFullAmbient()) {
            drawComponentInteractiveMode(canvas, centerX, centerY, params);
        }
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, float centerX, float centerY, Object... params) {

        // params[1] must be a String; params[0] is not read by this component.
        String option = (String) params[1];


        if (firstLoad) {
            //Load Default Positions
            loadPositions();
            //Set Text Size
            setTextSize();
            firstLoad = false;
        }

        // Parsed before the branch is chosen, so a non-numeric option throws NumberFormatException
        // even for the weather case; intOption then serves as the placeholder bitmap key.
        int intOption = Integer.valueOf(option).intValue();

        if ("2".equals(option)) {
            // Weather
            CurrentWeatherData currentWeatherData = configData.getCurrentWeatherData();

            if (currentWeatherData != null) {
                // The cast truncates toward zero, so 21.7 becomes "21°" followed by the unit
                // string.
                int currentTemp = (int) currentWeatherData.getCurrentTemp();
                watchIndicatorValue = String.valueOf(currentTemp).concat("°").concat(currentWeatherData.unit);
                // The weather symbol is used as a key into weatherIcons; a missing key yields null
                // and the icon is skipped by the check below.
                weatherIcon = weatherIcons.get(currentWeatherData.symbol);
            } else {
                //No Weather
                watchIndicatorValue = "-";
                weatherIcon = weatherIcons.get(0); //Fallback icon
            }

            // Weather text sits 32 scaled units right and 50 down from the slot; the icon sits 16
            // left and 20 down.
            mWeatherDigitalPaint.onDrawText(canvas, watchIndicatorValue, centerX, centerY, getScaledXSize(placeHolderPos.getTranslateX()) + getScaledXSize(32), getScaledYSize(placeHolderPos.getTranslateY()) + getScaledYSize(50));
            if (weatherIcon != null) {
                drawBitmapIcon(canvas, centerX, centerY, weatherIcon, (getScaledXSize(placeHolderPos.getTranslateX()) - getScaledXSize(16)), (getScaledYSize(placeHolderPos.getTranslateY()) + getScaledYSize(20)), false);
            }
        } else if ("1000".equals(option)) {
            //Heart Rate


            startHeartSensor = (boolean) params[2];
            // The heart-rate branch expects params[2] as Boolean and params[3] as Integer, and
            // params[4] as Float when Google Fit is not used.
            seconds = (int) params[3];

            float value;
            if (configData.isUseGoogleFitIntegration()) {
                value = configData.getCurrentHeartRate();
            } else {
                value = (float) params[4];
            }
            // The int cast drops the fraction, so 72.9 shows as "72 BPM".
            watchIndicatorValue = String.valueOf((int) value).concat(" BPM");

            mHeartLarge.onDrawText(canvas, watchIndicatorValue, centerX, centerY, getScaledXSize(placeHolderPos.getTranslateX()) + getScaledXSize(70), getScaledYSize(placeHolderPos.getTranslateY()) + getScaledYSize(46));
            // SparseArray.get takes a key, so this fetches the bitmap stored under key size()
            // minus one; with 20 entries that is key 19.
            watchIndicatorBitmap = placeholderimages.get(placeholderimages.size() - 1);

            // While the sensor runs, the colored icon blinks every other second
            drawBitmapIcon(canvas, centerX, centerY, watchIndicatorBitmap, placeHolderPos, startHeartSensor ? seconds % 2 == 0 : true);

        } else if ("16".equals(option)) {
            //Steps
            int steps = 0;
            if (configData.isUseGoogleFitIntegration()) {
                steps = configData.getCurrentSteps();
            } else {
                // Without Google Fit the step count comes in as a Float in params[2]; intValue
                // truncates it, and a null value would throw.
                Float floatSteps = (Float) params[2];
                steps = floatSteps.intValue();
            }

            watchIndicatorValue = String.valueOf(steps);
            // The steps, distance and duration branches all draw the label 30 scaled units right
            // and 46 down and the icon 40 left at the slot's Y.
            mIndicatorPaintLabel.onDrawText(canvas, watchIndicatorValue, centerX, centerY, getScaledXSize(placeHolderPos.getTranslateX()) + getScaledXSize(30), getScaledYSize(placeHolderPos.getTranslateY()) + getScaledYSize(46));

            watchIndicatorBitmap = placeholderimages.get(intOption);
            drawBitmapIcon(canvas, centerX, centerY, watchIndicatorBitmap, (getScaledXSize(placeHolderPos.getTranslateX()) - getScaledXSize(40)), (getScaledYSize(placeHolderPos.getTranslateY())), false);
        } else if ("15".equals(option)) {
            //TODO: Add Case to unit mile and km
            watchIndicatorValue = String.valueOf(DistanceUtil.convertDistanceInKm(configData.getCurrentDistance())).concat(" km");
            // The distance is always converted to km here and printed as the raw float, for
            // example "3.2 km".
            mIndicatorPaintLabel.onDrawText(canvas, watchIndicatorValue, centerX, centerY, getScaledXSize(placeHolderPos.getTranslateX()) + getScaledXSize(30), getScaledYSize(placeHolderPos.getTranslateY()) + getScaledYSize(46));

            watchIndicatorBitmap = placeholderimages.get(intOption);
            drawBitmapIcon(canvas, centerX, centerY, watchIndicatorBitmap, (getScaledXSize(placeHolderPos.getTranslateX()) - getScaledXSize(40)), (getScaledYSize(placeHolderPos.getTranslateY())), false);

        } else if ("14".equals(option)) {
            //Time
            watchIndicatorValue = TimeUtil.formatTimeUnit(configData.getCurrentDuration());
            // The duration from configData is formatted directly by TimeUtil.formatTimeUnit, the
            // same formatter the totals screen uses.
            mIndicatorPaintLabel.onDrawText(canvas, watchIndicatorValue, centerX, centerY, getScaledXSize(placeHolderPos.getTranslateX()) + getScaledXSize(30), getScaledYSize(placeHolderPos.getTranslateY()) + getScaledYSize(46));

            watchIndicatorBitmap = placeholderimages.get(intOption);
            drawBitmapIcon(canvas, centerX, centerY, watchIndicatorBitmap, (getScaledXSize(placeHolderPos.getTranslateX()) - getScaledXSize(40)), (getScaledYSize(placeHolderPos.getTranslateY())), false);

        } else if ("19".equals(option)) {
            //Time Biking
            watchIndicatorValue = TimeUtil.formatTimeUnit(configData.getCurrentBikingDuration());
            mIndicatorPaintLabel.onDrawText(canvas, watchIndicatorValue, centerX, centerY, getScaledXSize(placeHolderPos.getTranslateX()) + getScaledXSize(30), getScaledYSize(placeHolderPos.getTranslateY()) + getScaledYSize(46));

            watchIndicatorBitmap = placeholderimages.get(intOption);
            drawBitmapIcon(canvas, centerX, centerY, watchIndicatorBitmap, (getScaledXSize(placeHolderPos.getTranslateX()) - getScaledXSize(40)), (getScaledYSize(placeHolderPos.getTranslateY())), false);

        } else if ("21".equals(option)) {
            //Time Walking
            watchIndicatorValue = TimeUtil.formatTimeUnit(configData.getCurrentWalkingDuration());
            mIndicatorPaintLabel.onDrawText(canvas, watchIndicatorValue, centerX, centerY, getScaledXSize(placeHolderPos.getTranslateX()) + getScaledXSize(30), getScaledYSize(placeHolderPos.getTranslateY()) + getScaledYSize(46));

            watchIndicatorBitmap = placeholderimages.get(intOption);
            drawBitmapIcon(canvas, centerX, centerY, watchIndicatorBitmap, (getScaledXSize(placeHolderPos.getTranslateX()) - getScaledXSize(40)), (getScaledYSize(placeHolderPos.getTranslateY())), false);

        } else if ("20".equals(option)) {
            //Time Running
            watchIndicatorValue = TimeUtil.formatTimeUnit(configData.getCurrentRunningDuration());
            mIndicatorPaintLabel.onDrawText(canvas, watchIndicatorValue, centerX, centerY, getScaledXSize(placeHolderPos.getTranslateX()) + getScaledXSize(30), getScaledYSize(placeHolderPos.getTranslateY()) + getScaledYSize(46));

            watchIndicatorBitmap = placeholderimages.get(intOption);
            drawBitmapIcon(canvas, centerX, centerY, watchIndicatorBitmap, (getScaledXSize(placeHolderPos.getTranslateX()) - getScaledXSize(40)), (getScaledYSize(placeHolderPos.getTranslateY())), false);

        } else {
            //Other indicators: icon only
            watchIndicatorBitmap = placeholderimages.get(intOption);
            // This overload scales both axes by getModX itself, unlike the text branches, which
            // use getScaledXSize and getScaledYSize.
            drawBitmapIcon(canvas, centerX, centerY, watchIndicatorBitmap, placeHolderPos, false);
        }


    }

    @Override
    public void setColor(Integer... colors) {
        // colors must hold at least one element, and its value is unboxed into each paint, so it
        // must not be null.
        this.color = colors[0];

        mIndicatorPaintLabel.setColor(color);

        mWeatherDigitalPaint.setColor(color);

        mPaintBattery.setColor(color);
        mPaintBatteryTel.setColor(color);

        mPaintBatteryLarge.setColor(color);
        mPaintBatteryTelLarge.setColor(color);

        mHeartLarge.setColor(color);

        // The second colour is optional; without it colorPaint keeps any earlier filter, or none.
        // LightingColorFilter(0, c) replaces each pixel's RGB with c and keeps its alpha.
        if (colors != null && colors.length > 1) {
            this.color2 = colors[1];
            ColorFilter filter = new LightingColorFilter(0, color2);
            colorPaint.setColorFilter(filter);
        }
    }

    /**
     * save and restore keep the translation from affecting later draws. Both axes are scaled with
     * getModX. The bitmap is drawn at (centerX, centerY) from the translated origin and must not be
     * null.
     */
    private void drawBitmapIcon(Canvas canvas, float centerX, float centerY, Bitmap bitmap, TranslatePosition pos, boolean heartAnimation) {
        canvas.save();
        canvas.translate(pos.getTranslateX() * getWatchModel().getModX(), pos.getTranslateY() * getWatchModel().getModX());
        canvas.drawBitmap(bitmap, centerX, centerY, heartAnimation ? colorPaint : null);
        canvas.restore();
    }

    /**
     * xPos and yPos are already scaled by the caller, for example getScaledXSize(translateX) minus
     * getScaledXSize(40). The bitmap's top-left lands at (centerX, centerY) plus that offset, and
     * save/restore keep the translation local.
     */
    private void drawBitmapIcon(Canvas canvas, float centerX, float centerY, Bitmap bitmap, float xPos, float yPos, boolean heartAnimation) {
        canvas.save();
        canvas.translate(xPos, yPos);
        canvas.drawBitmap(bitmap, centerX, centerY, heartAnimation ? colorPaint : null);
        canvas.restore();
    }

    @Override
    public void endAnimation() {

    }

    @Override
    public void startAnimation() {

    }
}
