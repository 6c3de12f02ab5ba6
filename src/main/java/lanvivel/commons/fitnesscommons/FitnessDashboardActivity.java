/*
 * Shows the fitness dashboard screen and provides static helpers that other code calls to record
 * and summarize daily steps. onCreate plays a scale-in animation from the launching view's
 * rectangle and starts the fitness services. On the CLOVENET app type it starts them only after
 * finding a step detector. It then loads FitnessHomeFragment. Between onStart and onStop the
 * activity is registered on the Otto bus and requests data with a ReadFitnessDataEvent.
 * recordSteps keeps one row per day through the FitnessDatabase singleton, posts the saved entry
 * on the bus, and restarts the fitness service every so often using the static stepCnt counter;
 * getStepSummary reads back the latest day's steps and the target.
 */
package lanvivel.commons.fitnesscommons;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.fitnesscommons.fragments.FitnessHomeFragment;
import lanvivel.commons.fitnesscommons.model.FitnessCloverData;
import lanvivel.commons.fitnesscommons.model.FitnessData;
import lanvivel.commons.fitnesscommons.model.ReadFitnessDataEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.BusProvider;
import unnamed.CloveHelper;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import com.squareup.otto.Subscribe;

public class FitnessDashboardActivity extends CloveBaseActivity {
    private static String TAG = FitnessDashboardActivity.class.getSimpleName();

    /**
     * Singleton handle assigned in onCreate; the static helpers fetch their own instance instead
     * of using this field.
     */
    private static FitnessDatabase fitnessDB;
    /**
     * Target returned by getStepSummary when no FITNESS_TARGET_SET preference has been saved.
     */
    private static int mDefaultTarget = 10000;

    /**
     * Screen rectangle of the view that launched this activity, read from intent extras; each
     * value defaults to 0, which puts the scale-in pivot at the top-left corner.
     */
    private int origX;
    private int origY;
    private int origWidth;
    private int origHeight;
    private View mDestView;
    public boolean isFromNetworkScreen;
    private TabLayout tabLayout;
    ViewPager viewPager;

    public static TextView cloversNotification;
    /**
     * Counts recordSteps calls, not steps, since the last service restart; being static, it is
     * shared by all instances and lasts as long as the process.
     */
    static int stepCnt = 0;

    LayoutInflater inflater;
    TextView cloversTabText;
    TextView homeTabText;
    int count = 0;

    @Override
    public String getScreenName() { return Screen.fit_my_activity_details_screen.toString(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.Layouts.fitness_home_sliding_layout_activity);
        setupToolbar(AppResources.Strings.clovefit_title, AppResources.color.fitness_primary_color, AppResources.color.fitness_primarydark_color);

        origX = getIntent().getIntExtra("orig_x", 0);
        origY = getIntent().getIntExtra("orig_y", 0);
        origWidth = getIntent().getIntExtra("orig_width", 0);
        origHeight = getIntent().getIntExtra("orig_height", 0);

        // Turns off the default window transition so the scale-in below is the only entry
        // animation.
        overridePendingTransition(0, 0);

        mDestView = findViewById(AppResources.Ids.activity_fitness_slide_layout);
        // The pivot is the center of the launching view, e.g. orig_x 100 and orig_width 200 give x
        // 200; 500 is passed as the duration argument.
        CloveHelper.animateScaleIn(mDestView, 500, origX + origWidth / 2, origY + origHeight / 2);

        fitnessDB = FitnessDatabase.getInstance();

        CloveCommonApplication.ApplicationType applicationType = ((CloveCommonApplication)getApplication()).getApplicationType();

        // On the CLOVENET app the services start only if a step detector exists; other app types
        // start both services without checking.
        if (applicationType == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET) {
            checkStepSensor();
        } else {
            AppDataStore.startFitnessCloversService(getApplicationContext());
            AppDataStore.startFitnessService(getApplicationContext());
        }

        // replace rather than add, so the container holds a single FitnessHomeFragment.
        getSupportFragmentManager().beginTransaction()
                .replace(AppResources.Ids.fragment_container, FitnessHomeFragment.newInstance())
                .commit();


    }

