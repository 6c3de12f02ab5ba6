/*
 * Shows the user's current pairing and sends them a "thinking about you" note. On start the
 * activity registers on the event bus and GETs the connection list. That response, or a bus event
 * carrying a list, is stored in AppDataStore, and updateConnectionViews rebuilds the screen from
 * the stored data: it picks the current connection, counts pending incoming requests and shows or
 * hides the send controls. The Send button POSTs the note, optionally with a street address
 * geocoded once in onCreate from the last known fix. Both requests are tagged with TAG, so onStop
 * can cancel them while it unregisters from the bus.
 */
package lanvivel.commons.thinkingaboutyou;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.ApiResponse;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.HeadersJsonRequest;
import unnamed.ImageLoader;
import unnamed.ImageTarget;
import com.squareup.otto.Subscribe;
import unnamed.Transition;

public class ThinkingAboutYouActivity extends CloveBaseActivity implements View.OnClickListener {

    private static final String TAG = ThinkingAboutYouActivity.class.getSimpleName();
    ImageView mUserProfPic;
    ImageView mLovedOnePic;
    TextView mAcceptedStatus;
    Button mSend, mModify;
    Toolbar mToolBar;
    ImageView mNotification;
    TextView mNotificationCount;
    private TextView mPendingRequest;
    private CheckBox mShareLocation;
    /**
     * Providers queried for their last known fix and their enabled state in onCreate.
     */
    final String gpsLocationProvider = LocationManager.GPS_PROVIDER;
    final String networkLocationProvider = LocationManager.NETWORK_PROVIDER;
    /**
     * Address geocoded once in onCreate. It stays empty when there is no usable fix or geocoding
     * fails, and it is sent only while the share-location box is checked.
     */
    String mAddress = "";
    private ProgressBar mProgressBar;
    private TextView mMsgTv;
    /**
     * Connection shown on screen. Every refresh replaces it with the stored current connection,
     * and a successful send reads it again to name the recipient in the toast.
     */
    TAUConnectionModel connectionModels;
    Gson gson = new Gson();
    /**
     * Pending requests addressed to this user, recomputed on every refresh that finds a non-empty
     * list.
     */
    int mPendingRequestCount = 0;
    boolean gps_enabled = false;
    boolean network_enabled = false;

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_thinking_about_you);
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Location gps_loc = null;
        Location net_loc = null;
        // Without location permission getLastKnownLocation throws SecurityException. Both fixes
        // then stay null and no address is resolved, but the rest of the screen still loads.
        try {
            gps_loc = lm.getLastKnownLocation(gpsLocationProvider);
            net_loc = lm.getLastKnownLocation(networkLocationProvider);
        } catch (SecurityException ex) {
            AppLogger.debug(TAG, "Location unavailable: " + ex.toString());
        }
        // A last fix is geocoded only while its provider is enabled. A stored GPS fix with GPS
        // switched off therefore leaves mAddress empty, even when a network fix exists.
        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Prefer the GPS fix; the network fix is only used when there is no GPS fix at all
        if (gps_loc != null) {
            if (gps_enabled) {
                mAddress = getAddressFromLocation(gps_loc.getLatitude(), gps_loc.getLongitude());
                AppDataStore.getLocation(this, mAddress);
            }
        } else if (net_loc != null) {
            if (network_enabled) {
                mAddress = getAddressFromLocation(net_loc.getLatitude(), net_loc.getLongitude());
                AppDataStore.getLocation(this, mAddress);
            }
        }

        mUserProfPic = (ImageView) findViewById(AppResources.id.user_prof_pic);
        mLovedOnePic = (ImageView) findViewById(AppResources.id.beloved_one_pic);
        mAcceptedStatus = (TextView) findViewById(AppResources.id.message_text);
        mPendingRequest = (TextView) findViewById(AppResources.id.pending_request);
        mModify = (Button) findViewById(AppResources.id.modify);
        mSend = (Button) findViewById(AppResources.id.send);
        mToolBar = (Toolbar) findViewById(AppResources.id.tau_tool_bar);
        mNotification = (ImageView) mToolBar.findViewById(AppResources.id.notificaton);
        mNotification.setVisibility(View.VISIBLE);
        mNotificationCount = (TextView) mToolBar.findViewById(AppResources.id.notification_count);
        mProgressBar = (ProgressBar) findViewById(AppResources.id.tau_progressbar);
        mMsgTv = (TextView) findViewById(AppResources.id.msg);
        mShareLocation = (CheckBox) findViewById(AppResources.id.share_location);
        setToolbarTitle(AppResources.string.thinking_about_you);
        mLovedOnePic.setOnClickListener(this);
        connectionModels = new TAUConnectionModel();

        // Clears the stored badge count before opening the log, so the next refresh hides the
        // count.
        mNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDataStore.setTauNotificationCount(ThinkingAboutYouActivity.this, 0);
                startActivity(new Intent(ThinkingAboutYouActivity.this, ThinkingAboutYouLogActivity.class));
            }
        });

        // Persists the checkbox choice before sending, so updateConnectionViews can restore the
        // box from it on later visits.
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(true);
                AppDataStore.setShareLocation(getApplicationContext(), mShareLocation.isChecked());
                sendThinkingAboutYou();
            }
        });

        mModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ThinkingAboutYouActivity.this, ConnectionListActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showProgress(boolean show) {
        if (show) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Pairs with the register and fetch in onStart: once the activity is stopped, no bus event and
     * no Volley response tagged TAG reaches it.
     */
    @Override
    protected void onStop() {
        BusProvider.getInstance().getBus().unregister(this);
        CloveApiClient.getInstance().cancelRequests(TAG);
        super.onStop();
    }

    /**
     * Otto picks the handler by event type. A pushed connection list is stored first, because
     * updateConnectionViews reads only from AppDataStore.
     */
    @Subscribe
    public void onConnectionListUpdated(final TAUConnectionListContainer connectionListContainer) {
        AppDataStore.saveTauConnections(this, connectionListContainer.getConnectionModels());
        updateConnectionViews();
    }

    /**
     * A log update carries no connection data; it only refreshes the badge and the views from what
     * is already stored.
     */
    @Subscribe
    public void onConnectionListUpdated(final TAULogContainer logContainer) {

        if (logContainer != null) {

            updateConnectionViews();
        }
    }

    /**
     * Rebuilds the screen from AppDataStore alone, so it must run after the connections are saved.
     * It first stores the current connection, then counts pending requests to this user, and then
     * sets the texts, button visibility and both profile pictures from that stored connection.
     */
    private void updateConnectionViews() {

        if (AppDataStore.getTauNotificationCount(this) == 0) {
            mNotificationCount.setVisibility(View.GONE);
        } else {
            mNotificationCount.setVisibility(View.VISIBLE);
            mNotificationCount.setText("" + AppDataStore.getTauNotificationCount(this));
        }

        connectionModels = new TAUConnectionModel();
        ArrayList<TAUConnectionModel> connectionList = AppDataStore.getTauConnections(this);

        if (connectionList.size() > 0) {
            // Keep the current connection sent by this user, if any
            for (int i = 0; i < connectionList.size(); i++) {
                if (connectionList.get(i).isCurrent()) {
                    if (connectionList.get(i).getSenderUserId() == Integer.parseInt(AppDataStore.getUserData(this).getUserId())) {
                        AppDataStore.saveTauConnection(this, connectionList.get(i));
                        break;
                    } else {
                        AppDataStore.saveTauConnection(this, null);
                    }
                } else {
                    AppDataStore.saveTauConnection(this, null);
                }
            }
            mPendingRequestCount = 0;
            // Counts entries where this user is the recipient and the status equals the pending
            // string, ignoring case. Example: two pending requests to me plus one pending request
            // from me give 2.
            for (int i = 0; i < connectionList.size(); i++) {
                if (connectionList.get(i).getRecipientUserId() == Integer.parseInt(AppDataStore.getUserData(this).getUserId())) {
                    if (connectionList.get(i).getRequestStatus().equalsIgnoreCase(getString(AppResources.string.pending))) {
                        mPendingRequestCount = mPendingRequestCount + 1;
                    }
                }
            }
        } else {
            AppDataStore.saveTauConnection(this, null);
        }
        if (mPendingRequestCount == 0) {
            mPendingRequest.setVisibility(View.GONE);
        } else {
            mPendingRequest.setVisibility(View.VISIBLE);
            mPendingRequest.setText("Number of pending request: " + mPendingRequestCount);
        }

        // Status drives the controls. Pending or rejected hides Send and the checkbox, and any
        // other status shows them. A null status means there is no current connection, so the
        // prompt to pick someone is shown instead.
        connectionModels = AppDataStore.getTauConnection(this);
        if (connectionModels.getRequestStatus() != null) {
            if (connectionModels.getRequestStatus().equalsIgnoreCase(getString(AppResources.string.pending))) {
                mAcceptedStatus.setText(connectionModels.getRecipientName() + getString(AppResources.string.not_yet_accepted));
                mSend.setVisibility(View.INVISIBLE);
                mShareLocation.setVisibility(View.INVISIBLE);
            } else if (connectionModels.getRequestStatus().equalsIgnoreCase(getString(AppResources.string.rejected))) {
                mSend.setVisibility(View.INVISIBLE);
                mShareLocation.setVisibility(View.INVISIBLE);
                mAcceptedStatus.setText(connectionModels.getRecipientName() + " " + connectionModels.getRequestStatus().toLowerCase() + " to pair with you");
            } else {
                // With recipient Sam and status ACCEPTED, the lowercased status gives "Sam
                // accepted to pair with you".
                mAcceptedStatus.setText(connectionModels.getRecipientName() + " " + connectionModels.getRequestStatus().toLowerCase() + " to pair with you");
                mSend.setVisibility(View.VISIBLE);
                mMsgTv.setVisibility(View.VISIBLE);
                mShareLocation.setVisibility(View.VISIBLE);
                mShareLocation.setChecked(AppDataStore.isShareLocationEnabled(this));
            }
        } else {
            mAcceptedStatus.setText(AppResources.string.select_note_msg);
            mSend.setVisibility(View.INVISIBLE);
        }
        // Both pictures are cropped to circles once loaded. The recipient's URL comes from the
        // stored connection, and the user's own URL comes from the stored user data.
        ImageLoader.load(this, connectionModels.getRecipientUserDpUrl(), new ImageTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap source, Transition<? super Bitmap> glideAnimation) {
                mLovedOnePic.setImageBitmap(CloveHelper.toCircleBitmap(source));
            }
        });

        ImageLoader.load(this, AppDataStore.getUserData(this).getDpUrl(), new ImageTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap source, Transition<? super Bitmap> glideAnimation) {
                mUserProfPic.setImageBitmap(CloveHelper.toCircleBitmap(source));
            }
        });
    }

    /**
     * Re-fetches when the stopped activity returns to the foreground, so connection data changed
     * in the meantime is reloaded.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        showProgress(true);
        fetchConnectionData();
    }

    /**
     * Registers on the bus before fetching, so list events posted while the screen is visible are
     * delivered. The progress bar stays up until the request's response or error arrives.
     */
    @Override
    protected void onStart() {
        BusProvider.getInstance().getBus().register(this);
        showProgress(true);
        fetchConnectionData();
        super.onStart();
    }

    /**
     * Reverse-geocodes one coordinate pair into a single string. At most one result is requested,
     * and its address lines are joined with a comma after each one: lines "1 Main St" and
     * "Springfield" give "1 Main St,Springfield,". A null result or any exception yields an empty
     * string.
     */
    private String getAddressFromLocation(final double latitude, final double longitude) {
        String strAdd = "";
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(",");
                }
                strAdd = strReturnedAddress.toString();
                AppLogger.debug(TAG, "Address : " + strReturnedAddress.toString());
            } else {
                AppLogger.debug(TAG, "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAdd;
    }

    /**
     * GETs the connection list with the user id header. On status OK the connections are saved and
     * the views rebuilt before the progress bar is hidden. Any other status, or a network error,
     * only hides the progress bar and leaves the stored data unchanged.
     */
    private void fetchConnectionData() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", AppDataStore.getUserData(this).getUserId());
        try {
            final String connectionApi = CloveApiClient.getInstance().buildApiUrl("thinkingAboutYou/connection");
            HeadersJsonRequest removeConnectionApiReq = new HeadersJsonRequest(Request.Method.GET, connectionApi, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            AppLogger.debug("jdoe", "Response " + response.toString()
                            );
                            if (response != null) {

                                ApiResponse<TAUConnectionDataModel> tauConnectionListApiResponse = gson.fromJson(response.toString(), new TypeToken<ApiResponse<TAUConnectionDataModel>>() {
                                }.getType());
                                if (tauConnectionListApiResponse.getStatus().equals("OK")) {

                                    ArrayList<TAUConnectionModel> connectionListContainer = tauConnectionListApiResponse.getData().getConnections();
                                    AppDataStore.saveTauConnections(ThinkingAboutYouActivity.this, connectionListContainer);
                                    updateConnectionViews();
                                    showProgress(false);

                                } else {
                                    showProgress(false);
                                }
                            }
                        }
                    }
                    , new Response.ErrorListener() {

                @Override
                public void onErrorResponse(final VolleyError error) {
                    showProgress(false);
                    AppLogger.debug(TAG, "Volley Error for removing user : " + error);
                }
            }, headers);

            removeConnectionApiReq.setTag(TAG);
            CloveApiClient.getInstance().addRequest(removeConnectionApiReq);
        } catch (Exception e) {
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }
    }

    /**
     * POSTs a JSON body holding only "location": the geocoded address, or an empty string when
     * sharing is off. Success shows a toast naming the current recipient and closes the screen.
     * Failure keeps the screen open with an error toast.
     */
    private void sendThinkingAboutYou() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", AppDataStore.getUserData(this).getUserId());
        try {
            JSONObject mSendAboutThinkingDetails = new JSONObject();

            if (mShareLocation.isChecked()) {
                mSendAboutThinkingDetails.put("location", mAddress);
            } else {
                mSendAboutThinkingDetails.put("location", "");
            }
            AppLogger.debug(TAG, "Requesting data: " + mSendAboutThinkingDetails);

            final String notifyThinkAboutYOuApi = CloveApiClient.getInstance().buildApiUrl("thinkingAboutYou");
            HeadersJsonRequest notifyThinkAboutYouApiReq = new HeadersJsonRequest(Request.Method.POST, notifyThinkAboutYOuApi, mSendAboutThinkingDetails,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            showProgress(false);
                            CloveBaseActivity.makeToast(ThinkingAboutYouActivity.this, getString(AppResources.string.msg_sent_to) + connectionModels.getRecipientName(), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                    , new Response.ErrorListener() {

                @Override
                public void onErrorResponse(final VolleyError error) {
                    showProgress(false);
                    AppLogger.debug(TAG, "Volley Error for notify tau: " + error);
                    CloveBaseActivity.makeToast(ThinkingAboutYouActivity.this, AppResources.string.unexpected_error, Toast.LENGTH_LONG).show();
                }
            }, headers);

            notifyThinkAboutYouApiReq.setTag(TAG);
            CloveApiClient.getInstance().addRequest(notifyThinkAboutYouApiReq);
        } catch (Exception e) {
            // Hides the progress bar when the request cannot be built, so the screen does not keep
            // spinning after the tap.
            showProgress(false);
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }
    }


    /**
     * Only the recipient picture uses this listener, which is why the cast to ImageView holds.
     * Tapping it opens the contact chooser.
     */
    @Override
    public void onClick(View v) {
        ImageView iv = (ImageView) v;
        if (iv.getId() == AppResources.id.beloved_one_pic) {
            startActivity(new Intent(this, ChooseContactsForThinkingAboutYou.class));
        }
    }
}
