/*
 * Builds a network dashboard with three sections: a ring of safety clovers, a ring of fitness
 * clovers with a step-progress donut, and a thinking-about-you connection that can be sent a
 * notification. onResume fills the safety ring from stored nominees or, for the CloveNet
 * application type, from invitees, then fills the fitness section, which a bus event also
 * refreshes. Device positions come from the last known fix and from updates registered in onStart.
 * GeocodeTask reverse-geocodes them off the main thread and saves them as an address, which
 * sendThinkingAboutYou later reads for its POST request. Buttons in every section route through
 * the single onClick, which checks connectivity before navigating or sending.
 */
package lanvivel.commons.clovenetwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.fitnesscommons.FitnessDashboardActivity;
import lanvivel.commons.fitnesscommons.model.FitnessCloverData;
import lanvivel.commons.model.server.MyInviteesModel;
import lanvivel.commons.model.server.MyNomineeModel;
import lanvivel.commons.thinkingaboutyou.TAUConnectionModel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.AppResources;
import unnamed.AppResources.Ids;
import unnamed.AppResources.Layouts;
import unnamed.AppResources.Strings;
import unnamed.AppResources.drawable;
import unnamed.ImageLoader;
import unnamed.LocationHelper;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.CloveApiClient;
import unnamed.HeadersJsonRequest;
import unnamed.Transition;
import unnamed.ImageTarget;
import com.squareup.otto.Subscribe;
import unnamed.BusProvider;
import unnamed.CloveHelper;
import unnamed.Navigator;

/**
 *
 * Activity for Clove and ClovenNet networks
 *
 */
public class CloveNetworkActivity extends CloveBaseActivity implements LocationListener, View.OnClickListener {
 private static final String TAG = CloveNetworkActivity.class.getSimpleName();
    private ProgressBar progressBar;
    private TextView fitnessStatusView;
    private String location,userId;
    private LocationManager locationManager;
    private boolean gpsEnabled, networkEnabled;
    /**
     * Static, so it survives across instances of this activity within the process: the fitness
     * clover service is started at most once per process when no clovers are stored.
     */
    private static boolean fetchDone;
    /**
     * Counts image requests that threw before a callback was set up. It is reset each time the
     * guard nominees are loaded.
     */
    int failedImageCount = 0;
    /**
     * Incremented for person-to-person clovers whose counterpart id is 0 and for clover image
     * requests that throw; it is not reset between loads of the fitness section.
     */
    int missingCloverCount = 0;

    @Override
    public String getScreenName() {
        return CloveNetworkActivity.class.getSimpleName();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_clove_network);
        // Empty when no id is stored; compared as text with each clover's sender id to choose
        // whose picture to show.
        userId = PreferenceUtil.get(getApplicationContext(), PrefKey.USER_ID,"");


        setToolbarTitle(AppResources.Strings.my_clover_grid);
        showToolbarDivider();



        if (SplashActivity.getApplicationType(getApplication()) == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET) {
            ((ImageView) findViewById(Ids.mynet_tau_icon)).setImageResource(drawable.ham_tau_covenet);
        }


