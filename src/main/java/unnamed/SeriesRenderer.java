package unnamed;

/**
 * How one series is drawn: its color, and how far above a bar its value label sits. No caller sets
 * a gradient, so bars are filled plainly in the series color.
 */
public class SeriesRenderer {

    private int color = 0xFF0000FF;
    private final boolean gradientEnabled = false;
    private final double gradientStartValue = 0;
    private final int gradientStartColor = 0;
    private final double gradientStopValue = 0;
    private final int gradientStopColor = 0;
    private final float chartValuesSpacing = 5f;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isGradientEnabled() {
        return gradientEnabled;
    }

    public double getGradientStartValue() {
        return gradientStartValue;
    }

    public int getGradientStartColor() {
        return gradientStartColor;
    }

    public double getGradientStopValue() {
        return gradientStopValue;
    }

    public int getGradientStopColor() {
        return gradientStopColor;
    }

    /**
     * Pixels between the top of a bar or point and its value label.
     */
    public float getChartValuesSpacing() {
        return chartValuesSpacing;
    }
}
