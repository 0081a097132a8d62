/*
 * Shows a bar chart of daily step counts from the fitness summary held in ConfigData, plus a back
 * icon. When there is no summary, or it has no steps, a centred "No steps data" message replaces
 * the chart. Layout is lazy: the first interactive draw reads positions from the watch model,
 * sizes the text and fills the chart, and afterwards only reloadData refills it with a new scale.
 * setColor tints both the message text and the icon. Nothing is drawn in ambient mode.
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

public class StepsComponent extends DrawableComponent implements IRaldaFenComponent {

    private float scaleX;
    private TranslatePosition mBackPos;
    /**
     * Stays true until the first interactive draw, which is where positions, text size and chart
     * data are first built from getWatchModel().
     */
    private boolean firstLoad = true;
    StringBuilder noStepsString = new StringBuilder("No steps data");
    private PaintText mNoStepsPaint;
    private TranslatePosition noStepsData;
    private BarChartView mBarChartView;
    /**
     * Icon bitmaps keyed by integer; this component reads only key 4, drawn at the back position.
     */
    SparseArray<Bitmap> controlIcons;
    Paint buttonPaint = new Paint();
    private ConfigData configData;
    private Context context;

    public StepsComponent(Context context, ConfigData configData,
                          SparseArray controlIcons, Typeface typeface,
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
        mBarChartView = new BarChartView(typeface, "Steps", false);
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, float centerX, float centerY, Object... objects) {
    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, float centerX, float centerY, Object... objects) {
        // Positions must be loaded before anything below reads mBackPos or noStepsData, so this
        // block runs ahead of all drawing.
        if(firstLoad){
            loadPositions();
            setTextSize();
            firstLoad = false;
            initBarChartData(getWatchModel().getModX());
        }
        if(configData.getFitnessDataSummary() != null
                && configData.getFitnessDataSummary().hasSteps()) {
            mBarChartView.onDraw(canvas);
        }else{
            float width = mNoStepsPaint.measureText(noStepsString.toString());
            // Half the measured width, cut to an int, is taken off centerX to centre the text: a
            // width of 151.6 becomes 151 and then 75.
            int moveLeft = Float.valueOf(width).intValue() / 2;
            mNoStepsPaint.onDrawText(canvas, noStepsString.toString(), centerX - moveLeft, centerY, noStepsData, getWatchModel().getModX());
        }

        // The icon is drawn only when key 4 holds a bitmap, offset by the loaded back position.
        if(controlIcons.get(4) != null) {
            drawBitmapIcon(canvas, centerX, centerY, controlIcons.get(4), mBackPos.getTranslateX(), mBackPos.getTranslateY());
        }
    }

    private void setTextSize() {
        mNoStepsPaint.setTextSize(22f * getWatchModel().getModX());
    }

    private void loadPositions() {
        mBackPos = WatchModelUtil.getPosition(getWatchModel(), "mBackPos");
        noStepsData = WatchModelUtil.getPosition(getWatchModel(), "mNoSteps");
    }

    Integer color;
    @Override
    public void setColor(Integer... colors) {
        color = colors[0];
        mNoStepsPaint.setColor(color);
        LightingColorFilter lightingColorFilter = new LightingColorFilter(0x000000, color);
        buttonPaint.setColorFilter(lightingColorFilter);
    }

    @Override
    public void startAnimation() {

    }

    @Override
    public void endAnimation() {

    }

    /**
     * Both offsets are multiplied by getModX, y included, and the bitmap's top-left corner is then
     * placed at the centre plus that offset; save and restore undo the translation.
     */
    private void drawBitmapIcon(Canvas canvas, float centerX, float centerY, Bitmap icon, float x, float y) {
        canvas.save();
        canvas.translate(getWatchModel().getModX() * x, getWatchModel().getModX() * y);
        canvas.drawBitmap(icon, centerX, centerY, buttonPaint);
        canvas.restore();
    }

    /**
     * Does nothing when there is no summary or it has no steps, so any chart built earlier is left
     * as it was. Each daily summary becomes one bar, in iteration order, and a day whose steps
     * object is null counts as 0 steps. One Calendar instance is reused for every day's week name.
     */
    private void initBarChartData(float scaleX) {
        if(configData.getFitnessDataSummary() != null
                && configData.getFitnessDataSummary().hasSteps()){
            SparseArray<BarData> data = new SparseArray<>();
            Calendar calendar = Calendar.getInstance();
            int idx = 0;
            for(DailyFitnessDataSummary dailyFitnessDataSummary: configData.getFitnessDataSummary().getDataSummaries()){
                String dayOfWeek = TimeUtil.getWeekName(dailyFitnessDataSummary.getStartTime(), calendar);

                int steps = 0;
                if(dailyFitnessDataSummary.getSteps() != null){
                    steps = dailyFitnessDataSummary.getSteps().getStepsCount();
                }
                BarData barData = new BarData(steps, null, idx++, dayOfWeek, "");
                // data.size() before the put always equals idx before its increment, so keys and
                // bar indexes both run 0, 1, 2 without gaps.
                data.put(data.size(), barData);
            }
            mBarChartView.init(data, scaleX, configData.getBackgroundColor());
        }
    }

    /**
     * Rebuilds the chart from the current summary with the given scale, under the same no-data
     * rule as the first load.
     */
    public void reloadData(float scaleX) {
        initBarChartData(scaleX);
    }
}
