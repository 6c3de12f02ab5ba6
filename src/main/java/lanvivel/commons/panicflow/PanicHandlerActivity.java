/*
 * The screen moves through two stages in one container: PanicShowFragment first, then a
 * SupportMapFragment whose onMapReady posts getalllocation and draws markers from the answer.
 * mMarkerDetails links each drawn marker to its person and mNeedy holds the needy; both are
 * rebuilt on every draw, and showMarkerMenu reads them to fill the dialog's arguments. The request
 * carries TAG so onStop can cancel it.
 */
package lanvivel.commons.panicflow;

import android.os.Bundle;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.panichandlernew.AllUserLocationApiResponse;
import lanvivel.commons.panichandlernew.AllUserLocationData;
import lanvivel.commons.panichandlernew.PanicMasterData;
import lanvivel.commons.panichandlernew.UserLocation;
import lanvivel.commons.smsmodule.PanicMessage;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.CloveApiClient;
import unnamed.LoggingJsonRequest;

/**
 * The older panic screen: it shows PanicShowFragment for the panic in the "panic-message-key"
 * extra, and once the responder taps "tell me" it shows everyone in the panic on a map
 * (getalllocation). Tapping a person opens MapSideMenuDialogFragment for them.
 */
public class PanicHandlerActivity extends CloveBaseActivity implements OnMapReadyCallback {

    private static final String TAG = PanicHandlerActivity.class.getSimpleName();

