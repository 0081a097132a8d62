/*
 * Draws a bar chart of one activity type per day, or a centered "No activities" message when the
 * fitness summary has none, plus a back icon. On the first interactive draw it loads watch-model
 * positions, sets the text size and builds the chart data from ConfigData; after that, data is
 * rebuilt only through reloadData. Each day summary becomes one bar keyed from 0, labeled with its
 * week-day name, with the matching activity's value as its height and that value as hours and
 * minutes as its label. Ambient mode draws nothing.
 */
package com.ixmelia.raldafen.power.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.raldafen.watch.lib.common.ActivitiesData;
import com.raldafen.watch.lib.common.DailyFitnessDataSummary;
import com.ixmelia.raldafen.power.common.ConfigData;
import com.ixmelia.raldafen.power.common.PaintText;
import com.ixmelia.raldafen.power.common.TranslatePosition;
import com.ixmelia.raldafen.power.common.WatchModelUtil;
import com.ixmelia.raldafen.power.common.component.DrawableComponent;
import com.ixmelia.raldafen.power.common.component.IRaldaFenComponent;
import com.ixmelia.raldafen.power.common.util.BarData;
import com.ixmelia.raldafen.power.common.util.TimeUtil;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ActivityViewComponent extends DrawableComponent implements IRaldaFenComponent {

    private final Context context;
    private final Typeface typeface;
    private final String title;
    private boolean firstLoad = true;
    /**
     * Message drawn instead of the chart when there is nothing to plot.
     */
    StringBuilder noStepsString = new StringBuilder("No activities");
    private final boolean useAmbientMode;
    private PaintText mNoValuesPaint;
    private TranslatePosition mBackPos;
    private TranslatePosition noValueDataPos;
    /**
     * First color passed to setColor; it tints both the message and the icon.
     */
    Integer color;
    Paint buttonPaint = new Paint();
    /**
     * Key 4 holds the back control icon drawn at mBackPos.
     */
    SparseArray<Bitmap> controlIcons;
    private ConfigData configData;
    private BarChartView mBarChartView;
    /**
     * Activity type id compared with ActivitiesData.getType() when picking each day's value.
     */
    private int type;

    public ActivityViewComponent(Context context, ConfigData configData, SparseArray controlIcons,
                                 Typeface typeface, boolean useAmbientMode, int type, String title) {
        super(useAmbientMode);
        this.context = context;
        this.typeface = typeface;
        this.useAmbientMode = useAmbientMode;
        this.type = type;
        this.title = title;
        mNoValuesPaint = new PaintText();
        mNoValuesPaint.setAntiAlias(true);
        mNoValuesPaint.setColor(Color.WHITE);
        mNoValuesPaint.setTypeface(typeface);
        mNoValuesPaint.setFakeBoldText(true);
        buttonPaint.setAntiAlias(true);
        buttonPaint.setFlags(Paint.DITHER_FLAG);
        buttonPaint.setFilterBitmap(true);
        this.configData = configData;
        this.controlIcons = controlIcons;
        mBarChartView = new BarChartView(typeface, title, false);
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, float centerX, float centerY, Object... results) {
        //not needed
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, float centerX, float centerY, Object... results) {

        //load positions with multiscreen support
        if (firstLoad) {
            // Runs once: positions and text size depend on the watch model, and the chart data is
            // built with the model's horizontal scale. Later data changes need reloadData.
            loadPositions();
            setTextSize();
            firstLoad = false;
            initBarChartData(getWatchModel().getModX());

        }

        // Same condition initBarChartData uses to build the chart, checked on every frame.
        if (configData.getFitnessDataSummary() != null && configData.getFitnessDataSummary().hasActivities()) {
            mBarChartView.onDraw(canvas);
        } else {
            float width =  mNoValuesPaint.measureText(noStepsString.toString());
            // Half the measured width is subtracted so the text is centered; for example, a 180 px
            // message starts 90 px left of centerX.
            int moveLeft = Float.valueOf(width).intValue() / 2;
            mNoValuesPaint.onDrawText(canvas, noStepsString.toString(),
                    centerX - moveLeft, centerY,
                    noValueDataPos, getWatchModel().getModX());
        }

        //draw control icon
        if (controlIcons.get(4) != null)
            drawBitmapIcon(canvas, centerX, centerY, controlIcons.get(4), mBackPos);
    }

    private void setTextSize() {
        // 22 px at model scale 1, multiplied by the model's horizontal factor.
        mNoValuesPaint.setTextSize(22 * getWatchModel().getModX());
    }

    private void loadPositions() {
        // Positions are looked up by name in the current watch model.
        mBackPos = WatchModelUtil.getPosition(getWatchModel(), "mBackPos");
        noValueDataPos = WatchModelUtil.getPosition(getWatchModel(), "mNoSteps");
    }

    @Override
    public void setColor(Integer... colors) {
        // Only the first color is used. LightingColorFilter(0, color) multiplies the icon's RGB by
        // 0 and adds the color, so every visible icon pixel takes that color while keeping its
        // alpha.
        color = colors[0];
        mNoValuesPaint.setColor(color);
        LightingColorFilter lightingColorFilter = new LightingColorFilter(0, color);
        buttonPaint.setColorFilter(lightingColorFilter);
    }

    @Override
    public void startAnimation() {
        //no animation needed
    }

    @Override
    public void endAnimation() {
        //no animation needed
    }

    private void initBarChartData(float scaleX) {

        if (configData.getFitnessDataSummary() != null && configData.getFitnessDataSummary().hasActivities()) {
            // Keys run 0 to size-1 without gaps, which BarChartView relies on when it reads
            // entries with data.get(i).
            SparseArray<BarData> data = new SparseArray<>();
            // One Calendar instance is reused for every day-name lookup.
            Calendar calendar = Calendar.getInstance();
            int idx = 0;
            for (DailyFitnessDataSummary dailyFitnessDataSummary : configData.getFitnessDataSummary().getDataSummaries()) {
                String dayOfWeek = TimeUtil.getWeekName(dailyFitnessDataSummary.getStartTime(), calendar);
                // A day with no activity of this type keeps 0 and a null label, so the chart
                // prints "0" for it.
                float duration = 0.0f;
                String formattedValue = null;
                for (ActivitiesData activitiesData : dailyFitnessDataSummary.getActivities()) {
                    // If several activities of the type exist on one day, the last one's value
                    // wins.
                    if (activitiesData.getType() == type) {
                        duration = activitiesData.getValue();
                        formattedValue = formatTimeUnit((long) duration);
                    }
                }
                // The x value is the running index, so bars are evenly spaced in summary order;
                // the y legend is left empty.
                BarData barData = new BarData(duration, formattedValue, idx, dayOfWeek, "");
                data.put(idx, barData);
                idx++;
            }
            // The configured background color becomes the chart's highlight color.
            mBarChartView.init(data, scaleX, configData.getBackgroundColor());
        }
    }

    public void reloadData(float scaleX) {
        initBarChartData(scaleX);
    }

    /**
     * Formats milliseconds as zero-padded hours:minutes and drops seconds; minutes are total
     * minutes less whole hours. For example, 5,430,000 ms is 90.5 minutes, which gives "01:30".
     */
    public static String formatTimeUnit(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)));
    }
}
