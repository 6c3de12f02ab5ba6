package unnamed;

/**
 * The series renderer of a point series: the shape each point is marked with and whether it is
 * filled. PointRenderer draws with it; nothing builds a point series yet, so the defaults stand.
 */
public class MarkerStyle extends SeriesRenderer {

    /**
     * The shapes PointRenderer can mark a point with.
     */
    public enum PointStyle {
        X, CIRCLE, TRIANGLE, SQUARE, DIAMOND, POINT
    }

    private final PointStyle pointStyle = PointStyle.POINT;
    private final boolean fillPoints = true;

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }
}
