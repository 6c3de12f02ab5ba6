/*
 * Stand-in for AChartEngine's org.achartengine.chart.AbstractChart (not served): a chart that draws itself into
 * a rectangle of a canvas. The app's renderers (unnamed.BaseRenderer and its bar and point renderers) extend it.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class AbstractChart {

    /** Draws the whole chart into the rectangle at (x, y) of the given size. */
    public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);
}
