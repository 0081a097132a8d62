/*
 * Draws a five-slot weather chart for a watch face: slot 0 holds the current temperature and slots
 * 1 to 4 hold forecast days, each with a daily maximum and minimum series. reloadData fills the
 * shared temperature, icon and weekday arrays. On each interactive frame,
 * drawComponentInteractiveMode does one-time setup on its first call and then draws the city name,
 * the chart through onDraw, or a "No forecasts" message, followed by a back icon. onDraw lays out
 * the X positions once, recomputes the Y positions from the arrays on every frame, and then draws
 * the maximum series before the minimum series.
 */
package com.ixmelia.raldafen.power.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.raldafen.watch.common.weather.service.model.CurrentWeatherData;
import com.raldafen.watch.common.weather.service.model.DayForecast;
import com.raldafen.watch.common.weather.service.model.WeatherUnitType;
import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.common.PaintText;
import com.ixmelia.raldafen.power.common.TranslatePosition;
import com.ixmelia.raldafen.power.common.WatchModelUtil;
import com.ixmelia.raldafen.power.common.component.DrawableComponent;
import com.ixmelia.raldafen.power.common.component.IRaldaFenComponent;
import com.ixmelia.raldafen.power.common.util.TimeUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

/**
 * Weather forecast chart view.
 * <p>
 * There are 2 graphs: the daily maximum temperatures and the daily minimum temperatures.
 * Chart finds the highest and the lowest points of the graph and calculates the coordinates and steps on the Y axis.
 */
public class WeatherChartView extends DrawableComponent implements IRaldaFenComponent {
    /**
     * Number of chart slots: one current reading plus four forecast days, so the forecast list
     * must hold at least four entries.
     */
    private static final int LENGTH = 5;
    private float mHeight;

    /**
     * Per-slot arrays indexed 0 to LENGTH - 1. reloadData writes them and the drawing methods read
     * them; until data arrives they keep zeros and nulls.
     */
    private float[] mXAxis = new float[LENGTH];
    private float[] mYAxisDay = new float[LENGTH];
    private float[] mYAxisNight = new float[LENGTH];
    private int[] mTempDay = new int[LENGTH];
    private int[] mTempNight = new int[LENGTH];
    private String[] mWeekNames = new String[LENGTH];
    private Bitmap[] mWeatherIcons = new Bitmap[LENGTH];
    private TranslatePosition mBackPos;
    private TranslatePosition mNoForecast;
    private TranslatePosition mCityPos;


    private float mRadius;
    private float mSpace;
    private float mTextSpace;
    private float mTextSize;
    private float halfWidth;

    private Paint mLinePaint;
    private Paint mPointPaint;
    private Paint mTextPaint;
    private PaintText cityPaint;
    private PaintText noForecastPaint;

    private int mColorDay;
    private int mColorNight;
    private float mRadiusToday;
    private boolean mRendered;
    private float mDensity;
    /**
     * Layout scale factor, 1 until onDraw stores the watch model's value; all fixed pixel offsets
     * below are multiplied by it.
     */
    private float mModX = 1;
    private ConfigData mConfigData;
    private SparseArray<Bitmap> weatherIcons;
    SparseArray<Bitmap> controlIcons;

    /**
     * Guards the one-time position, text size and data load in drawComponentInteractiveMode; data
     * is not reloaded there afterwards.
     */
    private boolean firstLoad = true;

    public WeatherChartView(ConfigData configData, SparseArray controlIcons, SparseArray<Bitmap> weatherIcons, Typeface raleway, Context context) {
        super(false);
        init(context, raleway);
        this.mConfigData = configData;
        this.weatherIcons = weatherIcons;
        this.controlIcons = controlIcons;

    }

    /**
     * mTextSize stays unscaled by density, while the radii, spacing and stroke width are
     * multiplied by it. With density 2, for example, mRadius is 4 and mSpace is 10.
     */
    private void init(Context context, Typeface raleway) {
        mTextSize = 26f;
        mColorDay = Color.RED;
        mColorNight = Color.BLUE;
        mDensity = context.getResources().getDisplayMetrics().density;
        mRadius = 2f * mDensity;
        mRadiusToday = 4f * mDensity;
        mSpace = 5f * mDensity;
        mTextSpace = 10f * mDensity;
        float stokeWidth = 2f * mDensity;
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStrokeWidth(stokeWidth);
        mLinePaint.setStyle(Paint.Style.STROKE);

        mPointPaint = new Paint();
        mPointPaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        cityPaint = new PaintText();
        cityPaint.setAntiAlias(true);
        cityPaint.setColor(Color.WHITE);
        cityPaint.setTextAlign(Paint.Align.CENTER);

        noForecastPaint = new PaintText();
        noForecastPaint.setAntiAlias(true);
        noForecastPaint.setTypeface(raleway);
        noForecastPaint.setColor(Color.WHITE);
        noForecastPaint.setFakeBoldText(true);
    }

