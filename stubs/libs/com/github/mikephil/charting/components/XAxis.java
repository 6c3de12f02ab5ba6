/*
 * Stand-in for MPAndroidChart's XAxis (not served): the axis under (or over) the bars, labelled by its value
 * formatter at each bar.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private IndexAxisValueFormatter valueFormatter;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public void setValueFormatter(IndexAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The label at x: the formatter's, or the number itself. */
    public String getLabel(float x) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(x) : String.valueOf(Math.round(x));
    }
}
