/*
 * Builds one swipeable page per FitnessData entry, each showing the day's date, step count, a
 * progress bar against the saved step target, steps and calories still to go, and a goal status
 * line. instantiateItem inflates a page, fills the shared widget fields from the entry at that
 * position, and then attaches the page to the ViewPager; destroyItem detaches it again. The target
 * is read from preferences on every page build, so a changed target shows up on pages built
 * afterwards. When the list is null or empty, a single placeholder page for today with zero steps
 * is shown instead.
 */
package lanvivel.commons.fitnesscommons.Adapters;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import lanvivel.commons.fitnesscommons.model.FitnessData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppResources;
import unnamed.CloveHelper;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.AppLogger;
import unnamed.AppContext;

public class FitnessHomeViewPagerAdapter extends PagerAdapter {

    private static final String TAG = FitnessHomeViewPagerAdapter.class.getSimpleName();
    private Context mContext;
    LayoutInflater mInflater;
    /**
     * These widget fields are reassigned on every instantiateItem call, so they only ever refer to
     * the most recently inflated page.
     */
    private TextView mStepsDone, mStepsMsgSuffix, mPagerStepsTextView, mStepsToGo, mCalBurns, mCalToBurn, mDateTextview, mFitnessStatus;

    List<FitnessData> mList = new ArrayList<>();
    private ImageView mTargetIcon;
    LinearLayout mCalTracker;

    View mTrackerDivider;
    ProgressBar mProgressBar, mProgressBar1;
    /**
     * Upper bound of the progress bar; it is replaced by the saved target whenever that target is
     * nonzero, so a full bar means the goal is reached.
     */
    private int mMax = 15000;
    private int mDefaultSteps = 10000;
    private int mTargetSet = 0;
    private int stepsToGo = 0;
    private int progressPercentage = 0;
    /**
     * A static flag shared by all adapter instances: when true, pages count up from zero instead
     * of showing their values at once.
     */
    public static boolean isAnimationNeeded = false;

