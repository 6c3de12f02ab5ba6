/*
 * Stand-in for MPAndroidChart's BarData (not served): the data set a bar chart shows, with the width of a bar in
 * x units (1 is the whole space between two bars).
 */
package com.github.mikephil.charting.data;

public class BarData {

    private final BarDataSet dataSet;
    private float barWidth = 0.85f;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /** Sets the value text color of the data set. */
    public void setValueTextColor(int color) {
        dataSet.setValueTextColor(color);
    }
}
