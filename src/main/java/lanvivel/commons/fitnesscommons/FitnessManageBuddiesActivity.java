/*
 * Screen that hosts the clover-management fragment and scales its root view in from the rectangle
 * of the view that opened it. onCreate reads that rectangle from intent extras, starts the fitness
 * clover and fitness services, inserts FitnessNewManageCloversFragment and resets the fitness
 * notification count. Between onStart and onStop the activity is registered on the Otto bus, and
 * it asks for fitness data by posting a ReadFitnessDataEvent.
 */
package lanvivel.commons.fitnesscommons;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.fitnesscommons.fragments.FitnessNewManageCloversFragment;
import lanvivel.commons.fitnesscommons.model.FitnessCloverData;
import lanvivel.commons.fitnesscommons.model.ReadFitnessDataEvent;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppResources;
import unnamed.BusProvider;
import unnamed.CloveHelper;
import com.squareup.otto.Subscribe;
import unnamed.AppDataStore;

public class FitnessManageBuddiesActivity extends CloveBaseActivity {


    TextView cloversTabText, homeTabText;
    private static String TAG = FitnessManageBuddiesActivity.class.getSimpleName();
    private static FitnessDatabase fitnessDB;
    private static int mDefaultTarget = 10000;
    public boolean isFromNetworkScreen;

    ViewPager viewPager;
    int count = 0;
    private TabLayout tabLayout;


    public static TextView cloversNotification;
    static int stepCnt = 0;
    LayoutInflater inflater;

    @Override
    public String getScreenName() {
        return Screen.fit_social_manage_buddy.toString();
    }

    private int origX;
    private int origY;
    private int origWidth;
    private int origHeight;
    private View mDestView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.fitness_home_sliding_layout_activity);
        setupToolbar(AppResources.Strings.fitness_clovers_tab, AppResources.color.fitness_primary_color, AppResources.color.fitness_primarydark_color);

        // Missing extras default to 0. The animation is centred on the rectangle's midpoint, so
        // orig_x 100 with orig_width 40 gives a centre x of 120.
        origX = getIntent().getIntExtra("orig_x", 0);
        origY = getIntent().getIntExtra("orig_y", 0);
        origWidth = getIntent().getIntExtra("orig_width", 0);
        origHeight = getIntent().getIntExtra("orig_height", 0);

        // The default window transition is turned off so only the scale-in animation shows.
        overridePendingTransition(0, 0);
        mDestView = findViewById(AppResources.Ids.activity_fitness_slide_layout);
        CloveHelper.animateScaleIn(mDestView, 500L, origX + origWidth / 2, origY + origHeight / 2);

        fitnessDB = FitnessDatabase.getInstance();
        // Both services are started each time the activity is created.
        AppDataStore.startFitnessCloversService(getApplicationContext());

        AppDataStore.startFitnessService(getApplicationContext());

        getSupportFragmentManager().beginTransaction()
                .replace(AppResources.Ids.fragment_container, FitnessNewManageCloversFragment.newInstance())
                .commit();
        AppDataStore.setFitnessNotificationCount(this, 0);

    }

    @Override
    public void onStart() {
        // Registered before posting, so this activity is already a subscriber when other
        // components answer the ReadFitnessDataEvent.
        BusProvider.getInstance().getBus().register(this);
        BusProvider.getInstance().getBus().post(new ReadFitnessDataEvent());
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe
    public void onFitnessCloversCountUpdated(ArrayList<FitnessCloverData> mCloverData) {

    }

    /**
     * Logs the back tap, stops the running animation and finishes, then plays shrink_alpha as the
     * exit animation in place of the default.
     */
    @Override
    public void onBackPressed() {
        CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.fit_social_manage_buddy.toString()).setUiElementName(UiElement.back_button.toString()).setDescription(Description.open_main_home_dashboard.toString()));
        mDestView.clearAnimation();
        finish();
        overridePendingTransition(0, AppResources.anim.shrink_alpha);
    }

    @Override
    protected void onStop() {
        // Unregisters to match the registration in onStart, and zeroes the notification count
        // again on leaving.
        BusProvider.getInstance().getBus().unregister(this);

        AppDataStore.setFitnessNotificationCount(this, 0);
        super.onStop();
    }

    /**
     * Pages and titles come from two lists indexed by position; getCount uses only the fragment
     * list, so the title list must be at least as long.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragmentList;
        private List<String> mFragmentTitleList;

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

        protected ViewPagerAdapter() {
            super(null);
        }
    }

    /**
     * Closes the dialog when any of its buttons is clicked.
     */
    private static class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
      }
    }

    /**
     * Dismiss listener that takes no action.
     */
    private static class NoOpDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            ;
        }
    }

}
