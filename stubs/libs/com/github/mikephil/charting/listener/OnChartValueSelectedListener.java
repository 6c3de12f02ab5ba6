/*
 * Stand-in for MPAndroidChart's OnChartValueSelectedListener (not served): told when a bar is tapped, or a tap
 * misses every bar.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