    public FitnessHomeViewPagerAdapter(Context context, List<FitnessData> list) {

        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {

        // A null or empty list still yields one page, which instantiateItem fills with today's
        // date and zero steps.
        if (mList == null || mList.size() <= 0)
            return 1;
        else
            return mList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(AppResources.Layouts.fitness_home_view_pager, container, false);
        AppLogger.debug(TAG, "view pager list" + mList);

        /** Default step count taken if no target steps are saved */
        mTargetSet = PreferenceUtil.get(AppContext.getAppContext(), PrefKey.FITNESS_TARGET_SET, mDefaultSteps);
        // A target of 0 leaves mMax at its previous value, because a zero maximum would make the
        // bar meaningless.
        if (mTargetSet != 0) {
            mMax = mTargetSet;
        }

        mTargetIcon = (ImageView) view.findViewById(AppResources.Ids.target_steps_icon);
        mPagerStepsTextView = (TextView) view.findViewById(AppResources.Ids.fitness_pager_tv);
        mProgressBar = (ProgressBar) view.findViewById(AppResources.Ids.fitness_progress_bar);
        mDateTextview = (TextView) view.findViewById(AppResources.Ids.fitness_date_tv);
        mStepsToGo = (TextView) view.findViewById(AppResources.Ids.fitness_steps_togo);
        mStepsMsgSuffix = (TextView) view.findViewById(AppResources.Ids.fitness_steps_suffix_tv);
        mCalBurns = (TextView) view.findViewById(AppResources.Ids.fitness_cal_burn);
        mCalToBurn = (TextView) view.findViewById(AppResources.Ids.fitness_cal_toburn);
        mFitnessStatus = (TextView) view.findViewById(AppResources.Ids.fitness_status_tv);
        mCalTracker = (LinearLayout) view.findViewById(AppResources.Ids.fitness_cal_tracker);
        mTrackerDivider = (View) view.findViewById(AppResources.Ids.steps_divider);
        String dateString = null;

        // Stored dates are in yyyy-MM-dd form and are shown as dd-MM-yyyy; the leading space in
        // dateString separates it from the Today or Yesterday label.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");

        if (mList != null && mList.size() > 0) {

            try {
                dateString = " " + format.format(sdf.parse(mList.get(position).getDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Labels apply only when the newest entry is today: with three entries ending today,
            // position 2 gets "Today", and position 1 gets "Yesterday" only if its own date is
            // yesterday.
            if (mList.get(mList.size() - 1).getDate().equals(CloveHelper.todayDateString())) {
                if (position == mList.size() - 1) {
                    mDateTextview.setText(mContext.getResources().getString(AppResources.Strings.toady_string) + dateString);
                } else if (position == mList.size() - 2 && mList.get(mList.size() - 2).getDate().equals(CloveHelper.yesterdayDateString())) {
                    mDateTextview.setText(mContext.getResources().getString(AppResources.Strings.yesterday_string) + dateString);
                } else {
                    mDateTextview.setText(dateString);
                }
            } else {
                mDateTextview.setText(dateString);
            }

            // For example, a target of 10000 with 7200 steps gives 2800 to go; a zero or negative
            // result means the target is met.
            stepsToGo = mTargetSet - mList.get(position).getSteps();

            // The animated path sets the bar maximum and both texts through the animators, which
            // start from 0 and run for one second.
            if (isAnimationNeeded) {
                animateSteps(0, mList.get(position).getSteps(), mPagerStepsTextView, mCalBurns);
                animateProgressBar(mProgressBar, mList.get(position).getSteps());
            } else {
                mProgressBar.setMax(mMax);
                mProgressBar.setProgress(mList.get(position).getSteps());
                mPagerStepsTextView.setText(String.format(mContext.getString(AppResources.Strings.ft_steps_text), mList.get(position).getSteps()));
                mCalBurns.setText(String.format(mContext.getString(AppResources.Strings.fitness_cal_burn), CloveHelper.estimateCalories(mList.get(position).getSteps(), mContext)));
            }

            // While steps remain, the suffix, divider and calorie tracker are shown; once the
            // target is met they are hidden and a thumbs-up icon replaces the target icon.
            if (stepsToGo > 0) {
                mStepsToGo.setText(String.format(mContext.getString(AppResources.Strings.fitness_steps_togo), mTargetSet - mList.get(position).getSteps()));
                mStepsMsgSuffix.setVisibility(View.VISIBLE);
                mTrackerDivider.setVisibility(View.VISIBLE);
                mCalTracker.setVisibility(View.VISIBLE);
                mTargetIcon.setImageResource(AppResources.drawable.goals_steps_icon);
            } else {
                mStepsToGo.setText(mContext.getString(AppResources.Strings.fitness_target_met));
                mStepsMsgSuffix.setVisibility(View.GONE);
                mTrackerDivider.setVisibility(View.GONE);
                mCalTracker.setVisibility(View.GONE);
                mTargetIcon.setImageResource(AppResources.drawable.ic_thumbs_up);
            }
            /** setting calories still to burn while the target is not met */
            if (stepsToGo > 0) {
                mCalToBurn.setText(String.format(mContext.getString(AppResources.Strings.fitness_cal_toburn), CloveHelper.estimateCalories(mTargetSet - mList.get(position).getSteps(), mContext)));
            }

            // Integer division truncates: 8599 steps against 10000 gives 85, which still counts as
            // far from the goal, while 9000 gives 90 and counts as near.
            progressPercentage = mTargetSet != 0 ? (mList.get(position).getSteps() * 100 / mTargetSet) : 100;

            // Only the first page shows a status line; every later page hides it.
            if (position == 0) {
                // Cases by example with a target of 10000: 7000 steps gives far, 9000 gives near,
                // exactly 10000 gives reached, and 12000 falls through to passed.
                if (progressPercentage <= 85 && mList.get(position).getSteps() < mTargetSet) {
                    mFitnessStatus.setText(mContext.getString(AppResources.Strings.far_from_the_goal));
                } else if (progressPercentage > 85 && mList.get(position).getSteps() < mTargetSet) {
                    mFitnessStatus.setText(mContext.getString(AppResources.Strings.near_to_the_goal));
                } else if (progressPercentage == 100 && mList.get(position).getSteps() == mTargetSet) {
                    mFitnessStatus.setText(mContext.getString(AppResources.Strings.reached_the_goal));
                } else {
                    mFitnessStatus.setText(mContext.getString(AppResources.Strings.passed_the_goal));
                }
            } else {
                mFitnessStatus.setVisibility(View.GONE);
            }
        } else {
            try {
                // The placeholder page formats today's date in the same way, but with no leading
                // space after the Today label.
                dateString = format.format(sdf.parse(CloveHelper.todayDateString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDateTextview.setText(mContext.getResources().getString(AppResources.Strings.toady_string) + dateString);
            mPagerStepsTextView.setText(String.format(mContext.getString(AppResources.Strings.ft_steps_text), 0));
            mProgressBar.setMax(mMax);
            mProgressBar.setProgress(0);
            // With no data, the whole target is still to go, and its calorie estimate is shown as
            // the calories left to burn.
            mStepsToGo.setText(String.format(mContext.getString(AppResources.Strings.fitness_steps_togo), mTargetSet));
            mCalBurns.setText(String.format(mContext.getString(AppResources.Strings.fitness_cal_burn), 0));
            mCalToBurn.setText(String.format(mContext.getString(AppResources.Strings.fitness_cal_toburn), CloveHelper.estimateCalories(mTargetSet, mContext)));
            mFitnessStatus.setVisibility(View.GONE);
        }


        ((ViewPager) container).addView(view);
        // The inflated view doubles as the key object that isViewFromObject and destroyItem
        // receive.
        return view;
    }

    /**
     * Method to animate the progress bar
     */
    private void animateProgressBar(ProgressBar pb, int targetProgress) {
        // The maximum has to be set before the animation starts, so that the animated progress is
        // scaled against the target.
        pb.setMax(mMax);
        ObjectAnimator animation = ObjectAnimator.ofInt(pb, "progress", 0, targetProgress);
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * Method to animate the step count and burned calories text
     */
    public void animateSteps(int start, int end, final TextView tv, final TextView burnTv) {
        // Each frame converts the animated integer back from its string form and redraws both the
        // step count and the matching calorie estimate.
        ValueAnimator countAnimation = ValueAnimator.ofInt(start, end);
        countAnimation.setDuration(1000);
        countAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tv.setText(String.format(mContext.getString(AppResources.Strings.ft_steps_text), Integer.parseInt(animation.getAnimatedValue().toString())));
                burnTv.setText(String.format(mContext.getString(AppResources.Strings.fitness_cal_burn), CloveHelper.estimateCalories(Integer.parseInt(animation.getAnimatedValue().toString()), mContext)));
            }
        });
        countAnimation.start();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes exactly the view that instantiateItem added for this position.
        container.removeView((View) object);
    }
}
