/*
 * Runs the home dashboard screen. On creation it sets up the toolbar and navigation drawer, starts
 * several background services, decides whether the push registration token must be uploaded again,
 * and places a HomeFragment into the layout. On each resume it checks the fine-location
 * permission. Once the permission is held, it reads the last known location and subscribes to
 * fused location updates; every fix is turned into a locality string by ReverseGeocodeTask and
 * saved through AppDataStore. The toolbar action posts a "thinking about you" request with
 * last-known coordinates, a custom text and that saved locality. Bus registration spans onStart to
 * onStop, and onStop also removes location updates.
 */
package com.lanvivel.android.clovenet.ui.dashboard;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.firebaseservices.UploadFcmRegIdToServer;
import lanvivel.commons.panichandlernew.ClovePanicPersistanceManager;
import lanvivel.commons.service.CloveNetService;
import lanvivel.commons.smsmodule.PanicMessage;
import lanvivel.commons.social.SocialUtils;
import lanvivel.commons.thinkingaboutyou.Addres;
import lanvivel.commons.thinkingaboutyou.TAUConnectionModel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvaria.android.covenet.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ImageLoader;
import unnamed.LocationHelper;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.PermissionUtil;
import unnamed.CloveApiClient;
import unnamed.HeadersJsonRequest;
import unnamed.OnboardingLauncher;
import unnamed.HomeFragment;
import unnamed.NaviDrawerAdapter;
import unnamed.DashboardFeature;
import unnamed.BusProvider;
import unnamed.CloveHelper;
import unnamed.Navigator;

/**
 * Acts as its own click listener for the three panic contact buttons and the panic reset button,
 * all dispatched in onClick.
 */
public class CloveNetHomeActivity extends CloveBaseActivity implements View.OnClickListener {


    private DrawerLayout drawerLayout;
    /**
     * The drawer panel itself, passed to closeDrawer from both the drawer item handler and the
     * profile photo handler.
     */
    private View drawerView;
    private ListView naviDrawerList;
    private ImageView userPhotoView;
    private TextView userNameView;

    /**
     * Tied to the toolbar so the hamburger icon opens the drawer; the drawer open and close
     * callbacks also refresh the menu and indicator state.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The panic views are compared by id in onClick, and each contact button is expected to carry
     * a PanicMessage as its view tag.
     */
    private View panicContainer;
    private Button panicActivateButton;
    private Button firstContactButton;
    private Button secondContactButton;
    private Button thirdContactButton;

    private String[] menuItems;
    private Toolbar toolbar;
    /**
     * Profile image URL that was last loaded into the drawer header; onDrawerOpened compares it
     * with the stored URL so the image is reloaded only when it changed.
     */
    private String photoUrl;

