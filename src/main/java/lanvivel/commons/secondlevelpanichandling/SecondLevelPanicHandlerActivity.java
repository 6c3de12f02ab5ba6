/*
 * Shows a responder where a person in panic is and follows that person until the panic ends.
 * onCreate reads the panic message from the intent and starts polling the server every 10 seconds.
 * Each successful poll overwrites the shared latitude/longitude fields, rebuilds the status text
 * and moves a map marker once the map is ready. The handler's own location updates reuse those
 * fields to compute the distance shown on the drive button and in the popup. An "ERROR" status
 * saying the panic is inactive or rescued stops polling, posts an end message on the bus and shows
 * a dialog that closes the activity.
 */
package lanvivel.commons.secondlevelpanichandling;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.inbox.model.CloveCMPanicEndMessage;
import lanvivel.commons.panichandlernew.AllUserLocationApiResponse;
import lanvivel.commons.panichandlernew.AllUserLocationData;
import lanvivel.commons.panichandlernew.PanicMasterData;
import lanvivel.commons.smsmodule.PanicMessage;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONObject;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.ImageLoader;
import unnamed.ImageTarget;
import unnamed.LocationHelper;
import unnamed.LocationMode;
import unnamed.LoggingJsonRequest;
import unnamed.Transition;

public class SecondLevelPanicHandlerActivity extends CloveBaseActivity implements LocationListener, OnMapReadyCallback {

    private static final String TAG = SecondLevelPanicHandlerActivity.class.getSimpleName();

    // Minimum distance in meters between two polls to consider that the needy has moved.
    private float movementThresholdMeters = 5;

    /**
     * Must be non-null after onCreate, since its panic code keys every location request and the
     * end message.
     */
    private PanicMessage panicMessage;
    private Button driveButton;
    private String userId;
    /**
     * Start from the panic message strings and are overwritten on each successful poll; the
     * distance, marker and navigation code all read these fields rather than the response.
     */
    private Double latitude, longitude;
    private String needyName;

    /**
     * Set by stopPolling so that a poll runnable that runs after the stop does not repost itself.
     */
    private boolean pollingStopped;
    /**
     * Reset to null at the start of every fetch and set again when a non-null response arrives.
     */
    private String locationResponse;
    private Runnable pollRunnable;

    /**
     * Keeps later responses that repeat an ended status from opening a second dialog; requests
     * already in flight can still return after polling stops.
     */
    private boolean rescueDialogShown;

    // In order to show distance of user from handler, we have to get the handler's location.
    private Location myLocation;

    /**
     * previousNeedyData holds the last successful poll so that the next poll can tell whether the
     * needy has moved.
     */
    private AllUserLocationData needyData, previousNeedyData;

    private GoogleMap map;
    /**
     * Created lazily from the first poll data that arrives after the map is ready, then only
     * moved.
     */
    Marker userMarker;
    MarkerOptions userMarkerOptions;
    boolean mapReady = false;
    /**
     * Runs the poll runnable on the thread that builds the activity, so polls and view updates
     * share one thread.
     */
    private Handler handler = new Handler();
    Gson gson = new Gson();

    /**
     * -1 means no usable handler fix yet; the popup leaves out the distance while the value is
     * negative.
     */
    private float distanceMeters = -1;
    /**
     * Shared by every popup, so a newly opened popup starts from the toggle state the last one
     * left behind.
     */
    boolean detailsExpanded = false;
    /**
     * Reusable output array for Location.distanceBetween, written by both the movement check and
     * the handler distance; index 0 holds meters.
     */
    float[] distanceResults = new float[1];

    @Override
    public String getScreenName() {
        return Screen.panic_dashboard_screen.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.Layouts.activity_second_level_panic_handler);

