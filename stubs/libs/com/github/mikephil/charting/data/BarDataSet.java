/*
 * Stand-in for MPAndroidChart's BarDataSet (not served): a labelled list of bars with their colors (one color, or
 * one per bar, repeating), the color of their value texts and whether those are drawn. The plain chart draws no
 * bar shadows and no highlight, so those colors are kept only.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {

    private final List<BarEntry> entries;
    private final String label;
    private int[] colors = {0xFF8CEAFF};
    private int valueTextColor = 0xFF000000, barShadowColor = 0xFFD7D7D7, highLightColor = 0xFF000000;
    private boolean drawValues = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<BarEntry>() : entries;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public void setColor(int color) {
        colors = new int[]{color};
    }

    public void setColors(int[] colors) {
        this.colors = colors.clone();
    }

    /** The color of the bar at the index. */
    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setDrawValues(boolean draw) {
        drawValues = draw;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setBarShadowColor(int color) {
        barShadowColor = color;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }
}
