/*
 * Builds the fitness home screen. It shows a profile summary (weight, height, step target and
 * estimated calories) and a pager of recent daily fitness records. A bar chart switches between
 * daily, weekly and monthly step totals read from FitnessDatabase, and a second weekly step chart
 * opens and closes from the more button. A card shows the first accepted buddy goal. Values come
 * from preferences, cached store objects and the local database. Edits from the dialogs go to the
 * server as Volley requests, whose success handlers write preferences and refresh the pager and
 * summary. Bus events, registered from onStart to onStop, refresh the pager, the goal card and the
 * unread badge.
 */
package lanvivel.commons.fitnesscommons.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.fitnesscommons.Adapters.FitnessHomeViewPagerAdapter;
import lanvivel.commons.fitnesscommons.Adapters.FitnessMonthlyViewPagerAdapter;
import lanvivel.commons.fitnesscommons.FitnessCloversSlidingLayoutActivity;
import lanvivel.commons.fitnesscommons.FitnessDashboardActivity;
import lanvivel.commons.fitnesscommons.FitnessDatabase;
import lanvivel.commons.fitnesscommons.FitnessModel;
import lanvivel.commons.fitnesscommons.FitnessNewCloversInvitesActivity;
import lanvivel.commons.fitnesscommons.model.FitnessAcceptedCloversGoalData;
import lanvivel.commons.fitnesscommons.model.FitnessCheerEvent;
import lanvivel.commons.fitnesscommons.model.FitnessData;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.json.JSONObject;

import unnamed.BarRenderer;
import unnamed.ChartSeries;
import unnamed.ChartData;
import unnamed.SeriesRenderer;
import unnamed.ChartConfig;
import unnamed.AppResources;
import unnamed.ImageLoader;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.CloveApiClient;
import unnamed.HeadersJsonRequest;
import unnamed.Transition;
import unnamed.ImageTarget;
import unnamed.AppContext;
import unnamed.ApiResponse;
import unnamed.BaseFragment;
import com.squareup.otto.Subscribe;
import unnamed.BusProvider;
import unnamed.CloveHelper;
import unnamed.ChartFactory;

/**
 * Fragment state is set up once in onCreateView and refreshed in onResume and by bus events, so
 * any new view field must be bound in bindViews before the listeners in onCreateView use it.
 */
public class FitnessHomeFragment extends BaseFragment {

    /**
     * Used both as the log tag and as the tag set on the goal and cheer requests queued through
     * CloveApiClient.
     */
    private static String TAG = FitnessHomeFragment.class.getSimpleName();

    private View view;

    private FitnessHomeViewPagerAdapter mFitnessAdapter;
    private ViewPager mFitnessViewPager;
    /**
     * Static, so it is shared by every instance of this fragment. refreshFitnessPager replaces it,
     * and the left and right arrow handlers read its size to decide which arrow to hide.
     */
    private static ArrayList<FitnessData> mFitnessList = new ArrayList<>();
    ChartConfig barChartRenderer;
    LinearLayout noWeightHeightLayout;
    RelativeLayout mCloverTitleLayout, mCloverGoalLayout;
    LinearLayout mUserProfileLayout, mSeeAllLayout, mCheerButton, editButton, mAddFitnessCloverButton, mGraphLayout, mMoreButton;
    LinearLayout mNoCloverLayout;

    TextView noCloversTextview, mBuddyNameTextview, mBuddyGoalTextview, leftSteps,
            mBuddyMsgTextview, userNameTextview,
            userWeightTextview, userHeightTextview, stepsTextview, caloriesTextview, moreTextView, notification_count, mDaily;
    TextView mTextProgress, mCheerText;
    TextView saveButton, cancelButton;


    ImageView buddyProfileImageview, userProfileImageview, mCheerIcon, moreImageView;

    DonutProgress mGoalProgress;

    ImageView userPicImageview;

    EditText userWeightEditView, userHeightEditView, userStepsEditView, userCaloriesEditView;
    /**
     * weight and height hold the values currently shown. The save handler compares the dialog
     * input against them to decide whether a config request is needed.
     */
    String weight, height, steps, calories;
    private ProgressBar mStepsProgress;

    /**
     * Holds the last weight and height typed into the edit dialog. The config request's success
     * handler reads these fields, not its own parameters, when it writes preferences and the
     * summary.
     */
    String weightText = "";
    String heightText = "";

    FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean.BuddyBean mCloverBuddyData;
    FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean.GoalsBean mCloverGoalData;
    /**
     * Cached goal data read by refreshCloverGoal. showCheerDialog reads its first buddy entry and
     * first goal again when the cheer dialog opens and when Send is tapped.
     */
    FitnessAcceptedCloversGoalData acceptedCloversGoalList;

    /**
     * Summary object from the data store. Its non-empty, non-"0" weight and height override the
     * preference values, and saveFitnessConfig updates it after a successful save.
     */
    private FitnessData mFitnessSummary;

    private int goalId;

    TextView dialogText, buddyName, sendButton;

