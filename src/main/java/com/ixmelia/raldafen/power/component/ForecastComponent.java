/*
 * Draws a weather page on the watch face in interactive mode: the current condition icon and
 * temperature, three daily forecast columns (weekday, maximum, minimum, icon) or a "No forecasts"
 * message, and a back icon. Layout positions and text sizes are read from the watch model once, on
 * the first interactive draw, and kept in fields. Each frame reads the latest weather from the
 * shared ConfigData, so new data shows up without rebuilding the component. setColor tints both
 * text paints and the weather icon paint, and nothing is drawn in ambient mode.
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
import com.raldafen.watch.common.weather.service.model.DayForecast;
import com.raldafen.watch.common.weather.service.util.WeatherUtil;
import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.common.PaintText;
import com.ixmelia.raldafen.power.common.TranslatePosition;
import com.ixmelia.raldafen.power.common.WatchModelUtil;
import com.ixmelia.raldafen.power.common.component.DrawableComponent;
import com.ixmelia.raldafen.power.common.component.IRaldaFenComponent;

import java.util.Calendar;
import java.util.Locale;

public class ForecastComponent extends DrawableComponent implements IRaldaFenComponent{

    /**
     * Guards the one-time position and text size lookup in drawComponentInteractiveMode; once
     * cleared, later watch model changes are not picked up.
     */
    private boolean firstLoad = true;
    //Digital paint
    private PaintText mWeatherDigitalPaint;
    /**
     * Offsets for each forecast column, the current-weather block, the back icon and the no-data
     * message; all stay null until the first interactive draw.
     */
    private TranslatePosition mForecastDay1Pos;
    private TranslatePosition mForecastDay2Pos;
    private TranslatePosition mForecastDay3Pos;
    private TranslatePosition mForecastCurrentDayPos;
    private TranslatePosition mBackPos;
    private TranslatePosition mNoForecast;
    ConfigData configData;
    /**
     * Scratch field reused for each icon looked up during a draw; afterwards it holds whichever
     * was looked up last.
     */
    Bitmap weatherIcon;
    /**
     * Scratch strings rewritten for each forecast day within one draw.
     */
    private String dayValue;
    private String minTempValue;
    private String maxTempValue;
    /**
     * Weather icons keyed by the symbol codes from CurrentWeatherData and DayForecast; a missing
     * key yields null and that icon is skipped.
     */
    SparseArray<Bitmap> weatherIcons;
    /**
     * One Calendar is reused to turn each forecast timestamp into a weekday name.
     */
    private Calendar calendar;
    /**
     * Control icons keyed by integer; only key 4, drawn at the back position, is used here.
     */
    SparseArray<Bitmap> controlIcons;
    private StringBuilder noForecastString;
    private PaintText noForecastPaint;
    /**
     * Paint for weather icons; setColor puts a tint filter on it.
     */
    Paint buttonPaint = new Paint();
    /**
     * Last color passed to setColor, null until then.
     */
    Integer color;

    public ForecastComponent(ConfigData configData, SparseArray controlIcons,SparseArray weatherIcons ,
                             Typeface typeface, boolean useAmbientMode) {
        super(useAmbientMode);
        mWeatherDigitalPaint = new PaintText();
        mWeatherDigitalPaint.setAntiAlias(true);
        mWeatherDigitalPaint.setTypeface(typeface);
        mWeatherDigitalPaint.setFakeBoldText(true);
        mWeatherDigitalPaint.setColor(Color.WHITE);
        noForecastPaint = new PaintText();
        noForecastPaint.setAntiAlias(true);
        noForecastPaint.setTypeface(typeface);
        noForecastPaint.setColor(Color.WHITE);
        noForecastPaint.setFakeBoldText(true);
        buttonPaint.setAntiAlias(true);
        buttonPaint.setFlags(Paint.DITHER_FLAG);
        buttonPaint.setFilterBitmap(true);
        this.configData = configData;
        this.weatherIcons = weatherIcons;
        // Calendar.getInstance uses the default time zone, so weekdays follow the device settings.
        calendar = Calendar.getInstance();
        this.controlIcons = controlIcons;
    }

    /**
     * Empty: the forecast page draws nothing in ambient mode.
     */
    @Override
    protected void drawComponentAmbientMode(Canvas canvas, float centerX, float centerY, Object... results) {

    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, float centerX, float centerY, Object... results) {
        // Positions must be loaded before any offset below is read, so this block has to stay
        // first.
        if(firstLoad) {
            loadPositions();
            setTextSize();
            firstLoad = false;
        }
        CurrentWeatherData currentWeatherData = configData.getCurrentWeatherData();
        if(currentWeatherData != null) {
            // A symbol with no matching icon gives null, and only the temperature is drawn.
            weatherIcon = weatherIcons.get(currentWeatherData.symbol);
            if (weatherIcon != null) {
                // The x offset is scaled by the model factor, and the icon is lifted 10 scaled
                // units above the current-day position.
                drawBitmapIcon(canvas, centerX, centerY, weatherIcon, mForecastCurrentDayPos.getTranslateX() * getWatchModel().getModX(), mForecastCurrentDayPos.getTranslateY()-(10*getWatchModel().getModY()));
            }
            // The cast truncates toward zero, so 21.7 gives "21" and -3.8 gives "-3"; the degree
            // sign and the unit string are then appended.
            int currentTemp = (int)currentWeatherData.getCurrentTemp();
            mWeatherDigitalPaint.onDrawText(canvas, String.valueOf(currentTemp)
                            .concat("°")
                            .concat(currentWeatherData.unit),
                    centerX, centerY,
                    mForecastCurrentDayPos.getTranslateX() - (15 * getWatchModel().getModX()), (mForecastCurrentDayPos.getTranslateY()) + (30 * getWatchModel().getModY()));
        }

        // Forecast columns need at least three entries; with fewer, or with no weather data at
        // all, the else branch shows the message instead.
        if (currentWeatherData != null && !currentWeatherData.dayForecasts.isEmpty() && currentWeatherData.dayForecasts.size() > 2) {
            DayForecast day1 = currentWeatherData.dayForecasts.get(0);
            DayForecast day2 = currentWeatherData.dayForecasts.get(1);
            DayForecast day3 = currentWeatherData.dayForecasts.get(2);
                    //Draw First day
            calendar.setTimeInMillis(day1.timestamp);
            // Short weekday name in the default locale, upper-cased, e.g. "MON" for a Monday
            // timestamp in English.
            dayValue =calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            dayValue = dayValue.toUpperCase();
            // Forecast temperatures go through WeatherUtil.getRoundTemp with the unit, unlike the
            // current temperature above, which is truncated by a cast.
            minTempValue = WeatherUtil.getRoundTemp(currentWeatherData.unit, day1.min)
                    + "°"
                    + currentWeatherData.unit;
            maxTempValue = WeatherUtil.getRoundTemp(currentWeatherData.unit, day1.max)
                    + "°"
                    + currentWeatherData.unit;
            // Weekday label at the column position; the maximum sits 50 and the minimum 70 scaled
            // units below it.
            mWeatherDigitalPaint.onDrawText(canvas, dayValue, centerX,centerY, mForecastDay1Pos, getWatchModel().getModX() );
            mWeatherDigitalPaint.onDrawText(canvas, maxTempValue, centerX,centerY, mForecastDay1Pos.getTranslateX() * getWatchModel().getModX(), (mForecastDay1Pos.getTranslateY()) + (50*getWatchModel().getModY()));
            mWeatherDigitalPaint.onDrawText(canvas, minTempValue, centerX,centerY, mForecastDay1Pos.getTranslateX() * getWatchModel().getModX(), (mForecastDay1Pos.getTranslateY())+ (70*getWatchModel().getModY()));
            weatherIcon = weatherIcons.get(day1.symbolIcon);
            if(weatherIcon != null) {
                // Each column's icon has its own x nudge: -5 for the first, +5 for the second, +15
                // for the third, each scaled by getModX.
                drawBitmapIcon(canvas, centerX, centerY, weatherIcon, mForecastDay1Pos.getTranslateX()-(5 * getWatchModel().getModX()), mForecastDay1Pos.getTranslateY()+(5* getWatchModel().getModY()));
            }
            //Draw second day
            calendar.setTimeInMillis(day2.timestamp);
            dayValue =calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            dayValue = dayValue.toUpperCase();
            minTempValue = WeatherUtil.getRoundTemp(currentWeatherData.unit, day2.min)
                    + "°"
                    + currentWeatherData.unit;
            maxTempValue = WeatherUtil.getRoundTemp(currentWeatherData.unit, day2.max)
                    + "°"
                    + currentWeatherData.unit;
            mWeatherDigitalPaint.onDrawText(canvas, dayValue, centerX,centerY, mForecastDay2Pos, getWatchModel().getModX() );
            mWeatherDigitalPaint.onDrawText(canvas, maxTempValue, centerX,centerY, mForecastDay2Pos.getTranslateX()* getWatchModel().getModX(), (mForecastDay2Pos.getTranslateY()) + (50*getWatchModel().getModY()));
            mWeatherDigitalPaint.onDrawText(canvas, minTempValue, centerX,centerY, mForecastDay2Pos.getTranslateX()* getWatchModel().getModX(), (mForecastDay2Pos.getTranslateY()) + (70*getWatchModel().getModY()));
            weatherIcon = weatherIcons.get(day2.symbolIcon);
            if(weatherIcon != null) {
                drawBitmapIcon(canvas, centerX, centerY, weatherIcon, mForecastDay2Pos.getTranslateX()+(5 * getWatchModel().getModX()), mForecastDay2Pos.getTranslateY()+(5* getWatchModel().getModY()));
            }
            //Draw Third day
            calendar.setTimeInMillis(day3.timestamp);
            dayValue =calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            dayValue = dayValue.toUpperCase();
            minTempValue = WeatherUtil.getRoundTemp(currentWeatherData.unit, day3.min)
                    + "°"
                    + currentWeatherData.unit;
            maxTempValue = WeatherUtil.getRoundTemp(currentWeatherData.unit, day3.max)
                    + "°"
                    + currentWeatherData.unit;
            mWeatherDigitalPaint.onDrawText(canvas, dayValue, centerX,centerY, mForecastDay3Pos, getWatchModel().getModX() );
            mWeatherDigitalPaint.onDrawText(canvas, maxTempValue, centerX,centerY, mForecastDay3Pos.getTranslateX()* getWatchModel().getModX(), (mForecastDay3Pos.getTranslateY()) + (50*getWatchModel().getModY()));
            mWeatherDigitalPaint.onDrawText(canvas, minTempValue, centerX,centerY, mForecastDay3Pos.getTranslateX()* getWatchModel().getModX(), (mForecastDay3Pos.getTranslateY()) + (70*getWatchModel().getModY()));
            weatherIcon = weatherIcons.get(day3.symbolIcon);
            if(weatherIcon != null) {
                drawBitmapIcon(canvas, centerX, centerY, weatherIcon, mForecastDay3Pos.getTranslateX()+(15 * getWatchModel().getModX()), mForecastDay3Pos.getTranslateY()+(5* getWatchModel().getModY()));
            }

        } else {
            // The message string is built anew on every frame that has no forecast.
            noForecastString = new StringBuilder();
            noForecastString.append("No forecasts");
            float width = noForecastPaint.measureText(noForecastString.toString());
            // Half the measured width, truncated: a width of 101.6 gives 101 and a shift of 50,
            // moving the text start left so it centers on centerX.
            int moveLeft = (Float.valueOf(width).intValue()) / 2;
            noForecastPaint.onDrawText(canvas, noForecastString.toString(), centerX - moveLeft, centerY,mNoForecast, getWatchModel().getModX());
        }

        // Back icon, drawn on every frame whether or not forecasts exist, and without the tint.
        if(controlIcons.get(4) != null ){
            drawBitmapIconNoPaint(canvas, centerX, centerY, controlIcons.get(4),mBackPos);
        }
    }

    private void setTextSize(){
        // Both sizes scale with the model's x factor, e.g. a factor of 1.5 gives 21 and 24.
        mWeatherDigitalPaint.setTextSize(14* getWatchModel().getModX());
        noForecastPaint.setTextSize(16 * getWatchModel().getModX());
    }
    /**
     * Looks up each named position for the current watch model; called only from the first
     * interactive draw.
     */
    private void loadPositions(){
        mForecastDay1Pos = WatchModelUtil.getPosition(getWatchModel(), "mForecastDay1Pos");
        mForecastDay2Pos = WatchModelUtil.getPosition(getWatchModel(), "mForecastDay2Pos");
        mForecastDay3Pos = WatchModelUtil.getPosition(getWatchModel(), "mForecastDay3Pos");
        mBackPos = WatchModelUtil.getPosition(getWatchModel(), "mBackPos");
        mNoForecast = WatchModelUtil.getPosition(getWatchModel(), "mNoForecast");
        mForecastCurrentDayPos = WatchModelUtil.getPosition(getWatchModel(), "mForecastCurrentDayPos");
    }

    @Override
    public void setColor(Integer... colorParam) {
        // Only the first argument is used; an empty call throws ArrayIndexOutOfBoundsException.
        color = colorParam[0];
        mWeatherDigitalPaint.setColor(color);
        noForecastPaint.setColor(color);
        // With a multiplier of 0 and the color as the addition, every pixel of an icon becomes
        // exactly that color while its alpha is kept, giving a flat silhouette.
        LightingColorFilter lightingColorFilter = new LightingColorFilter(0,color);
        buttonPaint.setColorFilter(lightingColorFilter);
    }

    /**
     * Empty: the forecast page has no animation.
     */
    @Override
    public void startAnimation() {

    }

    @Override
    public void endAnimation() {

    }

    /**
     * Places the bitmap's top-left corner at center plus the given offsets; callers scale the
     * offsets themselves, and buttonPaint applies the tint.
     */
    private void drawBitmapIcon(Canvas canvas, float centerX, float centerY, Bitmap mWeatherIcon, float translateX, float translateY) {
        canvas.drawBitmap(mWeatherIcon, centerX+ translateX , centerY + translateY, buttonPaint);
    }

    /**
     * Scales the position by both model factors itself and draws with no paint, so no tint is
     * applied.
     */
    private void drawBitmapIconNoPaint(Canvas canvas, float centerX, float centerY, Bitmap icon, TranslatePosition position) {
        canvas.drawBitmap(icon, centerX + (position.getTranslateX() * getWatchModel().getModX()), centerY + (position.getTranslateY() * getWatchModel().getModY()), null);
    }
}
