/*
 * Holds one bar of a chart: its plotted height, its position on the x axis, an optional
 * preformatted label shown instead of the number, and its legends. Only the formatted label can
 * change after construction.
 */
package com.ixmelia.raldafen.power.common.util;

public class BarData {
    private float yValue;
    private String formattedValue;
    private float xValue;
    private String xLegend;
    private String yLegend;

    public BarData(float yValue, String formattedValue, float xValue, String xLegend, String yLegend) {
        this.yValue = yValue;
        this.formattedValue = formattedValue;
        this.xValue = xValue;
        this.xLegend = xLegend;
        this.yLegend = yLegend;
    }

    public float getyValue() {
        return yValue;
    }

    public float getxValue() {
        return xValue;
    }

    public String getxLegend() {
        return xLegend;
    }

    public String getyLegend() {
        return yLegend;
    }

    public String getFormattedValue() {
        return formattedValue;
    }

    /**
     * A null or empty label makes BarChartView print the numeric y value instead.
     */
    public void setFormattedValue(String formattedValue) {
        this.formattedValue = formattedValue;
    }
}
