/*
 * Runs a responder's dashboard for one active panic, identified by the PanicMessage passed in the
 * launching intent. onCreate reads that message and starts server requests for the security agency
 * list, the share URL and every participant's location. It also wires a list fragment, a map
 * fragment and a PanicActionsFragment. Once the map is ready, location JSON is polled every 10
 * seconds. processAllUserLocations turns each reply into distances and movement texts and hands it
 * to whichever of list or map is visible. Actions such as alerting, calling, navigating or
 * resolving post to the server, and resolving or a server "not active" reply stops polling and the
 * scan service.
 */
package lanvivel.commons.panichandlernew;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.inbox.model.CloveCMPanicEndMessage;
import lanvivel.commons.model.server.CallSecurityResponse;
import lanvivel.commons.nearbydevices.ScanNearByDeviceService;
import lanvivel.commons.nearbydevices.SortByPriority;
import lanvivel.commons.panicflow.MarkerDetails;
import lanvivel.commons.panicflow.PanicActionsFragment;
import lanvivel.commons.smsmodule.PanicMessage;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.ImageLoader;
import unnamed.ImageTarget;
import unnamed.LoggingJsonRequest;
import unnamed.Navigator;
import unnamed.PermissionUtil;
import unnamed.R;
import unnamed.Transition;

public class NewPanicHandlerActivity extends CloveBaseActivity implements CallSecurityListAdapter.CallSecurityInterFace, PanicHandlerActivityInterface, OnMapReadyCallback {

    /**
     * Request code for navigation launches. onActivityResult clears isDriving when any result with
     * this code returns, which stops the automatic navigation relaunch in drawNeedyMarker.
     */
    private static final int MAP_DRIVING_REQUEST_CODE = 17891;
    private static final String TAG = NewPanicHandlerActivity.class.getSimpleName();
    /**
     * Source tags passed to forwardPanicTicket. Only the analytics element name depends on them:
     * FROM_ALERT_BUTTON versus anything else.
     */
    private static final String FROM_SHARE_LOCATION_BUTTON = "from_share_location";
    private static final String FROM_ALERT_BUTTON = "from_alert_button";

    /**
     * Radius in metres of the bound circle drawn in onMapReady. zoomForRadius turns 10000 m into
     * an initial camera zoom of 11.
     */
    private final int DEFAULT_RADIUS_BOUND_CIRCLE = 10000;
    /**
     * Metres. When the current user's own entry is closer than this to the needy,
     * updateMovementStatus opens the "is the needy safe" prompt.
     */
    public static final int SAVIOUR_MINIMUM_DISTANCE_FOR_CLOSURE_PROMPT = 50;
    /**
     * True while the list container is visible. processAllUserLocations sends data to the list
     * when true and to the map only when false.
     */
    private boolean mIsListViewShowing = true;
    private String accessUrl;

    private ImageView mMapListSwitchIconIv;

    private GoogleApiClient mClient;
    private ProgressBar mProgressBar;
    /**
     * Set by stopLocationPolling and reset by startLocationPolling. Both the polling runnable and
     * the fetchAllUserLocations response handler check it, so a reply arriving after polling
     * stopped is dropped.
     */
    private boolean noMoreLocationUpdates;
    private Runnable mPerpetualLocationRetrieverRunnable;
    /**
     * Needy coordinates, starting at 0.0. loadNeedyLocation sets them from the panic message, or
     * to null when absent or unparsable, and each location reply refreshes them. Null blocks
     * navigation and the initial map circle.
     */
    Double needyLatitude = 0.0;
    Double needyLongitude = 0.0;

    /**
     * Updated by the camera listener to whatever radius it gives the bound circle. drawNeedyMarker
     * reuses it when it redraws the circle after clearing the map.
     */
    float boundCircleRadiusInMeters = DEFAULT_RADIUS_BOUND_CIRCLE;
    /**
     * Snapshot from the previous poll. updateMovementStatus compares the new data against it to
     * decide "moving or not" and "toward or away".
     */
    private AllUserLocationData mPreviousAllUserLocationData;
    private AllUserLocationData mCurrentAllUserLocationData;

    GoogleMap mMap;
    private Circle boundCircle;

    Marker mNeedyMarker;
    MarkerOptions mNeedyMarkerOptions;
    LinearLayout mPanicHandlerActionsLayout;

    HashMap<Marker, MarkerDetails> mMarkerDetailsMap = new HashMap<>();
    boolean mDialogDownArrowOpened = false;

    /**
     * Maps each participant marker drawn by drawUserMarkers to its UserLocation. onMarkerTapped
     * uses it to find whose dialog to open, and drawUserMarkers removes and rebuilds it on every
     * redraw.
     */
    HashMap<Marker, UserLocation> mMarkerUserMap = new HashMap<>();

    /**
     * One-element output buffers for Location.distanceBetween. distanceToNeedy1 is shared by the
     * needy movement check and getDistanceToNeedy, so its value is only meaningful right after
     * each call.
     */
    float[] distanceToNeedy1 = new float[1];
    float[] distanceToNeedy2 = new float[1];
    private String needyName;

    /**
     * User ids already sent through alertAngels during this activity's life, kept so a repeated
     * tap forwards only newcomers.
     */
    ArrayList<String> mAlertedAngels = new ArrayList<>();

    private ArrayList<UserLocation> mLocationDataNewUsers = new ArrayList<>();
    /**
     * Metres. A needy shift, or a change in a user's distance to the needy, below 5 counts as not
     * moving.
     */
    private float MINIMUM_DISTANCE_IN_METERS_FOR_MOVEMENT_DETECTION = 5.0f;
    /**
     * Metres the needy must move from the stored reference before navigation is relaunched while
     * driving.
     */
    private float MINIMUM_DISTANCE_IN_METERS_FOR_MOVEMENT_FOR_MAP = 50.0f;

    /**
     * Needy position when the needy marker was first drawn or navigation was last relaunched. The
     * 50 m driving check measures from here.
     */
    private Double mPrevNeedyLatitude;
    private Double mPrevNeedyLongitude;
    private boolean isDriving;
    private TextView mMockSession;

    private Gson gson = new Gson();
    private View mMapFragmentContainer;
    private View mListFragmentContainer;
    private PanicHandlerListViewFragment mListViewFragment;

    //Panic Actions View
    private View mPanicActionFragmentLayout;
    private View mPanicActionBarView;
    private boolean isPanicActionsShown = true;
    private ImageView mPanicActionBarArrowIv;
    private PanicActionsFragment mPanicActionsFragment;

    private Toolbar mToolbar;
    /**
     * Starts true. It is flipped to false when the security agency request returns at least one
     * entry, and the actions fragment is told to show the call option if its view already exists.
     */
    public boolean hideCallSecurity = true;
    private PanicMessage mPanicMessage;

    /**
     * Set when the near-needy prompt is shown and never cleared in this class, so that prompt
     * appears at most once per activity instance.
     */
    boolean checkIfNeedyIsSafeDialogIsShowing = false;
    TextView tvAction;

    /**
     * Raised when a forward starts and lowered by either callback of the forward request.
     */
    private boolean mForwardCallInProgress;


    /**
     * User ID will be used in many of the API calls below
     */
    private String mUserId;

    private boolean mMapReady;
    private Animation animBounce;

    /**
     * Raw JSON of the last accepted getalllocation reply, cleared at the start of each fetch. It
     * lets the map be drawn when it becomes ready or is switched to.
     */
    private String mPrefetchedLocationData;

    @Override
    public String getScreenName() {

        return Screen.panic_dashboard_screen.toString();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_panic_handler);

        mProgressBar = (ProgressBar) findViewById(R.id.panic_handler_progress_bar);
        mMockSession = (TextView) findViewById(R.id.mock_session_label);
        mPanicHandlerActionsLayout = (LinearLayout) findViewById(R.id.panic_handler_action_layout);
        mMockSession.setVisibility(View.GONE);
        tvAction = (TextView) findViewById(R.id.action_title);

