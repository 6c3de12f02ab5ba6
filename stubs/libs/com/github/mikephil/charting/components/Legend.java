/*
 * Stand-in for MPAndroidChart's Legend (not served): the list of data set labels under a chart.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
