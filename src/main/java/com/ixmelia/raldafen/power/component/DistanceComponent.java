/*
 * Shows the week's distances as a bar chart in kilometres or miles, or a centred "No distance
 * data" message when the fitness summary is missing or has no distances, plus a back icon when one
 * is supplied. Chart data and its title are rebuilt from ConfigData on the first interactive draw
 * and on each reloadData call, and the unit is chosen at that moment. Until a rebuild, the chart
 * keeps its previous bars and title. Ambient mode draws nothing, and setColor tints the message
 * and the button paint.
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
import com.ixmelia.raldafen.power.common.util.DistanceUtil;
import com.ixmelia.raldafen.power.common.util.TimeUtil;

import java.util.Calendar;

public class DistanceComponent extends DrawableComponent implements IRaldaFenComponent {

    private static final String TAG = "DistanceComponent";

    Integer color;
    Paint buttonPaint = new Paint();
    SparseArray<Bitmap> controlIcons;
    private float scaleX;
    private TranslatePosition mBackPos;
    private boolean firstLoad = true;
    private PaintText noValuesPaint;
    private ConfigData configData;
    private Context context;
    private TranslatePosition noStepsData;
    /**
     * The fallback message, measured on every frame so it can be centred.
     */
    StringBuilder noStepsString = new StringBuilder("No distance data");
    private BarChartView mBarChartView;

    public DistanceComponent(Context context,
                                    ConfigData configData,
                                    SparseArray controlIcons,
                                    Typeface typeface,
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
        this.controlIcons = controlIcons;

        // The title given here is replaced by initBarChartData whenever data is present.
        mBarChartView = new BarChartView(typeface, "Distance in km", true);
    }

    @Override
    protected void drawComponentAmbientMode(Canvas canvas, float centerX,
                                            float centerY, Object... results) {

    }

    @Override
    protected void drawComponentInteractiveMode(Canvas canvas, float centerX,
                                                float centerY, Object... results) {

        // The layout and text size are set first; the chart is then built once, using the model X
        // factor as its scale.
        if(firstLoad){

            loadPositions();
            setTextSize();
            firstLoad = false;
            initBarChartData(getWatchModel().getModX());

        }

        // The fallback shows whenever the summary is missing or has no distances, even if an
        // earlier build left bars in the chart.
        if(configData.getFitnessDataSummary() != null && configData.getFitnessDataSummary().hasDistances()) {


            mBarChartView.onDraw(canvas);
        }else {

            float width = noValuesPaint.measureText(this.noStepsString.toString());
            // Moves the text left by half its truncated width; a 90.4 px message starts 45 px left
            // of centre.
            int moveLeft = Float.valueOf(width).intValue() / 2;
            noValuesPaint.onDrawText(canvas, noStepsString.toString(), centerX - moveLeft, centerY, noStepsData,
                    getWatchModel().getModX());
        }

        // The back icon from key 4 is drawn over either the chart or the message.
        if (null != controlIcons.get(4)) {
            drawBitmapIcon(canvas, centerX, centerY, controlIcons.get(4), mBackPos);
        }

    }

    private void setTextSize() {
        // Base size 22 scaled by the model X factor, for example 33 at a factor of 1.5.
        noValuesPaint.setTextSize(22.0f * getWatchModel().getModX());
    }

    private void loadPositions() {

        mBackPos =
                WatchModelUtil.getPosition(getWatchModel(), "mBackPos");

        // Shares the "mNoSteps" layout entry for the message position.
        noStepsData =
                WatchModelUtil.getPosition(getWatchModel(), "mNoSteps");

    }

    @Override
    public void setColor(Integer... color) {

        this.color = color[0];
        noValuesPaint.setColor(this.color);
        // A multiply of 0 plus an added color paints every non-transparent pixel in this color, so
        // icons drawn with buttonPaint become flat silhouettes.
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

        // Returns without changes when there are no distances, so the chart keeps its earlier bars
        // and title.
        if(configData.getFitnessDataSummary() != null && configData.getFitnessDataSummary().hasDistances()) {

            SparseArray<BarData> data = new SparseArray<>();

            Calendar calendar = Calendar.getInstance();

            // Only the exact string "km" selects kilometres; any other value gives miles, and a
            // null unit throws NullPointerException.
            boolean distanceInKm = configData.getDistanceUnit().equals("km");

            // The title is reset on each build, so it always matches the unit used for the bars.
            mBarChartView.setTitle("Distance in " + (distanceInKm ? "km" : "miles"));

            int idx = 0;

            // Builds one bar per daily summary, keyed 0, 1, 2 and so on in iteration order.
            for(DailyFitnessDataSummary dailyFitnessDataSummary : configData.getFitnessDataSummary().getDataSummaries()) {

                String dayOfWeek = TimeUtil.getWeekName(dailyFitnessDataSummary.getStartTime(), calendar);

                float distance = 0;

                // A day without a distance record stays at 0, and the conversion below is applied
                // to it as well.
                if(dailyFitnessDataSummary.getDistance() != null)
                    distance = dailyFitnessDataSummary.getDistance().getDistance();

                // Each raw distance is converted by DistanceUtil into the unit chosen above,
                // before it becomes a bar value.
                if(distanceInKm)
                    distance = DistanceUtil.convertDistanceInKm(distance);
                else
                    distance = DistanceUtil.convertDistanceInMiles(distance);

                // The value, index and day label go in; the remaining arguments are null and an
                // empty string.
                BarData barData = new BarData(distance,null,idx,dayOfWeek,"");

                data.put(idx,barData);

                idx++;

            }

            // The chart gets the new bars, the scale factor and the current background color.
            mBarChartView.init(data, scaleX, configData.getBackgroundColor());

        }

    }

    /**
     * Call this after the fitness data or the distance unit changes; the chart keeps its old
     * contents unless distances are present.
     */
    public void reloadData(float scaleX) {

        initBarChartData(scaleX);

    }
}
