package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import org.achartengine.chart.AbstractChart;

import java.util.Map;

/**
 * Draws an x,y chart: the margins and plot background, y labels with grid lines, the x text and
 * number labels, the axes, every series through the subclass (bars, points) with its values
 * above it, and a legend of the series titles at the bottom. Data are placed on the plot by the
 * axis ranges of the ChartConfig.
 */
public abstract class BaseRenderer extends AbstractChart {

    /**
     * Values equal to this are missing values.
     */
    private static final double NULL_VALUE = Double.MAX_VALUE;
    private static final int Y_LABELS = 5;

    protected ChartData chartData;
    protected ChartConfig chartConfig;
    /**
     * The plot area of the latest draw, where toScreenPoint places values.
     */
    private final Rect plot = new Rect();

    protected BaseRenderer() {
    }

    public BaseRenderer(ChartData chartData, ChartConfig chartConfig) {
        this.chartData = chartData;
        this.chartConfig = chartConfig;
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        paint.setAntiAlias(true);
        float labelSize = chartConfig.getLabelsTextSize();
        float legendSize = chartConfig.getLegendTextSize();
        int legendHeight = chartData.getSeriesCount() > 0 ? Math.round(legendSize * 2) : 0;
        paint.setTextSize(labelSize);
        // The left margin fits the widest y label, that of the top value.
        float yLabelWidth = paint.measureText(getLabel(chartConfig.getYAxisMax())) + labelSize / 2;
        plot.set(x + Math.round(yLabelWidth), y + Math.round(labelSize),
                x + width - Math.round(labelSize * 1.5f), y + height - Math.round(labelSize * 2) - legendHeight);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(chartConfig.getMarginsColor());
        canvas.drawRect(x, y, x + width, y + height, paint);
        paint.setColor(chartConfig.getBackgroundColor());
        canvas.drawRect(plot, paint);

        drawLabels(canvas, paint, labelSize);

        paint.setColor(chartConfig.getAxesColor());
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);

