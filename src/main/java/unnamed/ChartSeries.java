package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of values, one per category. The categories sit at x = 1, 2, 3 … in the order the
 * values were added, which is where the callers put their x labels.
 */
public class ChartSeries {

    private final String title;
    private final List<Double> values = new ArrayList<>();

    public ChartSeries(String title) {
        this.title = title;
    }

    public void add(double value) {
        values.add(value);
    }

    /**
     * The values as x,y pairs: the first value at x = 1.
     */
    public SeriesValues toXYSeries() {
        SeriesValues series = new SeriesValues(title);
        for (int i = 0; i < values.size(); i++) {
            series.add(i + 1, values.get(i));
        }
        return series;
    }
}