    /**
     * Please note the canvas Y axis grows downwards, so higher temperatures get smaller Y values.
     * Also: for the first forecast day we draw a big point.
     */
    public void onDraw(Canvas canvas, float modX) {
        mModX = modX;
        // Layout is computed only on the first draw, so X positions and height keep the modX of
        // that frame even if it later changes.
        if (mHeight == 0) {
            setHeightAndXAxis();
        }
        mTextPaint.setTextSize(mTextSize * modX);
        computeYAxisValues();
        drawChart(canvas, mColorDay, mTempDay, mYAxisDay, 0);
        drawChart(canvas, mColorNight, mTempNight, mYAxisNight, 1);
    }

    /**
     * Maps temperatures to canvas Y over the shared range of both series. The hottest value lands
     * at 2 * length and the coldest at mHeight - length. Example with density 1 and modX 1: length
     * = 5 + 26 + 10 + 2 = 43 and yAxisHeight = 300 - 129 = 171. For a range of 10 to 20, partValue
     * = 17.1, so 20 gives y 86 and 10 gives y 257.
     */
    private void computeYAxisValues() {
        int minTempDay = mTempDay[0];
        int maxTempDay = mTempDay[0];
        for (int item : mTempDay) {
            if (item < minTempDay) {
                minTempDay = item;
            }
            if (item > maxTempDay) {
                maxTempDay = item;
            }
        }
        // mTempNight[0] is a placeholder that is never drawn, so the night range starts at slot 1.
        int minTempNight = mTempNight[1];
        int maxTempNight = mTempNight[1];
        for (int i = 1; i < LENGTH; i++) {
            int item = mTempNight[i];
            if (item < minTempNight) {
                minTempNight = item;
            }
            if (item > maxTempNight) {
                maxTempNight = item;
            }
        }

        int minTemp = minTempNight < minTempDay ? minTempNight : minTempDay;
        int maxTemp = maxTempDay > maxTempNight ? maxTempDay : maxTempNight;
        float parts = maxTemp - minTemp;
        float length =(mSpace + mTextSize + mTextSpace + mRadius);
        float yAxisHeight = mHeight - 3*length;
        // With all temperatures equal, dividing by zero would give NaN coordinates, so every point
        // is centred between 2 * length and mHeight - length instead.
        if (parts == 0) {
            for (int i = 0; i < LENGTH; i++) {
                mYAxisDay[i] = (yAxisHeight)/2 + 2 * length;
                mYAxisNight[i] = (yAxisHeight)/2 + 2 * length;
            }
        } else {
            float partValue = yAxisHeight / parts;
            for (int i = 0; i < LENGTH; i++) {
                mYAxisDay[i] = mHeight - ((mTempDay[i] - minTemp) * partValue) - length;
                // Night slot 0 still gets a coordinate from its placeholder 0, which was left out
                // of the range and may fall outside it; drawChart never draws that slot.
                mYAxisNight[i] = mHeight - ((mTempNight[i] - minTemp) * partValue) - length;
            }
        }
    }

