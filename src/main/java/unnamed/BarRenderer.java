package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

/**
 * The bar chart renderer.
 * This class receives pixel coordinates for each bar point
 * and is responsible for rendering the bar.
 */
public class BarRenderer extends BaseRenderer {

    /**
     * The no-arg constructor keeps side-by-side bars.
     */
    protected BarStyle barStyle = BarStyle.DEFAULT;

    BarRenderer() {
    }

    /**
     * Builds a new bar renderer.
     *
     * @param style the bar style (DEFAULT/STACKED)
     */
    public BarRenderer(ChartData chartData, ChartConfig chartConfig, BarStyle style) {
        super(chartData, chartConfig);
        barStyle = style;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected RectF[] clickableAreasForPoints(float[] points, float bottom, int seriesPosition) {
        int seriesCount = chartData.getSeriesCount();
        int length = points.length;
        // points holds x,y pairs, so there is one area per pair and the length must be even.
        RectF[] rects = new RectF[length / 2];

        float barWidth = computeBarWidth(points, length, seriesCount);

        for (int i = 0; i < length; i += 2) {

            float x = points[i];
            float y = points[i + 1];

            if (barStyle == BarStyle.STACKED) {
                // Stacked bars all span 2 * barWidth centered on x.
                rects[i / 2] = new RectF(x - barWidth, y, x + barWidth, bottom);
            } else {
                // Must match drawBarSegment so taps land on the drawn bars. Example: 3 series,
                // barWidth 5, x 100, series 1: left = 100 - 15 + 10 = 95, right 105.
                float left = x - (seriesCount * barWidth) + seriesPosition * 2 * barWidth;
                rects[i / 2] = new RectF(left, y, left + 2 * barWidth, bottom);
            }
        }

        return rects;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drawSeries(Canvas canvas, Paint paint, float[] points, SeriesRenderer renderer, float yAxisValue,
                  int seriesNr) {
        int seriesCount = chartData.getSeriesCount();
        int length = points.length;
        paint.setColor(renderer.getColor());
        paint.setStyle(Paint.Style.FILL);
        float barWidth = computeBarWidth(points, length, seriesCount);
        for (int i = 0; i < length; i += 2) {
            float x = points[i];
            float y = points[i + 1];
            // Each bar runs from the baseline yAxisValue up to the point's y.
            drawBarSegment(canvas, x, yAxisValue, x, y, barWidth, seriesCount, seriesNr, paint);
        }
        // Gradient bars change the paint color, so it is set back to the series color.
        paint.setColor(renderer.getColor());
    }

    /**
     * Draws one of the bar series points.
     *
     * @param canvas       the canvas to paint to
     * @param xMin         the minimum x
     * @param yMin         the minimum y
     * @param xMax         the maximum x
     * @param yMax         the maximum y
     * @param barWidth     the bar width
     * @param seriesCount  the series count
     * @param seriesNr     the bar series number
     * @param seriesPaints the series paint
     */
    protected void drawBarSegment(Canvas canvas, float xMin, float yMin, float xMax, float yMax, float barWidth,
                                  int seriesCount, int seriesNr, Paint seriesPaints) {
        // The series' scale number selects the y axis used to place the gradient bounds.
        int pos = chartData.getSeriesAt(seriesNr).getScaleNumber();

        if (barStyle == BarStyle.STACKED) {
            drawGradientBar(canvas, xMin - barWidth, yMax, xMax + barWidth, yMin, pos, seriesNr, seriesPaints);
        } else {
            // Side-by-side bars take slots of 2 * barWidth, starting seriesCount * barWidth left
            // of x.
            float left = xMin - (seriesCount * barWidth) + seriesNr * 2 * barWidth;
            drawGradientBar(canvas, left, yMax, left + 2 * barWidth, yMin, pos, seriesNr, seriesPaints);
        }
    }

    /**
     * Fills a gradient-shaded rectangle.
     *
     * @param canvas   the canvas to paint to.
     * @param left     rectangle left X.
     * @param top      rectangle top Y.
     * @param right    rectangle right X.
     * @param bottom   rectangle bottom Y.
     * @param yAxis    yAxis this series belongs to
     * @param seriesNr the bar series number
     * @param paint    the paint to be used for drawing
     */
    private void drawGradientBar(Canvas canvas, float left, float top, float right, float bottom, int yAxis, int seriesNr, Paint paint) {
        SeriesRenderer r = chartConfig.getSeriesRendererAt(seriesNr);
        if (r.isGradientEnabled()) {
            float y0 = (float) toScreenPoint(new double[]{0, r.getGradientStopValue()}, yAxis)[1];
            float y1 = (float) toScreenPoint(new double[]{0, r.getGradientStartValue()}, yAxis)[1];
            if (top > bottom) {
                // Negative bars arrive with top below bottom on screen.
                float t = top;
                top = bottom;
                bottom = t;
            }
            // Clamps the gradient band to the bar so it never paints outside it.
            float gradientTop = Math.min(Math.max(y0, top), bottom);
            float gradientBottom = Math.max(Math.min(y1, bottom), top);
            int startColor = r.getGradientStopColor();
            int endColor = r.getGradientStartColor();
            int topColor;


            if (top < y0) {
                // paint the upper colored area between top and y0
                paint.setColor(startColor);
                canvas.drawRect(Math.round(left), Math.round(top), Math.round(right), Math.round(gradientTop), paint);
                topColor = startColor;
            } else {
                // if top is within gradient, we need to blend colors
                topColor = blendColor(startColor, endColor, (y1 - gradientTop) / (y1 - y0));
            }
            if (bottom > y1) {
                // paint the lower colored area between bottom and y1
                paint.setColor(endColor);
                canvas.drawRect(Math.round(left), Math.round(gradientBottom), Math.round(right), Math.round(bottom), paint);
            } else {
                // if bottom is within gradient, we need to blend colors
                endColor = blendColor(endColor, startColor, (gradientBottom - y0) / (y1 - y0));
            }
            // finally -- fill the gradient
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{endColor, topColor});
            gradient.setBounds(Math.round(left), Math.round(gradientTop), Math.round(right), Math.round(gradientBottom));
            gradient.draw(canvas);
        } else {
            // Uses the series color already set on the paint by drawSeries.
            canvas.drawRect(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom), paint);
        }
    }

