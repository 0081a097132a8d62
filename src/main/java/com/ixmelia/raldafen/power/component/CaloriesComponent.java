/*
 * Shows the week's calories as a bar chart, or a centred "No calories data" message when the
 * fitness summary is missing or has no calories, plus a back icon whenever one is supplied. The
 * bar data is built from ConfigData's daily summaries on the first interactive draw and again
 * whenever reloadData is called. The chart shows whatever was last passed to its init, so fresh
 * data appears only after a reload. Nothing is drawn in ambient mode, and setColor tints both the
 * message and the button paint.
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

public class CaloriesComponent extends DrawableComponent implements IRaldaFenComponent {


    Integer color;
    Paint buttonPaint = new Paint();
    SparseArray<Bitmap> controlIcons;
    private float scaleX;
    private TranslatePosition mBackPos;
    private boolean firstLoad = true;
    private PaintText mNoStepsPaint;
    private ConfigData configData;
    private Context context;
    private TranslatePosition noStepsData;
    /**
     * The message measured on each frame to centre it horizontally.
     */
    StringBuilder noStepsString = new StringBuilder("No calories data");
    private BarChartView mBarChartView;

    public CaloriesComponent(Context context,
                                    ConfigData configData,
                                    SparseArray controlIcons,
                                    Typeface typeface,
                                    boolean useAmbientMode) {

        super(useAmbientMode);

        this.context = context;
        mNoStepsPaint = new PaintText();
        mNoStepsPaint.setAntiAlias(true);
        mNoStepsPaint.setColor(Color.WHITE);
        mNoStepsPaint.setTypeface(typeface);
        mNoStepsPaint.setFakeBoldText(true);

        buttonPaint.setAntiAlias(true);
        buttonPaint.setFlags(Paint.DITHER_FLAG);
        buttonPaint.setFilterBitmap(true);

        this.configData = configData;
        this.controlIcons = controlIcons;

        // The chart owns its own drawing; this component only feeds it data and calls onDraw.
        mBarChartView = new BarChartView(typeface, "Calories", false);
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, float centerX,
                                            float centerY, Object... results) {

    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, float centerX,
                                                float centerY, Object... results) {

        // Positions and text size must be set before the first fallback message is drawn; the
        // chart is then built with the model X factor as its scale.
        if(firstLoad){

            loadPositions();
            setTextSize();
            firstLoad = false;
            initBarChartData(getWatchModel().getModX());

        }

        // Checked on every frame; the same condition guards initBarChartData, so the chart is
        // drawn only when the data it was built from could exist.
        if(configData.getFitnessDataSummary() != null && configData.getFitnessDataSummary().hasCalories()) {


            mBarChartView.onDraw(canvas);
        }else {

            float width = mNoStepsPaint.measureText(this.noStepsString.toString());
            // Half the measured width, truncated to whole pixels: a width of 121.6 gives 121, then
            // 60, so the text starts 60 px left of centre.
            int moveLeft = Float.valueOf(width).intValue() / 2;
            mNoStepsPaint.onDrawText(canvas, noStepsString.toString(), centerX - moveLeft, centerY, noStepsData,
                    getWatchModel().getModX());
        }

        // Key 4 holds the back icon, drawn over either the chart or the message.
        if (null != controlIcons.get(4)) {
            drawBitmapIcon(canvas, centerX, centerY, controlIcons.get(4), mBackPos);
        }

    }

    private void setTextSize() {
        // The message uses a base size of 22, scaled by the model X factor.
        mNoStepsPaint.setTextSize(22.0f * getWatchModel().getModX());
    }

    private void loadPositions() {

        mBackPos =
                WatchModelUtil.getPosition(getWatchModel(), "mBackPos");

        // The message reuses the layout entry keyed "mNoSteps".
        noStepsData =
                WatchModelUtil.getPosition(getWatchModel(), "mNoSteps");

    }

    @Override
    public void setColor(Integer... color) {

        this.color = color[0];
        mNoStepsPaint.setColor(this.color);
        // Multiplying by 0 and adding the color turns every pixel to that color, while alpha is
        // kept, so icons drawn with buttonPaint take a flat tint.
        LightingColorFilter lightingColorFilter = new LightingColorFilter(0, this.color);
        buttonPaint.setColorFilter(lightingColorFilter);

    }

    @Override
    public void startAnimation() {

    }

    @Override
    public void endAnimation() {

    }

    private void initBarChartData(float scaleX) {

        // Without a summary that has calories, nothing is rebuilt and the chart keeps any earlier
        // data.
        if(configData.getFitnessDataSummary() != null && configData.getFitnessDataSummary().hasCalories()) {

            SparseArray<BarData> data = new SparseArray<>();

            // One Calendar instance serves all the day-name lookups in this pass.
            Calendar calendar = Calendar.getInstance();

            int idx = 0;

            // One bar per daily summary, indexed from 0 in the order the summaries are returned.
            for(DailyFitnessDataSummary dailyFitnessDataSummary : configData.getFitnessDataSummary().getDataSummaries()){

                String dayOfWeek = TimeUtil.getWeekName(dailyFitnessDataSummary.getStartTime(), calendar);

                float calories = 0;

                // A day with no calories record gets a zero-height bar, keeping its slot in the
                // week.
                if(dailyFitnessDataSummary.getCalories() != null)
                    calories = dailyFitnessDataSummary.getCalories().getCalories();

                // Passes the value, the index and the weekday label; the remaining two arguments
                // are null and empty.
                BarData barData = new BarData(calories,null,idx,dayOfWeek,"");

                data.put(idx,barData);

                idx++;

            }

            // The background color is passed in as well, so the chart is drawn against the face's
            // current background.
            mBarChartView.init(data, scaleX, configData.getBackgroundColor());

        }

    }

    /**
     * Public hook to rebuild the chart after the fitness data changes; it does nothing when there
     * are no calories.
     */
    public void reloadData(float scaleX) {

        initBarChartData(scaleX);

    }
}