    /**
     * type 0 is the maximum series and type 1 the minimum series. Slot 0 (current) appears only
     * for type 0: a dashed segment to slot 1, its point and its labels. Slot 1 is drawn with the
     * larger mRadiusToday in both series.
     */
    private void drawChart(Canvas canvas, int color, int[] temp, float[] yAxis, int type) {
        mLinePaint.setColor(color);
        mPointPaint.setColor(color);
        int alpha1 = 255;
        int alpha2 = 255;
        for (int i = 0; i < LENGTH; i++) {
            if (i < LENGTH - 1) {
                if (i == 0 && type == 0) {
                    mLinePaint.setAlpha(alpha1);
                    // A new dash effect is set on the shared line paint only for the
                    // current-to-first-forecast segment.
                    mLinePaint.setPathEffect(new DashPathEffect(new float[]{2f * mDensity, 2f * mDensity}, 0));
                    Path path = new Path();
                    path.moveTo(mXAxis[i], yAxis[i]);
                    path.lineTo(mXAxis[i + 1], yAxis[i + 1]);
                    canvas.drawPath(path, mLinePaint);
                } else if (i != 0) {
                    mLinePaint.setAlpha(alpha2);
                    // The path effect must be cleared here, or the dash set for slot 0 would carry
                    // over to every later segment and to the minimum series.
                    mLinePaint.setPathEffect(null);
                    canvas.drawLine(mXAxis[i], yAxis[i], mXAxis[i + 1], yAxis[i + 1], mLinePaint);
                }

            }
            // draw points
            if (i != 1) {
                if (i == 0 && type == 0) {
                    mPointPaint.setAlpha(alpha1);
                    canvas.drawCircle(mXAxis[i], yAxis[i], mRadius, mPointPaint);
                } else if (i != 0) {
                    mPointPaint.setAlpha(alpha2);
                    canvas.drawCircle(mXAxis[i], yAxis[i], mRadius, mPointPaint);
                }
            } else {
                mPointPaint.setAlpha(alpha2);
                canvas.drawCircle(mXAxis[i], yAxis[i], mRadiusToday, mPointPaint);
            }

            // draw text
            if (i == 0 && type == 0) {
                mTextPaint.setAlpha(alpha1);
                drawText(canvas, mTextPaint, i, temp, yAxis, type);
            } else if (i != 0) {
                mTextPaint.setAlpha(alpha2);
                drawText(canvas, mTextPaint, i, temp, yAxis, type);
            }
        }
    }

    /**
     * Labels sit on fixed rows rather than following the points; only the weather icon is offset
     * from the point, 20 left and 40 plus the radius up, scaled by mModX. The maximum series draws
     * icon, weekday and temperature; the minimum series draws only its temperature, on a lower
     * row.
     */
    private void drawText(Canvas canvas, Paint textPaint, int i, int[] temp, float[] yAxis, int type) {
        switch (type) {
            case 0:
                if (mWeatherIcons[i] != null) {
                    canvas.drawBitmap(mWeatherIcons[i], mXAxis[i] - 20 * mModX, yAxis[i] - mRadius - 40 * mModX, textPaint);
                }
                if ((i) == 0) {
                    // Slot 0 is always labelled "NOW" even though reloadData also stores a weekday
                    // name for it.
                    canvas.drawText("NOW", mXAxis[i], 270 * mModX, textPaint);
                } else {
                    canvas.drawText(mWeekNames[i], mXAxis[i], 270 * mModX, textPaint);
                }
                canvas.drawText(temp[i] + "°", mXAxis[i], 270 * mModX + mTextSpace + mTextSize, textPaint);
                break;
            case 1:
                canvas.drawText(temp[i] + "°", mXAxis[i], 300 * mModX + mTextSpace + mTextSize, textPaint);
                break;
        }
    }

    /**
     * Sets the chart height and the X positions of the points from fixed layout values scaled by mModX.
     */
    private void setHeightAndXAxis() {
        mHeight = 300 * mModX;
        float width = 430 * mModX;
        // With modX 1: 430 / 5 = 86, minus 10 gives 76, then steps of 75 give X positions 76, 151,
        // 226, 301 and 376.
        float w = width / mTempDay.length;
        float lenght = 75*mModX;
        halfWidth = 480 * mModX / 2;
        w -= 10 * mModX;
        for (int i = 0; i < mTempDay.length; i++) {
            Log.d("WCHART", "setHeightAndXAxis: " + w);
            mXAxis[i] = w;
            w += lenght;
        }
    }

    /**
     * Weather data reloader.
     */
    public void reloadData(ConfigData configData, Calendar calendar) {
        CurrentWeatherData currentWeatherData = configData.getCurrentWeatherData();
        if (isWeatherDataExists(currentWeatherData)) {
            // The current temperature is truncated toward zero by the cast and does not pass
            // through getRoundTemp's unit conversion, unlike the forecast values.
            mTempDay[0] = (int) currentWeatherData.getCurrentTemp();
            // Placeholder for the minimum series; computeYAxisValues and drawChart skip this slot.
            mTempNight[0] = 0;
            mWeatherIcons[0] = weatherIcons.get(currentWeatherData.symbol);
            mWeekNames[0] = TimeUtil.getWeekName(System.currentTimeMillis(), calendar);
            for (int i = 1; i < LENGTH; i++) {
                DayForecast forecast = currentWeatherData.dayForecasts.get(i - 1);
                mTempDay[i] = getRoundTemp(currentWeatherData.getUnit(), forecast.max);
                mTempNight[i] = getRoundTemp(currentWeatherData.getUnit(), forecast.min);
                mWeatherIcons[i] = weatherIcons.get(forecast.symbolIcon);
                mWeekNames[i] = TimeUtil.getWeekName(forecast.timestamp, calendar);
            }
        }
    }