        // This local manager is separate from the field, which is only set in onStart.
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Location  locationGPS = null;
        Location locationNetwork = null;
        // Without location permission the lookups throw SecurityException; both fixes then stay
        // null and no geocoding starts.
        try {
            locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // A GPS fix is preferred, and the network fix is used only when there is no GPS fix at
        // all. A fix whose provider is disabled is skipped without falling back to the other
        // provider.
        if (locationGPS != null) {
            if (gpsEnabled) {
                double deviceLat = locationGPS.getLatitude();
                double deviceLong = locationGPS.getLongitude();
                new GeocodeTask().execute(deviceLat, deviceLong);
            }
        } else if (locationNetwork != null) {
            if (networkEnabled) {
                double deviceLat = locationNetwork.getLatitude();
                double deviceLong = locationNetwork.getLongitude();
                new GeocodeTask().execute(deviceLat, deviceLong);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The Clove type shows guard nominees; any other type shows invitees, starting from an
        // empty bitmap list. The fitness section is reloaded in both cases, so every resume
        // rereads both sections' data.
        if(SplashActivity.getApplicationType(getApplication()) == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVE){
            loadSafetyNetwork();
        }else {
            showClovenetSafety(new ArrayList<Bitmap>());
        }
        loadFitnessNetwork();
    }
    /*
    Method to load the clovers in safety network section.
     */
    private void loadSafetyNetwork(){
        final List<MyNomineeModel> nominees = AppDataStore.getNominees(this);
        failedImageCount = 0;
        final ArrayList<Bitmap> bitmaps = new ArrayList<>();
        progressBar = (ProgressBar) findViewById( AppResources.Ids.tau_progressbar);
        ImageView safetyLbl=(ImageView) findViewById(Ids.safty_strong_weak_iv);
        TextView safetyStatusMsg=(TextView) findViewById(Ids.safety_stenght_status_msg);
        Button addSaftyCloverTextView = (Button) findViewById(Ids.btn_add_safty_clovers);
        addSaftyCloverTextView.setText(Strings.add_guard_clover);

        // Both branches show the same drawable; only the message depends on having at least five
        // nominees.
        if(nominees.size()>=5){
            safetyLbl.setImageResource(AppResources.drawable.safety_weak);
            safetyStatusMsg.setText(getString(AppResources.Strings.your_satfy_network_ok));
        }else{
            safetyLbl.setImageResource(AppResources.drawable.safety_weak);
            safetyStatusMsg.setText(getString(AppResources.Strings.your_satfy_network_not_ok));
        }


        if(nominees.size() > 0){
            for(int i=0; i < nominees.size(); i++){
                // A nominee without a user or picture URL throws here; the catch counts it so the
                // completion check below expects one fewer image.
                try{
                    ImageLoader.load(this, nominees.get(i).getNomineeUser().getDpUrl().toString(),new ImageTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            bitmaps.add(bitmap);
                            // Images arrive asynchronously, so the ring is filled only when the
                            // count reaches nominees minus failures; with four nominees and one
                            // failure, the third bitmap triggers it.
                            if(bitmaps.size()==nominees.size()-failedImageCount) {
                                CircularView circularView = (CircularView)findViewById(AppResources.Ids.circcularview);
                                circularView.setObjectsList(bitmaps);
                                circularView.setWillNotDraw(false);

                                circularView.setAddButtonClickListner(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {
                                        // Tapping any ring button forwards to the add-guard
                                        // button, so it gets the same connectivity check and
                                        // navigation in onClick.
                                        findViewById(AppResources.Ids.btn_add_safty_clovers).performClick();
                                    }
                                });
                            }
                        }
                    });
                }catch (Exception ex){
                    failedImageCount++;
                    ex.printStackTrace();
                }
            }
        }
    }
    /*
    Method to load the clovers in clovenet safety network section.
     */
    private void showClovenetSafety(final ArrayList<Bitmap> bitmaps){
        final List<MyInviteesModel> myInviteesList = AppDataStore.getInvitees(this);
        progressBar = (ProgressBar) findViewById( AppResources.Ids.tau_progressbar);
        final ImageView safetyClovenetLbL = (ImageView) findViewById(AppResources.Ids.safty_strong_weak_iv);
        TextView safetyStatusMessage = (TextView) findViewById(AppResources.Ids.safety_stenght_status_msg);
        Button addRemoveClovers = (Button) findViewById(AppResources.Ids.btn_add_safty_clovers);
        addRemoveClovers.setText(Strings.add_remove_clovers);
        // As in the nominee path, the drawable is the same either way, and five invitees is the
        // threshold for the positive message.
        if(myInviteesList.size()>=5){
            safetyClovenetLbL.setImageResource(AppResources.drawable.safety_weak);
            safetyStatusMessage.setText(getString(AppResources.Strings.your_satfy_network_ok_clovenet));
        }else {
            safetyClovenetLbL.setImageResource(AppResources.drawable.safety_weak);
            safetyStatusMessage.setText(getString(AppResources.Strings.your_satfy_network_not_ok_clovenet));

        }


        if(myInviteesList.size() > 0){
            for(int i=0; i < myInviteesList.size(); i++){
                try{
                    ImageLoader.load(this, myInviteesList.get(i).getNomineeUser().getDpUrl().toString(),new ImageTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // Unlike the nominee path, the list is pushed to the ring after every
                            // bitmap. CircularView builds buttons only on its first draw, so it
                            // shows whatever the shared list holds at that moment.
                            bitmaps.add(bitmap);
                            CircularView circularView = (CircularView)findViewById(AppResources.Ids.circcularview);
                            circularView.setObjectsList(bitmaps);
                            circularView.setWillNotDraw(false);
                            circularView.setAddButtonClickListner(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    findViewById(AppResources.Ids.btn_add_safty_clovers).performClick();
                                }
                            });
                        }
                    });
                }catch (Exception ex){
                    // A failed request still hands the current list to the ring, so it can draw
                    // even if no image arrives. This count is shared with the nominee path and is
                    // reset only there.
                    failedImageCount++;
                    CircularView circularView = (CircularView)findViewById(AppResources.Ids.circcularview);
                    circularView.setObjectsList(bitmaps);
                    circularView.setWillNotDraw(false);
                    circularView.setAddButtonClickListner(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            findViewById(AppResources.Ids.btn_add_safty_clovers).performClick();
                        }
                    });
                    ex.printStackTrace();
                }
            }
        }else{
            // With no invitees the ring is enabled with the empty list, which yields no image
            // buttons.
            CircularView circularView = (CircularView)findViewById(AppResources.Ids.circcularview);
            circularView.setObjectsList(bitmaps);
            circularView.setWillNotDraw(false);
            circularView.setAddButtonClickListner(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    findViewById(AppResources.Ids.btn_add_safty_clovers).performClick();
                }
            });
        }
    }
    /*
    Method to load the clovers in get fit network section.
     */
    private void loadFitnessNetwork(){

        // A null list from the store is treated as empty, so the size checks below never see null.
        final ArrayList<FitnessCloverData> clovers = new ArrayList<>();
        fitnessStatusView = (TextView) findViewById(AppResources.Ids.fitness_strength_status_msg);
        int total = computeFitnessPercent();
        ArrayList<FitnessCloverData> arrayList = AppDataStore.getFitnessClovers(getApplicationContext());
        if(arrayList!=null) {
            clovers.addAll(arrayList);
        }
        final ArrayList<Bitmap> bitmaps = new ArrayList<>();
        // A one-element array lets the anonymous callback read a failure count that the loop keeps
        // changing, which a plain local variable could not.
        final int[] failedClovers = {0};
        if(clovers!=null && clovers.size()>0){
            for(int i=0; i < clovers.size(); i++){
                try{
                    String avatorUrl;
                    // Type 0 clovers link two users: when the current user sent the clover, the
                    // recipient's picture is shown, otherwise the sender's. A counterpart id of 0
                    // is counted as missing. Other types carry their own picture URL.
                    if (clovers.get(i).getType()==0){
                        if (userId.equals(String.valueOf(clovers.get(i).getSenderId()))){
                            if (clovers.get(i).getToUserId()==0)
                                missingCloverCount++;
                            avatorUrl = clovers.get(i).getToUserDpUrl();
                        }else{
                            if (clovers.get(i).getSenderId()==0)
                                missingCloverCount++;
                            avatorUrl = clovers.get(i).getFromUserDpUrl();
                        }
                    } else{
                        avatorUrl = clovers.get(i).getDpUrl();
                    }
                    ImageLoader.load(this, avatorUrl,new ImageTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    bitmaps.add(bitmap);
                                    // The view is filled only when every clover image whose
                                    // request did not throw has arrived.
                                    if(bitmaps.size() == clovers.size() - failedClovers[0]) {
                                        CircularView circularView = (CircularView) findViewById(AppResources.Ids.fitness_circularview);
                                        circularView.setObjectsList(bitmaps);
                                        circularView.setWillNotDraw(false);
                                        circularView.setAddButtonClickListner(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View arg0) {
                                                findViewById(AppResources.Ids.btn_add_fitnees_clovers).performClick();
                                            }
                                        });
                                    }
                                }
                            }
                    );
                }catch (Exception ex){
                    // The failure is counted in both tallies, so the completion check above stops
                    // waiting for this clover.
                    missingCloverCount++;
                    failedClovers[0]++;
                    ex.printStackTrace();
                }
            }
            // Totals from 70 to 95 inclusive get the middle message.
            if (total < 70)
                fitnessStatusView.setText(String.format(getString(AppResources.Strings.fitnessmsg_70_hasclovers), AppDataStore.getUserData(this).getName()));
            // The lowest band above formats the user's name into its message; 65% gets that
            // message, 80% this one and 96% the top one.
            if(total>=70 && total<=95){
                fitnessStatusView.setText(getString(AppResources.Strings.fitnessmsg_70_95_hasclovers));
            }
            if(total>95){
                fitnessStatusView.setText(getString(AppResources.Strings.fitnessmsg_90_hasclovers));
            }
        }else {
            // With no stored clovers, the fitness clover service is started once per process.
            // Because fetchDone is set first, the messages below are written on this call and on
            // every later one.
            if (!fetchDone){
                fetchDone = true;
                AppDataStore.startFitnessCloversService(this);
            }
            if (fetchDone) {
                if (total < 70)
                    fitnessStatusView.setText(String.format(getString(AppResources.Strings.fitnessmsg_70), AppDataStore.getUserData(this).getName()));
                if (total >= 70 && total <= 95) {
                    fitnessStatusView.setText(getString(AppResources.Strings.fitnessmsg_70_95));
                }
                if (total > 95) {
                    fitnessStatusView.setText(getString(AppResources.Strings.fitnessmsg_90));
                }
            }
        }

        // The donut and step label read the same summary as computeFitnessPercent: max is the
        // target and progress is the step count.
        DonutProgress donutProgress = (DonutProgress) findViewById(Ids.fitness_circle_progress);
        HashMap<String, Integer> map = FitnessDashboardActivity.getStepSummary(this);
        donutProgress.setMax(map.get("target"));
        donutProgress.setProgress(map.get("noOfSteps"));
        ((TextView) findViewById(Ids.steps_network)).setText(map.get("noOfSteps").toString());

        TAUConnectionModel tauConnection = AppDataStore.getTauConnection(this);
        Button changeTauConnection = (Button) findViewById(Ids.change_tau_connection);
        Button ThinkOfClovers = (Button) findViewById(Ids.btn_think_of_clover);

        TextView notYetAcceptedTau = (TextView) findViewById(Ids.not_yet_accepted);

        if(tauConnection !=null && !CloveHelper.isNullOrEmpty(tauConnection.getName())){
            ImageLoader.load(this, tauConnection.getRecipientUserDpUrl(),new ImageTarget<Bitmap>() {
                                                        @Override
                                                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                                        }}
            );
            // An accepted connection, compared against the localized accepted string, gets a Send
            // button. Otherwise the send button is hidden and the name is shown with the
            // not-yet-accepted note.
            if(tauConnection.getStatus().equals(getString(Strings.accepetd))) {
                ThinkOfClovers.setText(getString(Strings.send).toUpperCase());
                ThinkOfClovers.setOnClickListener(this);
            }
            else{
                ThinkOfClovers.setVisibility(View.GONE);
                notYetAcceptedTau.setVisibility(View.VISIBLE);
                notYetAcceptedTau.setText(tauConnection.getName()+getString(Strings.not_yet_accepted));
                changeTauConnection.setText(getString(Strings.tau_choose));
            }
            // Hidden whenever a named connection exists, accepted or not; only the no-connection
            // branch leaves it visible with the not-chosen prompt.
            changeTauConnection.setVisibility(View.GONE);
        }else {
            ThinkOfClovers.setVisibility(View.GONE);
            notYetAcceptedTau.setVisibility(View.GONE);
            changeTauConnection.setText(getString(Strings.clove_not_choosen_msg).toUpperCase());
        }
        // Listeners are set again on every load, and each call replaces the previous listener.
        findViewById(Ids.change_tau_connection).setOnClickListener(this);
        findViewById(Ids.btn_add_fitnees_clovers).setOnClickListener(this);
        findViewById(Ids.btn_add_safty_clovers).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Each action checks connectivity first and shows a toast instead of navigating or sending
        // when offline.
        int id = view.getId();
        if (id ==  Ids.change_tau_connection) {
            if (!CloveHelper.isNetworkAvailable(this)) {
                makeToast(this, Strings.checkyourinternet, Toast.LENGTH_LONG).show();
                return;
            }
            Navigator.openTauConnection(this);

        }
        if( id == Ids.btn_add_fitnees_clovers){
            if (!CloveHelper.isNetworkAvailable(this)) {
                makeToast(this, Strings.checkyourinternet, Toast.LENGTH_LONG).show();
                return;
            }else {
                Navigator.openFitnessClovers(this,true);
            }
        }
        if( id == Ids.btn_add_safty_clovers){
            if (!CloveHelper.isNetworkAvailable(this)) {
                makeToast(this, Strings.checkyourinternet, Toast.LENGTH_LONG).show();
                return;
            }else {
                Navigator.openSafetyClovers(this,1,true);
            }
        }
        if( id == Ids.btn_think_of_clover){
            if (!CloveHelper.isNetworkAvailable(CloveNetworkActivity.this)) {
                makeToast(CloveNetworkActivity.this, Strings.checkyourinternet, Toast.LENGTH_LONG).show();
            }else {
                onThinkOfClover();
            }
        }
    }

    private void onThinkOfClover(){
        // The progress bar is shown before sending and hidden in the response, error and exception
        // paths of sendThinkingAboutYou.
        setProgressVisible(true);
        sendThinkingAboutYou();
    }
    private void sendThinkingAboutYou(){
        if (!CloveHelper.isNetworkAvailable(CloveNetworkActivity.this)) {
            makeToast(CloveNetworkActivity.this, Strings.checkyourinternet, Toast.LENGTH_LONG).show();
            return;
        }

        HashMap<String, String> headers = new HashMap<>();

        // The user id travels in a header rather than in the JSON body.
        headers.put("x-clove-user-id", AppDataStore.getUserData(this).getUserId());
        try {
            JSONObject data = new JSONObject();
            // A location is sent only when sharing is enabled, LocationHelper reports location on,
            // a saved address exists and the GPS provider is enabled. Every other case sends an
            // empty string, and a disabled GPS provider also shows a toast.
            if(AppDataStore.isShareLocationEnabled(this)) {
                LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                location = AppDataStore.getAddress(this);
                if (LocationHelper.isLocationEnabled(this) && location != null) {
                    data.put("location", location);
                }else{
                    data.put("location", "");
                }
                if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Toast.makeText(this, Strings.location_disable, Toast.LENGTH_LONG).show();
                    data.put("location", "");
                }
            }else{
                data.put("location", "");
            }
            AppLogger.debug(TAG, "Requesting data: " + data);
            String url = CloveApiClient.getInstance().buildApiUrl("thinkingAboutYou");

            HeadersJsonRequest headersJsonRequest = new HeadersJsonRequest(Request.Method.POST,
                    url, data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response);
                }

                public void handleResponse(JSONObject data){
                    setProgressVisible(false);
                    // On success the TAU log service is started and the toast names the stored
                    // connection, which must still exist or getName throws.
                    TAUConnectionModel tauConnectionModel = AppDataStore.getTauConnection(CloveNetworkActivity.this);
                    AppDataStore.startTauLogService(CloveNetworkActivity.this);
                    makeToast(CloveNetworkActivity.this, getString(Strings.msg_sent_to)+ tauConnectionModel.getName(), Toast.LENGTH_LONG).show();

                }


            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setProgressVisible(false);
                    AppLogger.debug(TAG, "Volley Error for notify tau: " + error);
                    makeToast(CloveNetworkActivity.this, Strings.unexpected_error, Toast.LENGTH_LONG).show();
                }
            },headers);

            // Tagging with TAG lets Volley's cancelAll(TAG) drop this request by tag.
            headersJsonRequest.setTag(TAG);

            CloveApiClient.getInstance().addRequest(headersJsonRequest);

        } catch (Exception e) {
            // Any exception while building or queuing the request hides the bar and is only
            // logged, with no toast.
            setProgressVisible(false);
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }
    }


    /**
     * progressBar is assigned by the safety loaders, so this must not run before onResume has
     * filled a section.
     */
    private  void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);

        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    // bus subscriber
    @Subscribe
    public void loadCloveFitnessData(ArrayList<FitnessCloverData> data) {
        // Any ArrayList<FitnessCloverData> posted on the bus while this activity is started
        // reloads the whole fitness section. The payload itself is not used; the data is reread
        // from the store.
        loadFitnessNetwork();

    }


    @Override
    protected void onStart() {
        // Bus registration here pairs with unregistration in onStop, so events reach the activity
        // only while it is started.
        super.onStart();
        // register to bus
        BusProvider.getInstance().getBus().register(this);
        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        // Both providers report at most about every 500 ms and after at least 15 m of movement,
        // and each fix feeds onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 15, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 15, this);
    }
    @Override
    protected void onStop() {
        super.onStop();
        // unregister to bus
        BusProvider.getInstance().getBus().unregister(this);
        // Must mirror onStart, or updates would keep arriving after the activity stops.
        locationManager.removeUpdates(this);

    }

    private int computeFitnessPercent() {
        HashMap<String, Integer> map = FitnessDashboardActivity.getStepSummary(this);
        int total = map.get("target");
        int steps = map.get("noOfSteps");

        // Integer percent of the daily target: 7500 of 10000 steps gives 75. Steps beyond the
        // target give over 100, and a target of 0 throws ArithmeticException.
        int percent = (int) ((steps * 100) / total);
        return percent;
    }

    //Location listener methods
    @Override
    public void onLocationChanged(Location location) {
        // Each fix starts a new background geocode whose result replaces the saved address.
        new GeocodeTask().execute(location.getLatitude(), location.getLongitude());

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }


    /**
     * A blocking network lookup, so it runs from GeocodeTask's background thread. Only the first
     * address is used; an empty result throws inside the try and, like any failure, yields an
     * empty string.
     */
    private String reverseGeocode(double lat, double lon){
        String deviceLocation ="";
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(lat, lon,1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                // The joined address lines are only logged and do not affect the returned value.
                for (int i = 0; i < returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(",");
                }
                // The result is "sublocality, locality" or just the locality. A null locality
                // after a sublocality becomes the text "null", which saveLocation strips.
                if(addresses.get(0).getSubLocality()!=null) {
                    deviceLocation = addresses.get(0).getSubLocality() + ", " + addresses.get(0).getLocality();
                }else {
                    deviceLocation =     addresses.get(0).getLocality();
                }
                AppLogger.debug(TAG, "Address : " + strReturnedAddress.toString());
            } else {
                AppLogger.debug(TAG, "No Address returned!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null locality with no sublocality is turned into an empty string here.
        if(deviceLocation==null) deviceLocation="";
        return deviceLocation;
    }

    /**
     * Reverse-geocodes one latitude and longitude pair off the main thread and saves the result on
     * the main thread in onPostExecute.
     */
    class GeocodeTask extends AsyncTask<Double, String, String> {

        private String lastAddress;

        @Override
        protected String doInBackground(Double... params) {
            return geocode(params);
        }

        protected String geocode(Double... params) {
            lastAddress = reverseGeocode(params[0], params[1]);
            return lastAddress;
        }

        @Override
        protected void onPostExecute(String address) {
            saveLocation(address);
        }

        /**
         * Writes the activity's location field as well as the store; any "null" text is removed
         * first, so "Sub, null" is saved as "Sub, ".
         */
        protected void saveLocation(String address) {
            location = address;
            if (location != null && getApplicationContext()!=null ) {
                if (!location.contains("null")) {
                    AppDataStore.saveAddress(getApplicationContext(), location);
                } else {
                    location = location.replaceAll("null", "");
                    AppDataStore.saveAddress(getApplicationContext(), location);
                }
            }
        }
    }
}