        // Without the panic extra there is no panic code to poll, so the activity shows an error
        // and returns before any field is used.
        panicMessage = (PanicMessage) getIntent().getSerializableExtra("panic-message-key");
        if (panicMessage == null) {
            makeToast(SecondLevelPanicHandlerActivity.this, AppResources.Strings.unexpected_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // parseDouble throws if either coordinate string is not numeric.
        latitude = Double.parseDouble(panicMessage.getLatitude());
        longitude = Double.parseDouble(panicMessage.getLongitude());
        userId = AppDataStore.getUserId(this);

        driveButton = findViewById(AppResources.Ids.second_level_panic_handler_drive_button);
        driveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNavigationIfReady();

                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(),
                        CloveAnalyticsModel.create()
                        .setScreenName(Screen.panic_dashboard_screen.toString())
                        .setUiElementName(UiElement.drive_me_to_button.toString())
                        .setDescription(Description.open_maps_navigation_intent.toString()));
            }
        });

        // Polling starts before the map exists; responses that come first update the data only,
        // and the marker appears on the first poll after onMapReady.
        startPolling();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(AppResources.Ids.second_level_panic_handler_map_fragment);

        // call back to say when map is ready to use.
        mapFragment.getMapAsync(this);
    }

    /**
     * Drive taps do nothing until the map callback has run.
     */
    private void openNavigationIfReady() {
        if (mapReady) {
            openNavigation();
        }
    }

    /**
     * Stops polling first so that no further requests go out for a panic that has ended, then
     * tells bus subscribers the panic code is finished.
     */
    private void sendPanicEndMessage() {
        stopPolling();

        CloveCMPanicEndMessage message = new CloveCMPanicEndMessage(panicMessage.getPanicCode());
        BusProvider.getInstance().getBus().post(message);
    }

    /**
     * removeCallbacks drops a run that is still queued, while the flag stops a run already
     * executing from reposting.
     */
    private void stopPolling() {
        handler.removeCallbacks(pollRunnable);
        pollingStopped = true;
    }

    /**
     * Called when map is ready to use.
     * Center on needy location
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Sets mapReady so that later polls move the marker, then centers on whatever position is
        // latest, which may already come from a poll.
        map = googleMap;
        mapReady = true;

        map.setMyLocationEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setAllGesturesEnabled(true);
        map.setTrafficEnabled(true);


        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))      // Center on needy locaiton
                .zoom(12)                   // Sets the zoom
                .build();                   // Creates a CameraPosition from the builder

        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // Returning true consumes the click, so the map's default marker behavior does not also
        // run.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                handleMarkerClick(marker);
                return true;
            }
        });
    }

    private void handleMarkerClick(Marker marker) {
        // Only the needy marker opens the popup; that marker exists only after poll data has set
        // needyData.
        if (marker.equals(userMarker)) {
            AppLogger.debug(TAG, "marker belongs to needy ");
            showUserInfoPopup(needyData.getPanicMasterData());
        } else {
            AppLogger.debug(TAG, "Ignoring marker click");
        }
    }

    /**
     * Builds a new dialog on each marker click. The text is the distance prefix followed directly
     * by the message from updateAlarmInfo: with distanceMeters 2345 it starts "2.35 kms away" with
     * no separator.
     */
    private void showUserInfoPopup(PanicMasterData panicMasterData) {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(AppResources.Layouts.panic_handler_user_info_popup_layout);

        ImageView userPhoto = dialog.findViewById(AppResources.Ids.panic_handler_user_photo_iv);
        TextView userName = dialog.findViewById(AppResources.Ids.panic_handler_user_name_tv);
        final TextView userDetails = dialog.findViewById(AppResources.Ids.panic_handler_user_details_tv);
        final ImageView expandLess = dialog.findViewById(AppResources.Ids.panic_handler_user_info_arrow_iv);

        // Make call and share buttons invisible .
        Button callBtn = dialog.findViewById(AppResources.Ids.user_info_call_button);
        Button shareBtn = dialog.findViewById(AppResources.Ids.user_info_share_button);

        // The popup layout is shared; here only the photo, name and details are shown.
        callBtn.setVisibility(View.GONE);
        shareBtn.setVisibility(View.GONE);

        ImageLoader.load(this, userPhoto, panicMasterData.getPanicUser().getDpUrl(),
                panicMasterData.getPanicCode());

        userName.setText(panicMasterData.getPanicUser().getName());

        String distanceFromHandlerText = "";

        if (distanceMeters >= 0) {
            distanceFromHandlerText = String.format("%.2f kms away", (distanceMeters)/1000);
        }

        String details = distanceFromHandlerText + panicMasterData.getMessagesAboutNeedy();

        userDetails.setText(details);

        // The arrow switches the details between 5 and 2 visible lines and swaps its icon to
        // match.
        expandLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailsExpanded) {
                    collapseUserDetails(userDetails, expandLess);
                } else {

                    expandUserDetails(userDetails, expandLess);
                }
            }
        });

        dialog.show();

    }

    private void expandUserDetails(TextView userDetails,
                                   ImageView expandLess) {
        detailsExpanded = true;
        userDetails.setMaxLines(5);
        expandLess.setImageResource(AppResources.drawable.arrow_up_black);
    }

    private void collapseUserDetails(final TextView userDetails,
                                     final ImageView expandLess) {

        detailsExpanded = false;
        userDetails.setMaxLines(2);
        expandLess.setImageResource(AppResources.drawable.arrow_down_black);
    }

    /**
     * Fetches once at once, then every 10000 ms through a runnable that reposts itself; a fetch
     * does not wait for the previous response, so slow replies can overlap.
     */
    private void startPolling() {
        pollingStopped = false;

        fetchAllUserLocations();

        try {
            pollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!pollingStopped) {
                        fetchAllUserLocations();
                        handler.postDelayed(pollRunnable, 10000);
                    }
                }
            };
            handler.postDelayed(pollRunnable, 10000);
        } catch (Exception e) {
            AppLogger.error(TAG, e.getMessage());
        }
    }

    /**
     * Requests the latest needy location for this panic and passes the
     * response on to handleLocationResponse.
     */
    private void fetchAllUserLocations() {

        // The server is asked for this panic's data on behalf of the signed-in user.
        JSONObject params = new JSONObject();
        locationResponse = null;
        try {
            params.put("panicCode", panicMessage.getPanicCode());
            params.put("userID", userId);
        } catch (Exception e) {
            AppLogger.error(TAG, e.getMessage());
            // If the parameters cannot be built, this poll sends nothing; the runnable still tries
            // again on the next tick.
            return;
        }
        String url = CloveApiClient.getInstance().
                buildApiUrl("getalllocation");

        LoggingJsonRequest jsonRequest = new LoggingJsonRequest(Request.Method.POST,
                url,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The raw response is kept as a string and parsed with Gson in
                        // handleLocationResponse.
                        handleJson(response);
                    }

                    public void handleJson(JSONObject response) {
                        if (response != null) {
                            locationResponse = response.toString();
                            handleLocationResponse(locationResponse);
                        }

                    }
                },
                new Response.ErrorListener() {
                    // Failures are only logged; the next scheduled poll is the retry.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Ignore error
                        AppLogger.debug(TAG, "Fetch location failed : " + error.toString());
                    }
                });
        CloveApiClient.getInstance().addRequest(jsonRequest);
    }

    /**
     * "OK" with data updates the position, status text and marker; "OK" without data is only
     * logged; "ERROR" is checked for an ended panic; any other status is logged and ignored.
     */
    protected void handleLocationResponse(String locationResponse) {
        if (locationResponse == null)
            return;

        AllUserLocationApiResponse allUserLocationApiResponse =
                gson.fromJson(locationResponse, AllUserLocationApiResponse.class);

        if (allUserLocationApiResponse == null) {
            AppLogger.debug(TAG, "GSON Conversion error for all user location");
            return;
        }

        // check for status
        if (!allUserLocationApiResponse.getStatus().equals("OK")) {

            if (allUserLocationApiResponse.getStatus().equals("ERROR")) {
                // check if needy has been rescued.
                handlePanicStatus(allUserLocationApiResponse.getMessage());
            } else {
                AppLogger.debug(TAG, "getalllocation returned error : " + allUserLocationApiResponse);
            }
            return;
        } else {
            // success , check if data is present
            if (allUserLocationApiResponse.getData() != null) {
                // The current coordinates are stored before updateAlarmInfo, because the movement
                // check measures from the previous poll to these fields.
                needyData = allUserLocationApiResponse.getData();
                latitude = needyData.getPanicMasterData().getLatitudeValue();
                longitude = needyData.getPanicMasterData().getLongitudeValue();
                needyName = needyData.getPanicMasterData().getPanicUser().getName();

                // Must run before previousNeedyData is replaced, or the comparison would measure
                // the current position against itself.
                updateAlarmInfo(needyData, previousNeedyData);

                if (mapReady) {
                    updateFromNeedyData(allUserLocationApiResponse.getData());
                }

                previousNeedyData = needyData;
            } else {
                AppLogger.debug(TAG, "Data from all useralllocation is null: " + allUserLocationApiResponse);
            }
        }
    }

    // if status says not active , then we know he has ended
    // if status says rescued, some other handler has handled - show the message
    private void handlePanicStatus(String message) {
        // Matches are case-insensitive substrings. An inactive panic shows the dialog's default
        // text, a rescue shows the server message, and any other message leaves polling running.
        if (message != null) {
            if (message.toLowerCase().contains("is not active")) {
                sendPanicEndMessage();
                if (!rescueDialogShown) {
                    showRescuedDialog(null);
                }
            } else if (message.toLowerCase().contains("was rescued by")) {
                sendPanicEndMessage();
                if (!rescueDialogShown) {
                    showRescuedDialog(message);
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; only OK closes it, and that also
     * finishes the activity. It is not shown if the activity is already finishing.
     */
    private void showRescuedDialog(String message) {
        rescueDialogShown = true;
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppResources.Layouts.needy_rescued_from_panic_dialog);

        Button okButton = (Button) dialog.findViewById(AppResources.Ids.ok_close_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rescueDialogShown = false;
                finish();
            }
        });

        if (message != null) {
            TextView dialMessage = dialog.findViewById(AppResources.Ids.dialog_message_tv);
            if (dialMessage != null) {
                dialMessage.setText(message);
            }
        }

        if (!isFinishing()) {
            dialog.show();
        }
        dialog.setCancelable(false);
    }

    // forward call from poll event
    private void updateFromNeedyData(AllUserLocationData allUserLocationData) {

        // Repeats the assignment made in handleLocationResponse, so these fields also match the
        // data passed in here.
        latitude = allUserLocationData.getPanicMasterData().getLatitudeValue();
        longitude = allUserLocationData.getPanicMasterData().getLongitudeValue();


        updateNeedyMarker(allUserLocationData);
    }

    private void updateNeedyMarker(AllUserLocationData allUserLocationData) {
        // On first use the marker is placed at the field coordinates and gets the needy's photo as
        // its icon; later calls only move it.
        if (userMarker == null) {
            // show the user's location on map.
            userMarkerOptions = new MarkerOptions().position(new LatLng(latitude, longitude));
            userMarker = map.addMarker(userMarkerOptions);

            loadMarkerIcon(userMarker, allUserLocationData.getPanicMasterData().getPanicUser().getDpUrl());
        } else {
            // just update ,
            userMarker.setPosition(new LatLng(allUserLocationData.getPanicMasterData().getLatitudeValue(),
                    allUserLocationData.getPanicMasterData().getLongitudeValue()));
        }

    }

    private void loadMarkerIcon(final Marker userMarker, String photoUrl) {

        // The icon arrives asynchronously and is scaled to 50 by 50 pixels; until then the marker
        // keeps the default icon.
        ImageLoader.load(this, photoUrl, new ImageTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                Bitmap bitmap = Bitmap.createScaledBitmap(resource, 50, 50, false);
                BitmapDescriptor b = BitmapDescriptorFactory.fromBitmap(bitmap);
                userMarker.setIcon(b);
            }
        });
    }

    /**
     * Fills the sounded_alarm string with the minutes since the panic was created and stores it on
     * the panic data. From the second poll on, a status line is put in front: a previous point 12
     * m from the current fields gives "MOVING\n" plus that text.
     */
    private void updateAlarmInfo(final AllUserLocationData needyData,
                                 final AllUserLocationData previousNeedyData) {


        if (needyData != null) {

            String movementMessage = "";
            movementMessage += String.format(getString(AppResources.Strings.sounded_alarm),
                    formatElapsedMinutes(needyData.getPanicMasterData().getDateCreated()));

            needyData.getPanicMasterData().setMessagesAboutNeedy(movementMessage);

            if (previousNeedyData != null) {
                Location.distanceBetween(
                        previousNeedyData.getPanicMasterData().getLatitudeValue(),
                        previousNeedyData.getPanicMasterData().getLongitudeValue(),
                        latitude,
                        longitude,
                        distanceResults);

                float distance = distanceResults[0];
                distance = Math.abs(distance);
                if (distance >= movementThresholdMeters) {
                    movementMessage = "MOVING" + "\n" + movementMessage;
                } else {
                    movementMessage = "NOT moving" + "\n" + movementMessage;
                }
            }

            needyData.getPanicMasterData().setMessagesAboutNeedy(movementMessage);
        }
    }

    /**
     * Parses a UTC timestamp such as "2000-01-01T10:00:00.000Z" and returns whole elapsed minutes
     * padded to two digits: 3 min 50 s gives "03" and 125 min gives "125". It returns null when
     * parsing fails or the time is not in the past.
     */
    private String formatElapsedMinutes(String dateStr) {
        String minutesElapsedStr = null;

        TimeZone utcTimeZone = java.util.TimeZone.getTimeZone("UTC");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formatter.setTimeZone(utcTimeZone);

        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeZone(utcTimeZone);

        try {
            Date date = formatter.parse(dateStr);
            cal.setTime(date);
            long elapsedMillis = System.currentTimeMillis() - cal.getTimeInMillis();

            if (elapsedMillis > 0) {

                final long minutes = elapsedMillis / (60 * 1000);
                minutesElapsedStr = String.format("%02d", minutes);
            }
        } catch (Exception e) {
            AppLogger.debug(TAG, "Time parse exception " + dateStr);
        }
        return minutesElapsedStr;
    }

    /**
     * Starts turn-by-turn directions to the latest needy position through a google.navigation URI,
     * limited to the Google Maps app; if that app cannot handle it, the exception is caught and
     * printed.
     */
    private void openNavigation() {

        try {
            if (latitude != null && longitude != null) {

                Uri gmmIntentUri = Uri.parse("google.navigation:q="
                        + latitude + "," + longitude);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            } else {
                showToast("Your navigation in being enabled, try after a moment ......");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        // Handler location updates follow the started state, while polling runs from onCreate
        // until onDestroy or until the panic ends.
        LocationHelper.requestLocationUpdates(this, LocationMode.MODE_NORMAL_MODE, this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        LocationHelper.stopLocationUpdates(this, this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        stopPolling();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes whose provider name contains "fused" are dropped, so distanceMeters keeps its old
        // value and may stay at -1.
        if (location.getProvider().contains("fused")) {
            // Dont process it , as based on observations, fused is not always right.
            AppLogger.debug(TAG, "Ignoring fused provider as it provided wrong data sometimes");
        } else {
            myLocation = location;

            // Measures from the latest polled needy position to the handler: 4321 m shows "Drive
            // 4.32 kms" on the button.
            Location.distanceBetween(latitude,
                    longitude,
                    myLocation.getLatitude(),
                    myLocation.getLongitude(),
                    distanceResults);

            distanceMeters = distanceResults[0];

            driveButton.setText("Drive " + String.format("%.2f kms", (distanceMeters)/1000));
        }
    }

    /**
     * The remaining LocationListener callbacks need no handling here.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }


    private void showToast(String message) {
        try {
            // Any failure to show the toast is swallowed, so callers can use it without their own
            // try block.
            makeToast(SecondLevelPanicHandlerActivity.this, message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }
}
