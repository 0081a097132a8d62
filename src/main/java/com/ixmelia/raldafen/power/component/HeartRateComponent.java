/*
 * Draws a heart rate page: a bar chart of the average heart rate per day from the fitness summary
 * in ConfigData, or a centered "No heart rate data" message when the summary is missing or has no
 * heart rates, plus a back icon. Positions, text size and chart data are set up on the first
 * interactive draw; after that the chart changes only through reloadData. Nothing is drawn in
 * ambient mode.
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

public class HeartRateComponent extends DrawableComponent implements IRaldaFenComponent {

    private static final String TAG = "HeartRateComponent";
    private boolean firstLoad = true;
    private TranslatePosition mBackPos;
    /**
     * Fixed message, reused on each frame.
     */
    StringBuilder noValueString = new StringBuilder("No heart rate data");
    private PaintText noValuesPaint;
    Paint buttonPaint = new Paint();
    Integer color;
    private Context context;
    /**
     * Chart built once in the constructor with the title "Heart rates in bpm"; init later fills it
     * with bars.
     */
    private BarChartView mBarChartView;
    private ConfigData configData;
    /**
     * Control icons keyed by integer; only key 4, drawn at the back position, is used.
     */
    SparseArray<Bitmap> controlIcons;
    private TranslatePosition noValuesPos;
    private float scaleX;

    public HeartRateComponent(Context context , ConfigData configData, SparseArray controls, Typeface typeface,
                              boolean useAmbientMode) {
        super(useAmbientMode);
        this.context = context;
        noValuesPaint = new PaintText();
        noValuesPaint.setAntiAlias(true);
        noValuesPaint.setColor(Color.WHITE);
        noValuesPaint.setTypeface(typeface);
        noValuesPaint.setFakeBoldText(true);
        buttonPaint.setAntiAlias(true);
        buttonPaint.setFlags(Paint.DITHER_FLAG);
        buttonPaint.setFilterBitmap(true);
        this.configData = configData;
        this.controlIcons = controls;
        mBarChartView = new BarChartView(typeface, "Heart rates in bpm", true);
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, float centerX, float centerY, Object... results) {

    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, float centerX, float centerY, Object... results) {

        // Positions must be loaded before the draw below reads them; the chart is filled using the
        // model's x factor as its scale.
        if(firstLoad) {
            loadPositions();
            setTextSize();
            firstLoad = false;
            initBarChartData(getWatchModel().getModX());
        }
        // The same check as in initBarChartData decides on each frame between the chart and the
        // message.
        if(configData.getFitnessDataSummary() != null && configData.getFitnessDataSummary().hasHeartRates()) {
            mBarChartView.onDraw(canvas);
        } else {
            float width = noValuesPaint.measureText(noValueString.toString());
            // Half the text width, truncated: a width of 141.8 gives 70, moving the start left so
            // the text centers on centerX.
            int moveLeft = (Float.valueOf(width).intValue()) / 2;
            noValuesPaint.onDrawText(canvas, noValueString.toString(), centerX - moveLeft, centerY, noValuesPos, getWatchModel().getModX());
        }
        // Back icon, drawn on every frame whether the chart or the message is shown.
        if(controlIcons.get(4) != null ){
            drawBitmapIcon(canvas, centerX, centerY, controlIcons.get(4), mBackPos);
        }
    }

    private void setTextSize(){
        // Scales with the model, e.g. a factor of 1.5 gives 33.
        noValuesPaint.setTextSize(22 * getWatchModel().getModX());
    }
    private void loadPositions(){
        mBackPos = WatchModelUtil.getPosition(getWatchModel(), "mBackPos");
        // The message position uses the "mNoSteps" entry.
        noValuesPos  = WatchModelUtil.getPosition(getWatchModel(), "mNoSteps");
    }

    @Override
    public void setColor(Integer... colorParam) {
        // Only the first argument is used; the tint applies to the message and buttonPaint, not to
        // the chart.
        color = colorParam[0];
        noValuesPaint.setColor(color);
        LightingColorFilter lightingColorFilter = new LightingColorFilter(0,color);
        buttonPaint.setColorFilter(lightingColorFilter);
    }

    @Override
    public void startAnimation() {

    }

    @Override
    public void endAnimation() {

    }

    /**
     * The chart is filled only when the summary reports heart rates; otherwise init is not called.
     */
    private void initBarChartData(float scale){
        // The summary is read again on each call, so a call after new data arrives rebuilds the
        // bars.
        if (configData.getFitnessDataSummary() != null && configData.getFitnessDataSummary().hasHeartRates()) {
            // One bar per day with the average heart rate
            SparseArray<BarData> data = new SparseArray<BarData>();
            // Keys run 0, 1, 2 and so on, in the order getDataSummaries returns the days.
            int index = 0;
            Calendar calendar = Calendar.getInstance();
            for (DailyFitnessDataSummary summary : configData.getFitnessDataSummary().getDataSummaries()) {
                String label = TimeUtil.getWeekName(summary.getStartTime(), calendar);
                float value = 0;
                // A day without heart rate data still gets a bar, with value 0.
                if(summary.getHeartRate() != null) {
                    value = summary.getHeartRate().getHeartRateAvarage();
                }
                // Rounded to a whole number in the default locale, e.g. 72.6 becomes "73".
                String valueString =String.format("%.0f", value);
                BarData barData =new BarData(value, valueString, index, label, "");
                data.put(index, barData);
                index++;
            }
            // The background color from ConfigData is passed to the chart along with the scale.
            mBarChartView.init(data, scale, configData.getBackgroundColor());
        }
    }

    /**
     * Lets callers refill the chart after the first draw, e.g. when new fitness data arrives, with
     * a scale of their choosing.
     */
    public void reloadData(float scale){
        initBarChartData(scale);
    }
}
