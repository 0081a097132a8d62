/*
 * Draws a titled bar chart laid out for a 400 by 280 reference screen multiplied by one scale
 * factor. init supplies the bars, the scale and the highlight color, and each onDraw reads them
 * again. It derives the axis ranges from the bars, draws the axes, one bar per entry with a value
 * label above it, and a legend below; only the last bar uses the highlight color.
 */
package com.ixmelia.raldafen.power.component;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixmelia.raldafen.power.common.util.BarData;

public class BarChartView {

    private static final String TAG = BarChartView.class.getSimpleName();

    /**
     * One Paint is shared by all drawing, with its color and size set before each use. Center
     * alignment means every text x coordinate is the text's center.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    SparseArray<BarData> data = new SparseArray<>();
    float screenWidth = 400.f;
    float screenHeight = 280.f;
    float scale = 1;
    private int primaryColor = Color.rgb(6, 153, 250);
    /**
     * 10 and 20 pixels at scale 1; init scales them with the chart.
     */
    int offsetValue = (int) (10 * scale);
    int offsetLegend = (int) (20 * scale);
    private boolean useDecimals = false;
    Typeface typeface;

    private String title;

    public BarChartView(Typeface typeface, String title, boolean useDecimals) {

        this.typeface = typeface;
        this.title = title;
        this.useDecimals = useDecimals;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void init(SparseArray<BarData> data, float scale, int primaryColor) {
        this.data = data;
        this.scale = scale;
        offsetValue = (int) (10 * scale);
        offsetLegend = (int) (20 * scale);
        this.primaryColor = primaryColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void onDraw(Canvas canvas) {

        float screenWidthScaled = screenWidth * scale;
        float screenHeightScaled = screenHeight * scale;

        float left = screenWidthScaled * 0.2f;
        // At scale 1: left 80, width 400*0.9-20 = 340, top ("bottom") 120, height 200, so the x
        // axis lies at y 320.
        float width = screenWidthScaled * 0.9f - 20 * scale;
        float bottom = 120f * scale;
        float height = screenHeightScaled - 80 * scale;

        float padding = 12 * scale;

        // The content area is inset by padding on every side, 316 by 176 at scale 1.
        float contentWidth = width - (2 * padding);
        float contentHeight = height - (2 * padding);

        paint.setTextSize(22 * scale);
        paint.setColor(Color.WHITE);
        canvas.drawText(this.title, left + width / 2, bottom - 20 * scale, paint);

        paint.setColor(primaryColor);
        // Draw axis Y
        canvas.drawLine(left, bottom, left, bottom + height, paint);
        // Draw axis X
        canvas.drawLine(left, bottom + height, left + width, bottom + height, paint);

        float xmin = 0, xmax = 0;
        float ymin = 0, ymax = 0;

        boolean initialized = false;
        // Entries are read by key i, so keys must run 0 to size-1.
        for (int i = 0; i < data.size(); i++) {
            float time = data.get(i).getxValue();
            float value = data.get(i).getyValue();
            if (!initialized) {
                xmin = time;
                xmax = time;
                ymin = value;
                ymax = value;
                initialized = true;
            }

            if (value > ymax) {
                ymax = value;
            }
            if (value < ymin) {
                ymin = value;
            }

            if (time > xmax) {
                xmax = time;
            }
            if (time < xmin) {
                xmin = time;
            }
        }

        float range = ymax - ymin;
        // This simplifies to ymax + range/6, which leaves headroom above the tallest bar; ymin is
        // then pinned to 0 so bars rise from the axis. For example, values 0 to 60 give ymax 70.
        ymax = (ymax - (range / 2f) + (range / 1.5f));
        ymin = 0;

        // Half a unit of margin on each side keeps the outer bars off the frame edges; for
        // example, x values 0 to 6 become -0.5 to 6.5, spacing bars about 45 px apart at scale 1.
        xmin -= 1 / 2f;
        xmax += 1 / 2f;

        float barWidthpx = 30 * scale;
        for (int i = 0; i < data.size(); i++) {
            BarData barData = data.get(i);
            float time = barData.getxValue();
            float value = barData.getyValue();
            float px = (time - xmin) / (xmax - xmin) * contentWidth;
            float py = (value - ymin) / (ymax - ymin) * contentHeight;

            // y1 is the content baseline and y2 the bar top; for example, value 35 in a 0 to 70
            // range with contentHeight 176 gives py 88.
            float x1 = left + padding + px - barWidthpx / 2f;
            float y1 = bottom + padding + contentHeight;
            float x2 = x1 + barWidthpx;
            float y2 = y1 - py;

            if (i == data.size() - 1) {
                paint.setColor(primaryColor);
            } else {
                paint.setColor(Color.WHITE);
            }
            canvas.drawRect(x1, y2, x2, y1, paint);

            paint.setColor(Color.WHITE);
            paint.setTextSize(17f * scale);
            // An empty or null label falls back to the number, with two decimals or none depending
            // on useDecimals.
            if (TextUtils.isEmpty(barData.getFormattedValue())) {
                canvas.drawText(useDecimals ? String.format("%.2f", value) : String.format("%.0f", value),
                        left + padding + px, y2 - offsetValue, paint);
            } else {
                canvas.drawText(barData.getFormattedValue(), left + padding + px, y2 - offsetValue, paint);
            }

            paint.setTextSize(22f * scale);
            canvas.drawText(barData.getxLegend(), left + padding + px, bottom + height + padding + offsetLegend, paint);

        }
    }
}
