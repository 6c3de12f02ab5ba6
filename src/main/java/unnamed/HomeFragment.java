/*
 * Runs the home dashboard: a set of tappable bubbles whose badges, flipping counters and football
 * image come from stored counts and server calls. Each resume recomputes the badges from
 * AppDataStore and posts device details to "software/update", which may show an update dialog. It
 * also loads "app/remote/config" to pick the football bubble's image and selectedEvent, and stores
 * the "app/referral" response. A tap enters onClick, which may first route to onboarding or a
 * permission request; otherwise animateBubbleClick plays shrink and grow animations and only then
 * calls onBubbleClick to navigate and log analytics. Every bubble carries an integer tag that
 * onClick, onBubbleClick, getBubbleViewId and getBubbleColor all switch on, and bus events
 * received between onStart and onStop also refresh the badges.
 */
package unnamed;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.fitnesscommons.model.FitnessCheerEvent;
import lanvivel.commons.fitnesscommons.model.FitnessData;
import lanvivel.commons.model.entities.HomeSlidingData;
import lanvivel.commons.model.entities.SurveyModel;
import lanvivel.commons.model.server.AppUpdateApiResponse;
import lanvivel.commons.model.server.DeviceInfoRequestModel;
import lanvivel.commons.model.server.MyInviteesContainer;
import lanvivel.commons.model.server.MyNomineeModel;
import lanvivel.commons.model.server.MyResponsibilitiesContainer;
import lanvivel.commons.model.server.UserDataModel;
import lanvivel.commons.model.sports.DashboardModel;
import lanvivel.commons.model.sports.ScreenType;
import lanvivel.commons.model.sports.SportsResponseModel;
import lanvivel.commons.social.server.SignUpPayLoad;
import lanvivel.commons.social.server.SignUpResponse;
import lanvivel.commons.social.server.SignUpService;
import lanvivel.commons.social.server.SignUpType;
import lanvivel.commons.social.server.SignUpValidationCallBacks;
import lanvivel.commons.thinkingaboutyou.TAUConnectionListContainer;
import lanvivel.commons.thinkingaboutyou.TAULogContainer;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanvivel.android.clovenet.ui.RippleBackground;
import com.lanvivel.android.clovenet.ui.activity.LeaderboardWebActivity;
import com.renvaria.android.covenet.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, SignUpValidationCallBacks {

    /**
     * Tag for log lines and for the referral request, so that request can be found by this tag in
     * the Volley queue.
     */
    private static final String LOG_TAG = HomeFragment.class.getSimpleName();

    /**
     * Activity cached in onCreate. Glide loading, the survey's notification cancel, the survey
     * answers and the sign-up user data calls use it instead of calling getActivity again.
     */
    private Context context;
    /**
     * Device description built in fetchAppUpdate. onRequestPermissionsResult later writes a
     * location into this same object when location permission arrives.
     */
    private DeviceInfoRequestModel.DeviceBean deviceInfo;
    private Bitmap photo;
    private File photoFile;
    private HomePagerAdapter homePagerAdapter;
    private LinearLayout layoutContainer;
    /**
     * Page index tracked by onPageSelected: it only moves up while homePagerAdapter is set and
     * only moves down while it is null.
     */
    private int currentPage;
    /**
     * Milliseconds between flips of both counter flippers, so each flipper shows its next child
     * every 2.5 seconds while a count is pending.
     */
    private final int flipIntervalMs = 2500;
    private ViewFlipper fitnessBuddiesFlipper, tayContactsFlipper;
    private TextView fitnessBadge, tayContactsBadge, fitnessWallBadge, safetyBadge, tayBadge;
    private RippleBackground rippleView;
    private RelativeLayout brandBubble, fitnessBubble, tayBubble, fitnessBuddiesProgressBubble, myFitnessActivityBubble, footballBubble;
    private RelativeLayout upiBubble, safetyBubble, fitnessWallNotificationContainer, safetyWallNotificationContainer, tayWallNotificationContainer;
    /**
     * Chooses which branch onRequestPermissionsResult runs. onResume sets 31 for the location
     * refresh, and a safety tap that requests permissions sets 19 just before the request.
     */
    private int pendingRequestCode;
    /**
     * View of the most recent onClick, kept so a later permission result can replay the bubble
     * animation on the view that asked for it.
     */
    private View lastClickedView;
    private ImageView sportsImage;
    /**
     * Last CLICK/OPEN_URL event found by loadRemoteConfig. It stays null until a config response
     * contains one, and while null the football bubble tap does nothing.
     */
    private SportsResponseModel.DataBean.UiBean.ElementsBean.EventsBean selectedEvent;

    /**
     * Created on the first update response that needs a dialog and then reused, so the same dialog
     * is never shown twice at once.
     */
    AlertDialog updateDialog;

    Gson gson = new Gson();


    private ArrayList<HomeSlidingData> slideList = new ArrayList<>();

    private String regularSlideType = "regular_slide";
    private String webviewSlideType = "webview_slide";

    private String clickLabel = "";

    private String openUrl = "";
    private String deviceDetail = "";


    /**
     * Analytics screen name for this fragment; onPageSelected passes it with each swipe event.
     */
    @Override
    public String getScreenName() {
        return Screen.main_home_dashboard.toString();
    }



    /**
     * Caches the host activity in context before any view or network callback can run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    /**
     * Applies the NoActionBar style to the activity theme before inflating, so the inflated views
     * pick it up. The survey dialog opens only when AppDataStore reports a pending survey that has
     * been shown fewer than 5 times; showSurveyDialog raises the count itself, so at a count of 4
     * it shows once more and then stops.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().getTheme().applyStyle(R.style.NoActionBar, true);
        View view = inflater.inflate(R.layout.covenet_home_fragment, container, false);
        bindViews(view);
        if (AppDataStore.isSurveyed(getActivity()) && AppDataStore.getSurveyShownCount(getActivity()) < 5) {
            showSurveyDialog();
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Downloads the remote UI config and takes the football bubble's image and click target from
     * it. The raw JSON is saved to AppDataStore before any nested field is read, so it is stored
     * even when the later walk throws. Request errors are only logged.
     */
    private void loadRemoteConfig() {
        String url = CloveApiClient.getInstance().buildApiUrl("app/remote/config");
        AppLogger.debug("king", "url" + url);
        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleConfigResponse(response);
            }

            public void handleConfigResponse(JSONObject response) {
                Gson gson = new Gson();
                // Gson parses the whole payload. A null anywhere in the nested getters below
                // throws into the catch and leaves selectedEvent and the image as they were.
                SportsResponseModel sportsResponseObject = gson.fromJson(response.toString(), SportsResponseModel.class);
                if (sportsResponseObject != null) {
                    try {
                        AppDataStore.saveSportsResponse(getActivity(), response.toString());
                        AppLogger.debug("alexdfdfdf",response.toString());

                        // Only UI entries whose placeholder is main_menu and whose screen name is
                        // main_home_dashboard count, both compared ignoring case. Each element of
                        // such an entry overwrites every field of the single dashboardModel, so
                        // the last element of the last matching entry is the one used; with two
                        // elements, the one at index 1 wins.
                        if (sportsResponseObject.getData().getUi() != null && sportsResponseObject.getData().getUi().size() > 0) {
                            DashboardModel dashboardModel = new DashboardModel();
                            for (int j = 0; j < sportsResponseObject.getData().getUi().size(); j++) {
                                SportsResponseModel.DataBean.UiBean uiBean = sportsResponseObject.getData().getUi().get(j);
                                if (uiBean.getPlaceholder() != null && !uiBean.getPlaceholder().isEmpty() && uiBean.getPlaceholder().equalsIgnoreCase("main_menu")
                                        && uiBean.getScreenName() != null && !uiBean.getScreenName().isEmpty()
                                        && uiBean.getScreenName().equalsIgnoreCase("main_home_dashboard")) {
                                    if (uiBean.getElements() != null && uiBean.getElements().size() > 0) {
                                        for (int k = 0; k < uiBean.getElements().size(); k++) {
                                            SportsResponseModel.DataBean.UiBean.ElementsBean elementsBean = uiBean.getElements().get(k);
                                            dashboardModel.setTitle(elementsBean.getContent().getTitle().getText());
                                            dashboardModel.setImageUrl(elementsBean.getContent().getImage().getSrc());
                                            dashboardModel.setIndex(elementsBean.getIndex());
                                            dashboardModel.setElement(elementsBean);
                                            dashboardModel.setType(elementsBean.getContent().getType().getText());
                                            dashboardModel.setScreenType(ScreenType.SPORTS);
                                        }
                                    }
                                }
                            }
                            if (dashboardModel.getElement() != null && dashboardModel.getElement() != null && dashboardModel.getElement().getEvents().size() > 0) {
                                // selectedEvent is assigned only for a CLICK/OPEN_URL event, so
                                // after the loop it holds the last such event of the element. The
                                // football bubble tap in onBubbleClick reads this field.
                                for (int i = 0; i < dashboardModel.getElement().getEvents().size(); i++) {
                                    // Event name CLICK and action OPEN_URL are matched ignoring
                                    // case; a null name or action throws into the catch below.
                                    SportsResponseModel.DataBean.UiBean.ElementsBean.EventsBean event = dashboardModel.getElement().getEvents().get(i);
                                    if (event.getName().equalsIgnoreCase("CLICK")) {
                                        if (event.getAction().equalsIgnoreCase("OPEN_URL")) {
                                            selectedEvent = event;
                                            // The image is set only when a CLICK/OPEN_URL event
                                            // exists. A null or empty URL clears the view with
                                            // resource 0, and DiskCacheStrategy.ALL keeps the
                                            // downloaded and resized copies on disk for the next
                                            // resume.
                                            if (dashboardModel.getImageUrl() != null && !dashboardModel.getImageUrl().isEmpty()) {
                                                Glide.with(context).load(dashboardModel.getImageUrl()).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(sportsImage);
                                            } else {
                                                sportsImage.setImageResource(0);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception ends the walk; selectedEvent keeps whatever value was
                        // assigned before the throw.
                        AppLogger.error(LOG_TAG, e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.debug("king", "error");
            }
        });
        CloveApiClient.getInstance().addRequest(request);
    }

    /**
     * Builds and shows the survey dialog from the JSON saved in AppDataStore. The shown count goes
     * up before the stored survey is read, so a null or empty survey still uses up one of the 5
     * showings.
     */
    private void showSurveyDialog() {
        AppDataStore.setSurveyShownCount(getActivity(), AppDataStore.getSurveyShownCount(getActivity()) + 1);
        final String message = AppDataStore.getSurvey(getActivity());
        if (message == null || message.isEmpty()) return;
        final SurveyModel survey = new Gson().fromJson(message, SurveyModel.class);
        if (survey != null) {
            // Notification id 0 is cancelled when the dialog opens and again on each answer.
            final NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.cancel(0);
            final Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.push_notification_dialog);
            TextView question = (TextView) dialog.findViewById(R.id.question);
            TextView yesButton = (TextView) dialog.findViewById(R.id.yes_button);
            TextView noButton = (TextView) dialog.findViewById(R.id.no_button);
            final TextView mayBe = (TextView) dialog.findViewById(R.id.may_be);
            question.setText(survey.getText());
            // Option 0 always labels the yes button, so the code expects at least one option in
            // the survey.
            yesButton.setText(survey.getOptions().get(0).getValue());
            if (survey.getOptions().size() > 1) {
                noButton.setText(survey.getOptions().get(1).getValue());
            }
            // Visibility follows the option count: 1 shows only yes, 2 shows yes and no, 3 shows
            // all three buttons. Any other count leaves the layout's own visibility untouched.
            if (survey.getOptions().size() == 1) {
                yesButton.setVisibility(View.VISIBLE);
                noButton.setVisibility(View.GONE);
                mayBe.setVisibility(View.GONE);
                yesButton.setText(survey.getOptions().get(0).getValue());
            } else if (survey.getOptions().size() == 2) {
                yesButton.setVisibility(View.VISIBLE);
                noButton.setVisibility(View.VISIBLE);
                mayBe.setVisibility(View.GONE);
                yesButton.setText(survey.getOptions().get(0).getValue());
                noButton.setText(survey.getOptions().get(1).getValue());
            } else if (survey.getOptions().size() == 3) {
                yesButton.setVisibility(View.VISIBLE);
                noButton.setVisibility(View.VISIBLE);
                mayBe.setVisibility(View.VISIBLE);
                yesButton.setText(survey.getOptions().get(0).getValue());
                noButton.setText(survey.getOptions().get(1).getValue());
                mayBe.setText(survey.getOptions().get(2).getValue());
            }
            // Each button sends the optionId at its own position (0, 1 or 2) together with the
            // survey, cancels notification 0 and closes the dialog.
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDataStore.sendSurveyAnswer(context, survey, survey.getOptions().get(0).getOptionId());
                    mNotifyMgr.cancel(0);
                    dialog.dismiss();
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDataStore.sendSurveyAnswer(context, survey, survey.getOptions().get(1).getOptionId());
                    mNotifyMgr.cancel(0);
                    dialog.dismiss();
                }
            });

            mayBe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppDataStore.sendSurveyAnswer(context, survey, survey.getOptions().get(2).getOptionId());
                    mNotifyMgr.cancel(0);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.dashboard_menu, menu);
    }




    /**
     * Finds every bubble and gives it the integer tag the click switches use. Related bubbles
     * share a base value and take consecutive codes: 8192 to 8196 cover the fitness bubbles and
     * the football bubble, and 16384 and 16385 the TAY bubbles. The UPI bubble is hidden right
     * away, and its tag 20480 has an empty case in onClick.
     */
    private void bindViews(View view) {
        rippleView = (RippleBackground) view.findViewById(R.id.ripple_container);
        brandBubble = (RelativeLayout) view.findViewById(R.id.brand_bubble_rl);
        brandBubble.setTag(4096);
        brandBubble.setOnClickListener(this);
        fitnessBubble = (RelativeLayout) view.findViewById(R.id.fitness_bubble_rl);
        fitnessBubble.setTag(8192);
        fitnessBubble.setOnClickListener(this);
        upiBubble = (RelativeLayout) view.findViewById(R.id.upi_bubble_rl);
        upiBubble.setVisibility(View.GONE);
        upiBubble.setTag(20480);
        upiBubble.setOnClickListener(this);
        fitnessWallNotificationContainer = (RelativeLayout) view.findViewById(R.id.fitness_wall_notification_container_rl);
        fitnessWallBadge = (TextView) view.findViewById(R.id.fitness_wall_notification_badge_tv);
        fitnessBuddiesFlipper = (ViewFlipper) view.findViewById(R.id.manage_fitness_buddies_bubble_vf);
        fitnessBuddiesFlipper.setTag(8193);
        fitnessBuddiesFlipper.setOnClickListener(this);
        fitnessBadge = (TextView) view.findViewById(R.id.fitness_notification_badge_tv);
        myFitnessActivityBubble = (RelativeLayout) view.findViewById(R.id.my_fitness_activity_bubble_rl);
        myFitnessActivityBubble.setTag(8195);
        myFitnessActivityBubble.setOnClickListener(this);
        fitnessBuddiesProgressBubble = (RelativeLayout) view.findViewById(R.id.fitness_buddies_progress_bubble_rl);
        fitnessBuddiesProgressBubble.setTag(8194);
        fitnessBuddiesProgressBubble.setOnClickListener(this);
        // Receives the remote-config picture shown on the football bubble.
        sportsImage = (ImageView) view.findViewById(R.id.sports_image_view);
        footballBubble = (RelativeLayout) view.findViewById(R.id.football_bubble_rl);
        footballBubble.setTag(8196);
        footballBubble.setOnClickListener(this);

        safetyBubble = (RelativeLayout) view.findViewById(R.id.safety_bubble_rl);
        safetyBubble.setTag(12288);
        safetyBubble.setOnClickListener(this);
        safetyWallNotificationContainer = (RelativeLayout) view.findViewById(R.id.safety_wall_notification_container_rl);
        safetyBadge = (TextView) view.findViewById(R.id.safety_wall_notification_badge_tv);
        tayBubble = (RelativeLayout) view.findViewById(R.id.tay_bubble_rl);
        tayBubble.setTag(16384);
        tayBubble.setOnClickListener(this);
        tayWallNotificationContainer = (RelativeLayout) view.findViewById(R.id.tay_wall_notification_container_rl);
        tayBadge = (TextView) view.findViewById(R.id.tay_wall_notification_badge_tv);
        tayContactsFlipper = (ViewFlipper) view.findViewById(R.id.manage_tay_contact_bubble_vf);
        tayContactsFlipper.setTag(16385);
        tayContactsFlipper.setOnClickListener(this);
        tayContactsBadge = (TextView) view.findViewById(R.id.tay_notification_badge_tv);
    }

    /**
     * Every resume resets pendingRequestCode to 31, so a later permission result takes the
     * location branch unless a safety tap changes it. It then refreshes the badges and sends all
     * three network requests again each time the fragment comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        pendingRequestCode = 31;
        refreshBadges();
        fetchAppUpdate();

        loadRemoteConfig();
        fetchReferral();


    }

    /**
     * Reads each count from AppDataStore and applies it to its badge or flipper. The isAdded and
     * null checks matter because bus events also call this and may arrive while the fragment is
     * detached. The safety badge sums two stored counts: 2 from one and 3 from the other shows 5.
     */
    private void refreshBadges() {
        FragmentActivity activity = getActivity();
        if (isAdded() && activity != null) {
            int count = AppDataStore.getFitnessCheerCount(activity);
            updateFitnessBadge(count);

            count = AppDataStore.getFitnessNotificationCount(activity);
            if (count > 0) startFitnessFlipper(count);
            else stopFitnessFlipper();

            count = AppDataStore.getSafetyCloverToNotificationCount(activity) +
                    AppDataStore.getSafetyNotificationCount(activity);
            updateSafetyBadge(count);

            count = AppDataStore.getTauMessageCount(activity);
            updateTayBadge(count);

            count = AppDataStore.getTauAcceptRejectCount(activity);
            if (count > 0) startTayFlipper(count);
            else stopTayFlipper();
        }
    }

    /**
     * A positive count shows the number and its container; zero or a negative count hides the
     * container and resets the text to "0".
     */
    private void updateFitnessBadge(int count) {
        if (count > 0) {
            fitnessWallBadge.setText(Integer.toString(count));
            fitnessWallNotificationContainer.setVisibility(View.VISIBLE);
        } else {
            fitnessWallBadge.setText("0");
            fitnessWallNotificationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The IS_DND_ACTIVE_FOR_THE_USER preference wins over the count: when it is true, or not
     * stored since the default is true, the badge shows "!" even with a zero count.
     */
    private void updateSafetyBadge(int count) {
        final boolean isDND = PreferenceUtil.get(getActivity(), PrefKey.IS_DND_ACTIVE_FOR_THE_USER, true);
        if (isDND) {
            safetyBadge.setText("!");
            safetyWallNotificationContainer.setVisibility(View.VISIBLE);
        } else if (count > 0) {
            safetyBadge.setText(Integer.toString(count));
            safetyWallNotificationContainer.setVisibility(View.VISIBLE);
        } else {
            safetyBadge.setText("0");
            safetyWallNotificationContainer.setVisibility(View.GONE);
        }
    }

    private void updateTayBadge(int count) {
        if (count > 0) {
            tayBadge.setText(Integer.toString(count));
            tayWallNotificationContainer.setVisibility(View.VISIBLE);
        } else {
            tayBadge.setText("0");
            tayWallNotificationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A running flip is stopped first so the new count, interval and animations start on a fresh
     * cycle rather than one already in progress.
     */
    private void startFitnessFlipper(int count) {
        // Prepare and start Fitness Flipper
        if (fitnessBuddiesFlipper.isFlipping()) {
            fitnessBuddiesFlipper.stopFlipping();
        }
        fitnessBadge.setText(Integer.toString(count));
        fitnessBuddiesFlipper.setFlipInterval(flipIntervalMs);
        fitnessBuddiesFlipper.setInAnimation(getActivity(), R.anim.flip_in);
        fitnessBuddiesFlipper.setOutAnimation(getActivity(), R.anim.flip_out);
        fitnessBuddiesFlipper.startFlipping();
    }

    /**
     * Acts only while flipping: it then resets the badge to 0 and returns to child 0. When the
     * flipper is already stopped, the badge text is left as it is.
     */
    private void stopFitnessFlipper() {
        // Stop Fitness Flipper && reset change badge to 0.
        if (fitnessBuddiesFlipper.isFlipping()) {
            fitnessBadge.setText(Integer.toString(0));
            fitnessBuddiesFlipper.stopFlipping();
            fitnessBuddiesFlipper.setDisplayedChild(0);
        }
    }

    private void startTayFlipper(int count) {
        // Prepare & Start Tay Flipper
        if (tayContactsFlipper.isFlipping()) {
            tayContactsFlipper.stopFlipping();
        }
        tayContactsBadge.setText(Integer.toString(count));
        tayContactsFlipper.setFlipInterval(flipIntervalMs);
        tayContactsFlipper.setInAnimation(getActivity(), R.anim.flip_in);
        tayContactsFlipper.setOutAnimation(getActivity(), R.anim.flip_out);
        tayContactsFlipper.startFlipping();
    }

    private void stopTayFlipper() {
        // Stop Tay Flipper & fire 0 to badge
        if (tayContactsFlipper.isFlipping()) {
            tayContactsBadge.setText(Integer.toString(0));
            tayContactsFlipper.stopFlipping();
            tayContactsFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Sends device, platform, package and app version details to "software/update" and reacts to
     * the answer. The request is skipped when the Gson output cannot be turned into a JSONObject,
     * and request errors go to an empty listener.
     */
    private void fetchAppUpdate() {
        DeviceInfoRequestModel.PlatformBean platformInfo = new DeviceInfoRequestModel.PlatformBean();
        platformInfo.setPlatform("ANDROID");
        platformInfo.setSdkVersion(Build.VERSION.SDK_INT + "");
        platformInfo.setOsVersion(Build.VERSION.RELEASE + "");
        deviceInfo = new DeviceInfoRequestModel.DeviceBean();
        deviceInfo.setManufacturer(Build.MANUFACTURER);
        deviceInfo.setModel(Build.MODEL);

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // The last known fix is added only when location permission is granted
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location deviceLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (deviceLocation != null) {
                // Location is sent as "latitude,longitude", so 12.5 and 77.25 give "12.5,77.25".
                // With no cached GPS fix the field stays unset.
                deviceInfo.setLocation(deviceLocation.getLatitude() + "," + deviceLocation.getLongitude());
            }
        }
        {
            DeviceInfoRequestModel deviceInfoRequestModel = new DeviceInfoRequestModel();
            deviceInfoRequestModel.setPackageName(getActivity().getPackageName());
            String versionName = null;
            try {
                // Every "-DEBUG" is removed from the version name, so "name-DEBUG" becomes "name".
                // If the package lookup fails, the version stays unset and the request still goes
                // out.
                versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                deviceInfoRequestModel.setAppVersion(versionName.replaceAll("-DEBUG", ""));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            deviceInfoRequestModel.setDevice(deviceInfo);
            deviceInfoRequestModel.setPlatformInfo(platformInfo);
            final Gson appUpdateGson = new Gson();
            JSONObject requestJson = null;
            try {
                requestJson = new JSONObject(appUpdateGson.toJson(deviceInfoRequestModel));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (requestJson != null) {
                String url = CloveApiClient.getInstance().buildApiUrl("software/update");
                LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.POST, url, requestJson, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleAppUpdateResponse(response);

                    }


                    public void handleAppUpdateResponse(JSONObject jsonObject) {
                        AppLogger.debug(LOG_TAG,jsonObject.toString());
                        // Parses the reply into AppUpdateApiResponse through a TypeToken using the
                        // same Gson instance that built the request.
                        final AppUpdateApiResponse response = appUpdateGson.fromJson(jsonObject.toString(), new TypeToken<AppUpdateApiResponse>() {
                        }.getType());
                        // The share URL is stored under APP_SHARE_URL; a missing field only prints
                        // a stack trace and the update check continues.
                        try {
                            String shareUrl = response.getData().getApp().getShareUrls().getCloveNet();
                            PreferenceUtil.put(getActivity(), PrefKey.APP_SHARE_URL, shareUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A dialog appears only for performAction BLOCK or NOTIFY, and only while
                        // the fragment is attached, since getString and the builder need its
                        // activity. It is not cancelable, so back presses and outside touches do
                        // not close it.
                        if (isAdded() && (response.getData().getPerformAction().equalsIgnoreCase("BLOCK") || response.getData().getPerformAction().equalsIgnoreCase("NOTIFY"))) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(getString(R.string.app_update_title));
                            builder.setMessage(response.getData().getTextMessage());
                            builder.setCancelable(false);


                            // ENFORCE gives a single OK button that opens the update URL with
                            // ACTION_VIEW. OPTIONAL gives the same OK button plus a Skip button
                            // that only dismisses.
                            if (response.getData().getApp().getUpdateStatus().equalsIgnoreCase("ENFORCE")) {
                                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        final String appPackageName = response.getData().getApp().getUpdateUrl();
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(appPackageName));
                                        HomeFragment.this.startActivity(intent);
                                    }
                                });
                            } else if (response.getData().getApp().getUpdateStatus().equalsIgnoreCase("OPTIONAL")) {
                                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        final String appPackageName = response.getData().getApp().getUpdateUrl();
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(appPackageName));
                                        HomeFragment.this.startActivity(intent);
                                    }
                                });
                                builder.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                            }
                            // Built only once per fragment, so a later response reuses the first
                            // dialog with its first message and buttons. The isShowing check keeps
                            // a second show off a dialog already on screen.
                            if (updateDialog == null) {
                                updateDialog = builder.create();
                            }
                            if (!updateDialog.isShowing()) {

                                updateDialog.show();

                            }
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
                CloveApiClient.getInstance().addRequest(request);
            }
        }
    }


    @Override
    public void onStart() {
        BusProvider.getBus().getEventBus().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        BusProvider.getBus().getEventBus().unregister(this);
        super.onStop();
    }

    /**
     * The TAY send-message item is only logged but is still reported as consumed; every other item
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean consumed = true;
        final int id = item.getItemId();
        switch (id) {
            case R.id.dashboard_menu_tay_send_msg:
                AppLogger.debug(LOG_TAG, "Click on TAY send message");
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    private void prepareLayout(int listSize, LinearLayout linearLayout) {
    }

    /**
     * Plays shrink, then grow, on the tapped view. The start of the shrink vibrates for 50 ms and
     * starts a ripple in the bubble's color at its view id; the end of the grow calls
     * onBubbleClick and then stops the ripple. Navigation therefore waits for both animations, and
     * a tag with no case in getBubbleColor and getBubbleViewId falls back to white and -1.
     */
    private void animateBubbleClick(final View view) {
        final Animation bubbleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_scale);
        final Animation secondClick = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_scale);
        bubbleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The Vibrator lookup can return null, and the check skips vibration then.
                Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                if (v != null) {
                    v.vibrate(50);
                }
                rippleView.startRipple(getBubbleColor(view), getBubbleViewId(view));

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(secondClick);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        secondClick.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onBubbleClick(view);
                rippleView.stopRipple();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(bubbleAnimation);


    }

    /**
     * Runs the action for a bubble after its animation ends, keyed by the view tag. Most cases
     * navigate and log a kh_tap event with this screen, a UI element and a description.
     */
    public void onBubbleClick(View view) {
        final int id = (int) view.getTag();
        switch (id) {
            case 4096:
                AppLogger.debug(LOG_TAG, "Clicked on Brand bubble");
                Navigator.openBrand(getActivity(), view);
                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                        .setScreenName(Screen.main_home_dashboard.toString())
                        .setUiElementName(UiElement.brand_button.toString())
                        .setDescription(Description.open_brand_details_screen.toString()));

                break;
            case 8192:
                AppLogger.debug(LOG_TAG, "Clicked on Fitness bubble");
                Navigator.openFitnessMessage(getActivity(), view);
                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                        .setScreenName(Screen.main_home_dashboard.toString())
                        .setUiElementName(UiElement.fit_message_button.toString())
                        .setDescription(Description.fit_social_buddy_message.toString()));
                break;
            case 8193:
                Navigator.openManageFitnessBuddies(getActivity(), view);
                AppLogger.debug(LOG_TAG, "Clicked on manage fitness buddies");
                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                        .setScreenName(Screen.main_home_dashboard.toString())
                        .setUiElementName(UiElement.fit_buddy_invite_button.toString())
                        .setDescription(Description.fit_social_manage_buddy.toString()));
                break;
            case 8194:
                Navigator.openFitnessBuddiesProgress(getActivity(), view);
                AppLogger.debug(LOG_TAG, "Clicked on fitness buddies progress");
                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                        .setScreenName(Screen.main_home_dashboard.toString())
                        .setUiElementName(UiElement.fit_social_buddy_button.toString())
                        .setDescription(Description.fit_social_buddy_progress.toString()));
                break;
            case 8195:
                Navigator.openMyFitnessActivity(getActivity(), view);
                AppLogger.debug(LOG_TAG, "Clicked on fitness activity");
                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                        .setScreenName(Screen.main_home_dashboard.toString())
                        .setUiElementName(UiElement.fit_my_activity_button.toString())
                        .setDescription(Description.fit_my_activity_details_screen.toString()));
                break;
            case 8196:
                // An IN_APP target opens LeaderboardWebActivity with the event URL and its
                // coveJsInterface flag. Any other non-empty target opens the URL with ACTION_VIEW,
                // and a null selectedEvent, null target or empty target does nothing.
                if (selectedEvent != null && !(selectedEvent.getTarget() == null) && selectedEvent.getTarget().equalsIgnoreCase("IN_APP")) {
                    Intent intent = new Intent(getActivity(), LeaderboardWebActivity.class);
                    intent.putExtra("coveJsInterface", selectedEvent.getWindow().getCoveJsInterface().getEnable());
                    intent.putExtra("url", selectedEvent.getUrl());
                    startActivity(intent);

                } else if (selectedEvent != null && !(selectedEvent.getTarget() == null) && !(selectedEvent.getTarget().isEmpty())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedEvent.getUrl()));
                    startActivity(intent);
                }

                break;
            case 12288:
                AppLogger.debug(LOG_TAG, "Clicked on Safety bubble");
                // The analytics description depends on the stored invitees: zero invitees log the
                // first-contact dialog, and one or more log the contact screen.
                OnboardingLauncher.launchSafetyFlow(getActivity(), view);
                if (AppDataStore.getInvitees(getActivity()).size() == 0) {
                    CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                            .setScreenName(Screen.main_home_dashboard.toString())
                            .setUiElementName(UiElement.safety_button.toString())
                            .setDescription(Description.safety_net_add_first_safety_contact_dialog.toString()));
                } else {
                    CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                            .setScreenName(Screen.main_home_dashboard.toString())
                            .setUiElementName(UiElement.safety_button.toString())
                            .setDescription(Description.safety_net_my_safety_contact_screen.toString()));
                }

                break;
            case 12289:
                AppLogger.debug(LOG_TAG, "Clicked on manage safety contacts");
                break;
            case 16384:
                AppLogger.debug(LOG_TAG, "Clicked on TAY bubble");
                Navigator.openTay(getActivity(), view);
                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                        .setScreenName(Screen.main_home_dashboard.toString())
                        .setUiElementName(UiElement.tau_invite_button.toString())
                        .setDescription(Description.tau_manage_specialone.toString()));
                break;
            case 16385:
                AppLogger.debug(LOG_TAG, "Clicked on manage TAY contact");
                Navigator.openTayContacts(getActivity(), view);
                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                        .setScreenName(Screen.main_home_dashboard.toString())
                        .setUiElementName(UiElement.tau_messages.toString())
                        .setDescription(Description.tau_messages_screen.toString()));
                break;
            default:
                AppLogger.debug(LOG_TAG, "Unhandled click on ID: " + id);
                break;
        }
    }

    /**
     * First stage of every bubble tap; lastClickedView is kept for the permission result. Each
     * feature checks its first-time preference, default true: while true the tap opens onboarding,
     * and once false it plays the bubble animation. The four fitness bubbles share FTU_FITNESS, so
     * they switch from onboarding to animation together.
     */
    @Override
    public void onClick(View v) {
        final int id = (int) v.getTag();
        lastClickedView = v;
        switch (id) {
            case 4096:
                if (PreferenceUtil.get(getActivity(), PrefKey.FTU_BRAND, true)){
                    OnboardingLauncher.launchFeature(getActivity(), DashboardFeature.BRAND);
                } else {
                    animateBubbleClick(v);
                }
                break;
            case 20480:
                break;

            // The football bubble has no first-time step and goes straight to the animation.
            case 8196:
                animateBubbleClick(v);
                break;
            case 8192:
                if (PreferenceUtil.get(getActivity(), PrefKey.FTU_FITNESS, true)){
                    OnboardingLauncher.launchFeature(getActivity(), DashboardFeature.FITNESS_MESSAGE);
                } else {
                    animateBubbleClick(v);
                }
                break;
            case 8193:
                if (PreferenceUtil.get(getActivity(), PrefKey.FTU_FITNESS, true)){
                    OnboardingLauncher.launchFeature(getActivity(), DashboardFeature.FITNESS_BUDDIES);
                } else {
                    animateBubbleClick(v);
                }
                break;
            case 8194:
                if (PreferenceUtil.get(getActivity(), PrefKey.FTU_FITNESS, true)){
                    OnboardingLauncher.launchFeature(getActivity(), DashboardFeature.FITNESS_BUDDIES_PROGRESS);
                } else {
                    animateBubbleClick(v);
                }
                break;
            case 8195:
                if (PreferenceUtil.get(getActivity(), PrefKey.FTU_FITNESS, true)){
                    OnboardingLauncher.launchFeature(getActivity(), DashboardFeature.FITNESS);
                } else {
                    animateBubbleClick(v);
                }
                break;
            case 12288:
            case 12289:
                // Safety needs both fine location and CALL_PHONE. If any missing permission wants
                // a rationale, a dialog sends the user to this app's settings page with request
                // code 25; otherwise pendingRequestCode becomes 19 and only the missing
                // permissions are requested.
                String[] missingPermissions = PermissionUtil.getMissingPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE});
                if (missingPermissions.length > 0) {
                    boolean rational = false;
                    for (int i = 0; i < missingPermissions.length; i++) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), missingPermissions[i])) {
                            rational = true;
                        }
                    }
                    if (rational) {
                        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getContext());
                        alertDialogBuilder.setTitle(getResources().getString(R.string.permission_location_title));
                        alertDialogBuilder.setMessage(getResources().getString(R.string.permission_ext_location_message));
                        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                                Intent i = new Intent();
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                                startActivityForResult(i, 25);
                            }
                        });

                        // The rationale dialog is shown only while the activity is not finishing.
                        if (!getActivity().isFinishing()) alertDialogBuilder.show();
                    } else {
                        pendingRequestCode = 19;
                        requestPermissions(missingPermissions, pendingRequestCode);
                    }
                } else {
                    // With both permissions granted, notification listener access must also be on
                    // before onboarding or the animation runs; without it the access dialog opens
                    // and the tap stops there.
                    if (!CloveHelper.isNotificationListenerEnabled(getActivity())) {
                        showNotificationAccessDialog();
                    } else {
                        if (PreferenceUtil.get(getActivity(), PrefKey.FTU_SAFETY, true)){
                            OnboardingLauncher.launchFeature(getActivity(), DashboardFeature.SAFETY);
                        } else {
                            animateBubbleClick(v);
                        }
                    }
                }
                break;
            case 16384:
                if (PreferenceUtil.get(getActivity(), PrefKey.FTU_TAY, true)){
                    OnboardingLauncher.launchFeature(getActivity(), DashboardFeature.TAY);
                } else {
                    animateBubbleClick(v);
                }
                break;
            case 16385:
                if (PreferenceUtil.get(getActivity(), PrefKey.FTU_TAY, true)){
                    OnboardingLauncher.launchFeature(getActivity(), DashboardFeature.TAY_CONTACTS);
                } else {
                    animateBubbleClick(v);
                }
                break;
            default: {
                AppLogger.debug(LOG_TAG, "Unhandled click on ID: " + id);
                break;
            }
        }
    }

    /**
     * Maps a tag to the layout id of its bubble, which the ripple uses as its anchor. Tag 12289
     * and unknown tags give -1.
     */
    private int getBubbleViewId(View v) {
        int id;
        switch ((int) v.getTag()) {
            case 4096:
                id = R.id.brand_bubble_rl;
                break;
            case 8192:
                id = R.id.fitness_bubble_rl;
                break;
            case 8193:
                id = R.id.manage_fitness_buddies_bubble_vf;
                break;
            case 8196:
                id = R.id.football_bubble_rl;
                break;
            case 8194:
                id = R.id.fitness_buddies_progress_bubble_rl;
                break;
            case 8195:
                id = R.id.my_fitness_activity_bubble_rl;
                break;
            case 12288:
                id = R.id.safety_bubble_rl;
                break;
            case 12289:
                id = -1;
                break;
            case 16384:
                id = R.id.tay_bubble_rl;
                break;
            case 16385:
                id = R.id.manage_tay_contact_bubble_vf;
                break;
            default:
                id = -1;
                break;
        }
        return id;
    }

    /**
     * Maps a tag to the ripple color read from resources. The three fitness sub-bubbles share the
     * fitness color, the two safety tags and the two TAY tags share their group colors, and
     * unknown tags get white.
     */
    private int getBubbleColor(View v) {
        int id;
        switch ((int) v.getTag()) {
            case 4096:
                id = getResources().getColor(R.color.brand_bubble_start_color);
                break;
            case 8192:
                id = getResources().getColor(R.color.fitness_bubble_start_color);
                break;
            case 8193:
            case 8194:
            case 8195:
                id = getResources().getColor(R.color.fitness_bubble_start_color);
                break;
            case 8196:
                id = getResources().getColor(R.color.football_color);
                break;
            case 12288:
            case 12289:
                id = getResources().getColor(R.color.safety_bubble_start_color);
                break;
            case 16384:
            case 16385:
                id = getResources().getColor(R.color.tay_bubble_start_color);
                break;
            default:
                id = getResources().getColor(R.color.white);
                break;
        }
        return id;
    }

    /**
     * Stores the picked image and file, then sends the edit-profile request; photoFile is the file
     * sent with it.
     */
    public void onPhotoReady(Bitmap bitmap, File file) {
        photo = bitmap;
        photoFile = file;
        prepareLayout(1, layoutContainer);
        signUpEditProfile();
    }


    @Override
    public void onLoadingChanged(boolean showLoading) {

    }

    /**
     * Saves the returned user data to AppDataStore; no screen change follows.
     */
    @Override
    public void onSignUpSuccess(SignUpType signUpType, SignUpResponse response) {
        AppLogger.debug(LOG_TAG, "Sign Up of User is done ");
        UserDataModel userDataModel = response.getUserData();
        AppDataStore.saveUserData(context, userDataModel);

    }

    /**
     * Shows the server's message, or the generic social error when that message is null or empty.
     */
    @Override
    public void onSignUpError(SignUpType signUpType, String errorDescription) {
        makeToast(CloveHelper.isNullOrEmpty(errorDescription) ? getResources().getString(R.string.social_generic_error) : errorDescription, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the edit-profile payload from the stored user data plus device values: ANDROID_ID,
     * the saved phone number and FCM id ("" when not stored), and the Bluetooth address, which is
     * null when the device has no adapter. The JSON, the user id and photoFile go to SignUpService
     * with this fragment as its callbacks.
     */
    private void signUpEditProfile() {
        SignUpPayLoad signUpPayLoad = new SignUpPayLoad();
        UserDataModel userDataModel = AppDataStore.getUserData(context);

        signUpPayLoad.setName(userDataModel.getName());
        String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        signUpPayLoad.setAndroidId(android_id);
        String phoneNumber = PreferenceUtil.get(getActivity(), PrefKey.USER_PHONE_NO, "");
        signUpPayLoad.setPhoneNumber(phoneNumber);
        signUpPayLoad.setUserType("User");
        signUpPayLoad.setSocialMediaDetails(userDataModel.getSocialMediaDetails());
        signUpPayLoad.setCloveUser(userDataModel.getIsCloveUser());
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String phoneMacAddress = bluetoothAdapter != null ? bluetoothAdapter.getAddress() : null;
        signUpPayLoad.setBluetoothAddress(phoneMacAddress);
        signUpPayLoad.setDeviceBleId(userDataModel.getCloveDeviceBleId());
        signUpPayLoad.setSessionId(userDataModel.getSessionId());
        signUpPayLoad.setFcmRegistrationId(PreferenceUtil.get(getActivity(), PrefKey.FCM_REGISTRATION_ID, ""));

        String json = new Gson().toJson(signUpPayLoad);
        SignUpService signUpService = new SignUpService(getActivity(), SignUpType.EDIT_PROFILE, json, userDataModel.getId(), photoFile, this);
        signUpService.sendSignUpRequest();
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    /**
     * With homePagerAdapter set, currentPage only rises and SWIPE_NEXT is logged on every
     * selection; while it is null, currentPage only falls and SWIPE_PREVIOUS is logged only when
     * it does. From currentPage 2 with the adapter set, selecting page 1 keeps 2 and logs "Home
     * Cards SwipeCard no 1".
     */
    @Override
    public void onPageSelected(final int position) {
        if (homePagerAdapter != null) {
            if (currentPage < position) {
                currentPage = position;
            }
            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.SWIPE_NEXT, "Home Cards Swipe" + String.format("Card no %1$d", position), getScreenName(), "view_pager");
        } else {
            if (currentPage > position) {
                currentPage = position;
                CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.SWIPE_PREVIOUS, "Home Cards Swipe" + String.format("Card no %1$d", position), getScreenName(), "view_pager");
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }




    /**
     * Each subscriber ignores its payload and recomputes every badge from AppDataStore. Otto
     * dispatches by parameter type, so the two onResponsibilitiesReceived overloads are separate
     * subscribers for different events.
     */
    @Subscribe
    public void onNomineesReceived(final ArrayList<MyNomineeModel> data) {
        refreshBadges();
    }

    @Subscribe
    public void onResponsibilitiesReceived(final MyResponsibilitiesContainer data) {
        refreshBadges();
    }

    @Subscribe
    public void onResponsibilitiesReceived(final MyInviteesContainer data) {
        refreshBadges();
    }

    @Subscribe
    public void onTAUReceived(final TAULogContainer data) {
        refreshBadges();
    }

    @Subscribe
    public void onTAUConnectionReceived(final TAUConnectionListContainer data) {
        refreshBadges();
    }

    @Subscribe
    public void onTAUResumed(final TauResumedEvent event) {
        refreshBadges();
    }

    @Subscribe
    public void onFitnessCloversReceived(final ArrayList<FitnessData> data) {
        refreshBadges();
    }

    @Subscribe
    public void onFitnessCheerReceived(final FitnessCheerEvent data) {
        refreshBadges();
    }

    /**
     * Request codes 10 to 17 and 19 replay a tap on the matching bubble with performClick, which
     * sends it through onClick again; for example, 12 re-taps the fitness bubble. Any other code,
     * including 25 from the settings page, only reaches super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                brandBubble.performClick();
                break;
            case 11:
                safetyBubble.performClick();
                break;
            case 12:
                fitnessBubble.performClick();
                break;
            case 13:
                fitnessBuddiesFlipper.performClick();
                break;
            case 14:
                fitnessBuddiesProgressBubble.performClick();
                break;
            case 15:
                myFitnessActivityBubble.performClick();
                break;
            case 16:
                tayBubble.performClick();
                break;
            case 17:
                tayContactsFlipper.performClick();
                break;
            case 19:
                footballBubble.performClick();
                break;
        }
    }


    /**
     * Fetches the referral data and stores the raw JSON unchanged. A failure logs the error and
     * shows a short unexpected-error toast.
     */
    private void fetchReferral() {
        String url = CloveApiClient.getInstance().buildApiUrl("app/referral");
        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleReferralResponse(response);
            }

            public void handleReferralResponse(JSONObject response) {
                AppDataStore.saveAppReferralResponse(getActivity(), response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.debug(LOG_TAG, "volley Error : " + error.toString());
                HomeFragment.this.makeToast(R.string.unexpected_error, Toast.LENGTH_SHORT).show();
            }
        });
        // Tagging the request with LOG_TAG lets Volley cancel it by that tag.
        request.setTag(LOG_TAG);
        CloveApiClient.getInstance().addRequest(request);
    }

    /**
     * Branches on the pendingRequestCode field, not on the requestCode argument. With 31, a
     * granted fine location adds the last GPS fix to deviceInfo. Otherwise, the safety request
     * from onClick rechecks both permissions and follows the same path as an already-granted tap.
     * Empty result arrays, as from a cancelled request, change nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (pendingRequestCode == 31) {
            if (grantResults.length > 0 && permissions.length == grantResults.length) {
                String[] missingPermissions = PermissionUtil.getMissingPermissions(getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                if (missingPermissions.length == 0) {
                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    Location deviceLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (deviceLocation != null) {
                        // This writes into the object from the last fetchAppUpdate; the update
                        // request already sent is not sent again with it.
                        deviceInfo.setLocation(deviceLocation.getLatitude() + "," + deviceLocation.getLongitude());
                    }
                }
            }
        } else {
            if (grantResults.length > 0 && permissions.length == grantResults.length) {
                String[] missingPermissions =
                        PermissionUtil.getMissingPermissions(getContext(),
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE});
                if (missingPermissions.length == 0) {
                    if (!CloveHelper.isNotificationListenerEnabled(getActivity())) {
                        showNotificationAccessDialog();
                    } else {
                        if (PreferenceUtil.get(getActivity(), PrefKey.FTU_SAFETY, true)){
                            OnboardingLauncher.launchFeature(getActivity(), DashboardFeature.SAFETY);
                        } else {
                            // lastClickedView still holds the tapped safety view, so the animation
                            // and ripple use its tag.
                            animateBubbleClick(lastClickedView);
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the user to turn on notification listener access. OK launches the listener settings
     * screen through the activity with code 1001, so that result goes to the activity's
     * onActivityResult, not this fragment's. The dialog is skipped if the activity is finishing,
     * and cancelling it does nothing.
     */
    private void showNotificationAccessDialog() {
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getContext()).create();
        dialog.setTitle(getString(R.string.notification_access_title));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.setMessage(getString(R.string.notification_access_message));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 1001);
            }
        });
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
    }

}