    /**
     * Step target used whenever the FITNESS_TARGET_SET preference has not been written yet.
     */
    private int mDefaultSteps = 10000;
    /**
     * Normally the saved step target. The more button may raise it above the target so the tallest
     * weekly bar fits, because configureChartRenderer uses it as the y-axis maximum.
     * refreshSavedSteps and showEditDialog reset it from preferences.
     */
    private int mSavedSteps;
    /**
     * One slot per day of the month, indexed 1 to 31. Index 0 is never written by
     * fetchWeeklySteps, so the array is sized 32.
     */
    private int[] noOfSteps = new int[32];
    /**
     * Index 0 is blank so that weekday labels line up with x positions 1 to 7 in
     * configureChartRenderer.
     */
    private String[] weekDays = {"", "MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};
    private int targetSet = 0;
    private int mYMax = 15000;
    private int maxLength = 30;


    /**
     * True while the weekly step graph is hidden, so the next more-button tap shows it. Showing
     * the graph sets it false, and hideGraph sets it back to true.
     */
    boolean graphViewVisible = true;

    GraphicalView chartView;
    private LinearLayout chartContainer;
    private TextView mWeeklyTextview, mMonthlyTextview;


    /**
     * Static database singleton assigned in onCreateView. onResume, the title click handler and
     * the cheer notification handler all rely on it having been set there first.
     */
    private static FitnessDatabase FitnessDb;
    private int count = 0;
    Gson gson = new Gson();
    FitnessMonthlyViewPagerAdapter mFitnessMonthlyViewPagerAdapter;
    ViewPager mMonthlyViewPager;
    BarChart barChart;
    private int progressPercentage = 0;
    private boolean isNotificationCountVisible = false;
    private ImageView mLeftNavButton;
    private ImageView mRightNavButton;
    /**
     * Set by showCheerDialog from the first word of the cheer button text, then sent as the cheer
     * type when the dialog's Send button is tapped.
     */
    private String cheerMsgType = null;
    TextView mNoData;

    /**
     * Takes no arguments, because all displayed data is read from preferences, the data store and
     * the database once the view is created.
     */
    public static FitnessHomeFragment newInstance() {
        return new FitnessHomeFragment();
    }

    @Override
    public String getScreenName() {
        // Screen name passed to each logAnalyticsEvent call in this fragment.
        return "C28_FitnessHome";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without attaching to the container. The view field is what bindViews and the
        // nav-arrow lookups below search.
        view = inflater.inflate(AppResources.Layouts.fragment_fitness_home, container, false);

        // Must run before any listener or text assignment below, since those all go through the
        // fields it fills.
        bindViews();

        FitnessDb = FitnessDatabase.getInstance();
        // Initial unread count for the badge. onResume and the cheer notification handler re-read
        // it later.
        count = FitnessDb.getUnreadNotificationCount();

        // Static flag on the pager adapter that makes pages animate when first displayed here.
        // onUpdate and onPause clear it so later rebuilds do not animate.
        FitnessHomeViewPagerAdapter.isAnimationNeeded = true;

        // Target steps saved by a successful goal update, or 10000 when none has been saved yet.
        mSavedSteps = PreferenceUtil.getInt(AppContext.getContext(), PrefKey.FITNESS_TARGET_SET, mDefaultSteps);

        mAddFitnessCloverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FitnessNewCloversInvitesActivity.class);
                startActivity(intent);
            }
        });

        // Preferences win over the server-supplied defaults. If the default data is unavailable
        // and any call in the chain throws, both values fall back to the string "0".
        try {

            weight = PreferenceUtil.getString(AppContext.getContext(), PrefKey.USER_WEIGHT, AppDataStore.getFitnessDefaultData(getActivity()).getData().getFormattedDefaultWeight());
            height = PreferenceUtil.getString(AppContext.getContext(), PrefKey.USER_HEIGHT, AppDataStore.getFitnessDefaultData(getActivity()).getData().getDefaultHeight());

        } catch (Exception e) {
            weight = "0";
            height = "0";
            e.printStackTrace();
        }

        // A summary value overrides the preference only when it is non-empty and not "0". It is
        // also written back to preferences so the edit dialog and later reads agree with it.
        mFitnessSummary = AppDataStore.getFitnessSummary(AppContext.getContext());
        if (mFitnessSummary != null) {

            if (!CloveHelper.isNullOrEmpty(mFitnessSummary.getHeight()) && !mFitnessSummary.getHeight().equalsIgnoreCase("0")) {
                height = mFitnessSummary.getHeight();
                PreferenceUtil.putString(AppContext.getContext(), PrefKey.USER_HEIGHT, height);
            }

            if (!CloveHelper.isNullOrEmpty(mFitnessSummary.getWeight()) && !mFitnessSummary.getWeight().equalsIgnoreCase("0")) {
                weight = mFitnessSummary.getWeight();
                PreferenceUtil.putString(AppContext.getContext(), PrefKey.USER_WEIGHT, weight);
            }


        }

        if (((CloveCommonApplication) getActivity().getApplication()).getApplicationType() == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET) {

            if (FitnessDashboardActivity.hasStepSensor(AppContext.getContext()) && weight.equals("50") && height.equals("165")) {
            }

        } else {

            if (weight.equals("50") && height.equals("165")) {
            }

        }

        userNameTextview.setText(AppDataStore.getUserData(getActivity()).getName());
        userWeightTextview.setText(weight);
        userHeightTextview.setText(height);
        stepsTextview.setText(String.valueOf(mSavedSteps));
        // Calories are estimated from the target step count, not from steps actually walked.
        caloriesTextview.setText(String.valueOf(CloveHelper.estimateCalories(mSavedSteps, getActivity())));

        final String imageKey = AppDataStore.getUserData(AppContext.getContext()).getProfilePictureName();

        // Loaded asynchronously. The bitmap is cropped to a circle only when it arrives, so the
        // image view keeps its layout image until then.
        ImageLoader.load(AppContext.getContext(), new ImageTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                userProfileImageview.setImageBitmap(CloveHelper.toCircleBitmap(resource));
            }
        }, AppDataStore.getUserData(AppContext.getContext()).getDpUrl(), imageKey);

        // A positive unread count shows the badge with a scale-up animation. Zero clears any
        // running animation before hiding the badge, so a stale animation cannot keep it visible.
        if (count > 0) {
            notification_count.setVisibility(View.VISIBLE);
            notification_count.setText(String.valueOf(count));

            Animation animation = AnimationUtils.loadAnimation(AppContext.getContext(), AppResources.Animations.scale_up_small);
            notification_count.startAnimation(animation);

        } else {
            notification_count.clearAnimation();
            notification_count.setVisibility(View.GONE);
        }


        // The arrows are bound here rather than in bindViews. refreshFitnessPager changes their
        // visibility, which works because onCreateView always runs before onResume.
        mLeftNavButton = (ImageView) view.findViewById(AppResources.Ids.fitness_left_arrow);
        mRightNavButton = (ImageView) view.findViewById(AppResources.Ids.fitness_right_arrow);

        mLeftNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tab = mFitnessViewPager.getCurrentItem();
                AppLogger.debug("robin", " tab left " + tab);
                // Moving to page 0 leaves nothing further left, so that arrow hides. For example,
                // on page 1 a tap goes to page 0 and hides the left arrow, while on page 3 it goes
                // to page 2 and keeps both arrows.
                if (tab - 1 == 0) {
                    mLeftNavButton.setVisibility(View.GONE);
                    mRightNavButton.setVisibility(View.VISIBLE);
                } else {
                    mLeftNavButton.setVisibility(View.VISIBLE);
                    mRightNavButton.setVisibility(View.VISIBLE);
                }
                mFitnessViewPager.setCurrentItem(tab - 1);

                logAnalyticsEvent(CloveAnalyticsEvent.TAP, "Fitness Home Left Navigation", getScreenName(), "fragment");
                CloveAnalyticsModel model = CloveAnalyticsModel.create().setScreenName(Screen.fit_my_activity_details_screen.toString())
                        .setUiElementName(UiElement.previous_date_button.toString())
                        .setDescription(CloveHelper.yesterdayDateString());
                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), model);

            }
        });

        mRightNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tab = mFitnessViewPager.getCurrentItem();
                AppLogger.debug("robin", " tab right " + tab);
                // Hides the right arrow when the target page is the last one. With 5 entries, a
                // tap on page 3 moves to page 4, which equals size minus one, so the right arrow
                // disappears.
                if (tab + 1 == mFitnessList.size() - 1) {
                    mRightNavButton.setVisibility(View.GONE);
                    mLeftNavButton.setVisibility(View.VISIBLE);
                } else {
                    mRightNavButton.setVisibility(View.VISIBLE);
                    mLeftNavButton.setVisibility(View.VISIBLE);
                }
                mFitnessViewPager.setCurrentItem(tab + 1);

                logAnalyticsEvent(CloveAnalyticsEvent.TAP, "Fitness Home Right Navigation", getScreenName(), "fragment");

                CloveAnalyticsModel model = CloveAnalyticsModel.create().setScreenName(Screen.fit_my_activity_details_screen.toString())
                        .setUiElementName(UiElement.next_date_button.toString())
                        .setDescription(CloveHelper.tomorrowDateString());
                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), model);

            }
        });

        mCheerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCheerDialog();

            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens first. If the step graph is currently shown (flag false), it is
                // then collapsed so the dialog is not competing with it.
                showEditDialog(getActivity());

                if (!graphViewVisible) {
                    hideGraph();
                }
            }
        });

        mCloverTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tells the sliding-layout activity whether unread cheer notifications exist at
                // the moment of the tap.
                if (FitnessDb.getUnreadNotificationCount() > 0) {
                    isNotificationCountVisible = true;
                } else {
                    isNotificationCountVisible = false;
                }

                Intent cloverIntent = new Intent(getActivity(), FitnessCloversSlidingLayoutActivity.class);
                cloverIntent.putExtra("is_from_cheer_notification", isNotificationCountVisible);
                startActivity(cloverIntent);

            }
        });

        mMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is true while the graph is hidden, so this branch expands it: the graph
                // layout shows and the monthly pager and old chart container are hidden while the
                // chart is rebuilt.
                if (graphViewVisible) {
                    mGraphLayout.setVisibility(View.VISIBLE);
                    mMonthlyViewPager.setVisibility(View.GONE);
                    chartContainer.setVisibility(View.GONE);

                    // fetchWeeklySteps returns a fresh 32-slot array even when its query fails, so
                    // noOfSteps is replaced with this week's steps keyed by day of month.
                    if (fetchWeeklySteps() != null) {
                        noOfSteps = fetchWeeklySteps();
                    }

                    // get max value of steps from saved array
                    int maxValue = 0;
                    // Starts at 1 because slot 0 never holds a day's steps.
                    for (int i = 1; i < noOfSteps.length; i++) {
                        if (noOfSteps[i] > maxValue) {
                            maxValue = noOfSteps[i];
                        }
                    }

                    // Pads the y-axis maximum only when the busiest day exceeds the current
                    // target, and pads more for larger values. For example, max 800 with target
                    // 500 gives 900, max 12000 with target 10000 gives 17000, and max 9000 with
                    // target 10000 leaves 10000.
                    if (maxValue < 1000) {
                        if (maxValue > mSavedSteps) {
                            mSavedSteps = maxValue + 100;
                        }
                    } else if (maxValue < 10000) {
                        if (maxValue > mSavedSteps) {
                            mSavedSteps = maxValue + 500;
                        }
                    } else {
                        if (maxValue > mSavedSteps) {
                            mSavedSteps = maxValue + 5000;
                        }
                    }

                    //redraw the graph
                    chartContainer.removeAllViews();
                    // updateChartView reads mSavedSteps as the y-axis maximum and noOfSteps as the
                    // bar values, so both must be updated before this call.
                    updateChartView();
                    // Flipping the flag makes the next tap take the hide branch. The rotated arrow
                    // and "less" label show the expanded state.
                    graphViewVisible = false;
                    moreImageView.setRotation(90);
                    moreTextView.setText(getString(AppResources.Strings.less));
                    CloveAnalyticsModel model = CloveAnalyticsModel.create().
                            setScreenName(Screen.fit_my_activity_details_screen.toString())
                            .setUiElementName(UiElement.hide_show_walk_graph_button.toString())
                            .setDescription(Description.show_fit_walk_graph.toString());
                    CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), model);
                } else {
                    // hideGraph restores the collapsed icon and label and resets the flag so the
                    // next tap expands again.
                    hideGraph();
                    CloveAnalyticsModel model = CloveAnalyticsModel.create().
                            setScreenName(Screen.fit_my_activity_details_screen.toString())
                            .setUiElementName(UiElement.hide_show_walk_graph_button.toString())
                            .setDescription(Description.hide_fit_walk_graph.toString());
                    CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), model);
                }
            }
        });



        mDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDailyTab();
            }
        });
        mWeeklyTextview.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = 16)
            @Override
            public void onClick(View v) {
                selectWeeklyTab();
            }
        });

        mMonthlyTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectMonthlyTab();
            }
        });

        // The daily tab is selected on creation so the bar chart is filled before the user picks a
        // range.
        selectDailyTab();

        // This prompt layout is shown when weight or height is missing, and tapping it opens the
        // same edit dialog as the edit button.
        noWeightHeightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog(getActivity());
            }
        });

        return view;


    }

    /**
     * All three tab methods reset the other two tabs' background and text colour before
     * highlighting their own, then rebuild the one shared barChart with that range's data.
     */
    private void selectDailyTab() {
        mDaily.setBackgroundResource(AppResources.drawable.day_graph_selected_bg);
        mDaily.setTextColor(getResources().getColor(AppResources.Colors.white));

        mWeeklyTextview.setBackgroundResource(0);
        mWeeklyTextview.setTextColor(getResources().getColor(AppResources.Colors.black_color));

        mMonthlyTextview.setBackgroundResource(0);
        mMonthlyTextview.setTextColor(getResources().getColor(AppResources.Colors.black_color));

        setupDailyChart();
    }

    private void selectWeeklyTab() {
        mDaily.setBackgroundResource(0);
        mDaily.setTextColor(getResources().getColor(AppResources.Colors.black_color));

        mWeeklyTextview.setBackgroundResource(AppResources.drawable.week_graph_selected_bg);
        mWeeklyTextview.setTextColor(getResources().getColor(AppResources.Colors.white_color));

        mMonthlyTextview.setBackgroundResource(0);
        mMonthlyTextview.setTextColor(getResources().getColor(AppResources.Colors.black_color));

        setupWeeklyChart();
    }

    private void selectMonthlyTab() {
        mDaily.setBackgroundResource(0);
        mDaily.setTextColor(getResources().getColor(AppResources.Colors.black_color));

        mWeeklyTextview.setBackgroundResource(0);
        mWeeklyTextview.setTextColor(getResources().getColor(AppResources.Colors.black_color));

        mMonthlyTextview.setBackgroundResource(AppResources.drawable.month_graph_selected_bg);
        mMonthlyTextview.setTextColor(getResources().getColor(AppResources.Colors.white_color));

        setupMonthlyChart();
    }

    /**
     * Draws one bar per distinct daily record from the database. The x labels are day and month,
     * and the last bar is coloured black while the rest are grey.
     */
    private void setupDailyChart() {

        try {

            // Converts each stored yyyy-MM-dd date to dd/MM/yyyy, then drops the last five
            // characters ("/yyyy") to leave a dd/MM label.
            SimpleDateFormat inputSdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat outputSdf = new SimpleDateFormat("dd/MM/yyyy");

            ArrayList<BarEntry> yVals1 = new ArrayList<>();
            ArrayList xVals = new ArrayList<>();
            ArrayList goalXVals = new ArrayList<>();

            // The list is reversed in place before use, so both label order and bar order are the
            // reverse of the database order.
            ArrayList<FitnessData> monthlyList = FitnessDatabase.getInstance().getDistinctFitnessData();

            // An empty or null result hides the chart and shows the no-data text. An empty data
            // set is still built below and handed to the chart.
            if (monthlyList != null && monthlyList.size() > 0) {
                mNoData.setVisibility(View.GONE);
                barChart.setVisibility(View.VISIBLE);

                Collections.reverse(monthlyList);

                for (FitnessData fitnessObj : monthlyList) {

                    // Formating date to use on X axis
                    String inputDateStr = fitnessObj.getDate();
                    // A date that fails to parse adds no x label; its exception is swallowed and
                    // the loop continues.
                    Date inputDate = null;
                    try {
                        inputDate = inputSdf.parse(inputDateStr);
                        String formattedDate = outputSdf.format(inputDate);
                        formattedDate = formattedDate.substring(0, formattedDate.length() - 5);
                        xVals.add(formattedDate);

                    } catch (ParseException e) {

                    }

                }

                // Each bar is placed at its list index, which is also the index
                // IndexAxisValueFormatter uses to pick a label from xVals.
                for (int i = 0; i < monthlyList.size(); i++) {
                    yVals1.add(new BarEntry(i, monthlyList.get(i).getSteps()));
                    goalXVals.add(monthlyList.get(i).getTarget());
                }

            } else {
                mNoData.setVisibility(View.VISIBLE);
                barChart.setVisibility(View.GONE);
            }


            BarDataSet bardataset = new BarDataSet(yVals1, null);
            bardataset.setBarShadowColor(getResources().getColor(AppResources.Colors.black_color));
            bardataset.setValueTextColor(getResources().getColor(AppResources.Colors.black_color));

            bardataset.setColor(getResources().getColor(AppResources.Colors.black_color));
            bardataset.setDrawValues(false);
            bardataset.setHighLightColor(Color.parseColor("#000000"));
            // Every bar is grey except the last, which is black. The entry-count guard keeps
            // colors.length - 1 from becoming -1 on an empty set.
            if (bardataset.getEntryCount() > 0) {
                int[] colors = new int[bardataset.getEntryCount()];
                for (int i = 0; i < colors.length; i++)                       // assigning values to each color
                    colors[i] = Color.parseColor("#CCCCCC");
                colors[colors.length - 1] = Color.parseColor("#000000");


                bardataset.setColors(colors);
            }


            BarData data = new BarData(bardataset);
            // Bar width depends on entry count: 3 or fewer gives 0.01, 4 to 7 gives 0.06, and 8 or
            // more gives 0.10 x-axis units.
            if (bardataset.getEntryCount() <= 3) {
                data.setBarWidth(0.01f);

            } else if (bardataset.getEntryCount() < 8 && bardataset.getEntryCount() > 3) {
                data.setBarWidth(0.06f);
            } else {
                data.setBarWidth(0.10f);
            }

            barChart.setData(data);
            barChart.setFitBars(true);
            barChart.invalidate();
            // Caps the visible x range at 15 units and moves the view toward x = 15, so long
            // histories show a window rather than every bar at once.
            barChart.setVisibleXRangeMaximum(15);
            barChart.moveViewToX(15);
            data.setValueTextColor(getResources().getColor(AppResources.Colors.black_color));

            barChart.setBackgroundColor(getResources().getColor(AppResources.Colors.colorPrimary));
            barChart.getDescription().setText(" ");
            barChart.setDrawGridBackground(false);
            barChart.setDrawBorders(false);
            barChart.setAutoScaleMinMaxEnabled(false);
            barChart.setScaleEnabled(false);
            final YAxis leftAxis = barChart.getAxisLeft();
            leftAxis.setEnabled(true);

            leftAxis.setDrawAxisLine(true);
            leftAxis.setAxisLineWidth(0.5f);
            leftAxis.setDrawGridLines(false);
            leftAxis.setAxisLineColor(Color.parseColor("#000000"));
            // Granularity 0 with granularity enabled places no minimum spacing limit on the
            // left-axis labels.
            leftAxis.setGranularity(0f);
            leftAxis.setGranularityEnabled(true);
            final YAxis rightAxis = barChart.getAxisRight();
            rightAxis.setEnabled(false);

            rightAxis.setGranularityEnabled(false);
            XAxis xAxis = barChart.getXAxis();
            xAxis.setEnabled(true);


            xAxis.setGranularityEnabled(true);
            // Labels come from xVals by bar index, so an index with no matching label has no text.
            xAxis.setValueFormatter(new IndexAxisValueFormatter(xVals));

            xAxis.setAxisLineWidth(0.5f);
            xAxis.setAxisLineColor(Color.parseColor("#000000"));
            xAxis.setDrawGridLines(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Both y axes start at zero, so bar heights compare absolute step counts.
            barChart.getAxisLeft().setStartAtZero(true);
            barChart.getAxisRight().setStartAtZero(true);
            barChart.getAxisLeft().setTextColor(getResources().getColor(AppResources.Colors.black_color));
            barChart.getXAxis().setTextColor(getResources().getColor(AppResources.Colors.black_color));
            barChart.getLegend().setTextColor(getResources().getColor(AppResources.Colors.black_color));
            barChart.getLegend().setEnabled(false);
            barChart.animateY(2000);

            // Any exception is swallowed, leaving the chart showing whatever it displayed before.
            barChart.setDrawGridBackground(false);
        }catch (Exception e){

        }


    }

    /**
     * Draws one bar per monthly step total from the database, labelled "year-month" in the order
     * the database returns them, with the last bar highlighted black.
     */
    private void setupMonthlyChart() {

        try {
            ArrayList<BarEntry> yVals1 = new ArrayList<>();
            ArrayList xVals = new ArrayList();

            ArrayList<FitnessModel> monthlyList = FitnessDatabase.getInstance().getMonthlyTotals();
            if (monthlyList != null && monthlyList.size() > 0) {
                barChart.setVisibility(View.VISIBLE);
                mNoData.setVisibility(View.GONE);
                // Local counter for bar x positions. It hides the unread-count field of the same
                // name only inside this block.
                int count = 0;
                for (FitnessModel fitnessModel : monthlyList) {
                    xVals.add(fitnessModel.getYear() + "-" + fitnessModel.getMonth());
                    yVals1.add(new BarEntry(count, fitnessModel.getSteps()));
                    count++;
                }

            } else {
                mNoData.setVisibility(View.VISIBLE);
                barChart.setVisibility(View.GONE);
            }

            BarDataSet bardataset = new BarDataSet(yVals1, "");

            bardataset.setBarShadowColor(getResources().getColor(AppResources.Colors.black_color));

            bardataset.setValueTextColor(getResources().getColor(AppResources.Colors.black_color));

            bardataset.setColor(getResources().getColor(AppResources.Colors.black_color));
            bardataset.setDrawValues(false);
            bardataset.setHighLightColor(Color.parseColor("#000000"));
            if (bardataset.getEntryCount() > 0) {
                int[] colors = new int[bardataset.getEntryCount()];
                for (int i = 0; i < colors.length; i++)                       // assigning values to each color
                    colors[i] = Color.parseColor("#CCCCCC");
                colors[colors.length - 1] = Color.parseColor("#000000");


                bardataset.setColors(colors);
            }
            BarData data = new BarData(bardataset);
            // Monthly bar widths: 2 or fewer entries give 0.025, 3 to 5 give 0.045, 6 or 7 give
            // 0.07, and 8 or more give 0.20.
            if (bardataset.getEntryCount() <= 2) {
                data.setBarWidth(0.025f);
            } else if (bardataset.getEntryCount() <= 5 && bardataset.getEntryCount() >= 3) {
                data.setBarWidth(0.045f);
            } else if (bardataset.getEntryCount() < 8 && bardataset.getEntryCount() > 5) {
                data.setBarWidth(0.07f);
            } else {
                data.setBarWidth(0.20f);
            }

            barChart.setData(data);
            barChart.setFitBars(true);
            barChart.invalidate();
            barChart.setVisibleXRangeMaximum(15);
            barChart.moveViewToX(15);
            data.setValueTextColor(getResources().getColor(AppResources.Colors.black_color));

            barChart.setBackgroundColor(getResources().getColor(AppResources.Colors.colorPrimary));
            barChart.getDescription().setText(" ");
            barChart.setDrawGridBackground(false);
            barChart.setDrawBorders(false);
            barChart.setAutoScaleMinMaxEnabled(false);
            barChart.setScaleEnabled(false);
            final YAxis leftAxis = barChart.getAxisLeft();
            leftAxis.setEnabled(true);
            leftAxis.setGranularityEnabled(true);
            leftAxis.setDrawGridLines(false);
            final YAxis rightAxis = barChart.getAxisRight();
            rightAxis.setEnabled(false);
            leftAxis.setAxisLineWidth(.5f);
            leftAxis.setDrawAxisLine(true);
            // Granularity is set to 0 and then disabled on the next lines, so the left axis
            // applies no label step limit.
            leftAxis.setGranularity(0f);
            leftAxis.setGranularityEnabled(false);
            rightAxis.setGranularityEnabled(false);
            XAxis xAxis = barChart.getXAxis();
            xAxis.setEnabled(true);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(xVals));

            xAxis.setGranularityEnabled(true);
            xAxis.setDrawGridLines(false);
            xAxis.setAxisLineWidth(.5f);
            xAxis.setAxisLineColor(Color.parseColor("#000000"));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            barChart.getAxisLeft().setStartAtZero(true);
            barChart.getAxisRight().setStartAtZero(true);
            barChart.getAxisLeft().setTextColor(getResources().getColor(AppResources.Colors.black_color));
            barChart.getXAxis().setTextColor(getResources().getColor(AppResources.Colors.black_color));
            barChart.getLegend().setTextColor(getResources().getColor(AppResources.Colors.black_color));
            barChart.getLegend().setEnabled(false);
            barChart.animateY(2000);

            // Installs a listener whose methods do nothing, which replaces any listener set
            // earlier on the shared chart.
            barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {

                }

                @Override
                public void onNothingSelected() {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Draws one bar per weekly step total from the database, labelled "Week " plus the model's
     * week number, with the last bar highlighted black.
     */
    private void setupWeeklyChart() {

        try {
            ArrayList<BarEntry> yVals1 = new ArrayList<>();
            ArrayList xVals = new ArrayList();
            ArrayList goalXVals = new ArrayList();

            ArrayList<FitnessModel> monthlyList = FitnessDatabase.getInstance().getWeeklyTotals();
            if (monthlyList != null && monthlyList.size() > 0) {
                barChart.setVisibility(View.VISIBLE);
                mNoData.setVisibility(View.GONE);

                int count = 0;
                for (FitnessModel fitnessModel : monthlyList) {
                    xVals.add("Week " + fitnessModel.getWeek());
                    yVals1.add(new BarEntry(count, fitnessModel.getSteps()));
                    count++;
                }

            } else {
                mNoData.setVisibility(View.VISIBLE);
                barChart.setVisibility(View.GONE);
            }

            BarDataSet bardataset = new BarDataSet(yVals1, "");
            bardataset.setValueTextColor(getResources().getColor(AppResources.Colors.black_color));

            bardataset.setBarShadowColor(getResources().getColor(AppResources.Colors.black_color));

            bardataset.setColor(getResources().getColor(AppResources.Colors.black_color));
            bardataset.setDrawValues(false);
            bardataset.setHighLightColor(Color.parseColor("#000000"));
            if (bardataset.getEntryCount() > 0) {
                int[] colors = new int[bardataset.getEntryCount()];
                for (int i = 0; i < colors.length; i++)                       // assigning values to each color
                    colors[i] = Color.parseColor("#CCCCCC");
                colors[colors.length - 1] = Color.parseColor("#000000");


                bardataset.setColors(colors);
            }
            BarData data = new BarData(bardataset);
            // Weekly bar widths: 2 or fewer entries give 0.015, 3 to 5 give 0.035, 6 or 7 give
            // 0.06, and 8 or more give 0.10.
            if (bardataset.getEntryCount() <= 2) {
                data.setBarWidth(0.015f);
            } else if (bardataset.getEntryCount() <= 5 && bardataset.getEntryCount() >= 3) {
                data.setBarWidth(.035f);
            } else if (bardataset.getEntryCount() < 8 && bardataset.getEntryCount() > 5) {
                data.setBarWidth(0.06f);
            } else {
                data.setBarWidth(0.10f);
            }

            barChart.setData(data);
            barChart.setFitBars(true);
            barChart.invalidate();
            barChart.setVisibleXRangeMaximum(15);
            barChart.moveViewToX(15);
            data.setValueTextColor(getResources().getColor(AppResources.Colors.black_color));

            barChart.setBackgroundColor(getResources().getColor(AppResources.Colors.colorPrimary));
            barChart.getDescription().setText(" ");
            barChart.setDrawGridBackground(false);
            barChart.setDrawBorders(false);
            barChart.setAutoScaleMinMaxEnabled(false);
            barChart.setScaleEnabled(false);
            final YAxis leftAxis = barChart.getAxisLeft();
            leftAxis.setEnabled(true);
            leftAxis.setGranularityEnabled(true);
            leftAxis.setDrawGridLines(false);
            final YAxis rightAxis = barChart.getAxisRight();
            rightAxis.setEnabled(false);
            leftAxis.setDrawAxisLine(true);
            leftAxis.setAxisLineWidth(0.5f);
            // A granularity of 1 is set here but disabled on the following line, so it does not
            // take effect.
            leftAxis.setGranularity(1);
            leftAxis.setGranularityEnabled(false);
            rightAxis.setGranularityEnabled(false);
            XAxis xAxis = barChart.getXAxis();
            xAxis.setEnabled(true);
            xAxis.setValueFormatter(new IndexAxisValueFormatter(xVals));

            xAxis.setGranularityEnabled(true);
            xAxis.setDrawGridLines(false);
            xAxis.setAxisLineWidth(.5f);
            xAxis.setAxisLineColor(Color.parseColor("#000000"));
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            barChart.getAxisLeft().setStartAtZero(true);
            barChart.getAxisRight().setStartAtZero(true);
            barChart.getAxisLeft().setTextColor(getResources().getColor(AppResources.Colors.black_color));
            barChart.getXAxis().setTextColor(getResources().getColor(AppResources.Colors.black_color));
            barChart.getLegend().setTextColor(getResources().getColor(AppResources.Colors.black_color));
            barChart.getLegend().setEnabled(false);
            barChart.animateY(2000);
            barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {

                }

                @Override
                public void onNothingSelected() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Looks up every view the fragment uses in the inflated layout and casts each to its expected
     * type. Any later access to these fields assumes this has already run.
     */
    private void bindViews() {

        mFitnessViewPager = (ViewPager) view.findViewById(AppResources.Ids.fitness_view_pager);
        noWeightHeightLayout = (LinearLayout) view.findViewById(AppResources.Ids.no_weight_layout);
        mCloverTitleLayout = (RelativeLayout) view.findViewById(AppResources.Ids.title_layout);
        mCloverGoalLayout = (RelativeLayout) view.findViewById(AppResources.Ids.clovers_layout);
        mUserProfileLayout = (LinearLayout) view.findViewById(AppResources.Ids.profile_root_layout);
        noCloversTextview = (TextView) view.findViewById(AppResources.Ids.no_fitness_clover_tv);
        buddyProfileImageview = (ImageView) view.findViewById(AppResources.Ids.buddy_photo_iv);
        mBuddyNameTextview = (TextView) view.findViewById(AppResources.Ids.buddy_name_tv);
        mBuddyGoalTextview = (TextView) view.findViewById(AppResources.Ids.buddy_goal_tv);
        leftSteps = (TextView) view.findViewById(AppResources.Ids.steps_left_tv);
        mBuddyMsgTextview = (TextView) view.findViewById(AppResources.Ids.almost_msg_tv);
        mSeeAllLayout = (LinearLayout) view.findViewById(AppResources.Ids.see_all_layout);
        mGoalProgress = (DonutProgress) view.findViewById(AppResources.Ids.buddy_goal_progress);
        mTextProgress = (TextView) view.findViewById(AppResources.Ids.text_progress);
        mCheerButton = (LinearLayout) view.findViewById(AppResources.Ids.cheer_button);
        mCheerIcon = (ImageView) view.findViewById(AppResources.Ids.cheer_icon);
        mCheerText = (TextView) view.findViewById(AppResources.Ids.cheer_text);
        userNameTextview = (TextView) view.findViewById(AppResources.Ids.user_name_tv);
        userWeightTextview = (TextView) view.findViewById(AppResources.Ids.user_weight_tv);
        userHeightTextview = (TextView) view.findViewById(AppResources.Ids.user_height_tv);
        stepsTextview = (TextView) view.findViewById(AppResources.Ids.steps_tv);
        caloriesTextview = (TextView) view.findViewById(AppResources.Ids.cal_tv);
        userProfileImageview = (ImageView) view.findViewById(AppResources.Ids.user_profile_iv);
        editButton = (LinearLayout) view.findViewById(AppResources.Ids.user_edit_iv);
        notification_count = (TextView) view.findViewById(AppResources.Ids.notification_count);
        mGraphLayout = (LinearLayout) view.findViewById(AppResources.Ids.graph_view);
        chartContainer = (LinearLayout) view.findViewById(AppResources.Ids.fitnesshistory_chart);
        mWeeklyTextview = (TextView) view.findViewById(AppResources.Ids.weekly_tv);
        mStepsProgress = (ProgressBar) view.findViewById(AppResources.Ids.fitness_steps_progress_bar);
        mMonthlyTextview = (TextView) view.findViewById(AppResources.Ids.monthly_tv);
        mMoreButton = (LinearLayout) view.findViewById(AppResources.Ids.more_button);
        moreImageView = (ImageView) view.findViewById(AppResources.Ids.more_iv);
        moreTextView = (TextView) view.findViewById(AppResources.Ids.more_text);
        mNoCloverLayout = (LinearLayout) view.findViewById(AppResources.Ids.no_fitness_clover_layout);
        mAddFitnessCloverButton = (LinearLayout) view.findViewById(AppResources.Ids.add_clover_button);
        mMonthlyViewPager = (ViewPager) view.findViewById(AppResources.Ids.graph_view_pager);

        // Get Chart
        barChart = (BarChart) view.findViewById(AppResources.Ids.barchart);
        mDaily = (TextView) view.findViewById(AppResources.Ids.daily);
        mNoData = (TextView) view.findViewById(AppResources.Ids.nodata);

    }

    @Override
    public void onStart() {
        // Registering here pairs with unregistering in onStop, so the @Subscribe methods receive
        // bus events only while the fragment is started.
        BusProvider.getInstance().getBus().register(this);
        super.onStart();
    }

    /**
     * A FitnessData posted on the bus rebuilds the pager from the database, with page animation
     * turned off first.
     */
    @Subscribe
    public void onUpdate(FitnessData fitnessObj) {

        FitnessHomeViewPagerAdapter.isAnimationNeeded = false;
        refreshFitnessPager();

    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts the clovers service, reloads the pager and updates the badge without
        // animation, unlike the animated badge in onCreateView. It then redraws the goal card from
        // stored data.
        AppDataStore.startFitnessCloversService(AppContext.getContext());
        refreshFitnessPager();

        count = FitnessDb.getUnreadNotificationCount();

        if (count > 0) {
            notification_count.setVisibility(View.VISIBLE);
            notification_count.setText(String.valueOf(count));

        } else {
            notification_count.clearAnimation();
            notification_count.setVisibility(View.GONE);
        }

        refreshCloverGoal();
    }

    /**
     * The event payload is ignored. The card is redrawn from the goal data held by AppDataStore.
     */
    @Subscribe
    public void onCloversGoalUpdated(FitnessAcceptedCloversGoalData cloversGoal) {

        refreshCloverGoal();
    }

    @Subscribe
    public void onCheerNotificationUpdated(FitnessCheerEvent cheerEvent) {

        // Re-queries the database rather than trusting the event, then shows the badge with
        // animation or hides it as in onCreateView.
        int count = FitnessDb.getUnreadNotificationCount();

        if (count > 0) {
            notification_count.setVisibility(View.VISIBLE);
            notification_count.setText(String.valueOf(count));

            Animation animation = AnimationUtils.loadAnimation(AppContext.getContext(), AppResources.Animations.scale_up_small);
            notification_count.startAnimation(animation);

        } else {
            notification_count.clearAnimation();
            notification_count.setVisibility(View.GONE);
        }

    }


    /**
     * Copies the database result into a new list, so a null or empty result becomes an empty list
     * and callers never receive null.
     */
    private ArrayList<FitnessData> loadFitnessList() {

        ArrayList<FitnessData> fitnessList = FitnessDb.getRecentFitnessData();

        ArrayList<FitnessData> list = new ArrayList<>();
        if (!CloveHelper.isListNullOrEmpty(fitnessList)) {
            list.addAll(fitnessList);
        }

        return list;
    }

    private void refreshFitnessPager() {

        // The list is emptied before it is replaced. Because the field is static, the previous
        // list object, and any earlier adapter still holding it, loses its items too.
        if (!CloveHelper.isListNullOrEmpty(mFitnessList)) {
            mFitnessList.clear();
        }
        mFitnessList = loadFitnessList();
        // flipping
        if (!CloveHelper.isListNullOrEmpty(mFitnessList)) {
            // The database list is reversed so the last page holds the entry the pager opens on
            // below.
            Collections.reverse(mFitnessList);
        }

        // A new adapter is built on each refresh instead of updating the old one, so the current
        // page resets to the last entry every time.
        mFitnessAdapter = new FitnessHomeViewPagerAdapter(getActivity(), mFitnessList);
        mFitnessViewPager.setAdapter(mFitnessAdapter);
        mFitnessAdapter.notifyDataSetChanged();
        if (!CloveHelper.isListNullOrEmpty(mFitnessList)) {
            mFitnessViewPager.setCurrentItem(mFitnessList.size() - 1);
        }

        // With one or no pages both arrows hide. Otherwise only the left arrow shows, because the
        // pager has just moved to the last page. For example, 7 entries put the pager on page 6
        // with the left arrow visible.
        if(mFitnessList != null && mFitnessList.size() <= 1){
            mLeftNavButton.setVisibility(View.GONE);
            mRightNavButton.setVisibility(View.GONE);
        }
        else{
            mLeftNavButton.setVisibility(View.VISIBLE);
            mRightNavButton.setVisibility(View.GONE);
        }
    }

    /**
     * Uses only the first buddy entry and its first goal. When that buddy has no goals, the goal
     * is null, the guarded block is skipped and the card keeps its previous content.
     */
    private void refreshCloverGoal() {

        acceptedCloversGoalList = AppDataStore.getAcceptedCloversGoal(getActivity());

        // getData() is assumed non-null once the stored object exists. Only an empty buddy list
        // leads to the no-clover layout.
        if (acceptedCloversGoalList != null && acceptedCloversGoalList.getData().getBuddiesGoals().size() > 0) {
            mCloverBuddyData = acceptedCloversGoalList.getData().getBuddiesGoals().get(0).getBuddy();
            mCloverGoalData = acceptedCloversGoalList.getData().getBuddiesGoals().get(0).getGoals().isEmpty() ? null : acceptedCloversGoalList.getData().getBuddiesGoals().get(0).getGoals().get(0);

            try {
                if (mCloverBuddyData != null && mCloverGoalData != null) {
                    mCloverTitleLayout.setClickable(true);
                    mCloverGoalLayout.setVisibility(View.VISIBLE);
                    mSeeAllLayout.setVisibility(View.VISIBLE);
                    noCloversTextview.setVisibility(View.GONE);
                    mAddFitnessCloverButton.setVisibility(View.GONE);
                    mBuddyNameTextview.setText(mCloverBuddyData.getName());
                    mBuddyGoalTextview.setText(String.format(getString(AppResources.Strings.buddy_goal_notification_text), mCloverGoalData.getAchieved()));

                    mGoalProgress.setMax(mCloverGoalData.getTarget());
                    mGoalProgress.setProgress(mCloverGoalData.getAchieved());

                    // Keeps only the text before the first space as the name used in the nudge,
                    // cheer and congratulate messages.
                    String name = mCloverBuddyData.getName();
                    if (!CloveHelper.isNullOrEmpty(mCloverBuddyData.getName()))
                        name = mCloverBuddyData.getName().split(" ")[0];

                    // Shows remaining steps while the target is not yet reached. At or beyond the
                    // target, it shows the target-met string instead.
                    if (mCloverGoalData.getTarget() - mCloverGoalData.getAchieved() > 0) {
                        leftSteps.setText(String.valueOf(mCloverGoalData.getTarget() - mCloverGoalData.getAchieved()));
                    } else {
                        leftSteps.setText(AppResources.Strings.fitness_target_met);
                    }

                    // Float division gives a whole-number percentage. Achieved 7500 of 10000 gives
                    // 75. A target of 0 with some steps gives Infinity, which casts to
                    // Integer.MAX_VALUE and is capped to 100. 0 of 0 gives NaN, which casts to 0.
                    progressPercentage = (int) (((float) mCloverGoalData.getAchieved() / mCloverGoalData.getTarget()) * 100);

                    if (progressPercentage > 100) {
                        progressPercentage = 100;
                    }

                    String progress = String.valueOf(progressPercentage) + "%";

                    mTextProgress.setText(String.format(getString(AppResources.Strings.fitness_clover_goal_progress), progress));


                    // Up to 50 percent prompts a nudge, above 85 a congratulation, and 51 to 85 a
                    // cheer. For example, 75 gives the cheer text. showCheerDialog picks the
                    // message type from the first word of the cheer text set here.
                    if (progressPercentage <= 50) {
                        mBuddyMsgTextview.setText(String.format(getString(AppResources.Strings.nudge_goal_msg), name));
                        mCheerText.setText(String.format(getString(AppResources.Strings.nudge), name));
                        mCheerIcon.setImageDrawable(getResources().getDrawable(AppResources.drawable.nudge));

                    } else if (progressPercentage > 85) {

                        mBuddyMsgTextview.setText(String.format(getString(AppResources.Strings.congrats_goal_msg), name));
                        mCheerText.setText(String.format(getString(AppResources.Strings.congratulate), name));
                        mCheerIcon.setImageDrawable(getResources().getDrawable(AppResources.drawable.notification_clap));

                    } else {
                        mBuddyMsgTextview.setText(String.format(getString(AppResources.Strings.cheer_goal_msg), name));
                        mCheerText.setText(String.format(getString(AppResources.Strings.cheer), name));
                        mCheerIcon.setImageDrawable(getResources().getDrawable(AppResources.drawable.cheer));

                    }

                    // Loaded asynchronously and cropped to a circle when it arrives. Any exception
                    // thrown in this block is only logged, which leaves the card partly updated.
                    String imageUrl = mCloverBuddyData.getImageUrl();
                    ImageLoader.load(getActivity(), imageUrl, new ImageTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            buddyProfileImageview.setImageBitmap(CloveHelper.toCircleBitmap(bitmap));
                        }
                    });
                }
            } catch (Exception e) {
                AppLogger.debug(TAG, "error in diaplying clover goal");
            }

        } else {
            mCloverTitleLayout.setClickable(false);
            mCloverGoalLayout.setVisibility(View.GONE);
            mSeeAllLayout.setVisibility(View.GONE);
            mNoCloverLayout.setVisibility(View.VISIBLE);
            noCloversTextview.setVisibility(View.VISIBLE);
            mAddFitnessCloverButton.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Builds a new dialog on each call and rebinds the edit-text fields to its views. Save
     * validates the input and may send config and goal requests. Cancel only decides whether the
     * missing-weight prompt stays visible.
     */
    private void showEditDialog(final Context context) {

        try {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(AppResources.Layouts.fitness_user_dialog);
            dialog.setTitle("");
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            userPicImageview = (ImageView) dialog.findViewById(AppResources.Ids.user_pic_iv);
            userWeightEditView = (EditText) dialog.findViewById(AppResources.Ids.user_weight_et);
            userHeightEditView = (EditText) dialog.findViewById(AppResources.Ids.user_height_et);
            userStepsEditView = (EditText) dialog.findViewById(AppResources.Ids.user_steps_et);
            userCaloriesEditView = (EditText) dialog.findViewById(AppResources.Ids.user_calories_et);

            final String imageKey = AppDataStore.getUserData(AppContext.getContext()).getProfilePictureName();

            ImageLoader.load(AppContext.getContext(), new ImageTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                    userPicImageview.setImageBitmap(CloveHelper.toCircleBitmap(resource));
                }
            }, AppDataStore.getUserData(AppContext.getContext()).getDpUrl(), imageKey);

            // Reloads weight and height the same way onCreateView does, but does not write
            // preferences. A missing default-data object throws here, so the outer catch logs it
            // and no dialog is shown.
            weight = PreferenceUtil.getString(AppContext.getContext(), PrefKey.USER_WEIGHT, AppDataStore.getFitnessDefaultData(getActivity()).getData().getFormattedDefaultWeight());
            height = PreferenceUtil.getString(AppContext.getContext(), PrefKey.USER_HEIGHT, AppDataStore.getFitnessDefaultData(getActivity()).getData().getDefaultHeight());

            if (mFitnessSummary != null) {

                if (!CloveHelper.isNullOrEmpty(mFitnessSummary.getHeight()) && !mFitnessSummary.getHeight().equalsIgnoreCase("0")) {
                    height = mFitnessSummary.getHeight();
                }

                if (!CloveHelper.isNullOrEmpty(mFitnessSummary.getWeight()) && !mFitnessSummary.getWeight().equalsIgnoreCase("0")) {
                    weight = mFitnessSummary.getWeight();
                }


            }

            if (!CloveHelper.isNullOrEmpty(weight)) {
                userWeightEditView.setText(weight.toString());
                userWeightEditView.setSelection(userWeightEditView.getText().length());
            }

            if (!CloveHelper.isNullOrEmpty(height)) {
                userHeightEditView.setText(height.toString());
                userHeightEditView.setSelection(userHeightEditView.getText().length());

            }

            // The step target is re-read from preferences, undoing any padding the more button
            // applied. The steps and calories fields are prefilled only when the target is
            // nonzero.
            mSavedSteps = PreferenceUtil.getInt(AppContext.getContext(), PrefKey.FITNESS_TARGET_SET, mDefaultSteps);
            if (mSavedSteps != 0) {

                userStepsEditView.setText(String.valueOf(mSavedSteps));
                userStepsEditView.setSelection(userStepsEditView.getText().length());
                userCaloriesEditView.setText(String.valueOf(CloveHelper.estimateCalories(mSavedSteps, getActivity())));
                userCaloriesEditView.setSelection(userCaloriesEditView.getText().length());

            }

            userStepsEditView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable edt) {
                    if (!CloveHelper.isNullOrEmpty(userStepsEditView.getText().toString())) {
                        int steps = Integer.parseInt(userStepsEditView.getText().toString());
                        // Acts only while the steps field has focus. The calories field is then
                        // updated programmatically without focus, so its own watcher does not
                        // write back and cause a loop.
                        if (userStepsEditView.isFocused()) {
                            userCaloriesEditView.setText(String.valueOf(CloveHelper.estimateCalories(steps, getActivity())));
                        }
                    }
                }
            });

            userCaloriesEditView.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable edt) {

                    if (!CloveHelper.isNullOrEmpty(userCaloriesEditView.getText().toString())) {
                        int cal = Integer.parseInt(userCaloriesEditView.getText().toString());
                        // Mirrors the steps watcher: a calories value typed with focus is
                        // converted by estimateDistance and written to the steps field, which
                        // ignores the change because it is not focused.
                        if (userCaloriesEditView.isFocused()) {
                            userStepsEditView.setText(String.valueOf(CloveHelper.estimateDistance(cal, getActivity())));
                        }
                    }
                }

            });

            saveButton = (TextView) dialog.findViewById(AppResources.Ids.save_button);
            cancelButton = (TextView) dialog.findViewById(AppResources.Ids.cancel_button);

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The inputs are stored in fields, because the config request's success
                    // handler reads weightText and heightText after this click has returned.
                    weightText = userWeightEditView.getText().toString();
                    heightText = userHeightEditView.getText().toString();
                    steps = userStepsEditView.getText().toString();
                    calories = userCaloriesEditView.getText().toString();

                    // Empty weight, height and calories become "0". Weight and height of "0" then
                    // fail the range check below, and calories is not sent anywhere.
                    if (CloveHelper.isNullOrEmpty(weightText))
                        weightText = "0";
                    if (CloveHelper.isNullOrEmpty(heightText))
                        heightText = "0";
                    if (CloveHelper.isNullOrEmpty(calories))
                        calories = "0";

                    CloveHelper.hideKeyboard(context, v);

                    // Weight "50" or height "165" is refused with a toast. These equal the
                    // fallback values shown after a config save with empty input. The prompt
                    // layout then reflects whether stored weight or height is missing.
                    if (weightText.equals("") || weightText.equals("50") || heightText.equals("") || heightText.equals("165")) {
                        makeToast(getString(AppResources.Strings.fitness_non_zero_message), Toast.LENGTH_SHORT).show();
                        if (CloveHelper.isNullOrEmpty(weight) || CloveHelper.isNullOrEmpty(height))
                            noWeightHeightLayout.setVisibility(View.VISIBLE);
                        else
                            noWeightHeightLayout.setVisibility(View.GONE);
                    } else {
                        // Accepts whole-number weight from 1 to 450 and height from 30 to 272,
                        // inclusive. A config request is sent only when either value differs from
                        // the one shown. For example, "70" and "175" pass and are sent if changed.
                        if ((Integer.parseInt(weightText) >= 1 && Integer.parseInt(weightText) <= 450) && (Integer.parseInt(heightText) >= 30 && Integer.parseInt(heightText) <= 272)) {
                            if (!weightText.equals(weight) || !heightText.equals(height)) {
                                saveFitnessConfig(heightText, weightText);
                            }
                            noWeightHeightLayout.setVisibility(View.GONE);

                        } else {
                            makeToast(getString(AppResources.Strings.fitness_enter_valid_message), Toast.LENGTH_SHORT).show();
                        }

                        // Target steps are sent only when positive and different from the saved
                        // target. An empty field counts as 0 and gets the set-a-target toast.
                        if (CloveHelper.isNullOrEmpty(steps))
                            steps = "0";

                        if (Integer.parseInt(steps) > 0) {
                            if (!(String.valueOf(mSavedSteps).equals(steps))) {

                                saveFitnessGoal(Integer.parseInt(steps));
                            }
                        } else {
                            makeToast(getResources().getString(AppResources.Strings.set_some_target_goal), Toast.LENGTH_SHORT).show();
                        }

                        logAnalyticsEvent(CloveAnalyticsEvent.TAP, "Update Fitness Goal", getScreenName(), "fragment");

                    }
                    // The dialog closes whether or not validation passed and before any request
                    // returns. Results appear later through toasts and the success handlers.
                    dialog.dismiss();

                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weightText = userWeightEditView.getText().toString();
                    heightText = userHeightEditView.getText().toString();

                    // Cancel sends nothing. It only shows the prompt layout when the field still
                    // holds a refused value and the stored weight or height is empty.
                    if (weightText.equals("") || weightText.equals("50") || heightText.equals("") || heightText.equals("165")) {
                        if (CloveHelper.isNullOrEmpty(weight) || CloveHelper.isNullOrEmpty(height))
                            noWeightHeightLayout.setVisibility(View.VISIBLE);
                        else
                            noWeightHeightLayout.setVisibility(View.GONE);
                    } else {

                        noWeightHeightLayout.setVisibility(View.GONE);
                    }

                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception e) {
            AppLogger.debug(TAG, "Error in showing config dialog");
        }
    }

    /**
     * Sends a PUT to the goal endpoint with the goal id saved in preferences (0 when none). On an
     * OK status it stores the new target, refreshes the summary, and rebuilds the pager with
     * animation.
     */
    public void saveFitnessGoal(final int targetSet) {

        goalId = PreferenceUtil.getInt(AppContext.getContext(), PrefKey.FITNESS_SAVED_GOAL_ID, 0);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", AppDataStore.getUserData(getActivity()).getUserId());

        try {
            JSONObject jsonBody = new JSONObject();
            // The request body sets a target for one day with the given step count.
            jsonBody.put("targetedDays", 1);
            jsonBody.put("target", targetSet);

            AppLogger.debug("robin", "json goal" + jsonBody);

            String url = CloveApiClient.getInstance().buildProdUrl("fitness/goal") + "/" + goalId;
            HeadersJsonRequest jsonRequest = new HeadersJsonRequest(Request.Method.PUT, url, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    if (response != null) {
                        try {
                            // The response is parsed before the status check. If the parsed data
                            // is null, the log line calling getTarget throws and the catch skips
                            // the preference write and refresh.
                            ApiResponse<FitnessData> apiResponse = gson.fromJson(response.toString(), new TypeToken<ApiResponse<FitnessData>>() {
                            }.getType());

                            // Success is any status string containing "OK". sendCheer and
                            // saveFitnessConfig compare against the localized ok string instead.
                            if (response.getString("status").contains("OK")) {

                                FitnessData fitnessObj = apiResponse.getData();

                                AppLogger.debug(TAG, "Successful updating target data" + fitnessObj.getTarget());
                                CloveHelper.showToast(getActivity(), getString(AppResources.Strings.fitness_target_udpate_message));
                                PreferenceUtil.putInt(AppContext.getContext(), PrefKey.FITNESS_TARGET_SET, targetSet);

                                refreshSavedSteps();

                                FitnessHomeViewPagerAdapter.isAnimationNeeded = true;
                                refreshFitnessPager();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else
                        AppLogger.debug(TAG, "Error in updating goal ");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are logged and reported as an API_ERROR analytics event. No toast
                    // is shown, and the saved target stays unchanged.
                    AppLogger.debug(TAG, "volley Error : " + error.toString());

                    logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Update Fitness Goal", getScreenName(), "fragment");

                }
            }, headers);

            jsonRequest.setTag(TAG);
            CloveApiClient.getInstance().addRequest(jsonRequest);

        } catch (Exception e) {
            AppLogger.debug(TAG, "Exception saving target set : " + e.toString());
        }


    }

    /**
     * Posts a cheer for one goal: type upper-cased and message text, sent to that goal's cheer
     * endpoint. The buddyId parameter is not included in the request.
     */
    private void sendCheer(int goalNumber, String buddyId, final String type, final String message) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", AppDataStore.getUserData(getActivity()).getUserId());

        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("type", type.toUpperCase());
            jsonBody.put("message", message);

            AppLogger.debug(TAG, "Requesting data: " + jsonBody);

            String url = CloveApiClient.getInstance().buildProdUrl("fitness/goal") + "/" + goalNumber + "/cheer";

            HeadersJsonRequest jsonRequest = new HeadersJsonRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    AppLogger.debug(TAG, response.toString());
                    try {
                        // Success shows a toast with the type as given by the dialog, not
                        // upper-cased. Any exception here, including a null response, is only
                        // printed.
                        if (response.getString("status").contains(getActivity().getResources().getString(AppResources.Strings.ok))) {
                            AppLogger.debug(TAG, "Successful cheering clover");
                            CloveHelper.showToast(getActivity(), String.format(getActivity().getResources().getString(AppResources.Strings.fitness_cheer_message), type));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLogger.debug(TAG, "Volley Error for removing user : " + error);

                }
            }, headers);

            jsonRequest.setTag(TAG);
            CloveApiClient.getInstance().addRequest(jsonRequest);

        } catch (Exception e) {
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }

    }

    /**
     * Posts height and weight to the config endpoint with a short retry policy. On a status equal
     * to the localized ok string it stores weightText and heightText, refreshes the labels and
     * summary, and reloads the pager.
     */
    private void saveFitnessConfig(final String height, final String weight) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", AppDataStore.getUserData(getActivity()).getUserId());

        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("height", height);
            jsonBody.put("weight", weight);

            AppLogger.debug(TAG, "config data" + jsonBody);

            String url = CloveApiClient.getInstance().buildProdUrl("fitness/config");

            HeadersJsonRequest jsonRequest = new HeadersJsonRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AppLogger.debug(TAG, response.toString());

                    try {
                        if (response != null && response.getString("status").equals(getResources().getString(AppResources.Strings.ok))) {
                            AppLogger.debug(TAG, "successful update config");
                            CloveHelper.showToast(getActivity(), getString(AppResources.Strings.personal_stats_updated_successfully));
                            PreferenceUtil.putString(AppContext.getContext(), PrefKey.USER_WEIGHT, weightText);
                            PreferenceUtil.putString(AppContext.getContext(), PrefKey.USER_HEIGHT, heightText);
                            // Empty text falls back to showing "50" and "165". The save handler
                            // refuses exactly these values as input.
                            if (!weightText.equals(""))
                                userWeightTextview.setText(weightText);
                            else
                                userWeightTextview.setText("50");
                            if (!heightText.equals(""))
                                userHeightTextview.setText(heightText);
                            else
                                userHeightTextview.setText("165");
                            // The cached summary is updated too, so onCreateView and
                            // showEditDialog do not bring back the old values from it.
                            if (mFitnessSummary != null) {
                                mFitnessSummary.setWeight(weightText);
                                mFitnessSummary.setHeight(heightText);
                            }

                            refreshSavedSteps();

                            refreshFitnessPager();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Saving Fitness Config", getScreenName(), "fragment");
                }
            }, headers);

            jsonRequest.setRetryPolicy(CloveApiClient.shortRetryPolicy);
            CloveApiClient.getInstance().addRequest(jsonRequest);

        } catch (Exception e) {
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }
    }


    /**
     * Rebuilds the weekly step chart from scratch. It makes a new renderer, removes the previous
     * chart view, and adds a freshly built bar chart view to the container.
     */
    public void updateChartView() {

        barChartRenderer = createChartRenderer();
        configureChartRenderer(barChartRenderer);

        if (chartView != null) {
            chartContainer.removeView(chartView);
        }

        chartView = ChartFactory.createBarChartView(getActivity(), buildChartData(), barChartRenderer, BarRenderer.BarStyle.DEFAULT);
        chartView.setBackgroundColor(getResources().getColor(AppResources.Colors.transparent_background));

        chartView.setVerticalScrollBarEnabled(false);
        chartView.setScrollContainer(false);
        // Nested scrolling is an API 21 feature, hence the version check. Turning it off keeps the
        // chart from capturing scroll gestures inside the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            chartView.setNestedScrollingEnabled(false);
        }

        chartContainer.addView(chartView);
        chartView.repaint();

    }

    /**
     * Adds seven values, Monday to Sunday, by taking each date's day of month and reading that
     * slot of noOfSteps. Any failure leaves the series empty, logs it and still returns the data.
     */
    private ChartData buildChartData() {

        ChartData data = new ChartData();
        ChartSeries series = new ChartSeries("No of Steps");

        try {
            String[] d1 = getWeekDates();

            for (int i = 0; i < d1.length; i++) {
                String temp[] = d1[i].split("-");
                int value = Integer.parseInt(temp[2]);

                // Strips a leading zero before parsing, so "07" becomes 7. Days such as "10" or
                // "20" do not start with '0' and keep their zero.
                if (temp[2].charAt(0) == '0') {
                    value = Integer.parseInt(temp[2].replace("0", ""));
                }

                series.add(noOfSteps[value]);
            }

            data.addSeries(series.toXYSeries());

        } catch (Exception e) {
            AppLogger.debug(TAG, "unable to draw weekly graph");
        }

        return data;
    }

    /**
     * Sets fixed sizes and colours, one series renderer in the fitness primary colour, and
     * disables panning and zooming on both axes.
     */
    public ChartConfig createChartRenderer() {
        ChartConfig renderer = new ChartConfig();

        renderer.setAxisTitleTextSize(20.0F);
        renderer.setAxesColor(ContextCompat.getColor(getActivity(), AppResources.Colors.darker_megenta));
        renderer.setChartTitleTextSize(18.0F);

        renderer.setLabelsTextSize(20.0F);
        renderer.setLabelsColor(ContextCompat.getColor(getActivity(), AppResources.Colors.darker_megenta));
        renderer.setLegendTextSize(20.0F);
        renderer.setBarSpacing(2.0);
        renderer.setShowGrid(true);

        renderer.setMarginsColor(ContextCompat.getColor(getActivity(), AppResources.Colors.white));
        renderer.setBackgroundColor(ContextCompat.getColor(getActivity(), AppResources.Colors.white));
        SeriesRenderer seriesRenderer = new SeriesRenderer();
        seriesRenderer.setColor(ContextCompat.getColor(getActivity(), AppResources.Colors.fitness_primary_color));
        renderer.addSeriesRenderer(seriesRenderer);
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);

        return renderer;
    }

    /**
     * The x range 0 to 7 with text labels at 1 to 7 puts one weekday under each bar. setXLabels(0)
     * turns off numeric x labels so only those names show. The y maximum is mSavedSteps.
     */
    private void configureChartRenderer(ChartConfig renderer) {

        renderer.setXAxisMin(0.0);

        renderer.setXAxisMax(7.0);
        for (int i = 1; i <= 7; i++) {
            renderer.addXTextLabel(i, weekDays[i]);
        }
        renderer.setXLabels(0);
        renderer.setLabelsColor(ContextCompat.getColor(getActivity(), AppResources.Colors.graph_text_color));
        renderer.setYAxisMin(0.0);
        renderer.setYAxisMax((double) mSavedSteps);

    }

    /**
     * Returns the seven yyyy-MM-dd dates of the current week, Monday first. On a Wednesday,
     * DAY_OF_WEEK is 4, so diff is -4 + 2 = -2. On Sunday, DAY_OF_WEEK is 1, so diff is -6 back to
     * the previous Monday.
     */
    public String[] getWeekDates() {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        int[] date = new int[7];
        String[] date_string = new String[7];
        int no = c.get(Calendar.DAY_OF_WEEK);
        int diff = 0;

        // move back to the Monday of the current week
        if (no != Calendar.SUNDAY) {
            diff = -no + Calendar.MONDAY;
        } else {
            diff = -6;
        }
        c.add(Calendar.DATE, diff);

        // The date array is filled and logged but never returned. Only the formatted strings go to
        // callers.
        for (int i = 0; i < 7; i++) {
            date_string[i] = df.format(c.getTime());
            String[] parts = date_string[i].split("-");
            String part3 = parts[2];
            date[i] = Integer.parseInt(part3);
            AppLogger.debug(TAG, "days array" + date_string[i]);
            AppLogger.debug(TAG, "date array" + date[i]);
            c.add(Calendar.DATE, 1);
        }

        return date_string;
    }


    /**
     * Reads the first buddy and its first goal from the cached data and picks the message type
     * from the first word of the cheer button text. Tapping Send posts the cheer.
     */
    private void showCheerDialog() {

        FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean.GoalsBean buddyGoalObj = acceptedCloversGoalList.getData().getBuddiesGoals().get(0).getGoals().get(0);
        FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean.BuddyBean buddyObj = acceptedCloversGoalList.getData().getBuddiesGoals().get(0).getBuddy();

        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawableResource(AppResources.drawable.tranparent_rounded_corner_resource);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppResources.Layouts.fitness_buddy_send_dialog);
        dialog.setTitle("");
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        buddyName = (TextView) dialog.findViewById(AppResources.Ids.cheer_dialog_tv1);
        buddyName.setText(buddyObj.getName());
        dialogText = (TextView) dialog.findViewById(AppResources.Ids.cheer_dialog_tv2);

        String[] cheerText = mCheerText.getText().toString().split(" ");

        // The nudge, cheer and congratulate texts set in refreshCloverGoal must begin with the
        // same words as these strings. Any other first word falls through to the congratulate
        // message.
        if (cheerText[0].equalsIgnoreCase(getString(AppResources.Strings.nudge_string))) {
            dialogText.setText(String.format(getString(AppResources.Strings.fitness_send_nudge_text), buddyObj.getName()));
            cheerMsgType = getString(AppResources.Strings.nudge_string);
        } else if (cheerText[0].equalsIgnoreCase(getString(AppResources.Strings.cheer_string))) {
            dialogText.setText(String.format(getString(AppResources.Strings.fitness_send_cheer_text), buddyObj.getName()));
            cheerMsgType = getString(AppResources.Strings.cheer_string);
        } else {
            dialogText.setText(String.format(getString(AppResources.Strings.fitness_send_congrats_text), buddyObj.getName()));
            cheerMsgType = getString(AppResources.Strings.congratulate_string);
        }

        sendButton = (TextView) dialog.findViewById(AppResources.Ids.cheer_dialog_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The buddy and goal are read again at click time, and the message sent is the
                // dialog text exactly as displayed.
                FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean.BuddyBean buddyObj = acceptedCloversGoalList.getData().getBuddiesGoals().get(0).getBuddy();
                FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean.GoalsBean buddyGoalObj = acceptedCloversGoalList.getData().getBuddiesGoals().get(0).getGoals().get(0);
                sendCheer(buddyGoalObj.getId(), buddyObj.getName(), cheerMsgType, dialogText.getText().toString());

                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Resets the target from preferences, undoing any y-axis padding from the more button, and
     * redraws the steps and calories labels.
     */
    private void refreshSavedSteps() {

        mSavedSteps = PreferenceUtil.getInt(AppContext.getContext(), PrefKey.FITNESS_TARGET_SET, mDefaultSteps);
        stepsTextview.setText(String.valueOf(mSavedSteps));
        caloriesTextview.setText(String.valueOf(CloveHelper.estimateCalories(mSavedSteps, getActivity())));

    }

    /**
     * Queries records from this week's Monday to Sunday and stores each day's steps at its
     * day-of-month slot. A later record for the same day overwrites an earlier one. If anything
     * throws, the partly filled array is still returned.
     */
    private int[] fetchWeeklySteps() {

        int[] stepsArray = new int[32];

        try {
            String[] d1 = getWeekDates();
            String startTimeString = d1[0]; //start & end timeString
            String endTimeString = d1[d1.length - 1];

            ArrayList<FitnessData> weeklyList = FitnessDatabase.getInstance().getFitnessDataBetween(startTimeString, endTimeString);

            if (!CloveHelper.isListNullOrEmpty(weeklyList)) {
                for (int i = 0; i < weeklyList.size(); i++) {

                    // Only the part before any 'T' is used, so a timestamp and a plain date both
                    // yield yyyy-MM-dd.
                    String[] s = weeklyList.get(i).getDate().split("T");
                    AppLogger.debug(TAG, "created date" + s[0]);

                    String temp[] = s[0].split("-");

                    int date = Integer.parseInt(temp[2]);
                    if (temp[2].charAt(0) == '0') {
                        date = Integer.parseInt(temp[2].replace("0", ""));
                    }
                    stepsArray[date] = weeklyList.get(i).getSteps();

                    AppLogger.debug(TAG, "no of steps" + stepsArray[date]);
                }

            }

        } catch (Exception e) {
            AppLogger.debug(TAG, "unable to fetch weekly data");
        }

        return stepsArray;
    }

    /**
     * Collapses the graph and resets the icon, label and flag, so the more button's next tap takes
     * the expand branch.
     */
    private void hideGraph() {

        mGraphLayout.setVisibility(View.GONE);

        moreImageView.setRotation(-90);
        moreTextView.setText(getString(AppResources.Strings.stats));
        graphViewVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clears the static animation flag, so rebuilds while paused or after returning do not
        // replay page animations. onCreateView and a successful goal save set it again.
        FitnessHomeViewPagerAdapter.isAnimationNeeded = false;
    }

    @Override
    public void onStop() {
        // Unregisters in step with the registration in onStart, so bus events do not reach the
        // fragment once it has stopped.
        BusProvider.getInstance().getBus().unregister(this);
        super.onStop();
    }

}
