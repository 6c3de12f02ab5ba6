/*
 * Shows a connection list screen that scales in from a source rectangle. When location sharing is
 * allowed, it also resolves the device position to a short place name and stores it in
 * AppDataStore. initialize places MyConnectionListFragment, then checks GPS, the share setting and
 * the stored connection status; if any check fails, no location work starts. Otherwise GPS updates
 * and a ten-second fallback to the last known fix both feed AsyncTaskGetAddress. That task
 * reverse-geocodes off the main thread with getAddressFromCoordinates, then saves the result and
 * updates the fragment. onDestroy removes the location listener and any pending fallback.
 */
package lanvivel.commons.tauwithnewdesign;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.View;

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
import unnamed.AppResources;
import unnamed.CloveHelper;

public class TayBuddiesActivity extends CloveBaseActivity implements LocationListener,MyConnectionListFragment.OnConnectioonListFragmentInteractionListener {


    private static final String TAG = TayBuddiesActivity.class.getSimpleName();
    private View mDestView;
    /**
     * Position and size of the view this screen opens from, read from intent extras and defaulting
     * to 0 when absent.
     */
    private int origX;
    private int origY;
    private int origWidth;
    private int origHeight;
    private MyConnectionListFragment connectionListFragment;
    private LocationManager locationManager;
    private Handler handler;
    /**
     * Latest resolved place name, written on the main thread by showAddress.
     */
    public String mAddress;
    public boolean isLastKnownLocMessageShown = false;
    /**
     * Set once a live update arrives, so the delayed fallback does not also geocode the last known
     * fix.
     */
    public boolean isLocationfetch = false;