    private HomeFragment homeFragment;
    /**
     * After a crop succeeds, this points at the JPEG copy written to app-private storage, not at
     * the cropper's output file.
     */
    private File profileImageFile;
    /**
     * Together with the 3000 ms window, implements "press back twice to exit". The value starts at
     * 0, so the first press always shows the hint.
     */
    private long lastBackPressTime;
    private final int backPressWindowMillis = 3000;
    /**
     * Both stay null until the location permission is found to be held, either in onResume or in
     * onRequestPermissionsResult; stopLocationUpdates relies on that null check.
     */
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    /**
     * Last locality string delivered by ReverseGeocodeTask, including values that were not
     * persisted.
     */
    private String cityName;
    /**
     * Provider state and coordinates used only by sendThinkingAboutYou. latitude and longitude
     * start at 0 and keep their previous values across sends when no usable last fix is found, so
     * a first send without a fix posts 0,0.
     */
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    final String gpsProvider = LocationManager.GPS_PROVIDER;
    final String networkProvider = LocationManager.NETWORK_PROVIDER;
    double latitude = 0;
    double longitude = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clovenet_home_activity);
        // Plays the left-slide enter and exit animation for this transition.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        toolbar = (Toolbar) findViewById(R.id.home_toolbar);
        setupToolbar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = (View) findViewById(R.id.clove_navi_drawer_ll);
        naviDrawerList = (ListView) findViewById(R.id.navi_drawer_menu_list_lv);
        userPhotoView = (ImageView) findViewById(R.id.navi_drawer_userphoto_iv);
        userPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        userNameView = (TextView) findViewById(R.id.navi_drawer_username_tv);
        // The order of this string array must match the cases in handleDrawerItem, because the
        // list position is used directly as the action index.
        menuItems = getResources().getStringArray(R.array.clovenet_navi_menu);
        naviDrawerList.setAdapter(new NaviDrawerAdapter(this, menuItems));

        // Keeps the URL that was loaded so the drawer can detect a changed profile picture later.
        photoUrl = AppDataStore.getUserData(getApplicationContext()).getDpUrl();
        ImageLoader.load(this, userPhotoView, ImageLoader.getProfileImageUrl(AppDataStore.getUserId(getApplicationContext())), photoUrl);
        userNameView.setText(AppDataStore.getUserData(this).getName());

        naviDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception thrown by a drawer action is only logged, so the drawer still
                // closes below.
                try {
                    handleDrawerItem(position);
                } catch (Exception ex) {
                    AppLogger.debug("CloveNetHomeActivity", ex.toString());
                }
                drawerLayout.closeDrawer(drawerView);
            }
        });

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_closed) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
                syncState();

                AppLogger.debug("CloveNetHomeActivity", "Drawer closed");
            }

            @Override
            public void onDrawerOpened(View view) {
                // Rereads the stored picture URL each time the drawer opens. For example, after
                // the profile screen saves a new picture, the next open reloads the image; the
                // name is always refreshed.
                String curUrl = AppDataStore.getUserData(getApplicationContext()).getDpUrl();
                if (!curUrl.equals(photoUrl)) {
                    photoUrl = curUrl;
                    ImageLoader.load(CloveNetHomeActivity.this, userPhotoView, ImageLoader.getProfileImageUrl(AppDataStore.getUserId(getApplicationContext())), photoUrl);
                }
                userNameView.setText(AppDataStore.getUserData(CloveNetHomeActivity.this).getName());
                // The analytics event is logged before the toggle's own handling.
                CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "Open Burger Menu",getScreenName(),"activity");
                super.onDrawerOpened(view);
                // Recreates the options menu and resyncs the hamburger indicator after each state
                // change.
                invalidateOptionsMenu();
                syncState();

                AppLogger.debug("CloveNetHomeActivity", "Drawer opened");
            }
        };

        // Tapping the header photo is a shortcut to the profile screen, the same action as drawer
        // position 0.
        userPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnboardingLauncher.openProfile(CloveNetHomeActivity.this);
                drawerLayout.closeDrawer(drawerView);
            }
        });

        // The toggle only receives slide and open or close events after it is registered here;
        // syncState then makes the icon match the drawer's initial state.
        drawerLayout.addDrawerListener(drawerToggle); // Drawer Listener set to the Drawer toggle
        drawerToggle.syncState();


        // Services and token checks start first, then the fragment is attached, then the shared
        // startup checks run, all on every creation of the activity.
        initServices();
        setupHomeFragment();
        CloveHelper.runStartupChecks(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus on API 16 and above, the system UI visibility flags
        // are reapplied, but only when a navigation bar is reported. API 19 and above get a
        // different flag set.
        if (Build.VERSION.SDK_INT >= 16 && hasFocus) {
            if (CloveHelper.hasNavigationBar(getResources()))
                getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= 19 ? 5890 | 4 : 1798);
        }
    }

    /**
     * Asks for a fix at most every 300000 ms (5 minutes), with the fastest interval equal to the
     * interval, and only after the device has moved at least 1000 metres, at high-accuracy
     * priority.
     */
    private LocationRequest createLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(300000);
        locationRequest.setFastestInterval(300000);
        locationRequest.setSmallestDisplacement(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    private void setupHomeFragment() {
        // A new fragment replaces whatever is in the container on each onCreate. The field is kept
        // because onActivityResult and the crop handling forward to it. commitAllowingStateLoss
        // lets the commit proceed even if state was already saved.
        homeFragment = new HomeFragment();
        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.home_fragment, homeFragment).
                commitAllowingStateLoss();
    }

    private void handleDrawerItem(int position) {
        // The analytics label carries the position, for example position 2 gives "Menu_2".
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, String.format("Menu_%1$d",position),getScreenName(),"activity");
        switch (position) {
            case 0:
                OnboardingLauncher.openProfile(this);
                break;
            case 1:
                CloveHelper.shareAppInvite(this);
                break;
            case 2:
                Navigator.openHelp(this);
                break;
            case 3:
                OnboardingLauncher.openSettings(this);
                break;

            // Positions past 3 only produce a debug log.
            default:
                AppLogger.debug("CloveNetHomeActivity", "Unknown Navi Drawer position: " + position);
                break;
        }
    }

    private void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // color.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.dashboard_primary_dark_color));
        }
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, back only closes it and does not count toward exiting.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else {
            // For example, a press at t=10000 shows the toast and stores 10000. A press at 12000
            // satisfies 10000+3000 > 12000 and exits. A press at 14000 instead shows the toast
            // again and restarts the window.
            if (lastBackPressTime + backPressWindowMillis > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                makeToast(this, "Press back again to go quit the App", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    private void initServices() {
        // Starts the four AppDataStore background services each time the activity is created.
        AppDataStore.startResponsibilitiesService(getApplicationContext());
        AppDataStore.startInviteesService(getApplicationContext());
        AppDataStore.startTauLogService(getApplicationContext());
        AppDataStore.startConnectionListService(getApplicationContext());

        ensureCloveNetService();
        registerFcmToken();
    }

    private void registerFcmToken() {

        // Starts as an empty string so that, if getToken throws, the comparison and upload below
        // use "" instead of failing. The debug log records only whether a token was obtained.
        String token = "";
        try {
            token = FirebaseInstanceId.getInstance().getToken();
            AppLogger.debug("FcmDebug", "Current token received: " + (token != null));
        } catch (Exception ex) {
            AppLogger.debug("FcmDebug", "Exception:" + ex.toString());
        }

        // An upload is needed when no id is stored, or when the stored id differs from the current
        // token. For example, stored "abc" and token "abc" needs no upload unless the server-ok
        // flag below is false.
        String regIdFromPrefs = PreferenceUtil.get(getApplicationContext(), PrefKey.FCM_REGISTRATION_ID, "");
        boolean needsUpdate = CloveHelper.isNullOrEmpty(regIdFromPrefs);
        if (!needsUpdate)
            needsUpdate = !regIdFromPrefs.equals(token);
        // A missing or false server-ok flag forces an upload even when the stored id matches.
        boolean registrationOk = PreferenceUtil.get(getApplicationContext(), PrefKey.FCM_REGISTRATION_TO_SERVER_OK, false);
        if (!registrationOk) needsUpdate = true;

        if (needsUpdate) {
            // The upload service receives the user id and the token under these extra keys; the
            // token may be empty or null here.
            Intent fcmIntent = new Intent(this, UploadFcmRegIdToServer.class);
            fcmIntent.putExtra("userid", AppDataStore.getUserId(getApplicationContext()));
            fcmIntent.putExtra("fcm-reg-key", token);
            startService(fcmIntent);
        } else
            AppLogger.debug("CloveNetHomeActivity", "No FCM Update needed, FCM Ok");
    }

    /**
     * Starts CloveNetService unless it is already running.
     */
    private void ensureCloveNetService() {
        // Scans the running services for CloveNetService by class name. The loop does not stop at
        // the first match; it only sets the flag.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean isServiceRunning = false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CloveNetService.class.getName().equals(service.service.getClassName())) {
                isServiceRunning = true;
            }
        }

        // Starts the service only when no running instance was found, so repeated onCreate calls
        // do not issue redundant starts.
        if (! isServiceRunning) {
            Intent filterServiceIntent = new Intent(this, CloveNetService.class);
            startService(filterServiceIntent);
        }
    }

    @Override
    protected void onStart() {
        // Registration here is paired with the unregister in onStop, so the activity receives bus
        // events only while it is started.
        BusProvider.getInstance().getBus().register(this);
        super.onStart();
    }

    private void startLocationUpdates() {
        // A null looper delivers callbacks on the calling thread's looper, which is the main
        // thread here. Callers must have assigned locationClient and locationCallback first.
        locationClient.requestLocationUpdates(createLocationRequest(), locationCallback, null);
    }

    @Override
    protected void onStop() {
        // Unregisters from the bus and drops location updates when the activity is no longer
        // visible; onResume recreates the client and restarts them.
        BusProvider.getInstance().getBus().unregister(this);
        stopLocationUpdates();
        super.onStop();
    }

    private void stopLocationUpdates() {
        // The client is null if the permission was never held during this activity's life.
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public String getScreenName() {
        return Screen.main_home_dashboard.toString();
    }

    @Override
    public void onClick(View view) {
        // Each contact button's tag is the PanicMessage to send, marked as coming from the
        // activity before being posted on the bus. The reset button instead clears the persisted
        // panic messages and hides the panic container, and posts nothing.
        PanicMessage message = null;

        if (view.getId() == firstContactButton.getId()) {
            message = (PanicMessage)firstContactButton.getTag();
        } else if (view.getId() == secondContactButton.getId()) {
            message = (PanicMessage)secondContactButton.getTag();
        } else if (view.getId() == thirdContactButton.getId()) {
            message = (PanicMessage)thirdContactButton.getTag();
        } else if (view.getId() == panicActivateButton.getId()) {
            ClovePanicPersistanceManager.getInstance().clearPanicMessages(this);
            panicContainer.setVisibility(View.GONE);
            panicActivateButton.setVisibility(View.VISIBLE);
        }
        if (null != message) {
            message.setMessageFromActivity(true);
            BusProvider.getInstance().getBus().post(message);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 10 to 17 belong to the home fragment and are passed through unchanged.
        switch (requestCode) {
            case 10:
            case 11:
            case 12:
            case 13:
                homeFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case 14:
            case 15:
            case 16:
            case 17:
                homeFragment.onActivityResult(requestCode, resultCode, data);
                break;
            // Request code 0 returns a picked image URI in data. It is opened in the cropper at a
            // 4:3 aspect ratio with a requested size of 280 by 210 dp converted to pixels, which
            // is itself 4:3.
            case 0:
                if (data != null && data.getData() != null) {
                    try {
                        Uri photoUri = data.getData();
                        CropImage.activity(photoUri)
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .setAspectRatio(4, 3)
                                .setRequestedSize(CloveHelper.dpToPx(this, 280), CloveHelper.dpToPx(this, 210))
                                .start(this);
                    } catch (Exception e) {
                        AppLogger.error("CloveNetHomeActivity", e.getMessage());
                    }
                } else {
                    AppLogger.error("CloveNetHomeActivity", "data == null");
                }
                break;
            // Request code 1 is a camera capture. The image is read from the shared camera file
            // rather than from data, and only a RESULT_OK result proceeds to cropping.
            case 1:
                if (resultCode == RESULT_OK) {
                    Uri photoUri = Uri.fromFile(SocialUtils.getCameraImageFile(getApplicationContext()));
                    CropImage.activity(photoUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .setRequestedSize(CloveHelper.dpToPx(this, 280), CloveHelper.dpToPx(this, 210))
                            .setAspectRatio(4, 3)
                            .start(this);
                }
                break;

            // crop activity request code
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // Extracts the cropper's result before the result code is checked, because both
                // the success branch and the error branch read it.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    try {
                        Uri resultUri = result.getUri();
                        String path = resultUri.getPath();
                        // Decodes the cropped file and writes it as JPEG at quality 75 to
                        // "_profile_img.jpg" in app-private storage. MODE_PRIVATE replaces any
                        // earlier copy, and the finally block closes the stream even if
                        // compression throws.
                        profileImageFile = new File(path);
                        Bitmap bitmap = SocialUtils.decodeBitmap(profileImageFile);
                        FileOutputStream fos = openFileOutput("_profile_img.jpg", Context.MODE_PRIVATE);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                        // Rebuilds the path of the file written above, since openFileOutput stores
                        // it in getFilesDir, and hands both bitmap and file to the fragment.
                        profileImageFile = new File(getFilesDir() + "/_profile_img.jpg");
                        homeFragment.onPhotoReady(bitmap, profileImageFile);
                        bos.toByteArray();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // crop error result code
                    result.getError();
                }
                break;
        }
    }


    /**
     * Runs resolveAddress off the main thread with the coordinates passed to execute as latitude
     * then longitude. The result reaches saveCityName on the main thread through onPostExecute.
     */
    private class ReverseGeocodeTask extends AsyncTask<Double, Void, String> {
        private String lastAddress;
        @Override
        protected String doInBackground(Double... doubles) {
            return computeAddress(doubles);
        }

        @Override
        protected void onPostExecute(String s) {
            saveCityName(s);
        }

        /**
         * Expects at least two values: params[0] is latitude and params[1] is longitude.
         */
        protected String computeAddress(Double... params) {
            String address = resolveAddress(params[0], params[1]);
            lastAddress = address;
            return address;
        }

        /**
         * The field is always updated, but the value is persisted only when it is non-null and has
         * no "null" text. For example, "Old Town, null", produced when a sublocality exists but
         * the locality is null, is not saved.
         */
        protected void saveCityName(String cityName) {
            CloveNetHomeActivity.this.cityName = cityName;
            if(CloveNetHomeActivity.this.cityName != null && getApplicationContext() != null
                    && !CloveNetHomeActivity.this.cityName.contains("null")){
                AppDataStore.saveAddress(getApplicationContext(),CloveNetHomeActivity.this.cityName);
            }
        }
    }

    /**
     * Tries the platform Geocoder first. Only an IOException from it switches to the web geocoding
     * request; any other exception leaves the locality as built so far. The result is never null.
     */
    private String resolveAddress(double lat, double lon) {
        String locality = "";
        try {

            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            // Asks for at most one address.
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);

            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                // The joined address lines are used only in the debug log below.
                for (int i = 0; i < returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(",");
                }

                // Gives "sublocality, locality" when a sublocality exists, for example "Old Town,
                // Springfield", otherwise just the locality.
                if (addresses.get(0).getSubLocality() != null) {
                    locality = addresses.get(0).getSubLocality() + ", " + addresses.get(0).getLocality();
                } else {
                    locality = addresses.get(0).getLocality();
                }
                AppLogger.debug("CloveNetHomeActivity", "Address : " + strReturnedAddress.toString());
            } else {
                AppLogger.debug("CloveNetHomeActivity", "No Address returned!");
            }
        } catch (IOException e) {

            // Geocoder failed, fall back to the web geocoding API
            String mapsApi = "https://maps.googleapis.com/maps/api/geocode/json?latlng=";
            // The coordinates go into the latlng parameter as "lat,lon", for example 12.5 and
            // 77.25 give "latlng=12.5,77.25".
            String url = mapsApi + lat + "," + lon + "&key=YOUR_GOOGLE_MAPS_API_KEY";
            URL urlObj = null;
            try {
                urlObj = new URL(url);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            HttpURLConnection urlConnection = null;
            InputStream in = null;
            try {
                urlConnection = (HttpURLConnection) urlObj.openConnection();
                in = new BufferedInputStream(urlConnection.getInputStream());

                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
                // Buffers the whole response as bytes and decodes it as UTF-8 at the end, so
                // multi-byte characters are never split across reads.
                int ptr = 0;
                while ((ptr = in.read()) != -1) {
                    responseBytes.write(ptr);
                }
                stringBuilder.append(responseBytes.toString("UTF-8"));
                JSONObject mainObject = new JSONObject();
                mainObject = new JSONObject(stringBuilder.toString());
                // The response is mapped onto Addres with Gson, and only the first result is
                // examined.
                Addres responseLocation = new Gson().fromJson(
                        mainObject.toString(), Addres.class);
                if (responseLocation.getResults().size() > 0) {
                    Addres.ResultsBean address = responseLocation.getResults()
                            .get(0);
                    // Appends the sublocality name followed by a space, then the locality name.
                    // For example, the components "Old Town" and "Springfield" give "Old Town
                    // Springfield", with no comma, unlike the Geocoder path.
                    for (int i = 0; i < address.getAddressComponents().size(); i++) {
                        Addres.ResultsBean.AddressComponentsBean type = address
                                .getAddressComponents().get(i);
                        if (type.getTypes().contains("sublocality"))
                            locality += type.getName()+" ";

                        if (type.getTypes().contains("locality"))
                            locality += type.getName();

                    }

                }

            } catch (IOException e1) {
                AppLogger.error("CloveNetHomeActivity", "Web geocoder failed: " + e1.toString());
            } catch (JSONException e2) {
                AppLogger.error("CloveNetHomeActivity", "Web geocoder response invalid: " + e2.toString());
            } finally {
                // The stream and the connection are released whether the request or the parsing
                // succeeded or failed.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e3) {
                        AppLogger.debug("CloveNetHomeActivity", "Close failed: " + e3.toString());
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Guards against getLocality returning null, so callers receive "" instead.
        return locality == null ? "" : locality;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok;

        switch (item.getItemId()) {
            case R.id.dashboard_menu_tay_send_msg:
                AppLogger.debug("CloveNetHomeActivity","Click on TAY send message");
                // While the FTU_TAY_TOOLBAR preference is true, which is its default, the toolbar
                // action shows the feature intro instead of sending a message.
                boolean showFtu = PreferenceUtil.get(this, PrefKey.FTU_TAY_TOOLBAR, true);
                if (showFtu) {
                    OnboardingLauncher.showFeatureIntro(this, DashboardFeature.TAY_TOOLBAR);
                } else {
                    handleTayRequest();
                }

                ok = true;

                break;


            default:
                ok = super.onOptionsItemSelected(item);
                break;
        }

        return ok;
    }

    /**
     * With the network up, an existing and current connection whose status is pending or rejected
     * (compared case-insensitively with the localized strings) gets the not-accepted dialog, and
     * any other status sends the message. A missing or non-current connection gets the configure
     * dialog. The method always returns true.
     */
    private boolean handleTayRequest() {
        if (CloveHelper.isNetworkAvailable(this)) {

            TAUConnectionModel connection = AppDataStore.getTauConnection(this);
            if (connection != null) {
                if (connection.isCurrent()) {

                    if (connection.getStatus().equalsIgnoreCase(getString(R.string.pending)) ||
                            connection.getStatus().equalsIgnoreCase(getString(R.string.rejected))) {
                        showSpecialOneNotAcceptedDialog();
                    } else {
                        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "Send_TAY_Message","C36_TAY_Home","fragment");
                        sendThinkingAboutYou();
                    }
                } else {
                    showConfigureSpecialOneDialog();
                }
            } else {
                showConfigureSpecialOneDialog();
            }
        } else {
            showToast(R.string.checkyourinternet, Toast.LENGTH_LONG).show();
        }
        return true;
    }

    /**
     * Both overloads return an unshown Toast, so every caller must call show().
     */
    public Toast showToast(int stringResc, int duration) {
        return makeToast(this, getString(stringResc), duration);
    }

    public Toast showToast(String message, int duration) {
        return makeToast(this, message, duration);
    }

    /**
     * An informational dialog whose only button dismisses it.
     */
    private void showConfigureSpecialOneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.configure_special_one));
        builder.setMessage(getResources().getString(R.string.configure_special_one_msg));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    private void showSpecialOneNotAcceptedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.special_one_not_accepted));
        builder.setMessage(getResources().getString(R.string.special_one_not_accepted_msg));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }


    private void sendThinkingAboutYou() {
        // Captured as final so the success callback can name the recipient from the connection as
        // it was when the request was built.
        final TAUConnectionModel connection = AppDataStore.getTauConnection(this);
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL, "Send_TAY_Message","C36_TAY_Home","fragment");
        HashMap<String, String> headerMap = new HashMap<>();

        // The user id travels in a request header, separate from the JSON body.
        headerMap.put("x-clove-user-id", AppDataStore.getUserData(this).getUserId());
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Location gpsLocation = null;
        Location networkLocation = null;
        // Without location permission a SecurityException is logged and both fixes stay null.
        try {
            gpsLocation = lm.getLastKnownLocation(gpsProvider);
            networkLocation = lm.getLastKnownLocation(networkProvider);
        } catch (SecurityException ex) {
            AppLogger.debug("CloveNetHomeActivity", "Location unavailable: " + ex.toString());
        }

        gpsEnabled = lm.isProviderEnabled(gpsProvider);
        networkEnabled = lm.isProviderEnabled(networkProvider);


        // A GPS fix is preferred. When one exists the network fix is not consulted, and its
        // coordinates are used only if GPS is enabled. For example, a cached GPS fix with GPS
        // disabled leaves latitude and longitude unchanged even when a network fix exists.
        if (gpsLocation != null) {
            if (gpsEnabled) {
                latitude = gpsLocation.getLatitude();
                longitude = gpsLocation.getLongitude();
            }
        } else if (networkLocation != null) {
            if (networkEnabled) {
                latitude = networkLocation.getLatitude();
                longitude = networkLocation.getLongitude();
            }
        }


        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("text", AppDataStore.getCustomTayMsg(this));

            // The stored locality is sent only when location sharing is enabled, device location
            // is on and a locality is stored; every other case sends an empty string.
            if (AppDataStore.isShareLocationEnabled(this)) {
                    String cityName = AppDataStore.getAddress(this);
                    if (LocationHelper.isLocationEnabled(this) && cityName != null) {
                        jsonObject.put("location", cityName);
                    } else {
                        jsonObject.put("location", "");
                    }

            } else {
                jsonObject.put("location", "");
            }
            AppLogger.debug("CloveNetHomeActivity", "Requesting data: " + jsonObject);
            // Posts to the "thinkingAboutYou" endpoint through the shared request queue. The tag
            // is the activity's simple class name, so requests with that tag can be cancelled
            // together.
            String url = CloveApiClient.getInstance().buildApiUrl("thinkingAboutYou");
            HeadersJsonRequest request = new HeadersJsonRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    showToast(getString(R.string.msg_sent_to) + connection.getRecipientName(), Toast.LENGTH_LONG).show();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Send_TAY_Message"+error.toString(),"C36_TAY_Home","fragment");
                    AppLogger.debug("CloveNetHomeActivity", "Volley Error for notify tau: " + error);
                    showToast(R.string.unexpected_error, Toast.LENGTH_LONG).show();
                }
            }, headerMap);
            request.setTag(getClass().getSimpleName());
            CloveApiClient.getInstance().addRequest(request);
        } catch (Exception ex) {
            showToast(R.string.unexpected_error, Toast.LENGTH_LONG).show();
            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Send_TAY_Message"+ex.toString(),"C36_TAY_Home","fragment");
            AppLogger.debug("CloveNetHomeActivity", "Exception : " + ex.toString());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result counts as granted when it is non-empty and the arrays have equal length; the
        // actual fine-location grant is then confirmed through PermissionUtil before location work
        // starts.
        boolean permissionGranted = grantResults.length > 0 && permissions.length == grantResults.length;
        if (permissionGranted) {
            if( PermissionUtil.getMissingPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION}).length <= 0) {
                locationClient = LocationServices.getFusedLocationProviderClient(this);
                // Each location batch reverse-geocodes only its latest fix.
                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult result) {
                        Location location = result.getLastLocation();
                        new CloveNetHomeActivity.ReverseGeocodeTask().execute(location.getLatitude(), location.getLongitude());
                    }
                };

                // One-shot read of the cached last location; a null result, when nothing is
                // cached, is skipped.
                locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    public void handleLocation(Location location) {
                        if (location != null)
                            new CloveNetHomeActivity.ReverseGeocodeTask().execute(location.getLatitude(), location.getLongitude());
                    }
                    @Override
                    public void onSuccess(Location location) {
                        handleLocation(location);
                    }
                });
                // Starts the periodic updates defined in createLocationRequest.
                startLocationUpdates();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the settings screen rechecks the permission.
        String[] missingPermissions = PermissionUtil.getMissingPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        if (missingPermissions.length > 0) {
            boolean requestAndroidRationale = false;

            // A rationale dialog is needed if the system advises one for any missing permission.
            for (int i = 0; i < missingPermissions.length; i++) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, missingPermissions[i]))
                    requestAndroidRationale = true;
            }

            if (requestAndroidRationale) {
                android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.permission_location_title_new));
                alertDialogBuilder.setMessage(getResources().getString(R.string.permission_ext_location_message));
                alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent appSettingsIntent = new Intent();
                        appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        appSettingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        // Sends the user to this app's details settings screen. Request code 25
                        // has no case in onActivityResult; the next onResume's check picks up any
                        // change.
                        startActivityForResult(appSettingsIntent, 25);
                    }
                });

                // Showing a dialog on a finishing activity would fail, so it is skipped in that
                // case.
                if(!isFinishing())
                    alertDialogBuilder.show();

            } else ActivityCompat.requestPermissions(this, missingPermissions, 19);
        } else {
            // Removes updates from any earlier client and callback before they are replaced, so
            // repeated resumes do not leave an old callback registered.
            stopLocationUpdates();
            locationClient = LocationServices.getFusedLocationProviderClient(this);
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult result) {
                    Location location = result.getLastLocation();
                    new CloveNetHomeActivity.ReverseGeocodeTask().execute(location.getLatitude(), location.getLongitude());
                }
            };

            locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                public void handleLocation(Location location) {
                    if (location != null)
                        new CloveNetHomeActivity.ReverseGeocodeTask().execute(location.getLatitude(), location.getLongitude());
                }
                @Override
                public void onSuccess(Location location) {
                    handleLocation(location);
                }
            });
            startLocationUpdates();
        }
    }
}
