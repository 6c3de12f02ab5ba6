/*
 * Stand-in for MPAndroidChart's AxisBase (not served): an axis line with its color and width, grid lines, and the
 * smallest step between its labels (the granularity) when that is turned on.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    private boolean drawAxisLine = true, drawGridLines = true, granularityEnabled;
    private int axisLineColor = 0xFF808080;
    private float axisLineWidth = 1f, granularity = 1f;

    public void setDrawAxisLine(boolean draw) {
        drawAxisLine = draw;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawGridLines(boolean draw) {
        drawGridLines = draw;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    /** The smallest step between two labels: the granularity when turned on, else none. */
    public float getMinimumStep() {
        return granularityEnabled ? granularity : 0f;
    }
}
