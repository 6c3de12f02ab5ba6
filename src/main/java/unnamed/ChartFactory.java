package unnamed;

import android.content.Context;

import org.achartengine.GraphicalView;

/**
 * Builds chart views.
 */
public class ChartFactory {

    /**
     * A view drawing the data as bars of the given style.
     */
    public static GraphicalView createBarChartView(Context context, ChartData data, ChartConfig config,
                                                   BarRenderer.BarStyle style) {
        return new GraphicalView(context, new BarRenderer(data, config, style));
    }
}