    /**
     * The panic from the launching intent; when it is null no location request is made and the map
     * shows no markers.
     */
    private PanicMessage mPanicMessage;
    /**
     * The stored user id, sent with the request and compared in the menu to spot the user's own
     * marker.
     */
    private String mUserId;
    /**
     * Filled only by addMarker and cleared on each draw, so a marker from an earlier draw maps to
     * nothing.
     */
    private final HashMap<Marker, MarkerDetails> mMarkerDetails = new HashMap<>();
    /**
     * Set in drawMarkers before any marker is added, so a tap on a known marker always finds it
     * set.
     */
    private MarkerDetails mNeedy;

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.activity_panic_handler);
        mPanicMessage = (PanicMessage) getIntent().getSerializableExtra("panic-message-key");
        mUserId = AppDataStore.getUserId(getApplicationContext());
        // After recreation the fragment manager restores whichever fragment was showing; a
        // restored map must be asked for its GoogleMap again, which refetches and redraws the
        // markers, and returning keeps PanicShowFragment from replacing it.
        if (savedInstanceState != null) {
            if (getSupportFragmentManager().findFragmentById(AppResources.Ids.panic_handler_container) instanceof SupportMapFragment) {
                ((SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(AppResources.Ids.panic_handler_container)).getMapAsync(this);
            }
            return;
        }

        PanicShowFragment panicShowFragment = new PanicShowFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("panic-message-key", mPanicMessage);
        panicShowFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction()
                .replace(AppResources.Ids.panic_handler_container, panicShowFragment).commit();
    }

    public void showMapFragment() {
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(AppResources.Ids.panic_handler_container, mapFragment).commit();
        // The fragment is attached after the commit runs; onMapReady follows once the map exists.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the tap, so the map neither opens its info window nor
                // moves the camera; a marker missing from mMarkerDetails yields null, which
                // showMarkerMenu ignores.
                showMarkerMenu(mMarkerDetails.get(marker));
                return true;
            }
        });
        if (mPanicMessage == null) {
            return;
        }
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("panicCode", mPanicMessage.getPanicCode());
            postParams.put("userID", mUserId);
        } catch (Exception e) {
            AppLogger.error(TAG, e.getMessage());
            return;
        }
        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.POST,
                CloveApiClient.getInstance().buildApiUrl("getalllocation"), postParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AllUserLocationApiResponse locations = new Gson().fromJson(response.toString(), AllUserLocationApiResponse.class);
                // Drawing needs both an OK status and a data block; otherwise the server's message
                // is shown.
                if ("OK".equals(locations.getStatus()) && locations.getData() != null) {
                    drawMarkers(googleMap, locations.getData());
                } else {
                    makeToast(PanicHandlerActivity.this, locations.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                makeToast(PanicHandlerActivity.this, AppResources.Strings.checkyourinternet, Toast.LENGTH_LONG).show();
            }
        });
        request.setTag(TAG);
        CloveApiClient.getInstance().addRequest(request);
    }

    /**
     * One marker for the needy and one for each other person in the panic.
     */
    private void drawMarkers(GoogleMap googleMap, AllUserLocationData data) {
        // Clearing both the map and mMarkerDetails first keeps a redraw from leaving stale markers
        // or stale lookups.
        googleMap.clear();
        mMarkerDetails.clear();
        PanicMasterData needy = data.getPanicMasterData();
        // The needy's entry takes the panic user's id as both its user id and panic id, with an
        // empty relation status, so the menu treats it as neither NM nor TN.
        mNeedy = new MarkerDetails(needy.getPanicUser().getId(), needy.getPanicCode(),
                String.valueOf(needy.getLatitudeValue()), String.valueOf(needy.getLongitudeValue()),
                needy.getPanicUser().getId(), "", needy.getPanicUser().getName());
        addMarker(googleMap, mNeedy);
        for (UserLocation user : data.getOtherUserData()) {
            // Every other person shares the panic's code and the needy's id, and adds their own
            // relation status.
            addMarker(googleMap, new MarkerDetails(user.getUserId(), needy.getPanicCode(),
                    String.valueOf(user.getLatitudeValue()), String.valueOf(user.getLongitudeValue()),
                    needy.getPanicUser().getId(), user.getRelationStatus(), user.getName()));
        }
    }

    private void addMarker(GoogleMap googleMap, MarkerDetails details) {
        // Coordinates travel as strings and are parsed back; String.valueOf on a double gives text
        // that Double.parseDouble turns back into the same value.
        Marker marker = googleMap.addMarker(new MarkerOptions().title(details.getName())
                .position(new LatLng(Double.parseDouble(details.latitude), Double.parseDouble(details.longitude))));
        // The lookup the marker click listener uses to find the tapped person.
        mMarkerDetails.put(marker, details);
    }

    /**
     * The needy's marker, a guardian's (NM), one the panic was forwarded to (TN) and the user's own
     * each hide the actions that do not apply to them.
     */
    private void showMarkerMenu(MarkerDetails details) {
        if (details == null) {
            return;
        }
        // Non-null here, since markers only exist after drawMarkers set it.
        MarkerDetails needy = mNeedy;
        Bundle arguments = new Bundle();
        arguments.putString("userid", details.getUserid());
        arguments.putString("username", details.getName());
        arguments.putString("panic-username", needy.getName());
        arguments.putString("panic-id", needy.getUserid());
        arguments.putString("this-user-id", mUserId);
        arguments.putString("panic-code", details.paniccode);
        arguments.putDouble("latitude-key", Double.parseDouble(details.latitude));
        arguments.putDouble("longitude-key", Double.parseDouble(details.longitude));
        arguments.putDouble("needy-latitude-key", Double.parseDouble(needy.latitude));
        arguments.putDouble("needy-longitude-key", Double.parseDouble(needy.longitude));
        // Reference equality: only the needy's own MarkerDetails object matches, not another entry
        // carrying the same user id.
        arguments.putBoolean("is-needy-key", details == needy);
        // With relation status NM, is-nominee-key is true and is-temp-nominee-key false; TN gives
        // the opposite, and any other value neither.
        arguments.putBoolean("is-nominee-key", "NM".equals(details.getRelationstatus()));
        arguments.putBoolean("is-temp-nominee-key", "TN".equals(details.getRelationstatus()));
        // The needy's marker can also be the user's own, in which case is-needy-key and is-me-key
        // are both true.
        arguments.putBoolean("is-me-key", details.getUserid().equals(mUserId));
        MapSideMenuDialogFragment menu = new MapSideMenuDialogFragment();
        menu.setArguments(arguments);
        // Shown through the platform fragment manager, not the support one that holds the panic
        // and map fragments.
        menu.show(getFragmentManager(), MapSideMenuDialogFragment.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        // Cancels the pending getalllocation request so no toast or redraw reaches a stopped
        // screen.
        CloveApiClient.getInstance().cancelRequests(TAG);
        super.onStop();
    }
}
