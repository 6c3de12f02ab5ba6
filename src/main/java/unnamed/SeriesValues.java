package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One chart series as x,y pairs with its title, as ChartSeries.toXYSeries builds it. Every series
 * is drawn on the chart's one y scale, number 0.
 */
public class SeriesValues {

    private final String title;
    private final List<double[]> values = new ArrayList<>();

    public SeriesValues(String title) {
        this.title = title;
    }

    public void add(double x, double y) {
        values.add(new double[]{x, y});
    }

    public String getTitle() {
        return title;
    }

    public int getItemCount() {
        return values.size();
    }

    public double getX(int index) {
        return values.get(index)[0];
    }

    public double getY(int index) {
        return values.get(index)[1];
    }

    public int getScaleNumber() {
        return 0;
    }
}