        for (int i = 0; i < chartData.getSeriesCount(); i++) {
            drawSeriesAt(canvas, paint, i);
        }
        drawLegend(canvas, paint, x, y + height - legendHeight / 2f, legendSize);
    }

    private void drawLabels(Canvas canvas, Paint paint, float labelSize) {
        paint.setTextSize(labelSize);
        double yMin = chartConfig.getYAxisMin();
        double yMax = chartConfig.getYAxisMax();
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= Y_LABELS; i++) {
            double value = yMin + (yMax - yMin) * i / Y_LABELS;
            float py = (float) toScreenPoint(new double[]{0, value}, 0)[1];
            if (chartConfig.isShowGrid()) {
                paint.setColor(chartConfig.getAxesColor());
                canvas.drawLine(plot.left, py, plot.right, py, paint);
            }
            paint.setColor(chartConfig.getLabelsColor());
            drawText(canvas, getLabel(value), plot.left - labelSize / 3, py + labelSize / 3, paint, 0);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        float labelY = plot.bottom + labelSize * 4 / 3;
        for (Map.Entry<Double, String> label : chartConfig.getXTextLabels().entrySet()) {
            float px = (float) toScreenPoint(new double[]{label.getKey(), 0}, 0)[0];
            drawText(canvas, label.getValue(), px, labelY, paint, 0);
        }
        int count = chartConfig.getXLabels();
        double xMin = chartConfig.getXAxisMin();
        double xMax = chartConfig.getXAxisMax();
        for (int i = 0; count > 0 && i <= count; i++) {
            double value = xMin + (xMax - xMin) * i / count;
            float px = (float) toScreenPoint(new double[]{value, 0}, 0)[0];
            drawText(canvas, getLabel(value), px, labelY, paint, 0);
        }
    }

    /**
     * Places the series' values on the plot and has the subclass draw them, then their values.
     * Missing values are left out unless the subclass renders them, on the base line.
     */
    private void drawSeriesAt(Canvas canvas, Paint paint, int seriesNr) {
        SeriesValues series = chartData.getSeriesAt(seriesNr);
        SeriesRenderer renderer = chartConfig.getSeriesRendererAt(seriesNr);
        int scale = series.getScaleNumber();
        double base = Math.max(0, chartConfig.getYAxisMin());
        float yAxisValue = (float) toScreenPoint(new double[]{0, base}, scale)[1];
        float[] points = new float[series.getItemCount() * 2];
        SeriesValues drawn = new SeriesValues(series.getTitle());
        int length = 0;
        for (int i = 0; i < series.getItemCount(); i++) {
            double value = series.getY(i);
            if (value == NULL_VALUE && !isRenderNullValues()) {
                continue;
            }
            double[] point = toScreenPoint(new double[]{series.getX(i), value == NULL_VALUE ? base : value}, scale);
            points[length++] = (float) point[0];
            points[length++] = (float) point[1];
            drawn.add(series.getX(i), value);
        }
        if (length == 0) {
            return;
        }
        float[] placed = new float[length];
        System.arraycopy(points, 0, placed, 0, length);
        drawSeries(canvas, paint, placed, renderer, yAxisValue, seriesNr);
        paint.setColor(chartConfig.getLabelsColor());
        paint.setTextSize(chartConfig.getLabelsTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        drawChartValuesText(canvas, drawn, renderer, paint, placed, seriesNr);
    }

    private void drawLegend(Canvas canvas, Paint paint, float x, float centerY, float legendSize) {
        paint.setTextSize(legendSize);
        paint.setTextAlign(Paint.Align.LEFT);
        float left = plot.left;
        for (int i = 0; i < chartData.getSeriesCount(); i++) {
            SeriesRenderer renderer = chartConfig.getSeriesRendererAt(i);
            paint.setColor(renderer.getColor());
            paint.setStyle(Paint.Style.FILL);
            drawLegendShape(canvas, renderer, left, centerY, i, paint);
            left += getLegendShapeWidth(i) + legendSize / 2;
            String title = chartData.getSeriesAt(i).getTitle();
            paint.setColor(chartConfig.getLegendColor());
            drawText(canvas, title, left, centerY + legendSize / 3, paint, 0);
            left += paint.measureText(title) + legendSize;
        }
    }

    /**
     * Screen position of a value on the plot of the latest draw.
     *
     * @param realPoint the x and y value
     * @param scale     the y scale of the value's series
     */
    protected double[] toScreenPoint(double[] realPoint, int scale) {
        double xMin = chartConfig.getXAxisMin();
        double xMax = chartConfig.getXAxisMax();
        double yMin = chartConfig.getYAxisMin();
        double yMax = chartConfig.getYAxisMax();
        double xPixels = plot.width() / (xMax - xMin == 0 ? 1 : xMax - xMin);
        double yPixels = plot.height() / (yMax - yMin == 0 ? 1 : yMax - yMin);
        return new double[]{plot.left + (realPoint[0] - xMin) * xPixels, plot.bottom - (realPoint[1] - yMin) * yPixels};
    }

    /**
     * A value as label text: whole numbers without decimals, others with one.
     */
    protected String getLabel(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf(Math.round(value));
        }
        return String.valueOf(Math.round(value * 10) / 10.0);
    }

    /**
     * Draws text at x,y, turned by extraAngle degrees around that point.
     */
    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint, float extraAngle) {
        if (extraAngle != 0) {
            canvas.save();
            canvas.rotate(extraAngle, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (extraAngle != 0) {
            canvas.restore();
        }
    }

    /**
     * Draws the line through the x,y pairs of points, back to the first when circular.
     */
    protected void drawPath(Canvas canvas, float[] points, Paint paint, boolean circular) {
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            path.lineTo(points[i], points[i + 1]);
        }
        if (circular) {
            path.close();
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Whether missing values are drawn, on the base line.
     */
    protected boolean isRenderNullValues() {
        return false;
    }

    /**
     * Draws the value of each point above it.
     */
    protected void drawChartValuesText(Canvas canvas, SeriesValues seriesValues, SeriesRenderer renderer, Paint paint,
                                       float[] points, int seriesNr) {
        for (int i = 0; i < points.length; i += 2) {
            drawText(canvas, getLabel(seriesValues.getY(i / 2)), points[i],
                    points[i + 1] - renderer.getChartValuesSpacing(), paint, 0);
        }
    }

    /**
     * Draws one series' points, given as x,y screen pairs; yAxisValue is the screen y of the base
     * line.
     */
    public abstract void drawSeries(Canvas canvas, Paint paint, float[] points, SeriesRenderer renderer,
                                    float yAxisValue, int seriesNr);

    /**
     * The screen areas that stand for the series' points, one per x,y pair.
     */
    protected abstract RectF[] clickableAreasForPoints(float[] points, float yAxisValue, int seriesNr);

    public abstract int getLegendShapeWidth(int seriesNr);

    /**
     * Draws the series' mark in the legend, starting at x and centered on y.
     */
    public abstract void drawLegendShape(Canvas canvas, SeriesRenderer renderer, float x, float y, int seriesNr,
                                         Paint paint);
}
