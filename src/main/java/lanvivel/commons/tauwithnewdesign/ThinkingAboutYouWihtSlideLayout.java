/*
 * Shows the messages screen with a scale-in animation that starts from the launching view's
 * bounds, and hosts TAUActivitiesFragment. It also resolves the device location into a short place
 * name. That only happens when fine location permission is held, GPS is enabled, location sharing
 * is on, and the stored connection status is present and not "DISCONNECTED". GPS updates, or a
 * last-known-location fallback after 10 seconds, start AsyncTaskGetAddress. That task geocodes off
 * the main thread, then saves the text and notifies the fragment. The pending fallback and the
 * location updates are torn down in onDestroy.
 */
package lanvivel.commons.tauwithnewdesign;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.thinkingaboutyou.Addres;
import lanvivel.commons.thinkingaboutyou.TAUConnectionModel;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.CloveHelper;
import unnamed.PermissionUtil;
import unnamed.R;

public class ThinkingAboutYouWihtSlideLayout extends CloveBaseActivity implements LocationListener,TAUActivitiesFragment.OnFragmentInteractionListener {
    /**
     * Tag used for the AppLogger debug output in getAddressFromLocation.
     */
    String TAG = ThinkingAboutYouWihtSlideLayout.class.getName();

    private TAUActivitiesFragment tauActivitiesFragment;
    private LocationManager locationManager;
    /**
     * Share-location setting, read once in onCreate and reused by the gate in
     * onRequestPermissionsResult.
     */
    private boolean flag;
    /**
     * isLocationfetch is set only by onLocationChanged; the delayed fallback checks it so it does
     * nothing once a live fix has arrived.
     */
    public boolean isLocationfetch, isLastKnownLocMessageShown;
    /**
     * Stored connection, read once in onCreate; its status gates location requests in both
     * onCreate and onRequestPermissionsResult.
     */
    private TAUConnectionModel connectionModels;
    /**
     * Latest resolved place text, written on the main thread by applyAddress.
     */
    public String mAddress;
    RelativeLayout layout;
    TextView item, icon;
    LayoutInflater inflater;

    private Toolbar mToolBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FrameLayout mFrameLayout;

    /**
     * Bounds of the view that launched this screen, taken from intent extras; each defaults to 0
     * when its extra is absent.
     */
    private int origX, origY, origWidth, origHeight;
    private View mDestView;
    /**
     * Passed as the request code to requestPermissions; it is not assigned here, so it holds 0,
     * and onRequestPermissionsResult does not check the code.
     */
    private int req;
    private String[] permissions;
    /**
     * Created with the activity, so posted runnables run on the main thread; onDestroy clears
     * every pending one.
     */
    private final Handler mHandler = new Handler();

    @Override
    public String getScreenName() {
        // Name reported for this screen by the base activity's analytics.
        return Screen.tau_messages_screen.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thinking_about_you_wiht_slide_layout);
        setupToolbar(R.string.tay_messages_title, R.color.tay_primary_color, R.color.tay_primary_dark_color);

        origX = getIntent().getIntExtra("orig_x", 0);
        origY = getIntent().getIntExtra("orig_y", 0);
        origWidth = getIntent().getIntExtra("orig_width", 0);
        origHeight = getIntent().getIntExtra("orig_height", 0);

        // Turns off the default window transition so only the scale-in animation below is visible.
        overridePendingTransition(0, 0);

        mDestView = findViewById(R.id.activity_thinking_about_you_wiht_slide_layout);
        // Scales in over 500 ms around the launch view's centre; with orig_x 100 and orig_width
        // 200, the pivot x is 100 + 200 / 2 = 200.
        CloveHelper.animateScaleIn(mDestView, 500L, origX + origWidth / 2, origY + origHeight / 2);

        mFrameLayout = (FrameLayout) findViewById(R.id.frame_tay_fragment);
        tauActivitiesFragment = new TAUActivitiesFragment();
        // commitAllowingStateLoss lets the transaction go through even if the activity state was
        // already saved, rather than throwing.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_tay_fragment, tauActivitiesFragment).commitAllowingStateLoss();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        flag = AppDataStore.isShareLocationEnabled(getApplicationContext());
        connectionModels = AppDataStore.getTauConnection(this);

