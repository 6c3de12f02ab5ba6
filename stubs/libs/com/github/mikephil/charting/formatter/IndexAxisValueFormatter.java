/*
 * Stand-in for MPAndroidChart's IndexAxisValueFormatter (not served): labels x = 0, 1, 2 ... with the texts in
 * their order.
 */
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexAxisValueFormatter {

    private final List<String> values;

    public IndexAxisValueFormatter(Collection<String> values) {
        this.values = new ArrayList<>(values);
    }

    /** The text at the whole index of x, or "" where there is none. */
    public String getFormattedValue(float x) {
        int index = Math.round(x);
        return index >= 0 && index < values.size() ? values.get(index) : "";
    }
}