    @Override
    public String getScreenName() {
        return Screen.tau_manage_specialone.toString();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.Layouts.activity_tay_buddies);
        initialize();

    }

    private void initialize() {
        setupToolbar(AppResources.Strings.tay_manage_contacts_title, AppResources.color.tay_primary_color, AppResources.color.tay_primary_dark_color);
        origX = getIntent().getIntExtra("orig_x", 0);
        origY = getIntent().getIntExtra("orig_y", 0);
        origWidth = getIntent().getIntExtra("orig_width", 0);
        origHeight = getIntent().getIntExtra("orig_height",0);
        // Turns off the default window animation so the scale-in below is the only visible
        // transition.
        overridePendingTransition(0, 0);
        mDestView = findViewById(AppResources.Ids.tay_buddies_container);

        // Scales in over 500 ms around the centre of the source view; for x 100 and width 200 the
        // pivot x is 100 + 200 / 2 = 200.
        CloveHelper.animateScaleIn(mDestView, 500, origX + origWidth / 2, origY + origHeight / 2);

        connectionListFragment = new MyConnectionListFragment();
        // commitAllowingStateLoss lets the transaction run even after the activity state has been
        // saved, at the cost of losing it on restore.
        getSupportFragmentManager().beginTransaction().replace(AppResources.Ids.tay_frame_layout, connectionListFragment).commitAllowingStateLoss();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Clears the accept/reject counter on opening; onStop clears it again on leaving.
        AppDataStore.setTauAcceptRejectCount(this, 0);

        boolean shareLocation = AppDataStore.isShareLocationEnabled(getApplicationContext());
        TAUConnectionModel taulatlng = AppDataStore.getTauConnection(this);
        boolean locationSTatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Location work needs GPS enabled, sharing turned on, and a stored connection status that
        // is neither null nor DISCONNECTED in any letter case; isLocationAvailable applies the
        // same test.
        if (!locationSTatus || !shareLocation || taulatlng.getConnectionStatus() == null || taulatlng.getConnectionStatus().equalsIgnoreCase("DISCONNECTED")) {
            return;
        }

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        String provider = locationManager.getBestProvider(criteria, true);

        // Requests GPS updates at most every 1000 ms with no minimum distance; each update calls
        // onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        // Fall back to the last known location if no update arrived in time
        handler = new Handler();
        // After 10000 ms with no live update, the last known GPS fix is used, then the last known
        // network fix; if neither exists, nothing is geocoded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isLocationfetch) {
                    Location lastKnownLocation = null;

                    lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastKnownLocation != null) {
                        new AsyncTaskGetAddress().execute(new Double[]{lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()});
                    } else if (lastKnownLocation == null) {
                        lastKnownLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastKnownLocation != null) {
                            new AsyncTaskGetAddress().execute(new Double[]{lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()});
                        }
                    }

                }
            }
        }, 10000);
    }


    /**
     * Same three conditions as the early return in initialize, returned as a boolean instead of
     * stopping setup.
     */
    public boolean isLocationAvailable() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean locationSTatus = false;
        boolean shareLocation = AppDataStore.isShareLocationEnabled(getApplicationContext());
        TAUConnectionModel taulatlng = AppDataStore.getTauConnection(this);
        locationSTatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!locationSTatus || !shareLocation || (taulatlng.getConnectionStatus() == null || taulatlng.getConnectionStatus().equalsIgnoreCase("DISCONNECTED"))) {
           return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Stops the scale-in if it is still running, finishes, then plays shrink_alpha as the exit
        // animation.
        mDestView.clearAnimation();
        finish();
        overridePendingTransition(0, AppResources.Anims.shrink_alpha);
    }

    /**
     * Required by the fragment's listener interface; this screen ignores pending-count changes.
     */
    @Override
    public void onPendingCountChanged(int pendingCount) {

    }


    @Override
    protected void onDestroy() {
        // locationManager is assigned in initialize before any early return, so it is non-null
        // here even when no updates were requested.
        locationManager.removeUpdates(this);
        // handler exists only if initialize got past the location checks.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }


    @Override
    protected void onStop() {
        AppDataStore.setTauAcceptRejectCount(this,0);

        super.onStop();


    }

    @Override
    public void onLocationChanged(Location location) {
        // Every update starts its own geocode task, not just the first one.
        new AsyncTaskGetAddress().execute(new Double[]{location.getLatitude(), location.getLongitude()});
        // From here on the delayed fallback skips reading the last known location.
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


    /**
     * Raw AsyncTask: doInBackground receives the Double array given to execute and runs the lookup
     * off the main thread; onPostExecute hands the String result back on the main thread.
     */
    class AsyncTaskGetAddress extends AsyncTask {

        private String resp;

        private AsyncTaskGetAddress() {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because each execute call in this class passes a Double array of
            // latitude then longitude.
            return reverseGeocode((Double[]) objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            showAddress((String) (object));
        }


        protected String reverseGeocode(Double... params) {
            resp = getAddressFromCoordinates(params[0], params[1]);
            return resp;

        }

        /**
         * Stores the address on the activity and marks location sharing in the fragment even when
         * the address is empty; only a non-empty address is saved. Literal "null" text is stripped
         * first, so "Soho, null" from a missing locality is saved as "Soho, ".
         */
        protected void showAddress(String mAddress) {
            ((TayBuddiesActivity) TayBuddiesActivity.this).mAddress = mAddress;

            if(connectionListFragment!=null)
                connectionListFragment.setShareLocationAlpha(true);


            if (!CloveHelper.isNullOrEmpty(((TayBuddiesActivity) TayBuddiesActivity.this).mAddress)) {
                if (getApplicationContext() != null) {
                    if (!((TayBuddiesActivity) TayBuddiesActivity.this).mAddress.contains("null"))
                        AppDataStore.saveAddress(getApplicationContext(), ((TayBuddiesActivity) TayBuddiesActivity.this).mAddress);
                    else {
                    ((TayBuddiesActivity) TayBuddiesActivity.this).mAddress = ((TayBuddiesActivity) TayBuddiesActivity.this).mAddress.replaceAll("null", "");
                        AppDataStore.saveAddress(getApplicationContext(), ((TayBuddiesActivity) TayBuddiesActivity.this).mAddress);

                    }
                }
            }
        }

    }


    /**
     * Resolves coordinates to a short place name. It tries the platform Geocoder first and falls
     * back to the web geocoding service on IOException. Null is converted to an empty string, so
     * the caller always gets a String.
     */
    private String getAddressFromCoordinates(double latitude, double longitude) {
        String addressString = "";
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // An empty result list is turned into an IOException so it takes the same web-service
            // fallback as an unavailable Geocoder.
            if (addresses != null && addresses.isEmpty()) {
                throw new IOException("No address returned");
            }
            // If the reverse geocode returned an address
            if (addresses != null) {
                // Get the first address
                Address address = addresses.get(0);
                // The joined address lines are only logged; the returned value is replaced just
                // below.
                StringBuilder builder = new StringBuilder("");
                for(int i=0;i<=address.getMaxAddressLineIndex();i++){
                    builder.append(address.getAddressLine(i)).append(",");
                }
                addressString = builder.toString();
                // Gives "sublocality, locality" when a sublocality exists, else the locality
                // alone, which may be null.
                if (addresses.get(0).getSubLocality() != null) {
                    addressString = addresses.get(0).getSubLocality() + ", " + addresses.get(0).getLocality();
                } else {
                    addressString = addresses.get(0).getLocality();
                }
                AppLogger.debug(TAG, "Address : " + builder.toString());
            } else {
                AppLogger.debug(TAG, "No Address returned!");
            }
        } catch (IOException e2) {
            // Geocoder unavailable: fall back to the geocoding web service
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+latitude+","+longitude+"&key=YOUR_GOOGLE_MAPS_API_KEY";
            HttpURLConnection con = null;
            InputStream in = null;
            try {
                URL obj = null;
                try {
                    obj = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                con  =(HttpURLConnection) obj.openConnection();
                in = new BufferedInputStream(con.getInputStream());
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                SpannableStringBuilder sb =new  SpannableStringBuilder();
                int cp;
                // Reads the response body one character at a time until end of stream.
                while ((cp = reader.read()) != -1) {
                    sb.append((char) cp);
                }
                JSONObject jsonObj = new JSONObject();
                jsonObj = new JSONObject(sb.toString());

                 Gson gson = new Gson();

                // Gson maps the JSON onto Addres; only the first result's components are read.
                Addres address = gson.fromJson(jsonObj.toString(), Addres.class);
                if (address.getResults().size() > 0) {
                    Addres.ResultsBean add =(Addres.ResultsBean)address.getResults().get(0);
                    // Sublocality names are appended with a trailing space and locality names with
                    // none, so sublocality A and locality B give "A B".
                    for (int i =0; i<add.getAddressComponents().size();i++){
                        Addres.ResultsBean.AddressComponentsBean addre =(Addres.ResultsBean.AddressComponentsBean)add.getAddressComponents().get(i);
                        if(addre.getTypes().contains("sublocality")){
                            addressString  = addressString +addre.getName()+ " ";
                        }
                       if(addre.getTypes().contains("locality")) {
                        addressString = addressString +addre.getName();
                       }
                    }
                }
            } catch (IOException e) {
                // keep whatever address was collected
            } catch (JSONException e) {
                // keep whatever address was collected
            } finally {
                // Closing in finally releases the stream and connection on success and on failure
                // alike.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (con != null)
                    con.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null locality from the Geocoder path becomes an empty string here.
        if (addressString == null)
            addressString = "";

        return addressString;
    }
}
