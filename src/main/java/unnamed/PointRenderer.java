package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The point renderer.
 * This class receives pixel coordinates for each point
 * and is responsible for rendering the point.
 */
public class PointRenderer extends BaseRenderer {
    /**
     * The points radius.
     */
    private float pointRadius;

    @Override
    public void drawSeries(Canvas canvas, Paint paint, float[] points, SeriesRenderer seriesRenderer, float yAxisValue,
                  int seriesNr) {
        // The series renderer must be a MarkerStyle; any other type fails this cast.
        MarkerStyle markerStyle = (MarkerStyle) seriesRenderer;
        float[] rhombuses = null;
        // Scratch arrays are allocated once per call and reused for every point, only for shapes
        // that need them.
        float[] triangles = null;
        paint.setColor(markerStyle.getColor());
        if (markerStyle.isFillPoints()) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        int length = points.length;
        switch (markerStyle.getPointStyle()) {
            case X:
                for (int i = 0; i < length; i += 2) {
                    drawCross(canvas, paint, points[i], points[i + 1]);
                }
                break;
            case CIRCLE:
                for (int i = 0; i < length; i += 2) {
                    drawCircleMarker(canvas, paint, points[i], points[i + 1]);
                }
                break;
            case TRIANGLE:
                triangles = new float[6];
                for (int i = 0; i < length; i += 2) {
                    drawTriangle(canvas, paint, triangles, points[i], points[i + 1]);
                }
                break;
            case SQUARE:
                for (int i = 0; i < length; i += 2) {
                    drawSquare(canvas, paint, points[i], points[i + 1]);
                }
                break;
            case DIAMOND:
                rhombuses = new float[8];
                for (int i = 0; i < length; i += 2) {
                    drawDiamond(canvas, paint, rhombuses, points[i], points[i + 1]);
                }
                break;
            case POINT:
                // Takes the whole x,y array at once, one dot per pair.
                canvas.drawPoints(points, paint);
                break;
        }
    }

    @Override
    protected RectF[] clickableAreasForPoints(float[] points, float yAxisValue, int seriesNr) {
        int length = points.length;
        RectF[] rectF = new RectF[length / 2];
        for (int i = 0; i < length; i += 2) {
            // The hit box is 2 * selectable buffer wide around the point, independent of the
            // marker size. This local hides the pointRadius field.
            int pointRadius = chartConfig.getSelectableBuffer();
            rectF[i / 2] = new RectF(points[i] - pointRadius, points[i + 1] - pointRadius,
                    points[i] + pointRadius, points[i + 1] + pointRadius);
        }
        return rectF;
    }

    @Override
    public int getLegendShapeWidth(int scale) {
        return 10;
    }

    @Override
    public void drawLegendShape(Canvas canvas, SeriesRenderer renderer, float x, float y, int scale, Paint paint) {
        if (((MarkerStyle) renderer).isFillPoints()) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }
        float[] triangles = null;
        float[] rhombuses = null;
        switch (((MarkerStyle) renderer).getPointStyle()) {
            case X:
                // Legend markers are centered 10 px right of x, the legend shape width.
                drawCross(canvas, paint, x + 10, y);
                break;
            case CIRCLE:
                drawCircleMarker(canvas, paint, x + 10, y);
                break;
            case TRIANGLE:
                triangles = new float[6];
                drawTriangle(canvas, paint, triangles, x + 10, y);
                break;
            case SQUARE:
                drawSquare(canvas, paint, x + 10, y);
                break;
            case DIAMOND:
                rhombuses = new float[8];
                drawDiamond(canvas, paint, rhombuses, x + 10, y);
                break;
            case POINT:
                canvas.drawPoint(x + 10, y, paint);
                break;
        }
    }

    /**
     * Draws the point mark.
     *
     * @param canvas the canvas to paint to
     * @param paint  the paint to be used for drawing
     * @param x      the x value
     * @param y      the y value
     */
    private void drawCross(Canvas canvas, Paint paint, float x, float y) {
        canvas.drawLine(x - pointRadius, y - pointRadius, x + pointRadius, y + pointRadius, paint);
        canvas.drawLine(x + pointRadius, y - pointRadius, x - pointRadius, y + pointRadius, paint);
    }

    /**
     * Draws the point mark.
     *
     * @param canvas the canvas to paint to
     * @param paint  the paint to be used for drawing
     * @param x      the x value
     * @param y      the y value
     */
    private void drawCircleMarker(Canvas canvas, Paint paint, float x, float y) {
        canvas.drawCircle(x, y, pointRadius, paint);
    }

    /**
     * Draws the point mark.
     *
     * @param canvas    the canvas to paint to
     * @param paint     the paint to be used for drawing
     * @param triangles a reusable array for the triangle points coordinates
     * @param x         the x value
     * @param y         the y value
     */
    private void drawTriangle(Canvas canvas, Paint paint, float[] triangles, float x, float y) {
        triangles[0] = x;
        // The apex sits 1.5 radii above y and the base one radius below. Example: radius 4, y 100
        // gives apex 94 and base 104.
        triangles[1] = y - pointRadius - pointRadius / 2;
        triangles[2] = x - pointRadius;
        triangles[3] = y + pointRadius;
        triangles[4] = x + pointRadius;
        // Both base corners share the same y.
        triangles[5] = triangles[3];
        drawPath(canvas, triangles, paint, true);
    }

    /**
     * Draws the point mark.
     *
     * @param canvas the canvas to paint to
     * @param paint  the paint to be used for drawing
     * @param x      the x value
     * @param y      the y value
     */
    private void drawSquare(Canvas canvas, Paint paint, float x, float y) {
        canvas.drawRect(x - pointRadius, y - pointRadius, x + pointRadius, y + pointRadius, paint);
    }

    /**
     * Draws the point mark.
     *
     * @param canvas   the canvas to paint to
     * @param paint    the paint to be used for drawing
     * @param rhombustToDraw a reusable array for the rhombus points coordinates
     * @param x        the x value
     * @param y        the y value
     */
    private void drawDiamond(Canvas canvas, Paint paint, float[] rhombustToDraw, float x, float y) {
        // Corners go top, left, bottom, right, so the path traces the outline without crossing
        // itself.
        rhombustToDraw[0] = x;
        rhombustToDraw[1] = y - pointRadius;

        rhombustToDraw[2] = x - pointRadius;
        rhombustToDraw[3] = y;

        rhombustToDraw[4] = x;
        rhombustToDraw[5] = y + pointRadius;

        rhombustToDraw[6] = x + pointRadius;
        rhombustToDraw[7] = y;

        drawPath(canvas, rhombustToDraw, paint, true);
    }

}