        // The panic message is the only input from the intent. Without it nothing can be built, so
        // the activity toasts and closes before any request is made.
        mPanicMessage = (PanicMessage) getIntent().getSerializableExtra("panic-message-key");
        if (mPanicMessage == null) {
            makeToast(this, R.string.unexpected_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        if (mPanicMessage != null) {
            if (mPanicMessage.isTestMode()) {
                mMockSession.setVisibility(View.VISIBLE);
            }
        }

        // fetch call security list
        String url = CloveApiClient.getInstance().buildApiUrl("panic/" + mPanicMessage.getPanicCode() + "/securityAgency");
        // Only a non-empty agency list changes anything. An empty list or any error leaves
        // hideCallSecurity true and the option hidden.
        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    CallSecurityResponse securityResponse = gson.fromJson(response.toString(), new TypeToken<CallSecurityResponse>() {
                    }.getType());
                if(securityResponse.getData().size()>0) {
                    hideCallSecurity = false;
                    // If the actions fragment has no view yet, only the hideCallSecurity flag
                    // records the result.
                    if (mPanicActionsFragment != null && mPanicActionsFragment.getView() != null) {
                        mPanicActionsFragment.showCallSecurity();
                    }
                }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        CloveApiClient.getInstance().addRequest(request);

        //setupMap
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.panic_handler_map_fragment);
        // onMapReady runs later. Until then mMapReady stays false, so location data reaches only
        // the list.
        mapFragment.getMapAsync(this);

        mListViewFragment = (PanicHandlerListViewFragment) getSupportFragmentManager()
                .findFragmentById(R.id.panic_handler_list_fragment);

        // Must run before fetchAllUserLocations and the map callback. It sets mUserId, which the
        // location request body and showUserInfoDialog use, and the first needy coordinates.
        loadNeedyLocation();

        setProgressVisible(true);
        // This first fetch runs before the map is ready. Its result goes to the list, or waits in
        // mPrefetchedLocationData until onMapReady.
        fetchAllUserLocations();

        fetchShareUrl();

        /*
        * Setup actionbar
        * */
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(mToolbar);
        setupToolbar(R.string.all_angels, R.color.panic_toolbar_primary, R.color.panic_toolbar_primary_dark);

        mPanicActionFragmentLayout = findViewById(R.id.panic_handler_action_fragment_container);
        mPanicActionBarArrowIv = (ImageView) findViewById(R.id.panic_handler_dropdown_iv);
        mPanicActionBarView = findViewById(R.id.panic_handler_action_bar_rl);
        mPanicActionBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePanicActions();
            }
        });


        animBounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
        // The bounce replays from the start up to 50 more times. togglePanicActions starts it when
        // the actions are hidden and clears it when they are shown.
        animBounce.setRepeatCount(50);
        animBounce.setRepeatMode(Animation.RESTART);

        mMapFragmentContainer = findViewById(R.id.panic_handler_map_container_rl);
        mListFragmentContainer = findViewById(R.id.panic_handler_list_container_rl);
        mMapListSwitchIconIv = (ImageView) findViewById(R.id.panic_handler_map_list_switch_icon_iv);
        mMapListSwitchIconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleListMapView();
            }
        });

        PanicHandlerListViewFragment listViewFragment = (PanicHandlerListViewFragment) getSupportFragmentManager().findFragmentById(R.id.panic_handler_list_fragment);

        // Each check shows its dialog only when its field is null. The actions fragment is
        // committed last, allowing state loss, so the commit does not throw if state was already
        // saved.
        checkNetworkConnection();
        checkGpsEnabled();
        addPanicActionsFragment();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from navigation, whatever the result code, ends the driving state, so
        // drawNeedyMarker stops relaunching navigation.
        if (requestCode == MAP_DRIVING_REQUEST_CODE) {
            isDriving = false;
        }
    }

    /**
     * Posts the panic code to getShareUrl. On status OK the returned accessUrl is stored and
     * handed to both the list and the action fragments. Failures are only logged, which leaves
     * accessUrl null.
     */
    private void fetchShareUrl() {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("panicCode", mPanicMessage.getPanicCode());
        } catch (Exception e) {
            AppLogger.error(TAG, e.getMessage());
            return;
        }

        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.POST, CloveApiClient.getInstance().buildApiUrl("getShareUrl"), postParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    handleResponse(response);
                }
            }

            private void handleResponse(JSONObject response) {

                // optString returns an empty string for a missing key rather than null, so the
                // decision rests on equals("OK").
                if (response != null && response.optString("status") != null && response.optString("status").equals("OK")) {
                    accessUrl = response.optJSONObject("data").optString("accessUrl");
                    mListViewFragment.setAccessKey(accessUrl);
                    mPanicActionsFragment.setAccessKey(accessUrl);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.debug(TAG, "Fetch location failed : " + error.toString());
            }
        });

        request.setTag(TAG);
        // Uses the short retry policy from CloveApiClient instead of the default used by the other
        // requests here.
        request.setRetryPolicy(CloveApiClient.shortRetryPolicy);
        CloveApiClient.getInstance().addRequest(request);
    }

    /**
     * Uses accessUrl as last received, so before fetchShareUrl succeeds it passes null.
     */
    public void sharePanicDetails() {
        Navigator.openShareLocationSms(this, accessUrl, mPanicMessage);
    }


    /**
     * Reads the signed-in user's id and parses the needy coordinates from the panic message. A
     * missing value or a parse exception sets both coordinates to null together, so checking
     * either one is enough to treat the position as unknown.
     */
    private void loadNeedyLocation() {
        mUserId = AppDataStore.getUserId(getApplicationContext());

        String latitude = mPanicMessage.getLatitude();
        String longitude = mPanicMessage.getLongitude();

        if (latitude == null || longitude == null) {
            needyLatitude = null;
            needyLongitude = null;
        } else {
            try {
                needyLatitude = Double.parseDouble(latitude);
                needyLongitude = Double.parseDouble(longitude);
            } catch (Exception e) {
                needyLatitude = null;
                needyLongitude = null;
            }
        }
    }


    /**
     * Swaps which container is visible; the hidden one is INVISIBLE, so it keeps its layout. The
     * tap is logged either way. Switching to the map redraws from the last raw reply at once,
     * because processAllUserLocations skips the map while the list is shown.
     */
    private void toggleListMapView() {
        if (mIsListViewShowing) {
            mIsListViewShowing = false;
            mListFragmentContainer.setVisibility(View.INVISIBLE);
            mMapFragmentContainer.setVisibility(View.VISIBLE);
            mMapListSwitchIconIv.setImageResource(R.drawable.list_view);
            if (mPrefetchedLocationData != null) {
                processAllUserLocations(mPrefetchedLocationData);
            }
            CloveHelper.logAnalyticsModel(
                    Event.kh_tap.toString(),
                    CloveAnalyticsModel.create()
                            .setScreenName(Screen.panic_dashboard_screen.toString())
                            .setUiElementName(UiElement.map_floating_button.toString())
                            .setDescription(Description.open_panic_user_map_view.toString())
            );
        } else {
            mIsListViewShowing = true;
            mListFragmentContainer.setVisibility(View.VISIBLE);
            mMapFragmentContainer.setVisibility(View.INVISIBLE);
            mMapListSwitchIconIv.setImageResource(R.drawable.group_54);
            CloveHelper.logAnalyticsModel(
                    Event.kh_tap.toString(),
                    CloveAnalyticsModel.create()
                            .setScreenName(Screen.panic_dashboard_screen.toString())
                            .setUiElementName(UiElement.list_floating_button.toString())
                            .setDescription(Description.open_panic_user_list_view.toString())
            );
        }
    }

    private void addPanicActionsFragment() {
        // replace keeps a single actions fragment in the container even if this runs again.
        mPanicActionsFragment = PanicActionsFragment.newInstance(false, mPanicMessage);
        getSupportFragmentManager().beginTransaction().replace(R.id.panic_handler_action_fragment_container, mPanicActionsFragment).commitAllowingStateLoss();
    }

    /**
     * Hides or shows the actions container. While hidden, the bar bounces, its label invites a tap
     * and the arrow points up. Showing reverses all three.
     */
    private void togglePanicActions() {
        if (isPanicActionsShown) {
            isPanicActionsShown = false;
            mPanicActionFragmentLayout.setVisibility(View.GONE);
            tvAction.setText(R.string.tap_to_see_actions);
            mPanicActionBarArrowIv.setImageResource(R.drawable.arrow_up);
            mPanicActionBarView.startAnimation(animBounce);
        } else {
            isPanicActionsShown = true;
            mPanicActionFragmentLayout.setVisibility(View.VISIBLE);
            mPanicActionBarArrowIv.setImageResource(R.drawable.arrow_down);
            tvAction.setText(R.string.actions);
            mPanicActionBarView.clearAnimation();
        }
    }

    private void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {

        }
    }


    public PanicMessage getPanicMessage() {
        return mPanicMessage;
    }


    /**
     * Returns the application context, not this activity, so callers get a context that outlives
     * the screen.
     */
    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public void showUserInfoDialog(final UserLocation userLocationInfo) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.panic_handler_user_info_popup_layout);

        ImageView userPhotoIv = (ImageView) dialog.findViewById(R.id.panic_handler_user_photo_iv);
        TextView userNameTv = (TextView) dialog.findViewById(R.id.panic_handler_user_name_tv);
        TextView userDetailsTv = (TextView) dialog.findViewById(R.id.panic_handler_user_details_tv);
        ImageView userInfoArrowIv = (ImageView) dialog.findViewById(R.id.panic_handler_user_info_arrow_iv);
        Button userInfoCallButton = (Button) dialog.findViewById(R.id.user_info_call_button);
        Button userInfoShareButton = (Button) dialog.findViewById(R.id.user_info_share_button);

        ImageLoader.load(this, userPhotoIv, userLocationInfo.getDpUrl());
        // mUserId was set by loadNeedyLocation during onCreate, so it is available here.
        if (mUserId.equals(userLocationInfo.getUserId())) {
            userNameTv.setText("You");
        } else {
            userNameTv.setText(userLocationInfo.getName());
        }
        userDetailsTv.setText(String.format("%.2f kms\n%s", userLocationInfo.getDistanceToNeedy() / 1000f, userLocationInfo.getMessagesAboutUser()));

        userInfoArrowIv.setVisibility(View.VISIBLE);
        userInfoArrowIv.setImageResource(R.drawable.close_button);
        userInfoArrowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        userInfoCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.debug(TAG, "Call user " + userLocationInfo.getName());
                String[] permissions = {
                        Manifest.permission.CALL_PHONE
                };
                String[] missing = PermissionUtil.getMissingPermissions(NewPanicHandlerActivity.this, permissions);

                // With CALL_PHONE missing, the system rationale flag decides the next step. If it
                // is set for any missing permission, a dialog sends the user to this app's
                // settings page. Otherwise the runtime request is made with code 19. Either way,
                // no call is placed on this tap.
                if (missing.length > 0) {
                    boolean shouldShowRationale = false;
                    for (int i = 0; i < missing.length; i++) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(NewPanicHandlerActivity.this, missing[i])) {
                            shouldShowRationale = true;
                        }
                    }
                    if (shouldShowRationale) {
                        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(NewPanicHandlerActivity.this);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.permission_location_title_new));
                        alertDialogBuilder
                                .setMessage(getResources().getString(R.string.call_permisssion))
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        Intent intent = new Intent();
                                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                });

                        if (!isFinishing()) {
                            android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    } else {
                        ActivityCompat.requestPermissions(NewPanicHandlerActivity.this, missing, 19);
                    }
                } else {
                    // With the permission held, the call is confirmed first, and placeCall runs
                    // only from that confirmation.
                    showCallConfirmDialog(userLocationInfo);
                    CloveHelper.logAnalyticsModel(
                            Event.kh_tap.toString(),
                            CloveAnalyticsModel.create()
                                    .setScreenName(Screen.panic_dashboard_screen.toString())
                                    .setUiElementName(UiElement.call_button.toString())
                                    .setDescription(Description.open_call_confirm_dialog.toString())
                    );
                }
            }
        });

        userInfoShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLogger.debug(TAG, "Share location to user " + userLocationInfo.getName());
                shareLocationWith(userLocationInfo);
                CloveHelper.logAnalyticsModel(
                        Event.kh_tap.toString(),
                        CloveAnalyticsModel.create()
                                .setScreenName(Screen.panic_dashboard_screen.toString())
                                .setUiElementName(UiElement.share_location_button.toString())
                                .setDescription(Description.share_panic_user_location.toString())
                );
            }
        });

        dialog.show();
    }

    /**
     * Yes/no dialog whose message names the user. Yes dismisses it and calls placeCall; No only
     * dismisses it and logs the tap.
     */
    private void showCallConfirmDialog(final UserLocation userLocationInfo) {
        final Dialog callRecordDialog = new Dialog(this);
        callRecordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        callRecordDialog.setContentView(R.layout.generic_yes_no_dialog_layout);
        callRecordDialog.getWindow().setBackgroundDrawableResource(R.drawable.clove_dialog_bg_i);
        TextView msgTV = (TextView) callRecordDialog.findViewById(R.id.dialog_message_tv);
        msgTV.setText(String.format(getString(R.string.call_will_be_recorded), userLocationInfo.getName()));
        Button confirmBtn = (Button) callRecordDialog.findViewById(R.id.dialog_yes_button);
        Button cancelBtn = (Button) callRecordDialog.findViewById(R.id.dialog_no_button);
        confirmBtn.setText(getString(R.string.initiate_call));
        cancelBtn.setText(getString(R.string.cancel));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callRecordDialog.dismiss();
                placeCall(userLocationInfo);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callRecordDialog.dismiss();
                CloveHelper.logAnalyticsModel(
                        Event.kh_tap.toString(),
                        CloveAnalyticsModel.create()
                                .setScreenName(Screen.panic_dashboard_screen.toString())
                                .setUiElementName(UiElement.cancel_button.toString())
                                .setDescription(Description.dismiss_call_confirm_dialog.toString())
                );
            }
        });

        callRecordDialog.show();
    }

    /**
     * Asks the server, through phoneCall, to connect the current user with the chosen user for
     * this panic, and passes any reply to handleCallResponse. On a request error, a usable mobile
     * number (not empty and not the literal text "null") leads to showFailedCallDialog so the user
     * can dial directly. Otherwise a toast says the call cannot be connected.
     */
    private void placeCall(final UserLocation userLocationInfo) {

        String callingUserId = AppDataStore.getUserId(getApplicationContext());
        JSONObject postParam = new JSONObject();
        try {
            postParam.put("callingUserId", callingUserId);
            postParam.put("receivingUserId", userLocationInfo.getUserId());
            postParam.put("panicCode", mPanicMessage.getPanicCode());
        } catch (Exception e) {
            AppLogger.error(TAG, e.getMessage());
            return;
        }
        String url = CloveApiClient.getInstance().buildApiUrl("phoneCall");
        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.POST, url, postParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    handleResponse(response);
                }
            }

            private void handleResponse(JSONObject response) {
                if (response != null) {
                    handleCallResponse(response, userLocationInfo.getName(), userLocationInfo.getMobileNumber());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Auth failures and other errors reach the same choice. The only difference is
                // that the non-auth branch also logs the error.
                if (error instanceof AuthFailureError) {
                    if (!CloveHelper.isNullOrEmpty(userLocationInfo.getMobileNumber())) {
                        if (!userLocationInfo.getMobileNumber().equalsIgnoreCase("null")) {
                            showFailedCallDialog(userLocationInfo.getMobileNumber(), userLocationInfo.getName());
                        } else {
                            showToast(userLocationInfo.getName() + " has activated DND mode. " + getString(R.string.connect_call_error));
                        }
                    } else {
                        showToast(userLocationInfo.getName() + " has activated DND mode. " + getString(R.string.connect_call_error));
                    }
                } else {
                    AppLogger.debug(TAG, "volley Error : " + error.toString());
                    if (!CloveHelper.isNullOrEmpty(userLocationInfo.getMobileNumber())) {
                        if (!userLocationInfo.getMobileNumber().equalsIgnoreCase("null")) {
                            showFailedCallDialog(userLocationInfo.getMobileNumber(), userLocationInfo.getName());
                        } else {
                            showToast(userLocationInfo.getName() + " has activated DND mode. " + getString(R.string.connect_call_error));
                        }
                    } else {
                        showToast(userLocationInfo.getName() + " has activated DND mode. " + getString(R.string.connect_call_error));
                    }
                }
            }
        });
        request.setTag(TAG);
        CloveApiClient.getInstance().addRequest(request);
    }

    /**
     * Non-cancellable dialog that only its cancel button closes. The direct option starts
     * ACTION_CALL on the trimmed number, which needs CALL_PHONE to be granted.
     */
    private void showFailedCallDialog(final String mobileNumber, String username) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.failued_initiate_call_ialog);
        View callDirectly = dialog.findViewById(R.id.call_directly);
        callDirectly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = "tel:" + mobileNumber.trim();
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });


        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // A dialog shown on a finishing activity can fail to attach to its window, so it is
        // skipped then.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * A status containing "OK" anywhere counts as success. Otherwise, a message containing that
     * fixed phrase offers direct dialing. Any other message, or a missing status or message key
     * caught as an exception, shows the generic error toast.
     */
    private void handleCallResponse(JSONObject response, String userName, String mobileNumber) {
        try {
            if (response.get("status").toString().contains("OK")) {
                showToast(getString(R.string.call_connect_init_msg));
            } else {
                if (response.getString("message").contains("TRAI NDNC regulations")) {
                    showFailedCallDialog(mobileNumber, userName);
                } else {
                    showToast(getString(R.string.connect_call_error));
                }
            }
        } catch (Exception e) {
            showToast(getString(R.string.connect_call_error));
        }
    }

    /**
     * Posts the panic code and user id to getalllocation. The stored raw reply is cleared first,
     * so switching to the map before the new reply arrives draws nothing. A reply is used only
     * while noMoreLocationUpdates is false: it is stored, processed, and the progress bar is
     * hidden. Errors only hide the progress bar, and the next poll acts as the retry.
     */
    private void fetchAllUserLocations() {
        JSONObject postParams = new JSONObject();
        mPrefetchedLocationData = null;

        try {
            postParams.put("panicCode", mPanicMessage.getPanicCode());
            postParams.put("userID", mUserId);
        } catch (Exception e) {
            AppLogger.error(TAG, e.getMessage());
            return;
        }

        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.POST, CloveApiClient.getInstance().buildApiUrl("getalllocation"), postParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    handleResponse(response);
                }
            }

            private void handleResponse(JSONObject response) {
                if (response != null && !noMoreLocationUpdates) {
                    mPrefetchedLocationData = response.toString();
                    processAllUserLocations(mPrefetchedLocationData);
                    setProgressVisible(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.debug(TAG, "Fetch location failed : " + error.toString());
                setProgressVisible(false);
            }
        });

        request.setTag(TAG);
        CloveApiClient.getInstance().addRequest(request);
    }

    /**
     * Every call also starts fetchGuardianActions, so guardian actions refresh at the polling
     * pace. Status OK updates needy position and name, computes distances and texts, sorts
     * participants nearest first, and hands the data to the visible view. Status ERROR goes to
     * handleLocationError, and anything else is only logged.
     */
    protected void processAllUserLocations(String response) {
        fetchGuardianActions();
        if (response != null) {
            AllUserLocationApiResponse mAllUserLocationResponse = gson.fromJson(response, AllUserLocationApiResponse.class);
            if (mAllUserLocationResponse == null) {
                AppLogger.debug(TAG, "GSON Conversion error for all user location");
                return;
            }

            if (mAllUserLocationResponse.getStatus().equals("OK")) {
                if (mAllUserLocationResponse.getData() == null) {
                    AppLogger.debug(TAG, "Data from all useralllocation is null: " + mAllUserLocationResponse);
                    return;
                } else {
                    mCurrentAllUserLocationData = mAllUserLocationResponse.getData();
                    // Needy coordinates are set before updateMovementStatus because it measures
                    // movement and distances from these fields.
                    this.needyLatitude = mCurrentAllUserLocationData.getPanicMasterData().getLatitudeValue();
                    this.needyLongitude = mCurrentAllUserLocationData.getPanicMasterData().getLongitudeValue();
                    needyName = mCurrentAllUserLocationData.getPanicMasterData().getPanicUser().getName();
                    updateMovementStatus(mCurrentAllUserLocationData, mPreviousAllUserLocationData);
                    // The previous snapshot is saved before sorting, but it is the same object, so
                    // the sort reorders it too. findUserById looks users up by id, so the order
                    // does not matter there.
                    mPreviousAllUserLocationData = mCurrentAllUserLocationData;
                    // Sorting relies on the distances updateMovementStatus has just stored.
                    // DistanceComparator orders ascending.
                    Collections.sort(mCurrentAllUserLocationData.getOtherUserData(), new DistanceComparator());

                    if (mIsListViewShowing) {
                        if (mListViewFragment != null) {
                            mListViewFragment.showUserLocations(mAllUserLocationResponse.getData());
                        }
                    } else {
                        // While the map is not ready, the map update is skipped. onMapReady later
                        // processes mPrefetchedLocationData.
                        if (mMapReady) {
                            updateNeedyLocation(mAllUserLocationResponse.getData());
                        }
                    }
                }
            } else if (mAllUserLocationResponse.getStatus().equals("ERROR")) {
                handleLocationError(mAllUserLocationResponse.getMessage());
            } else {
                AppLogger.debug(TAG, "getalllocation returned error : " + mAllUserLocationResponse);
            }
        }
    }

    /**
     * Matches the server text case-insensitively. "is not active" stops services and shows the
     * closing dialog with its default text. "was rescued by" does the same but shows the server
     * message. Any other message, or null, is ignored and polling continues.
     */
    private void handleLocationError(String message) {
        if (message != null) {
            if (message.toLowerCase().contains("is not active")) {
                stopPanicServices();
                if (!needySafeDialogIsShowing) {
                    showNeedySafeDialog(null);
                }
            } else if (message.toLowerCase().contains("was rescued by")) {
                stopPanicServices();
                if (!needySafeDialogIsShowing) {
                    showNeedySafeDialog(message);
                }
            }
        }
    }

    /**
     * Builds the display texts. The needy text is "Sounded Alarm N minutes ago", prefixed with
     * MOVING or NOT moving when a previous snapshot exists. Every participant gets a distance to
     * the needy in metres and a default "NOT moving". When the same id appears in the previous
     * snapshot, the change in distance picks "toward" or "away".
     */
    private void updateMovementStatus(AllUserLocationData currentData, AllUserLocationData previousData) {
        String needyMessagesStr;
        if (currentData != null) {

            mLocationDataNewUsers.clear();

            //compute needy movement status
            needyMessagesStr = "" + String.format("Sounded Alarm %s ", formatElapsedTime(currentData.getPanicMasterData().getDateCreated()));
            currentData.getPanicMasterData().setMessagesAboutNeedy(needyMessagesStr);

            if (previousData != null) {
                // Measures from the previous needy position to needyLatitude/needyLongitude, which
                // processAllUserLocations has just set from currentData. A 3 m shift gives NOT
                // moving and an 8 m shift gives MOVING.
                Location.distanceBetween(previousData.getPanicMasterData().getLatitudeValue(), previousData.getPanicMasterData().getLongitudeValue(), needyLatitude, needyLongitude, distanceToNeedy1);
                if (Math.abs(distanceToNeedy1[0]) < MINIMUM_DISTANCE_IN_METERS_FOR_MOVEMENT_DETECTION) {
                    needyMessagesStr = "NOT moving" + "\n" + needyMessagesStr;
                } else {
                    needyMessagesStr = "MOVING" + "\n" + needyMessagesStr;
                }
            }
            currentData.getPanicMasterData().setMessagesAboutNeedy(needyMessagesStr);


            UserLocation otherUserLocData = null;
            String messagesAboutUser = null;
            float distanceToNeedy = 0;

            for (UserLocation currentUserLocationData : currentData.getOtherUserData()) {
                messagesAboutUser = "NOT moving";
                distanceToNeedy = getDistanceToNeedy(currentUserLocationData);
                currentUserLocationData.setDistanceToNeedy(distanceToNeedy);
                currentUserLocationData.setMessagesAboutUser(messagesAboutUser);

                // Only the current user's own entry can trigger the prompt, and only at under 50
                // m. showUserNearNeedyDialog itself keeps it to a single display.
                if (currentUserLocationData.getUserId().equals(mUserId) && distanceToNeedy < SAVIOUR_MINIMUM_DISTANCE_FOR_CLOSURE_PROMPT) {
                    showUserNearNeedyDialog();
                }
                if (previousData != null) {
                    // A user absent from the previous snapshot is collected in
                    // mLocationDataNewUsers, which is cleared at the start of every call.
                    otherUserLocData = findUserById(currentUserLocationData.getUserId(), previousData.getOtherUserData());

                    if (otherUserLocData != null) {
                        // For example, 120 m last time and 100 m now gives -20, below -5, so
                        // "Moving towards". Going from 100 m to 103 m gives +3, within ±5, so the
                        // text stays "NOT moving".
                        float distProgress = distanceToNeedy - otherUserLocData.getDistanceToNeedy();
                        if (distProgress < (-1) * MINIMUM_DISTANCE_IN_METERS_FOR_MOVEMENT_DETECTION) {
                            messagesAboutUser = "Moving towards " + needyName;
                        } else if (distProgress > MINIMUM_DISTANCE_IN_METERS_FOR_MOVEMENT_DETECTION) {
                            messagesAboutUser = "Moving away from " + needyName;
                        }
                        currentUserLocationData.setMessagesAboutUser(messagesAboutUser);
                    } else {
                        //this is a new user
                        mLocationDataNewUsers.add(currentUserLocationData);
                    }
                }

                onNewUsersFound(mLocationDataNewUsers);
            }
        }
    }

    private void onNewUsersFound(ArrayList<UserLocation> locationDataNewUsers) {
    }

    /**
     * Straight-line distance in metres from the current needy coordinates, read from the shared
     * distanceToNeedy1 buffer.
     */
    private float getDistanceToNeedy(UserLocation userLocation) {
        Location.distanceBetween(needyLatitude, needyLongitude, userLocation.getLatitudeValue(), userLocation.getLongitudeValue(), distanceToNeedy1);
        return distanceToNeedy1[0];
    }

    /**
     * Linear scan returning the first user with the same id, or null when none matches.
     */
    private UserLocation findUserById(String userId, ArrayList<UserLocation> userLocations) {
        UserLocation match = null;
        for (UserLocation currentUser : userLocations) {
            if (currentUser.getUserId().equals(userId)) {
                match = currentUser;
                break;
            }
        }
        return match;
    }


    /**
     * Parses a UTC timestamp with milliseconds and a literal Z, then formats the whole minutes
     * elapsed with at least two digits. For example, 750000 ms gives "12 minutes ago", 3 minutes
     * gives "03 minutes ago" and 125 minutes gives "125 minutes ago". Returns null when parsing
     * fails or the time is not in the past.
     */
    private String formatElapsedTime(String dateCreated) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
        df.setTimeZone(tz);
        GregorianCalendar calendar = new GregorianCalendar(tz);
        String result = null;
        try {
            Date created = df.parse(dateCreated);
            calendar.setTime(created);
            long elapsedMillis = System.currentTimeMillis() - calendar.getTimeInMillis();
            if (elapsedMillis > 0) {
                result = String.format("%02d minutes ago", elapsedMillis / (1000 * 60));
            }
        } catch (Exception e) {
            AppLogger.debug(TAG, "Time parse exception " + dateCreated);
        }
        return result;
    }

    /**
     * When the server sends approximate coordinates as a non-empty string, they replace the exact
     * ones in the needy fields. The needy marker, overlays and participant markers are then
     * redrawn.
     */
    private void updateNeedyLocation(AllUserLocationData data) {
        needyLatitude = data.getPanicMasterData().getLatitudeValue();
        needyLongitude = data.getPanicMasterData().getLongitudeValue();
        if (!CloveHelper.isNullOrEmpty(data.getPanicMasterData().getApproxLatitude())) {
            needyLatitude = Double.parseDouble(data.getPanicMasterData().getApproxLatitude());
            needyLongitude = Double.parseDouble(data.getPanicMasterData().getApproxLongitude());
        }

        drawNeedyMarker(data);
        drawUserMarkers(data.getOtherUserData());
    }

    /**
     * Places the needy marker, titled with the first space-separated word of the needy name from
     * the panic message. The first draw also records the driving reference position and loads the
     * needy photo as the icon. With approximate coordinates, the map is cleared and up to three
     * 200 m circles mark nearby devices. Without them, the map is cleared and the marker is
     * re-added at the exact position.
     */
    private void drawNeedyMarker(AllUserLocationData data) {
        String needyName = "";
        if (mPanicMessage.getNeedyName() != null) {
            String[] temp_needyName = mPanicMessage.getNeedyName().split(" ");
            needyName = temp_needyName[0];
        }

        // This branch runs only while no marker exists yet; afterwards the existing marker is
        // moved.
        if (mNeedyMarker == null) {
            mNeedyMarkerOptions = new MarkerOptions().position(new LatLng(needyLatitude, needyLongitude)).zIndex(1.0f).title(needyName);
            mNeedyMarker = mMap.addMarker(mNeedyMarkerOptions);
            mNeedyMarker.showInfoWindow();
            if (CloveHelper.isNullOrEmpty(data.getPanicMasterData().getApproxLatitude())) {
                mPrevNeedyLatitude = data.getPanicMasterData().getLatitudeValue();
                mPrevNeedyLongitude = data.getPanicMasterData().getLongitudeValue();
            } else {
                mPrevNeedyLatitude = data.getPanicMasterData().getApproxLatitudeValue();
                mPrevNeedyLongitude = data.getPanicMasterData().getApproxLongitudeValue();
            }

            loadMarkerIcon(mNeedyMarker, data.getPanicMasterData().getPanicUser().getDpUrl());

        } else {
            if (!CloveHelper.isNullOrEmpty(data.getPanicMasterData().getApproxLatitude())) {
                mNeedyMarker.setPosition(new LatLng(data.getPanicMasterData().getApproxLatitudeValue(), data.getPanicMasterData().getApproxLongitudeValue()));
            } else {
                mNeedyMarker.setPosition(new LatLng(data.getPanicMasterData().getLatitudeValue(), data.getPanicMasterData().getLongitudeValue()));
            }
            mNeedyMarker.showInfoWindow();
        }

        // Approximate mode: clearing removes every marker and circle added so far, including
        // boundCircle and the needy marker. drawUserMarkers re-adds the participants afterwards.
        if (!CloveHelper.isNullOrEmpty(data.getPanicMasterData().getApproxLatitude())) {
            int disCriteria = 100000;
            int i = 0;
            ArrayList<PanicMasterData.NearByDeviceDetailsBean> deviceDetailsBeanList;
            try {
                mMap.clear();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            deviceDetailsBeanList = (ArrayList<PanicMasterData.NearByDeviceDetailsBean>) data.getPanicMasterData().getNearByDeviceDetails();
            if (deviceDetailsBeanList == null) {
                deviceDetailsBeanList = new ArrayList<>();
            }

            // The explanation dialog appears only when device details exist, and at most once per
            // activity thanks to isapprDialogShown.
            if (!CloveHelper.isListNullOrEmpty(deviceDetailsBeanList)) {
                /* Show a approximate dialog message */
                final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = LayoutInflater.from(this);
                View convertView = inflater.inflate(R.layout.approximate_location_overlay, null);
                TextView userName = (TextView) convertView.findViewById(R.id.appro_msg);
                userName.setText(String.format(getString(R.string.appromate_msg), needyName) + " " + needyName);
                Button okBtn = (Button) convertView.findViewById(R.id.ok_btn);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(convertView);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                if (!isFinishing() && !isapprDialogShown) {
                    isapprDialogShown = true;
                    dialog.show();
                }
            }

            // SortByPriority decides the order. The loop then draws a device only if its distance
            // is strictly below the last drawn one, starting from 100000.
            Collections.sort(deviceDetailsBeanList, new SortByPriority());

            // Example: distances 300, 500, 200, 150 in sorted order draw 300 (first circle, camera
            // to zoom 15), skip 500, then draw 200 and 150. A fourth qualifying device hits the
            // else and ends the loop. Distances must be integer strings, or parseInt throws.
            for (int p = 0; p < deviceDetailsBeanList.size(); p++) {
                if (disCriteria > Integer.parseInt(deviceDetailsBeanList.get(p).getUserDetails().getDistance())) {
                    if (i == 0) {
                        // The first drawn device hides the needy marker, gets the highest zIndex
                        // and receives the camera. The second and third get zIndex 500 and 100.
                        mNeedyMarker.setVisible(false);
                        mMap.addCircle(new CircleOptions()
                                .center(new LatLng(Double.parseDouble(deviceDetailsBeanList.get(p).getUserDetails().getLatitude()),
                                        Double.parseDouble(deviceDetailsBeanList.get(p).getUserDetails().getLongitude())))
                                .radius(200)
                                .fillColor(Color.parseColor("#55f45042"))
                                .strokeColor(Color.parseColor("#99f45042"))
                                .strokeWidth(0.5f)
                                .zIndex(1000));
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(deviceDetailsBeanList.get(p).getUserDetails().getLatitude()),
                                Double.parseDouble(deviceDetailsBeanList.get(p).getUserDetails().getLongitude())), 15f));
                    } else if (i == 1) {
                        mMap.addCircle(new CircleOptions()
                                .center(new LatLng(Double.parseDouble(deviceDetailsBeanList.get(p).getUserDetails().getLatitude()),
                                        Double.parseDouble(deviceDetailsBeanList.get(p).getUserDetails().getLongitude())))
                                .radius(200)
                                .fillColor(Color.parseColor("#55f1c40f"))
                                .strokeColor(Color.parseColor("#99f1c40f"))
                                .strokeWidth(0.5f)
                                .zIndex(500));
                    } else if (i == 2) {
                        mMap.addCircle(new CircleOptions()
                                .center(new LatLng(Double.parseDouble(deviceDetailsBeanList.get(p).getUserDetails().getLatitude()),
                                        Double.parseDouble(deviceDetailsBeanList.get(p).getUserDetails().getLongitude())))
                                .radius(200)
                                .fillColor(Color.parseColor("#55f39c12"))
                                .strokeColor(Color.parseColor("#99f39c12"))
                                .strokeWidth(0.5f)
                                .zIndex(100));
                    } else {
                        break;
                    }
                    disCriteria = Integer.parseInt(deviceDetailsBeanList.get(p).getUserDetails().getDistance());
                    i++;
                }
            }
        } else {
            // Exact mode: after the clear, boundCircle is redrawn with the radius last set by the
            // camera listener, but only if a circle existed before. The needy marker is re-created
            // and made visible.
            mNeedyMarkerOptions = new MarkerOptions().position(new LatLng(needyLatitude, needyLongitude)).zIndex(1.0f).title(needyName);
            try {
                mMap.clear();
                if (boundCircle != null) {
                    boundCircle = mMap.addCircle(new CircleOptions()
                            .center(new LatLng(needyLatitude, needyLongitude))
                            .radius(boundCircleRadiusInMeters)
                            .strokeWidth(0.0f)
                            .fillColor(Color.argb(25, 0, 0, 255)));
                }
                mNeedyMarker = mMap.addMarker(mNeedyMarkerOptions);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mNeedyMarker.setVisible(true);
        }

        // While navigating, a needy move of 50 m or more from the stored reference relaunches
        // navigation to the new point and makes that point the new reference. A 30 m move does
        // nothing, while 60 m relaunches.
        if (isDriving && mPrevNeedyLatitude != null && mPrevNeedyLongitude != null) {
            Location.distanceBetween(mPrevNeedyLatitude, mPrevNeedyLongitude, needyLatitude, needyLongitude, distanceToNeedy2);
            if (Math.abs(distanceToNeedy2[0]) >= MINIMUM_DISTANCE_IN_METERS_FOR_MOVEMENT_FOR_MAP) {
                mPrevNeedyLatitude = needyLatitude;
                mPrevNeedyLongitude = needyLongitude;
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + needyLatitude + "," + needyLongitude);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(mapIntent, MAP_DRIVING_REQUEST_CODE);
                isDriving = true;
            }
        }
    }

    /**
     * Loads the image asynchronously and, once it is ready, sets the given marker's icon to a 75
     * by 75 pixel copy. Exceptions from setIcon are caught and printed.
     */
    private void loadMarkerIcon(final Marker mNeedyMarker, String url) {
        ImageLoader.load(this, url, new ImageTarget<Bitmap>() {
            @Override
            public void onImageReady(Bitmap resource, Transition<? super Bitmap> transition) {
                BitmapDescriptor iconthiss;
                Bitmap rendered_address = Bitmap.createScaledBitmap(resource, 75, 75, false);
                iconthiss = BitmapDescriptorFactory.fromBitmap(rendered_address);

                try {
                    mNeedyMarker.setIcon(iconthiss);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes the old participant markers and rebuilds mMarkerUserMap. The relation-status codes
     * "NM" and "TN" get the guardian icon, and every other status gets the default icon. zIndex
     * 0.5 keeps these markers below the needy marker at 1.0.
     */
    private void drawUserMarkers(ArrayList<UserLocation> otherUserData) {
        MarkerOptions options;

        for (Marker loopMarker : mMarkerUserMap.keySet()) {
            loopMarker.remove();
        }

        mMarkerUserMap.clear();
        BitmapDescriptor cloveIcon = BitmapDescriptorFactory.fromResource(R.drawable.clove_logo_icon_thumb);
        BitmapDescriptor guardianIcon = BitmapDescriptorFactory.fromResource(R.drawable.guardian_icon_copy);

        for (UserLocation user : otherUserData) {
            BitmapDescriptor icon = (user.getRelationStatus().equals("NM") || user.getRelationStatus().equals("TN")) ? guardianIcon : cloveIcon;
            options = new MarkerOptions().position(user.getLatLng()).icon(icon);
            options.zIndex(0.5f);
            Marker newMarker = mMap.addMarker(options);
            mMarkerUserMap.put(newMarker, user);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMyLocationEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        mMap.setTrafficEnabled(true);

        if (needyLatitude != null && needyLongitude != null) {
            boundCircle = mMap.addCircle(new CircleOptions()
                    .center(new LatLng(needyLatitude, needyLongitude))
                    .radius(DEFAULT_RADIUS_BOUND_CIRCLE)
                    .strokeWidth(0.0f)
                    .fillColor(Color.argb(25, 0, 0, 255)));

            boundCircle.setVisible(true);
            // The initial zoom comes from the 10000 m circle, which zoomForRadius turns into 11.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(needyLatitude, needyLongitude)) // Sets the center of the map to the needy's location
                    .zoom(zoomForRadius(boundCircle.getRadius())) // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        mMapReady = true;
        // This pass runs before the listeners below exist.
        if (mPrefetchedLocationData != null) {
            processAllUserLocations(mPrefetchedLocationData);
        }

        // Polling starts only from here, so it waits for the map. startLocationPolling also
        // fetches once immediately.
        startLocationPolling();

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                onMarkerTapped(marker);
                // Returning true consumes the tap, so the map neither shows an info window nor
                // moves the camera by itself.
                return true;
            }
        });

        // On every camera change, the bound circle is recentred on the needy and resized to 40% of
        // the longer side of the visible region. A 4000 m by 6000 m view gives 6000 × 0.8 / 2 =
        // 2400 m. The radius is saved for redraws, and marker counts are refreshed. Nothing
        // happens before the circle exists or while the needy position is unknown.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (boundCircle == null || needyLatitude == null || needyLongitude == null) {
                    return;
                }
                LatLngBounds curBounds = mMap.getProjection().getVisibleRegion().latLngBounds;

                float[] distItem = new float[3];
                // The first measurement runs along the southwest latitude, so it is the east-west
                // width. The second runs along the southwest longitude, so it is the north-south
                // height.
                Location.distanceBetween(curBounds.southwest.latitude,
                        curBounds.southwest.longitude,
                        curBounds.southwest.latitude,
                        curBounds.northeast.longitude,
                        distItem);
                float lengthLat = distItem[0];

                Location.distanceBetween(curBounds.southwest.latitude,
                        curBounds.southwest.longitude,
                        curBounds.northeast.latitude,
                        curBounds.southwest.longitude,
                        distItem);
                float lengthLong = distItem[0];

                // the circle radius is based on the longer side of the visible region
                float radius = (float) ((lengthLat < lengthLong ? lengthLong : lengthLat) * 0.8) / 2;

                boundCircle.setCenter(new LatLng(needyLatitude, needyLongitude));
                boundCircle.setRadius(radius);
                boundCircleRadiusInMeters = radius;
                updateMarkerCounts();
            }
        });


        // Reprocess prefetched location data now that the map listeners are set
        if (mPrefetchedLocationData != null) {
            processAllUserLocations(mPrefetchedLocationData);
        }
    }

    /**
     * Zoom 16 fits 500 m, and each doubling of the radius subtracts one level. For example, 1000 m
     * gives 15, 250 m gives 17, and 10000 m gives 16 − log2(20) ≈ 11.68, cast down to 11.
     */
    private int zoomForRadius(double radius) {
        double scale = radius / 500;
        return (int) (16 - Math.log(scale) / Math.log(2));
    }

    /**
     * Counts markers in mMarkerDetailsMap that lie inside the bound circle. Statuses "NM" and "TN"
     * count as guardians, and "NR" is counted separately.
     */
    private void updateMarkerCounts() {
        AppLogger.debug(TAG, "Location markers size : " + mMarkerDetailsMap.size());
        int nonClovers = 0;
        int guardians = 0;
        for (Marker circleMarker : mMarkerDetailsMap.keySet()) {
            if (isWithinBoundCircle(circleMarker.getPosition().latitude, circleMarker.getPosition().longitude)) {
                if (mMarkerDetailsMap.get(circleMarker).getRelationstatus().equals("NM") || mMarkerDetailsMap.get(circleMarker).getRelationstatus().equals("TN")) {
                    ++guardians;
                } else if (mMarkerDetailsMap.get(circleMarker).getRelationstatus().equals("NR")) {
                    ++nonClovers;
                }
            }
        }
    }

    /**
     * Only markers found in mMarkerUserMap open the info dialog. The needy marker is never put
     * there, so tapping it does nothing beyond the log line.
     */
    private void onMarkerTapped(Marker marker) {
        AppLogger.debug(TAG, "Marker clicked " + marker);

        if (mMarkerUserMap.get(marker) != null) {
            if (marker.equals(mNeedyMarker)) {
                AppLogger.debug(TAG, "marker belongs to needy ");
            } else {
                showUserInfoDialog(mMarkerUserMap.get(marker));
            }
        }
    }

    /**
     * Inclusive: a point exactly at the radius counts as inside. boundCircle must already exist.
     */
    boolean isWithinBoundCircle(Double cloveTargetLatitude, Double cloveTargetLongitude) {
        float[] distItem = new float[3];
        Location.distanceBetween(cloveTargetLatitude, cloveTargetLongitude, boundCircle.getCenter().latitude, boundCircle.getCenter().longitude, distItem);
        boolean withinBounds = (distItem[0] > boundCircle.getRadius()) ? false : true;
        return withinBounds;
    }

    /**
     * Created with the activity, so the polling runnable runs on the main thread alongside the UI
     * updates it triggers.
     */
    private Handler mLocationRetrieveHandler = new Handler();


    /**
     * Fetches now, then every 10000 ms. The runnable reschedules itself only while
     * noMoreLocationUpdates is false. Each call resets that flag, so polling can restart after a
     * stop.
     */
    private void startLocationPolling() {
        noMoreLocationUpdates = false;
        fetchAllUserLocations();
        try {
            mPerpetualLocationRetrieverRunnable = new Runnable() {

                @Override
                public void run() {
                    if (!noMoreLocationUpdates) {
                        fetchAllUserLocations();
                        mLocationRetrieveHandler.postDelayed(mPerpetualLocationRetrieverRunnable, 10000);
                    }
                }
            };

            mLocationRetrieveHandler.postDelayed(mPerpetualLocationRetrieverRunnable, 10000);
        } catch (Exception e) {
            AppLogger.error(TAG, e.getMessage());
        }
    }

    /**
     * Removing callbacks cancels the next scheduled run. The flag also stops a run already under
     * way and makes replies still in flight be ignored.
     */
    private void stopLocationPolling() {
        mLocationRetrieveHandler.removeCallbacks(mPerpetualLocationRetrieverRunnable);
        noMoreLocationUpdates = true;
    }

    private void setProgressVisible(boolean shouldBeVisible) {
        if (shouldBeVisible) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Any exception while showing the toast is swallowed.
     */
    private void showToast(String text) {
        try {
            makeToast(this, text, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    /**
     * Wraps one user in a list so the share button reuses the bulk forward path. The success toast
     * then names that user.
     */
    private void shareLocationWith(UserLocation user) {
        ArrayList<UserLocation> userLocations = new ArrayList<>();
        userLocations.add(user);
        forwardPanicTicket(userLocations, FROM_SHARE_LOCATION_BUTTON);
    }

    /**
     * Splits users by relation status. "NM" names and "TN" names each produce their own toast, and
     * only the remaining ids are posted to forwardpanicticket along with the sender's id. With
     * nobody left, the progress dialog closes and no request is made. Every callback of the
     * request dismisses the progress dialog.
     */
    private void forwardPanicTicket(final ArrayList<UserLocation> userLocations, final String source) {
        mForwardCallInProgress = true;
        JSONObject postParams = new JSONObject();
        String formUserID = AppDataStore.getUserId(getApplicationContext());
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Forwarding...", "Forwarding Location details");
        try {
            ArrayList<String> userIDs = new ArrayList<>();

            String userWithNoForwardPrivileges = "";
            String userAlreadyAlerted = "";

            for (UserLocation engageUser : userLocations) {
                if (engageUser.getRelationStatus().equals("NM")) {
                    userWithNoForwardPrivileges = userWithNoForwardPrivileges + engageUser.getName() + ", ";
                } else if (engageUser.getRelationStatus().equals("TN")) {
                    userAlreadyAlerted = userAlreadyAlerted + engageUser.getName() + ", ";
                } else {
                    userIDs.add(engageUser.getUserId());
                }
            }

            // The toast is shown only when at least one name was appended above.
            if (userWithNoForwardPrivileges != "") {
                showToast("Guardians " + userWithNoForwardPrivileges + " will not receive this forward");
            }
            if (userAlreadyAlerted != "") {
                showToast(userAlreadyAlerted + " have already been alerted");
            }
            if (userIDs.size() == 0) {
                //no need to initiate any forward request if there is no one to forward to
                progressDialog.dismiss();
                return;
            }

            JSONArray userIDsJsonArray = new JSONArray(userIDs);
            postParams.put("panicCode", mPanicMessage.getPanicCode());
            postParams.put("toUserID", userIDsJsonArray);
            postParams.put("formUserID", formUserID);
        } catch (Exception e) {
            AppLogger.error(TAG, e.getMessage());
        }


        String url = CloveApiClient.getInstance().buildApiUrl("forwardpanicticket");
        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.POST, url, postParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            private void handleResponse(JSONObject response) {
                mForwardCallInProgress = false;
                progressDialog.dismiss();
                if (response != null) {
                    try {
                        if (response.getString("status").contentEquals("OK")) {

                            // This counts the list passed in, not the ids actually sent, so two
                            // users of whom one was skipped still get the group message. The group
                            // case also records ALERTED_ANGELS on the server.
                            if (userLocations.size() > 1) {
                                postGuardianAction(GuardianAction.ALERTED_ANGELS);
                                showToast(getString(R.string.successfully_alerted_angels));
                            } else {
                                showToast("Successfully alerted " + userLocations.get(0).getName());
                            }
                            try {
                                if (source.equalsIgnoreCase(FROM_ALERT_BUTTON)) {
                                    CloveHelper.logAnalyticsModel(
                                            Event.kh_tap.toString(),
                                            CloveAnalyticsModel.create()
                                                    .setScreenName(Screen.panic_dashboard_screen.toString())
                                                    .setUiElementName(UiElement.alert_safety_contacts_button.toString())
                                                    .setDescription(Description.alert_safety_contact.toString())
                                    );
                                } else {
                                    CloveHelper.logAnalyticsModel(
                                            Event.kh_tap.toString(),
                                            CloveAnalyticsModel.create()
                                                    .setScreenName(Screen.panic_dashboard_screen.toString())
                                                    .setUiElementName(UiElement.share_location_button.toString())
                                                    .setDescription(Description.share_panic_user_location.toString())
                                    );
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        } else {
                            showToast(getString(R.string.error_could_not_alert_angels));
                            try {
                                if (source.equalsIgnoreCase(FROM_ALERT_BUTTON)) {
                                    CloveHelper.logAnalyticsModel(
                                            Event.kh_tap.toString(),
                                            CloveAnalyticsModel.create()
                                                    .setScreenName(Screen.panic_dashboard_screen.toString())
                                                    .setUiElementName(UiElement.alert_safety_contacts_button.toString())
                                                    .setDescription(Description.error_internal_api.toString() + " status not OK from Server")
                                    );
                                } else {
                                    CloveHelper.logAnalyticsModel(
                                            Event.kh_tap.toString(),
                                            CloveAnalyticsModel.create()
                                                    .setScreenName(Screen.panic_dashboard_screen.toString())
                                                    .setUiElementName(UiElement.share_location_button.toString())
                                                    .setDescription(Description.error_internal_api.toString() + " status not OK from Server")
                                    );
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        showToast(getString(R.string.error_could_not_alert_angels));
                        AppLogger.debug(TAG, "Error in call back from Server " + userLocations);
                        try {
                            if (source.equalsIgnoreCase(FROM_ALERT_BUTTON)) {
                                CloveHelper.logAnalyticsModel(
                                        Event.kh_tap.toString(),
                                        CloveAnalyticsModel.create()
                                                .setScreenName(Screen.panic_dashboard_screen.toString())
                                                .setUiElementName(UiElement.alert_safety_contacts_button.toString())
                                                .setDescription(Description.error_internal_api.toString() + " JSONException")
                                );
                            } else {
                                CloveHelper.logAnalyticsModel(
                                        Event.kh_tap.toString(),
                                        CloveAnalyticsModel.create()
                                                .setScreenName(Screen.panic_dashboard_screen.toString())
                                                .setUiElementName(UiElement.share_location_button.toString())
                                                .setDescription(Description.error_internal_api.toString() + " JSONException")
                                );
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mForwardCallInProgress = false;
                progressDialog.dismiss();
                AppLogger.debug(TAG, "error : " + error.getMessage());
                try {
                    if (source.equalsIgnoreCase(FROM_ALERT_BUTTON)) {
                        CloveHelper.logAnalyticsModel(
                                Event.kh_tap.toString(),
                                CloveAnalyticsModel.create()
                                        .setScreenName(Screen.panic_dashboard_screen.toString())
                                        .setUiElementName(UiElement.alert_safety_contacts_button.toString())
                                        .setDescription(Description.error_internal_api.toString() + " volley error")
                        );
                    } else {
                        CloveHelper.logAnalyticsModel(
                                Event.kh_tap.toString(),
                                CloveAnalyticsModel.create()
                                        .setScreenName(Screen.panic_dashboard_screen.toString())
                                        .setUiElementName(UiElement.share_location_button.toString())
                                        .setDescription(Description.error_internal_api.toString() + " volley error")
                        );
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // A separate tag keeps onStop from cancelling a pending forward, whose callbacks dismiss
        // the progress dialog.
        request.setTag(TAG + "_forward");
        CloveApiClient.getInstance().addRequest(request);
    }

    /**
     * Collects every participant with a non-null id not yet in mAlertedAngels, records them there
     * before the server answers, and forwards them. For example, a first tap with users A and B
     * forwards both. If a later poll adds C, the next tap forwards only C. With nobody new, a
     * toast says so, and nothing happens at all before the first location reply.
     */
    public void alertAngels() {
        if (mCurrentAllUserLocationData == null) {
            return;
        }
        ArrayList<UserLocation> newlyAlertedAngels = new ArrayList<>();

        for (UserLocation otherUser : mCurrentAllUserLocationData.getOtherUserData()) {
            if (otherUser.getUserId() != null) {
                if (!mAlertedAngels.contains(otherUser.getUserId())) {
                    AppLogger.debug("Jordan", "Already alerted angels does not contian " + otherUser.getUserId());

                    newlyAlertedAngels.add(otherUser);
                    mAlertedAngels.add(otherUser.getUserId());
                } else {
                    AppLogger.debug(TAG, "User " + otherUser.getName() + " was already alerted, skipping...");
                }
            }
        }
        if (newlyAlertedAngels.size() > 0) {
            forwardPanicTicket(newlyAlertedAngels, FROM_ALERT_BUTTON);
        } else {
            showToast(getString(R.string.no_new_angels_to_alert));
        }
    }

    @Override
    public void callPolice() {
        CallPoliceInfoDialog.showDialog(this);
    }

    /**
     * Fetches the agency list again at tap time instead of reusing the startup result. The list
     * dialog opens only for a non-empty reply, and errors are silent.
     */
    @Override
    public void showCallSecurityDialog() {
        String url = CloveApiClient.getInstance().buildApiUrl("panic/" + this.getPanicMessage().getPanicCode() + "/securityAgency");
        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    CallSecurityResponse pojoResponse = gson.fromJson(response.toString(), new TypeToken<CallSecurityResponse>() {
                    }.getType());
                    if (pojoResponse.getData().size() > 0) {
                        showCallSecurityList((ArrayList<CallSecurityResponse.DataBean>) pojoResponse.getData());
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

    /**
     * Showing a dialog fragment after state is saved throws, so the exception is caught and
     * printed.
     */
    private void showCallSecurityList(ArrayList<CallSecurityResponse.DataBean> list) {
        CallSecurityDialogFragment fragment = CallSecurityDialogFragment.newInstance(list, null);
        try {
            fragment.show(getSupportFragmentManager(), CallSecurityDialogFragment.class.getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Without coordinates, only a toast appears. Otherwise turn-by-turn navigation opens in the
     * Google Maps app, and isDriving lets drawNeedyMarker relaunch it as the needy moves. The
     * IS_DRIVING_TO_NEEDY action is posted even when the launch fails.
     */
    @Override
    public void startNavigation() {

        if (needyLatitude == null || needyLongitude == null) {
            showToast(getString(R.string.navigaton_being_enabled));
            return;
        }

        try {
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + needyLatitude + "," + needyLongitude);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivityForResult(mapIntent, MAP_DRIVING_REQUEST_CODE);
            isDriving = true;
        } catch (Exception e) {
            showToast(getString(R.string.maps_not_installed));
        }
        postGuardianAction(GuardianAction.IS_DRIVING_TO_NEEDY);
    }



    /**
     * Confirmation that resolves the panic as RESCUED. needyName is set to empty when unknown, so
     * toUpperCase cannot fail.
     */
    @Override
    public void showMarkSafeDialog() {
        final Dialog customDialog = new Dialog(this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.sos_dialog);

        ImageView close_sos_type = (ImageView) customDialog.findViewById(R.id.close_sos_type);
        TextView sos_msg = (TextView) customDialog.findViewById(R.id.sos_msg);

        TextView cancel_button = (TextView) customDialog.findViewById(R.id.cancel_button);
        TextView yes_button = (TextView) customDialog.findViewById(R.id.yes_button);
        close_sos_type.setImageResource(R.drawable.mark_safe);
        if (CloveHelper.isNullOrEmpty(needyName)) {
            needyName = "";
        }
        sos_msg.setText(String.format(getResources().getString(R.string.mark_safe_msg), needyName.toUpperCase()));
        cancel_button.setText(getResources().getString(R.string.cancel));
        yes_button.setText(getResources().getString(R.string.mark_safe));

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resolvePanic(RescueStatus.RESCUED.toString());

                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Same confirmation layout as showMarkSafeDialog, but it resolves the panic as FALSE_ALARM.
     */
    @Override
    public void showFalseAlertDialog() {

        final Dialog customDialog = new Dialog(this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.sos_dialog);
        ImageView close_sos_type = (ImageView) customDialog.findViewById(R.id.close_sos_type);
        TextView sos_msg = (TextView) customDialog.findViewById(R.id.sos_msg);

        TextView cancel_button = (TextView) customDialog.findViewById(R.id.cancel_button);
        TextView yes_button = (TextView) customDialog.findViewById(R.id.yes_button);
        close_sos_type.setImageResource(R.drawable.icons_8_high_priority_48);
        if (CloveHelper.isNullOrEmpty(needyName)) {
            needyName = "";
        }
        sos_msg.setText(String.format(getResources().getString(R.string.false_alert_msg), needyName.toUpperCase()));
        cancel_button.setText(getResources().getString(R.string.cancel));
        yes_button.setText(getResources().getString(R.string.false_alert));

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resolvePanic(RescueStatus.FALSE_ALARM.toString());

                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Same confirmation layout, leading to alertAngels for participants not yet alerted.
     */
    @Override
    public void showAlertSafetyContactsDialog() {
        final Dialog customDialog = new Dialog(this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.sos_dialog);

        ImageView close_sos_type = (ImageView) customDialog.findViewById(R.id.close_sos_type);
        TextView sos_msg = (TextView) customDialog.findViewById(R.id.sos_msg);

        TextView cancel_button = (TextView) customDialog.findViewById(R.id.cancel_button);
        TextView yes_button = (TextView) customDialog.findViewById(R.id.yes_button);
        close_sos_type.setImageResource(R.drawable.group_1);
        if (CloveHelper.isNullOrEmpty(needyName)) {
            needyName = "";
        }
        sos_msg.setText(String.format(getResources().getString(R.string.share_alert_msg), needyName.toUpperCase()));
        cancel_button.setText(getResources().getString(R.string.cancel));
        yes_button.setText(getResources().getString(R.string.alert));

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertAngels();

                customDialog.dismiss();
            }
        });

        customDialog.show();
    }


    /**
     * Set while the closing dialog is up, so repeated error replies in handleLocationError do not
     * stack dialogs. Only that dialog's OK button clears it, and the same tap finishes the
     * activity.
     */
    private boolean needySafeDialogIsShowing = false;

    /**
     * Non-cancellable dialog whose OK button finishes the activity. A non-null message replaces
     * the default text when the layout has that view.
     */
    private void showNeedySafeDialog(String message) {
        needySafeDialogIsShowing = true;
        final Dialog ignoreNeedySafeDialog = new Dialog(this);
        ignoreNeedySafeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ignoreNeedySafeDialog.setContentView(R.layout.needy_rescued_from_panic_dialog);
        Button ok_close_button = (Button) ignoreNeedySafeDialog.findViewById(R.id.ok_close_button);
        ok_close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ignoreNeedySafeDialog.dismiss();
                needySafeDialogIsShowing = false;
                finish();
            }
        });

        if (message != null) {
            TextView textView = (TextView) ignoreNeedySafeDialog.findViewById(R.id.dialog_message_tv);
            if (textView != null) {
                textView.setText(message);
            }
        }

        if(!isFinishing()){
            ignoreNeedySafeDialog.show();
        }
        ignoreNeedySafeDialog.setCancelable(false);
    }

    /**
     * Ends the local panic work: polling, the scan service, and a CloveCMPanicEndMessage with this
     * panic code posted on the event bus for other listeners. Exceptions from stopService are
     * printed.
     */
    private void stopPanicServices() {
        stopLocationPolling();
        try {
            stopService(new Intent(this, ScanNearByDeviceService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        BusProvider.getInstance().getBus().post(new CloveCMPanicEndMessage(mPanicMessage.getPanicCode()));
    }

    /**
     * Shown at most once per activity. It stops the scan service before showing. Yes resolves the
     * panic as RESCUED and disables itself, while the other button only closes the dialog.
     */
    private void showUserNearNeedyDialog() {
        if (!checkIfNeedyIsSafeDialogIsShowing) {
            final Dialog userNearToNeedyDialog = new Dialog(this);
            userNearToNeedyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            userNearToNeedyDialog.setContentView(R.layout.user_near_needy_dialog);
            userNearToNeedyDialog.setTitle("Is " + needyName + " safe ?");
            TextView dialog_msg = (TextView) userNearToNeedyDialog.findViewById(R.id.instruct_user_near_to_needy_tv);
            dialog_msg.setText(String.format(getString(R.string.needy_safe_text), needyName, needyName));
            final TextView yesPressedButton = (TextView) userNearToNeedyDialog.findViewById(R.id.yes_button);
            final TextView checkAfterView = (TextView) userNearToNeedyDialog.findViewById(R.id.check_after15_minutes);
            yesPressedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resolvePanic(RescueStatus.RESCUED.toString());
                    yesPressedButton.setEnabled(false);
                    userNearToNeedyDialog.dismiss();
                }
            });

            checkAfterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userNearToNeedyDialog.dismiss();
                }
            });

            stopScanService();

            checkIfNeedyIsSafeDialogIsShowing = true;
            userNearToNeedyDialog.show();
            userNearToNeedyDialog.setCancelable(false);
        }
    }

    /**
     * Looks through the running services for ScanNearByDeviceService by class name and stops it
     * only when it is found.
     */
    private void stopScanService() {
        boolean scanService = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ScanNearByDeviceService.class.getName().equals(service.service.getClassName())) {
                scanService = true;
            }
        }
        if (scanService) {
            stopService(new Intent(getBaseContext(), ScanNearByDeviceService.class));
            AppLogger.debug(TAG, "Service was running .....stoped");
        }
    }

    /**
     * Stops polling and services first, then posts the resolution to deletepanicscenario. Any
     * reply, whatever its status field, shows a toast chosen by reason and finishes the activity.
     * A network error only hides progress and shows a toast.
     */
    private void resolvePanic(final String reason) {

        stopPanicServices();
        setProgressVisible(true);
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("userID", mUserId);
            postParams.put("panicCode", mPanicMessage.getPanicCode());
            postParams.put("rescueStatus", reason);
        } catch (Exception e) {
            AppLogger.error(TAG, e.getMessage());
            return;
        }

        String url = CloveApiClient.getInstance().buildApiUrl("deletepanicscenario");
        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.POST, url, postParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            private void handleResponse(JSONObject response) {
                if (reason.equalsIgnoreCase(RescueStatus.RESCUED.toString())) {
                    showToast(getResources().getString(R.string.you_saved_needy) + " " + needyName);
                } else {
                    showToast(getResources().getString(R.string.false_alarm));
                }

                setProgressVisible(false);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setProgressVisible(false);
                makeToast(NewPanicHandlerActivity.this, "Could not connect to Haven, Check your Internet connection and try again", Toast.LENGTH_LONG).show();
            }
        });

        request.setTag(TAG);
        CloveApiClient.getInstance().addRequest(request);
    }

    /**
     * Cancels requests tagged TAG (locations, calls, guardian actions, share URL, resolve) when
     * leaving the foreground. The polling handler keeps running until onDestroy, so new fetches
     * are still issued. Forward requests use their own tag, and agency requests have none.
     */
    @Override
    protected void onStop() {
        CloveApiClient.getInstance().cancelRequests(TAG);
        super.onStop();
    }

    /**
     * Stops polling so the handler no longer posts fetches for this activity.
     */
    @Override
    protected void onDestroy() {
        stopLocationPolling();
        super.onDestroy();
    }

    /**
     * Back never closes the screen directly; it opens the exit dialog and logs the tap.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
        CloveHelper.logAnalyticsModel(
                Event.kh_tap.toString(),
                CloveAnalyticsModel.create()
                        .setScreenName(Screen.panic_dashboard_screen.toString())
                        .setUiElementName(UiElement.back_button.toString())
                        .setDescription(Description.open_panic_cancel_dialog.toString())
        );
    }

    /**
     * Four choices: leave without resolving (stops polling and finishes), cancel, or resolve as
     * RESCUED or as FALSE_ALARM. needyName falls back to the panic message's name when no location
     * reply has set it yet.
     */
    private void showExitDialog() {
        final Dialog ignoreNeedyPanicDialog = new Dialog(this);
        ignoreNeedyPanicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ignoreNeedyPanicDialog.setContentView(R.layout.ignore_the_needy_panic_dialog);
        ignoreNeedyPanicDialog.getWindow().setBackgroundDrawableResource(R.drawable.clove_dialog_bg_i);


        Button exitPanicButton = (Button) ignoreNeedyPanicDialog.findViewById(R.id.panic_exit_dialog_exit_panic_button);
        Button cancelButton = (Button) ignoreNeedyPanicDialog.findViewById(R.id.panic_exit_dialog_cancel_button);
        Button confimNeedyIsSafeButton = (Button) ignoreNeedyPanicDialog.findViewById(R.id.panic_exit_dialog_confirm_needy_safe_button);
        Button falseAlarmButton = (Button) ignoreNeedyPanicDialog.findViewById(R.id.panic_exit_dialog_false_alarm_button);

        if (needyName == null) {
            needyName = mPanicMessage.getNeedyName();
        }
        confimNeedyIsSafeButton.setText(String.format(getString(R.string.confirm_needy_is_safe), needyName.toUpperCase()));

        TextView panicExitDialogInfoTv = (TextView) ignoreNeedyPanicDialog.findViewById(R.id.panic_exit_dialog_info_tv);
        panicExitDialogInfoTv.append(" " + mPanicMessage.getNeedyName().toUpperCase() + " ?");

        exitPanicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ignoreNeedyPanicDialog.dismiss();
                stopLocationPolling();
                finish();
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ignoreNeedyPanicDialog.dismiss();
            }
        });

        confimNeedyIsSafeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolvePanic(RescueStatus.RESCUED.toString());
                ignoreNeedyPanicDialog.dismiss();
            }
        });
        falseAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolvePanic(RescueStatus.FALSE_ALARM.toString());
                ignoreNeedyPanicDialog.dismiss();
            }
        });

        ignoreNeedyPanicDialog.show();
        ignoreNeedyPanicDialog.setCancelable(false);
    }

    /**
     * Reports one action for this user and panic. A non-OK status is only logged, and network
     * errors show the generic connection toast.
     */
    public void postGuardianAction(GuardianAction action) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("userID", mUserId);
            postParams.put("panicCode", mPanicMessage.getPanicCode());
            postParams.put("action", action.toString());
        } catch (Exception e) {
            AppLogger.error(TAG, e.getMessage());
            return;
        }

        String url = CloveApiClient.getInstance().buildApiUrl("guardianActionDuringPanic");
        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.POST, url, postParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            private void handleResponse(JSONObject response) {
                try {
                    if (response != null) {
                        if (!response.getString("status").equals("OK")) {
                            AppLogger.debug(TAG, "Server response null on  guardianActionDuringPanic");
                        }
                    }
                } catch (Exception e) {
                    AppLogger.debug(TAG, "Exception on post guardianActionDuringPanic" + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.debug(TAG, "volley Error : " + error.toString());
                showToast(getString(R.string.connect_call_error));
            }
        });
        request.setTag(TAG);
        CloveApiClient.getInstance().addRequest(request);
    }

    /**
     * Latest guardian actions from fetchGuardianActions, also pushed to the actions fragment.
     */
    List<GuardianActionResponse> allGuardianActions;

    /**
     * Posts the current user and panic to getActionsByGuardians. A reply with status OK is saved
     * through AppDataStore and passed to the actions fragment. Parse failures are caught and
     * logged.
     */
    private void fetchGuardianActions() {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("guardianUserID", mUserId);
            postParams.put("panicCode", mPanicMessage.getPanicCode());
        } catch (Exception e) {
            AppLogger.error(TAG, e.getMessage());
            return;
        }

        String url = CloveApiClient.getInstance().buildApiUrl("getActionsByGuardians");
        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.POST, url, postParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            private void handleResponse(JSONObject response) {
                try {
                    if (response != null) {
                        GuardianActionApiResponse pojoResponse = gson.fromJson(response.toString(), GuardianActionApiResponse.class);
                        if (pojoResponse.getStatus().equals("OK")) {

                            AppDataStore.saveGuardianActions(NewPanicHandlerActivity.this, pojoResponse);
                            allGuardianActions = pojoResponse.getGuardianActions();
                            if (mPanicActionsFragment != null) {
                                mPanicActionsFragment.updateGuardianActions(allGuardianActions);
                            }
                        } else {
                            AppLogger.debug(TAG, "Server response null on  guardianActionDuringPanic");
                        }
                    }
                } catch (Exception e) {
                    AppLogger.debug(TAG, "Exception on post guardianActionDuringPanic" + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.debug(TAG, "volley Error : " + error.toString());
                showToast(getString(R.string.connect_call_error));
            }
        });
        request.setTag(TAG);
        CloveApiClient.getInstance().addRequest(request);
    }

    /**
     * Set once the approximate-location dialog has been shown and never reset in this class.
     */
    boolean isapprDialogShown;
    AlertDialog gpsEnableDialog = null;
    AlertDialog networkAlertDialog = null;

    /**
     * The GPS dialog is built only when the GPS provider is off and no dialog is pending. OK opens
     * location settings and clears the field so a later check could show it again.
     */
    private void checkGpsEnabled() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && gpsEnableDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Enable GPS")
                    .setMessage("You need to enable GPS for best results.  Please enable GPS in next screen")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            gpsEnableDialog = null;
                        }
                    });
            gpsEnableDialog = builder.create();
            gpsEnableDialog.show();
        }
    }

    /**
     * Tries to switch Wi-Fi on and ignores any failure, then checks the active network. If nothing
     * is connected or connecting, a non-cancellable dialog sends the user to wireless settings.
     */
    private void checkNetworkConnection() {

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            WifiManager manager = (WifiManager) getApplicationContext().getSystemService(getApplicationContext().WIFI_SERVICE);
            manager.setWifiEnabled(true);
        } catch (Exception e) {

        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (!connected && networkAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Not Online")
                    .setMessage("You need to be connected to internet.  Please enable internet in next screen")
                    .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    networkAlertDialog = null;
                }
            });
            networkAlertDialog = builder.create();
            networkAlertDialog.show();
        }

    }

    /**
     * Orders users by distance to the needy, nearest first. Equal distances compare as 0, and
     * Collections.sort is stable, so tied users keep their order. The raw Comparator casts, so the
     * list must hold only UserLocation.
     */
    class DistanceComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByDistance((UserLocation) o1, (UserLocation) o2);
        }

        public int compareByDistance(UserLocation location1, UserLocation location2) {
            if (location1.getDistanceToNeedy() > location2.getDistanceToNeedy()) {
                return 1;
            } else if (location1.getDistanceToNeedy() < location2.getDistanceToNeedy()) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
