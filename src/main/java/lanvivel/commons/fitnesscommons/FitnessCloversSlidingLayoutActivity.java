/*
 * Shows the fitness buddies screen. onCreate sets the layout and toolbar, grows the content in
 * from the screen rectangle passed in the intent, and fills the fragment container with
 * FitnessNewCloverFragment. The activity listens on the event bus between onStart and onStop. Back
 * press logs an analytics tap and then finishes with a shrink animation.
 */
package lanvivel.commons.fitnesscommons;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.fitnesscommons.fragments.FitnessNewCloverFragment;

import java.util.List;

import unnamed.AppResources;
import unnamed.BusProvider;
import unnamed.CloveHelper;

@SuppressWarnings("HardCodedStringLiteral")
public class FitnessCloversSlidingLayoutActivity extends CloveBaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    TextView messageTabText;
    TextView cloversTabText;
    LayoutInflater inflater;
    String TAG = FitnessCloversSlidingLayoutActivity.class.getName();
    private View mDestView;
    private Toolbar mToolBar;

    private static FitnessDatabase fitnessDB;
    /**
     * These four fields hold the rectangle of the view the screen was opened from; they are read
     * from intent extras, and missing extras default to 0.
     */
    private int origWidth;
    private int origHeight;
    private int origX;
    private int origY;

    @Override
    public String getScreenName() {
        return Screen.fit_social_buddy_progress.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.fitness_home_sliding_layout_activity);
        setupToolbar(AppResources.Strings.buddiees_activity, AppResources.color.fitness_primary_color, AppResources.color.fitness_primarydark_color);
        origX = getIntent().getIntExtra("orig_x", 0);
        origY = getIntent().getIntExtra("orig_y", 0);
        origWidth = getIntent().getIntExtra("orig_width", 0);
        origHeight = getIntent().getIntExtra("orig_height", 0);
        // prevent system's window animation
        overridePendingTransition(0, 0);
        mDestView = findViewById(AppResources.Ids.activity_fitness_slide_layout);
        // Scales in over 500 ms around the center of that rectangle. For example, orig_x 100 with
        // orig_width 200 gives a pivot x of 100 + 200 / 2 = 200, and integer division drops the
        // half pixel for odd sizes.
        CloveHelper.animateScaleIn(mDestView, 500L, origX + origWidth / 2, origY + origHeight / 2);
        FragmentManager fragManager = getSupportFragmentManager();
        // replace rather than add leaves the container holding only this fragment, even if one was
        // already attached.
        fragManager
                .beginTransaction()
                .replace(AppResources.Ids.fragment_container, FitnessNewCloverFragment.newInstance())
                .commit();
    }
    /**
     * Pages and titles are read from two lists at the same position, so the lists must stay the
     * same length.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragmentList;
        private List<String> mFragmentTitleList;
        protected ViewPagerAdapter() {
            super(null);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = mFragmentList.get(position);
            return fragment;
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

    @Override
    public void onStart() {
        // Registering here and unregistering in onStop limits bus events to the time the activity
        // is started.
        BusProvider.getInstance().getBus().register(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        // Records a tap on the back button from this screen, with the main home dashboard as the
        // destination, before leaving.
        CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel
                .create()
                .setScreenName(Screen.fit_social_buddy_progress.toString())
                .setUiElementName(UiElement.back_button.toString())
                .setDescription(Description.open_main_home_dashboard.toString()));
        // Stops any running scale-in animation before finishing; the exit then uses shrink_alpha
        // with no enter animation for the screen below.
        mDestView.clearAnimation();
        finish();
        overridePendingTransition(0, AppResources.animation.shrink_alpha);
    }

    @Override
    protected void onStop() {
        BusProvider.getInstance().getBus().unregister(this);
        super.onStop();
    }

}
