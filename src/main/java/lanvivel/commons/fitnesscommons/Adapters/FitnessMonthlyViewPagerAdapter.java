/*
 * Draws one page per FitnessGraphData month, holding the month name and a bar chart of daily step
 * counts. instantiateItem reads the step target, takes the month's last day from its end date, and
 * raises the chart's y-axis maximum above the highest day when needed. It stores these values in
 * fields, and refreshChart, buildDataset and configureAxes then read those fields, so the calls
 * must come in that order. Because the fields hold only the latest page's values, a later call to
 * refreshChart redraws into the container of the most recently instantiated page.
 */
package lanvivel.commons.fitnesscommons.Adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import lanvivel.commons.fitnesscommons.model.FitnessGraphData;

import java.util.ArrayList;

import org.achartengine.GraphicalView;

import unnamed.AppResources;
import unnamed.BarRenderer;
import unnamed.ChartConfig;
import unnamed.ChartData;
import unnamed.ChartSeries;
import unnamed.ChartFactory;
import unnamed.AppLogger;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.SeriesRenderer;
import unnamed.AppContext;

public class FitnessMonthlyViewPagerAdapter extends PagerAdapter {

    private static final String TAG = FitnessMonthlyViewPagerAdapter.class.getSimpleName();

    private Context mContext;
    LayoutInflater mInflater;
    private TextView mMonthTextview;
    ArrayList<FitnessGraphData> mGraphListData;
    int monthEndDay;
    /**
     * Daily step counts indexed by day of month: index 0 is skipped, so the array needs more than
     * monthEndDay elements.
     */
    int[] noOfSteps;
    private LinearLayout chartContainer;

    private int mDefaultSteps;

    /**
     * The y-axis maximum: it starts as the saved target and is raised when any day exceeds it.
     */
    private int mSavedSteps;

    @Override
    public int getCount() {
        return mGraphListData.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        int maxSteps = 0;

        // The target is re-read on each page build, so any raise made for an earlier month does
        // not carry over.
        mSavedSteps = PreferenceUtil.get(AppContext.getAppContext(), PrefKey.FITNESS_TARGET_SET, mDefaultSteps);

        mContext = container.getContext();
        mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

        View view = mInflater.inflate(AppResources.Layouts.fitness_graph_layout, container, false);

        mMonthTextview = (TextView) view.findViewById(AppResources.Ids.fitnesshistory_text);

        chartContainer = (LinearLayout) view.findViewById(AppResources.Ids.fitnesshistory_chart);

       // The day count comes from the third dash-separated field of the end date; for example, an
       // end date ending in "-30" gives 30 bars.
       monthEndDay = Integer.parseInt(mGraphListData.get(position).getEndDate().split("-")[2]);
        noOfSteps = mGraphListData.get(position).getSteps();

        // The scan starts at index 1 to match the day numbering that buildDataset uses.
        for (int i = 1; i < noOfSteps.length; i++) {
            if (noOfSteps[i] > maxSteps) {
                maxSteps = noOfSteps[i];
            }
        }


        // Raise the y-axis maximum above the highest day so the bars are not clipped
        if (maxSteps < 1000) {
            // The headroom grows with the size of the peak: a best day of 800 over a target of 500
            // gives 900, and 12000 over 10000 gives 17000; if the target already covers the peak,
            // it stays as the maximum.
            if (maxSteps > mSavedSteps)
                mSavedSteps = maxSteps + 100;
        } else if (maxSteps < 10000) {
            if (maxSteps > mSavedSteps)
                mSavedSteps = maxSteps + 500;
        } else {
            if (maxSteps > mSavedSteps)
                mSavedSteps = maxSteps + 5000;
        }

        mMonthTextview.setText(mGraphListData.get(position).getMonth());

        refreshChart();

        ((ViewPager) container).addView(view);
        return view;
    }

    public void refreshChart(){
        // Create the Chart View
        ChartConfig mRenderer = buildRenderer();
        configureAxes(mRenderer);

        // Old chart views are cleared first, so that repeated refreshes do not stack charts in the
        // container.
        chartContainer.removeAllViews();
        GraphicalView chartView = ChartFactory.createBarChartView(mContext, buildDataset(),
                mRenderer, BarRenderer.BarStyle.DEFAULT);
        chartView.setBackgroundColor(mContext.getResources().getColor(AppResources.color.dark_gray_color));
        chartContainer.addView(chartView);
    }

    private ChartData buildDataset() {
        ChartData chartData = new ChartData();

            ChartSeries series = new ChartSeries("No of Steps");
            // One value is added per day, from day 1 through monthEndDay, taken from the stepped
            // array at the same index.
            for (int index = 1; index <= monthEndDay; index++) {
                AppLogger.debug(TAG, "montly index :" + index + "steps :" + noOfSteps[index]);
                series.add(noOfSteps[index]);
            }

        chartData.addSeries(series.toXYSeries());

        return chartData;
    }

    public ChartConfig buildRenderer() {

        ChartConfig chartConfig = new ChartConfig();
        chartConfig.setAxisTitleTextSize(20);
        chartConfig.setAxesColor(ContextCompat.getColor(mContext, AppResources.color.darker_megenta));
        chartConfig.setLabelsTextSize(18);
        chartConfig.setLegendTextSize(20);
        chartConfig.setLabelsColor(ContextCompat.getColor(mContext, AppResources.color.darker_megenta));
        chartConfig.setChartTitleTextSize(20);
        chartConfig.setBarSpacing(2);
        chartConfig.setShowGrid(true);
        chartConfig.setBackgroundColor(ContextCompat.getColor(mContext, AppResources.color.white));
        chartConfig.setLegendColor(ContextCompat.getColor(mContext, AppResources.color.white));
        SeriesRenderer r = new SeriesRenderer();
        r.setColor(ContextCompat.getColor(mContext, AppResources.color.fitness_primary_color));
        chartConfig.addSeriesRenderer(r);
        chartConfig.setPanEnabled(false, false);
        chartConfig.setZoomEnabled(false, false);

        return chartConfig;
    }
    private void configureAxes(ChartConfig chartConfig) {

        // Starting the x-axis at -1 leaves space before the first bar; the label colour set here
        // replaces the one from buildRenderer, because this call runs afterwards.
        chartConfig.setXAxisMin(-1);
        chartConfig.setXAxisMax(monthEndDay);
        chartConfig.setLabelsColor(ContextCompat.getColor(mContext, AppResources.color.graph_text_color));
        chartConfig.setYAxisMin(0);
        chartConfig.setYAxisMax(mSavedSteps);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes exactly the page view that instantiateItem added and returned as its key.
        container.removeView((View) object);
    }
}
