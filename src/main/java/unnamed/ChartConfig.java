package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * How an x,y chart is laid out and colored: the axis ranges, the text labels on the x axis, label
 * and legend text, the grid, the colors around and behind the plot, the space between bars, and
 * one series renderer per series. The chart view takes no touches, so it neither pans nor zooms
 * whatever is set; there are no titles to draw at the title sizes.
 */
public class ChartConfig {

    private double xAxisMin, xAxisMax = 1, yAxisMin, yAxisMax = 1;
    /**
     * How many evenly spaced numbers the x axis shows besides its text labels; 0 shows only the
     * text labels.
     */
    private int xLabels = 5;
    private final TreeMap<Double, String> xTextLabels = new TreeMap<>();
    private float labelsTextSize = 10, legendTextSize = 12, axisTitleTextSize = 12, chartTitleTextSize = 15;
    private int labelsColor = 0xFFAAAAAA, axesColor = 0xFFAAAAAA, legendColor = 0xFF888888;
    private int backgroundColor = 0xFF000000, marginsColor = 0xFF000000;
    private boolean showGrid;
    private double barSpacing;
    /**
     * Half the side, in pixels, of the square around a point that counts as touching it.
     */
    private final int selectableBuffer = 15;
    private final List<SeriesRenderer> seriesRenderers = new ArrayList<>();

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setXLabels(int count) {
        xLabels = count;
    }

    public int getXLabels() {
        return xLabels;
    }

    /**
     * Shows the text under the x axis at x.
     */
    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public TreeMap<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public void setLegendColor(int color) {
        legendColor = color;
    }

    public int getLegendColor() {
        return legendColor;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    /**
     * The color behind the plot area.
     */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * The color of the margins around the plot area, where the labels and legend are.
     */
    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    /**
     * The gap between bars as a share of a bar's width: 0.5 leaves half a bar's width between two
     * bars.
     */
    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    public int getSelectableBuffer() {
        return selectableBuffer;
    }

    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setZoomEnabled(boolean x, boolean y) {
    }

    public void addSeriesRenderer(SeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public SeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }
}