    /**
     * A list with more than three entries is needed because reloadData reads indices 0 to 3; the
     * isEmpty check is already implied by the size test.
     */
    private boolean isWeatherDataExists(CurrentWeatherData currentWeatherData) {
        return currentWeatherData != null && !currentWeatherData.dayForecasts.isEmpty() &&
                currentWeatherData.dayForecasts.size() > 3;
    }

    /**
     * Converts the temperature to Fahrenheit unless the unit is Celsius, then rounds to a whole number
     * using rounding mode HALF_UP.
     */
    public static int getRoundTemp(String unit, double temp) {
        BigDecimal b;
        if (WeatherUnitType.CELSIUS.getCode().equals(unit)) {
            b = new BigDecimal(temp);
        } else {
            b = new BigDecimal(32 + temp*1.8);
        }
        return b.setScale(0, RoundingMode.HALF_UP).intValue();
    }

    /**
     * Ambient mode draws nothing for this chart.
     */
    @Override
    protected void drawComponentAmbientMode(Canvas canvas, float centerX, float centerY, Object... objects) {

    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, float centerX, float centerY, Object... objects) {
        // Positions and text sizes depend on the watch model, so they are loaded before the first
        // data load and draw.
        if (firstLoad) {
            loadPositions();
            setTextSize();
            reloadData(mConfigData,  Calendar.getInstance());
            firstLoad = false;
        }

        // The same data check as reloadData is repeated on every frame, so the chart disappears if
        // the config data later lacks enough forecasts.
        if (isWeatherDataExists(mConfigData.getCurrentWeatherData())) {

            if (!TextUtils.isEmpty(mConfigData.getCurrentWeatherData().city)) {
                // Only the Y translation of mCityPos is used; the city is drawn horizontally
                // centred by cityPaint's alignment.
                cityPaint.onDrawText(canvas,
                        mConfigData.getCurrentWeatherData().city,
                        centerX,
                        centerY,
                        0,
                        mCityPos.getTranslateY(),
                        getWatchModel().getModX());
            }

            onDraw(canvas, getWatchModel().getModX());

        } else {
            // Centres the message by shifting it left by half its measured width, truncated to an
            // int.
            float width = noForecastPaint.measureText("No forecasts");
            int moveLeft = (Float.valueOf(width)).intValue() / 2;
            noForecastPaint.onDrawText(canvas,
                    "No forecasts",
                    centerX - moveLeft,
                    centerY,
                    mNoForecast,
                    getWatchModel().getModX());
        }

        // back icon
        if (controlIcons.get(4) != null) {
            // The back icon is taken from the control icon set under key 4 and is drawn on top of
            // both the chart and the no-data message.
            drawBitmapIcon(canvas,
                    centerX,
                    centerY,
                    controlIcons.get(4),
                    mBackPos);
        }
    }

    /**
     * Both text paints use a size of 22 scaled by the watch model's modX.
     */
    private void setTextSize() {
        noForecastPaint.setTextSize(getWatchModel().getModX() * 22);
        cityPaint.setTextSize(getWatchModel().getModX() * 22);
    }

    /**
     * Each position is looked up by name from the watch model; drawing uses these fields, so this
     * must run before the first draw.
     */
    private void loadPositions() {
        mBackPos = WatchModelUtil.getPosition(getWatchModel(), "mBackPos");
        mNoForecast = WatchModelUtil.getPosition(getWatchModel(), "mNoForecast");
        mCityPos = WatchModelUtil.getPosition(getWatchModel(), "mCityPos");
    }

    /**
     * Colours and animations are not supported here; these overrides are no-ops.
     */
    @Override
    public void setColor(Integer... objects) {

    }

    @Override
    public void startAnimation() {

    }

    @Override
    public void endAnimation() {

    }
}