        // Returns only the permissions not yet granted, so an empty array means fine location is
        // already allowed.
        permissions = PermissionUtil.getMissingPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION});

        if (permissions.length > 0) {
            // The request is asynchronous; when it is granted, onRequestPermissionsResult repeats
            // the gate, the update request and the fallback below.
            requestPermissions(permissions, req);
        } else {
            // All four conditions must hold; otherwise onCreate returns before requesting updates,
            // so no address is ever fetched and no fallback is posted.
            if (!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && flag
                    && connectionModels.getConnectionStatus() != null && !connectionModels.getConnectionStatus().equalsIgnoreCase("DISCONNECTED"))) {
                return;
            }
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
            String provider = locationManager.getBestProvider(criteria, true);

            // Asks GPS for fixes at most every 1000 ms with no minimum distance, delivered to
            // onLocationChanged on the main looper.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    1000, 0, this);

            // Fall back to the last known location if no update arrived within 10 seconds
            // This runs on the main thread after 10000 ms. isLocationfetch is set only by
            // onLocationChanged. GPS is tried first, then network. If both are null, no address is
            // fetched.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (!isLocationfetch) {
                        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {

                            new AsyncTaskGetAddress().execute(new Double[]{location.getLatitude(), location.getLongitude()});

                        } else {

                            Location mobileLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                            if (mobileLocation != null) {

                                new AsyncTaskGetAddress().execute(new Double[]{mobileLocation.getLatitude(), mobileLocation.getLongitude()});
                            }
                        }
                    }
                }
            }, 10000);
        }
    }

    /**
     * Repeats the onCreate gate using freshly read settings, but does not check the permission; it
     * also reassigns the locationManager field.
     */
    public boolean isLocationAvailable() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean flag = AppDataStore.isShareLocationEnabled(getApplicationContext());
        TAUConnectionModel connectionModel = AppDataStore.getTauConnection(this);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && flag
                && connectionModel.getConnectionStatus() != null && !connectionModel.getConnectionStatus().equalsIgnoreCase("DISCONNECTED");

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Resets both stored counters to 0 each time the screen leaves the foreground.
        AppDataStore.setTauNotificationCount(this, 0);
        AppDataStore.setTauMessageCount(this, 0);
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Stops further onLocationChanged calls and cancels a pending 10-second fallback so
        // neither runs after destruction.
        locationManager.removeUpdates(this);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPendingRequestCountChanged(int requestCount) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates are not removed after the first fix, so each later fix starts another lookup,
        // and whichever task finishes last sets mAddress.
        new AsyncTaskGetAddress().execute(new Double[]{location.getLatitude(), location.getLongitude()});
        // Both this and the delayed runnable run on the main thread, so the fallback sees the flag
        // reliably.
        isLocationfetch = true;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    @Override
    public void onBackPressed() {
        // Stops the scale-in if it is still running, then closes the screen with the shrink_alpha
        // exit animation.
        mDestView.clearAnimation();
        finish();
        overridePendingTransition(0, R.anim.shrink_alpha);
    }

    /**
     * Runs on the AsyncTask worker thread, because both the geocoder and the HTTP call block; it
     * returns "" when both paths yield nothing.
     */
    private String getAddressFromLocation(final double latitude, final double longitude) {
        String newAddress = "";

        try {
            Geocoder geocoder = new Geocoder(ThinkingAboutYouWihtSlideLayout.this, Locale.getDefault());
            List<android.location.Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

            // An empty result list is turned into an IOException so it takes the same web-API path
            // as a geocoder failure.
            if (addresses != null && addresses.isEmpty()) {
                throw new IOException("No address returned");
            }
            if (addresses != null) {
                android.location.Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                // The comma-joined address lines are only logged; newAddress is then replaced by
                // sublocality and locality, for example "Soho" and "London" give "Soho, London". A
                // null locality yields "Soho, null", which applyAddress cleans later.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(",");
                }
                newAddress = strReturnedAddress.toString();
                if(addresses.get(0).getSubLocality()!=null)
                {
                    newAddress = addresses.get(0).getSubLocality() + ", " + addresses.get(0).getLocality();
                }else{
                    newAddress = addresses.get(0).getLocality();
                }
                AppLogger.debug(TAG, "Address : " + strReturnedAddress.toString());
            } else {
                // A null list leaves newAddress as "".
                AppLogger.debug(TAG, "No Address returned!");
            }
        } catch (IOException e) {

            // Platform geocoder failed: fall back to the Geocoding web API
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&key=YOUR_API_KEY";

            try {
                URL object = null;
                try {
                    object = new URL(url);
                } catch (MalformedURLException e2) {
                    e2.printStackTrace();
                }
                HttpURLConnection con = (HttpURLConnection) object.openConnection();

                // Reads the whole response body one char at a time; the finally blocks close the
                // reader and disconnect even if reading fails.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                try {
                    InputStream in = new BufferedInputStream(con.getInputStream());
                    InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                    try {
                        for (int b; (b = reader.read()) != -1; ) {
                            builder.append((char) b);
                        }
                    } finally {
                        reader.close();
                    }
                } finally {
                    con.disconnect();
                }

                JSONObject json = new JSONObject();
                // Parsing first rejects a malformed body with JSONException, which is swallowed
                // below so the method returns "".
                json = new JSONObject(builder.toString());

                Gson gson = new Gson();
                Addres addres = gson.fromJson(json.toString(), Addres.class);
                // newAddress is still "" on this path, because every IOException above is raised
                // before it is assigned. Matching components are appended in response order, so
                // sublocality "A" followed by locality "B" gives "A B".
                if (addres.getResults().size() > 0) {
                    Addres.ResultsBean resultsBean = addres.getResults().get(0);
                    for (int i = 0; i < resultsBean.getAddressComponents().size(); i++) {
                        Addres.ResultsBean.AddressComponentsBean addressComponentsBean = resultsBean.getAddressComponents().get(i);
                        if (addressComponentsBean.getTypes().contains("sublocality")) {
                            newAddress += addressComponentsBean.getName() + " ";
                        }
                        if (addressComponentsBean.getTypes().contains("locality")) {
                            newAddress += addressComponentsBean.getName();
                        }
                    }

                }

            } catch (IOException ex) {

            } catch (JSONException ep) {

            }

        } catch (Exception e) {
            // Any other exception is printed, and whatever newAddress held at that point is
            // returned.
            e.printStackTrace();
        }
        // A null here can only come from getLocality returning null; it becomes "".
        return newAddress == null ? "" : newAddress;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant is confirmed by re-querying PermissionUtil rather than by reading the grantResults
        // values.
        if (grantResults.length > 0 &&
                permissions.length == grantResults.length &&
                PermissionUtil.getMissingPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}).length <= 0) {

            if (!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && flag
                    && connectionModels.getConnectionStatus() != null && !connectionModels.getConnectionStatus().equalsIgnoreCase("DISCONNECTED"))) {
                return;
            }
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
            String provider = locationManager.getBestProvider(criteria, true);

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    1000, 0, this);

            // Fall back to the last known location if no update arrived within 10 seconds
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (!isLocationfetch) {
                        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {

                            new AsyncTaskGetAddress().execute(new Double[]{location.getLatitude(), location.getLongitude()});

                        } else {

                            Location mobileLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                            if (mobileLocation != null) {

                                new AsyncTaskGetAddress().execute(new Double[]{mobileLocation.getLatitude(), mobileLocation.getLongitude()});
                            }
                        }
                    }
                }
            }, 10000);
        }
    }

    /**
     * Raw AsyncTask: doInBackground runs on a worker thread and onPostExecute on the main thread,
     * which is why UI and storage updates sit in applyAddress.
     */
    class AsyncTaskGetAddress extends AsyncTask {

        private String resp;

        private AsyncTaskGetAddress() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute always passes a Double[] of latitude then longitude, so this cast matches
            // the callers.
            return fetchAddress((Double[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyAddress((String) result);
        }

        protected String fetchAddress(final Double... param) {
            // Requires at least two elements, latitude first and longitude second.
            double lat = param[0].doubleValue();
            double lng = param[1].doubleValue();
            resp = getAddressFromLocation(lat, lng);

            return resp;
        }

        protected void applyAddress(String result) {
            mAddress = result;
            // The fragment is notified even when the lookup returned an empty string.
            if (tauActivitiesFragment != null)
                tauActivitiesFragment.setLocationShareAlpha(true);

            // Only non-empty text is saved; every "null" substring is removed first, so "Soho,
            // null" is stored as "Soho, ".
            if (!CloveHelper.isNullOrEmpty(mAddress) && getApplicationContext() != null) {
                if (!mAddress.contains("null")) {
                    AppDataStore.saveAddress(getApplicationContext(), mAddress);
                } else {
                    mAddress = mAddress.replaceAll("null", "");
                    AppDataStore.saveAddress(getApplicationContext(), mAddress);
                }
            }
        }
    }

}