    /**
     * Performs linear blending of two colors.
     *
     * @param color1 one color.
     * @param color2 another color.
     * @param ratio  blend ratio. 1.0 = full color1, 0.0 = full color2
     * @return resulting color.
     */
    private int blendColor(int color1, int color2, float ratio) {
        // Blends each channel, alpha included, in a straight line. Example: ratio 0.25, red 200
        // and 0 gives 50.
        float inverseRatio = 1F - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        float a = (Color.alpha(color1) * ratio) + (Color.alpha(color2) * inverseRatio);
        return Color.argb(Math.round(a), Math.round(r), Math.round(g), Math.round(b));
    }

    @Override
    protected void drawChartValuesText(Canvas canvas, SeriesValues seriesValues, SeriesRenderer renderer, Paint paint,
                     float[] points, int seriesNr) {
        int seriesCount = chartData.getSeriesCount();
        float barWidth = computeBarWidth(points, points.length, seriesCount);
        // draw the value labels
        for (int i = 0; i < points.length; i += 2) {
            int valueIndex = i / 2;
            double value = seriesValues.getY(valueIndex);
            // Values equal to Double.MAX_VALUE get no label.
            if (value != Double.MAX_VALUE) {
                float x = points[i];
                if (barStyle == BarStyle.DEFAULT) {
                    // Example: 2 series, barWidth 5: series 0 shifts by -5, series 1 by +5.
                    x += seriesNr * 2 * barWidth - ((seriesCount - 1) * barWidth);
                }
                float y = points[i + 1] - renderer.getChartValuesSpacing();
                String label = getLabel(value);
                drawText(canvas, label, x, y, paint, 0);
            }
        }
    }

    @Override
    public int getLegendShapeWidth(int scale) {
        // Matches the 12 px square drawn by drawLegendShape.
        return 12;
    }

    @Override
    public void drawLegendShape(Canvas canvas, SeriesRenderer renderer, float x, float y, int scale, Paint paint) {
        canvas.drawRect(x, y - 6, x + 12, y + 6, paint);
    }

    /**
     * Calculates the bar width.
     *
     * @param points      the bar points
     * @param pointsCount the number of points
     * @param seriesCount the number of bar series
     * @return the bar width
     */
    protected float computeBarWidth(float[] points, int pointsCount, int seriesCount) {
        // Divides the first-to-last x span by pointsCount - 2, which is twice the gaps, giving
        // half the spacing between points. Example: x at 0, 20 … 80 gives 80 / 8 = 10. points must
        // not be empty.
        int barsCount = pointsCount > 2 ? pointsCount - 2 : pointsCount;
        float barWidth = (points[pointsCount - 2] - points[0]) / barsCount;
        if (barWidth == 0) {
            // A single point has no span, so a fixed width of 10 is used.
            barWidth = 10;
        }
        if (barStyle != BarStyle.STACKED) {
            // Side-by-side series share the slot of one stacked bar.
            barWidth /= seriesCount;
        }
        double widthPercent = 1 + chartConfig.getBarSpacing();
        // Example: bar spacing 0.5 divides the width by 1.5, so 10 becomes about 6.67.
        barWidth = (float) (barWidth / (getBarWidthScale() * widthPercent));
        return barWidth;
    }

    /**
     * Subclasses can override this to narrow or widen bars.
     */
    protected float getBarWidthScale() {
        return 1f;
    }

    @Override
    protected boolean isRenderNullValues() {
        return true;
    }

    /**
     * The bar chart rendering style.
     */
    public enum BarStyle {
        DEFAULT, STACKED
    }

}