    @Override
    public void onStart() {
        // Registration comes before the post so that a reply posted synchronously on this thread
        // while ReadFitnessDataEvent is handled can still reach this instance's subscriber.
        BusProvider.getInstance().getBus().register(this);
        BusProvider.getInstance().getBus().post(new ReadFitnessDataEvent());
        super.onStart();
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    /**
     * Keeps one row per day. The latest row is the one with the highest _id. If that row's date
     * string contains today's date, the row is updated. Otherwise a new row for today is inserted,
     * which also happens when the table is empty.
     */
    public static void recordSteps(Context context, int steps) {
        AppLogger.debug(TAG, "fill current date :" + CloveHelper.currentTimeStamp());
        AppLogger.debug(TAG, "fill steps :" + steps);

        FitnessDatabase fitnessDB = FitnessDatabase.getInstance();

        FitnessData lastSavedDatafromDB = fitnessDB.getLatestFitnessData();

        FitnessData newFitnessEntry;

        if (lastSavedDatafromDB != null) {
            if (lastSavedDatafromDB.getDate().contains(CloveHelper.todayDateString())) {
                // A value no larger than the stored count is added to it, while a larger one
                // replaces it: stored 300 with 50 in gives 350, stored 300 with 400 in gives 400.
                if (steps <= lastSavedDatafromDB.getSteps()){
                    steps = lastSavedDatafromDB.getSteps() + steps;
                }
                AppLogger.debug("date", "date" + CloveHelper.todayDateString());
                newFitnessEntry = new FitnessData(lastSavedDatafromDB.getDate());
                newFitnessEntry.setSteps(steps);
                fitnessDB.updateFitnessSteps(newFitnessEntry);
            } else {
                newFitnessEntry = new FitnessData(CloveHelper.todayDateString());
                newFitnessEntry.setSteps(steps);
                fitnessDB.insertFitnessData(newFitnessEntry, false);
            }
        } else {
            newFitnessEntry = new FitnessData(CloveHelper.todayDateString());
            newFitnessEntry.setSteps(steps);
            fitnessDB.insertFitnessData(newFitnessEntry, false);
        }

        // Subscribers get the entry built here, not a row re-read from the database.
        BusProvider.getInstance().getBus().post(newFitnessEntry);

        // restart the fitness service after every 5% of the target
        int fitnessFrequency = (PreferenceUtil.get(context, PrefKey.FITNESS_TARGET_SET, 10000))*5 / 100;

        // With the default target of 10000 the threshold is 10000*5/100 = 500, so the service
        // restarts on the call where stepCnt has already reached 500, the 501st after a reset;
        // integer division turns a target of 30 into 1, and a target of 0 restarts on every call.
        if (stepCnt >= fitnessFrequency) {
            AppDataStore.startFitnessService(context);
            stepCnt = 0;
        } else
            stepCnt++;
    }

    /**
     * Returns noOfSteps, the steps of the first row from getRecentFitnessData (the latest date),
     * or 0 when there are no rows, and target, the saved goal or 10000.
     */
    public static HashMap<String, Integer> getStepSummary(Context context) {
        HashMap<String, Integer> summary = new HashMap<>();

        FitnessDatabase fitnessDB = FitnessDatabase.getInstance();

        //contact the fitness database for number of steps and appropriate target
        ArrayList<FitnessData> fitnessData = fitnessDB.getRecentFitnessData();
        int numSteps = 0;
        if (!CloveHelper.isListNullOrEmpty(fitnessData)) {
            numSteps = fitnessData.get(0).getSteps();
        }

        int target = PreferenceUtil.get(context, PrefKey.FITNESS_TARGET_SET, mDefaultTarget);

        summary.put("noOfSteps", numSteps);
        summary.put("target", target);

        return summary;
    }

    @Subscribe
    public void onFitnessCloversCountUpdated(ArrayList<FitnessCloverData> cloversList) {

    }

    /**
     * Logs the back tap, then finishes with the shrink_alpha exit animation; clearAnimation stops
     * a scale-in that is still running if back is pressed early.
     */
    @Override
    public void onBackPressed() {
        CloveHelper.logAnalyticsModel(Event.kh_tap.toString(),
                CloveAnalyticsModel.create().setScreenName(Screen.fit_my_activity_details_screen.toString())
                .setUiElementName(UiElement.back_button.toString())
                .setDescription(Description.open_main_home_dashboard.toString()));
        mDestView.clearAnimation();
        finish();
        overridePendingTransition(0, AppResources.Anims.shrink_alpha);
    }



    @Override
    protected void onStop() {
        // Balances the register in onStart, so the bus keeps no reference to a stopped activity
        // and delivers it no events while it is stopped.
        BusProvider.getInstance().getBus().unregister(this);

        super.onStop();
    }

    /**
     * Pager adapter whose page at each position is the fragment and title found at the same index
     * of its two lists.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragmentList;
        private List<String> mFragmentTitleList;

        protected ViewPagerAdapter() {
            super(null);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    /**
     * Without a step detector it shows an explanatory dialog, zeroes the cheer and notification
     * counts and starts no fitness service; with one it starts both services, as the non-CLOVENET
     * branch of onCreate does.
     */
    private void checkStepSensor() {
        if (!FitnessDashboardActivity.hasStepSensor(getApplicationContext())) {
            new android.support.v7.app.AlertDialog.Builder(this).setTitle(AppResources.Strings.no_sensor).setMessage(AppResources.Strings.no_sensor_explain).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface exit) {
                }
            }).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();

            // reset the fitness counters
            AppDataStore.setFitnessCheerCount(FitnessDashboardActivity.this, 0);
            AppDataStore.setFitnessNotificationCount(FitnessDashboardActivity.this, 0);

        } else {
            AppDataStore.startFitnessCloversService(getApplicationContext());
            AppDataStore.startFitnessService(getApplicationContext());
        }
    }

    /**
     * True when the device reports a default TYPE_STEP_DETECTOR sensor; the separate step counter
     * sensor type is not checked.
     */
    public static boolean hasStepSensor(Context context) {
        return ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) != null;
    }


}
