package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The series a chart draws, in drawing order. A series' number is its position here, and it is
 * drawn with the series renderer at the same position of the ChartConfig.
 */
public class ChartData {

    private final List<SeriesValues> series = new ArrayList<>();

    public void addSeries(SeriesValues values) {
        series.add(values);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public SeriesValues getSeriesAt(int index) {
        return series.get(index);
    }
}
