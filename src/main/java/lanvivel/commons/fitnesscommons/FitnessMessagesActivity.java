/*
 * Shows the fitness messages screen: it grows from a rectangle passed in the starting intent with
 * a scale-in animation and puts a FitnessNotificationFragment into the container. The activity
 * registers with the event bus in onStart and unregisters in onStop, and on stop it also resets
 * the stored cheer count to zero. Pressing back logs an analytics tap, stops the animation and
 * finishes with a shrink transition.
 */
package lanvivel.commons.fitnesscommons;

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
import lanvivel.commons.fitnesscommons.fragments.FitnessNotificationFragment;

import java.util.List;

import unnamed.AppDataStore;
import unnamed.AppResources;
import unnamed.BusProvider;
import unnamed.CloveHelper;

public class FitnessMessagesActivity extends CloveBaseActivity{
    String TAG = FitnessMessagesActivity.class.getName();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private static FitnessDatabase fitnessDB;
    LayoutInflater inflater;
    TextView  cloversTabText, messageTabText;
    private View mDestView;
    private int origX, origY, origWidth, origHeight;

    @Override
    public String getScreenName() {
        return Screen.fit_social_buddy_message.toString();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.Layouts.fitness_home_sliding_layout_activity);

        setupToolbar(AppResources.Strings.fitness_messages, AppResources.color.fitness_primary_color,
                AppResources.color.fitness_primarydark_color);

        // Each value defaults to 0 when the extra is absent, which puts the animation pivot at the
        // screen origin.
        origX = getIntent().getIntExtra("orig_x", 0);
        origY = getIntent().getIntExtra("orig_y", 0);
        origWidth = getIntent().getIntExtra("orig_width", 0);
        origHeight = getIntent().getIntExtra("orig_height", 0);

        // Turns off the default window transition so that only the scale-in below is seen.
        overridePendingTransition(0, 0);

        mDestView = findViewById(AppResources.Ids.activity_fitness_slide_layout);
        // The pivot is the centre of the origin rectangle; for example orig_x 100 and orig_width
        // 200 give an x of 200.
        CloveHelper.animateScaleIn(mDestView, 500L, origX + origWidth / 2, origY
                + origHeight / 2);

        // The fragment is replaced on every onCreate, including when the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(AppResources.Ids.fragment_container, FitnessNotificationFragment.newInstance()).commit();

    }

    @Override
    public void onStart() {
        // Registration here is paired with unregister in onStop, so the activity only gets bus
        // events while it is started.
        BusProvider.getInstance().getBus().register(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onBackPressed() {
        CloveHelper.logAnalyticsModel(Event.kh_tap.toString(),
                CloveAnalyticsModel.create()
                        .setScreenName(Screen.fit_social_buddy_message.toString())
                        .setUiElementName(UiElement.back_button.toString())
                        .setDescription(Description.open_main_home_dashboard.toString()));

        // Stops the scale-in before finishing, so the shrink exit animation does not overlap with
        // it.
        mDestView.clearAnimation();
        finish();
        overridePendingTransition(0, AppResources.anim.shrink_alpha);
    }

    @Override
    protected void onStop() {
        // The cheer count is reset to 0 whenever the screen stops, whatever way it is left.
        AppDataStore.setFitnessCheerCount(this,0);
        BusProvider.getInstance().getBus().unregister(this);
        super.onStop();
    }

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

}
