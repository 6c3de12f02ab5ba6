/*
 * Runs a long-lived foreground service that tracks the device location, reports it to the server
 * and reacts to panic events posted on the app's event bus. Bus handlers for panic alerts,
 * location requests and panic ends change the shared panicCode. schedulePeriodicUpdates and
 * endPanicState switch the service between a frequent 10-second reporting loop during a panic and
 * normal-mode reporting driven by location changes. sendLocationUpdate reads lastLocation,
 * lastSentLocation and stillCount to skip unmoved positions, posts the position through the API
 * client and starts a background reverse geocode whose result is saved as the user's address. A
 * step-detector listener records steps for the fitness dashboard.
 */
package lanvivel.commons.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.fitnesscommons.FitnessDashboardActivity;
import lanvivel.commons.inbox.model.CloveCMPanicEndMessage;
import lanvivel.commons.inbox.model.CloveNetCMGetLocationMessage;
import lanvivel.commons.model.CloseMyPanic;
import lanvivel.commons.model.server.UpdateLocationApiRequest;
import lanvivel.commons.nearbydevices.ScanNearByDeviceService;
import lanvivel.commons.panicflow.DoNotPanicActivity;
import lanvivel.commons.panichandlernew.ClovePanicPersistanceManager;
import lanvivel.commons.panichandlernew.WillingToHelpActivity;
import lanvivel.commons.smsmodule.PanicMessage;
import lanvivel.commons.thinkingaboutyou.Addres;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.LocationHelper;
import unnamed.LocationMode;
import unnamed.LoggingJsonRequest;
import unnamed.NotificationHelper;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.R;
import com.squareup.otto.Subscribe;

public class CloveNetService extends Service implements SensorEventListener, LocationListener {

    /**
     * One request bean is reused for every send; each send overwrites its user id, panic code,
     * latitude and longitude before serializing it.
     */
    UpdateLocationApiRequest locationRequest = new UpdateLocationApiRequest();
    // Binder given to clients
    private final IBinder binder = new LocalBinder();
    Gson gson = new Gson();

    /**
     * lastLocation is the best fix seen so far, while lastSentLocation is the last position the
     * server acknowledged; it is reset to null whenever the next update must bypass the not-moved
     * check.
     */
    private Location lastLocation;
    private Location lastSentLocation;
    private SensorManager sensorManager;
    private Sensor fitnessSensor;
    /**
     * Counts consecutive sends skipped because the user stayed within 20 meters of
     * lastSentLocation; it is reset only by a successful server response.
     */
    private int stillCount;
    private final int maxIdleUpdates = 5;
    /**
     * A non-null value means the service is in panic mode, and it is sent with each location
     * update; endPanicState sets it back to null.
     */
    private String panicCode = null;
    private String userId = null;
    Runnable periodicUpdater = null;
    Handler handler = new Handler();
    /**
     * Lines joined by getNotificationText for the status notification; an empty list means the
     * plain "enabled" state.
     */
    private ArrayList<String> notificationLines = new ArrayList<>();
    /**
     * Set when this device is within range of a location request, and cleared by endPanicState
     * together with panicReceived.
     */
    private boolean willingToHelp = false;
    String currentAddress = "";
    private boolean panicReceived = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Runs on each start request; it exits early unless signup is complete and both the user code
     * and the user id are present.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent means the system restarted the service.
        if (intent == null) {
            // After a system restart the intent is null, so the service issues a fresh start
            // request to itself.
            startService(new Intent(getBaseContext(), CloveNetService.class));
        }

        // START_NOT_STICKY together with stopSelf keeps the system from recreating the service for
        // a user who has not signed up.
        if (!AppDataStore.isSignupDone(getApplicationContext())) {
            // Service shall not spawn when signup is not done
            stopSelf();
            return START_NOT_STICKY;
        }

        // The user id is cached in a field because sendLocationUpdate puts it into every request.
        userId = AppDataStore.getUserId(getApplicationContext());

        if (CloveHelper.isNullOrEmpty(AppDataStore.getUserCode(getApplicationContext())) || CloveHelper.isNullOrEmpty(userId)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // If already panic is on with a panic code, dont set it back to null.
        if (panicCode == null) {
            // Restores panic mode from the first stored panic message, so a restarted service
            // resumes the 10-second reporting loop.
            panicCode = ClovePanicPersistanceManager.getInstance().getFirstPanicMessageId(this);
            if (panicCode != null) {
                schedulePeriodicUpdates();
            }
        }

        // Normal mode also sends one immediate location update, from inside startLocationUpdates.
        startLocationUpdates(LocationMode.MODE_NORMAL_MODE);

        // Passing null removes nothing and only refreshes the status notification from the current
        // list.
        removeNotificationLine(null);

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    /**
     * Registers on the bus and the sensor before going foreground, so panic events can be received
     * as soon as the service exists.
     */
    @Override
    public void onCreate() {

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // May be null on devices without a step detector.
        fitnessSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);

        registerSensor();

        // From API 26 a notification channel is required, so the channel variant is used there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startForegroundWithChannel();
        }
        else{
            startForegroundCompat();
        }
        
        super.onCreate();
    }

    /**
     * Handles an incoming panic alert from the bus. First-level alerts go through two checks: a
     * duplicate panic code is dropped, and a new alert while stored alerts are still unread is
     * only stored and announced. Accepted alerts, and every second-level alert, make this service
     * track the panic. They start the nearby-device scan and the fast location loop, and they open
     * DoNotPanicActivity.
     */
    @Subscribe
    public void onPanicAlertReceived(PanicMessage panicMessage) {

        if (!panicMessage.isSecondLevel()) {
            if (panicMessage.getPanicCode() != null) {
                // A stored message with the same code means this alert was already handled, so
                // nothing is repeated.
                if (ClovePanicPersistanceManager.getInstance().getPanicMessageById(CloveNetService.this, panicMessage.getPanicCode()) != null) {
                    AppLogger.debug("Rowan", "Panic Message received again, Ignored ");
                    return;
                }
                // While the user is handling another panic (stored messages exist and not all are
                // read), the new one is kept for later, and onPanicEnd can switch to it.
                if (ClovePanicPersistanceManager.getInstance().getPanicMessageCount(this) > 0 && !ClovePanicPersistanceManager.getInstance().isAllMessagesRead(this)) {
                    NotificationHelper.getInstance().notifyPlain(getApplicationContext(), "Alert", panicMessage.getNeedyName() + " needs your Help! Ignored as you are already busy in another scenario", panicMessage.getTimeStamp());
                    ClovePanicPersistanceManager.getInstance().addPanicMessage(CloveNetService.this, panicMessage);
                    AppLogger.debug("Rowan", "onPanicAlertReceived: Ignore new panic from another user");
                    return;
                }
            }

        }

        // From here on the alert becomes the active panic and replaces any previous panicCode.
        panicCode = panicMessage.getPanicCode();

        Intent intent = new Intent(CloveNetService.this, ScanNearByDeviceService.class);
        intent.putExtra("panic_code_extra", panicCode);
        startService(intent);

        panicReceived = true;
        // Clearing lastSentLocation forces the first update of the panic past the 20-meter idle
        // check.
        lastSentLocation = null;
        schedulePeriodicUpdates();

        if (!panicMessage.isSecondLevel()) {
            NotificationHelper.getInstance().notifyPlain(getApplicationContext(), "Alert", panicMessage.getNeedyName() + " needs your Help!", panicMessage.getTimeStamp());
        }
        Intent doNotPanicIntent = new Intent(CloveNetService.this, DoNotPanicActivity.class);

        // Second-level alerts are not persisted, so they never become the stored first panic that
        // onPanicEnd falls back to.
        if (!panicMessage.isSecondLevel()) {
            ClovePanicPersistanceManager.getInstance().addPanicMessage(CloveNetService.this, panicMessage);
        }

        doNotPanicIntent.putExtra("panic-message-key", panicMessage);
        // NEW_TASK is required to start an activity from a Service context.
        doNotPanicIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(doNotPanicIntent);

    }

    /**
     * Compares the needy person's position with this device's last known location and, if it is
     * within the maximum radius, joins the panic and asks the user to help. Nothing happens while
     * lastLocation is still null.
     */
    @Subscribe
    public void onLocationRequestReceived(CloveNetCMGetLocationMessage locationMessage) {
        String needyLatitude = locationMessage.getLatitude();
        String needyLongitude = locationMessage.getLongitude();
        String maxRadiusString = locationMessage.getMaxRadius();

        Location needyLocation = new Location("Needy Location");

        double needyLatValue = Double.parseDouble(needyLatitude);
        double needyLongValue = Double.parseDouble(needyLongitude);
        needyLocation.setLatitude(needyLatValue);
        needyLocation.setLongitude(needyLongValue);

        if (lastLocation != null) {
            // Evaluate willing to help here;

            float kmsToNeedy = lastLocation.distanceTo(needyLocation);

            // distanceTo returns meters, so the radius string is read as kilometers and scaled by
            // 1000; for example, a radius of "2.5" accepts a distance of up to 2500 m.
            double maxRadius = Float.parseFloat(maxRadiusString);

            if ((double) (kmsToNeedy) > (1000.0 * maxRadius)) {
                // Do nothing.
                AppLogger.debug("Rowan", "Your location is not in range ! KMS to needy location: " + lastLocation.distanceTo(needyLocation));
            } else {
                // Needy Location is within the range !!
                panicCode = locationMessage.getPanicCode();
                // Same switch into panic mode as onPanicAlertReceived, but without storing the
                // message or starting the nearby-device scan.
                lastSentLocation = null;
                willingToHelp = true;
                schedulePeriodicUpdates();
                startWillingToHelp(panicCode, kmsToNeedy);
            }
        }
    }

    /**
     * Opens WillingToHelpActivity for a non-empty panic code and a non-negative distance; any
     * other input is silently ignored.
     */
    private void startWillingToHelp(String panicAlertId, float kmsToNeedy) {
        if (CloveHelper.isNullOrEmpty(panicAlertId)) {
            return;
        }
        if (kmsToNeedy < 0) {
            return;
        }

        Intent willHelpActivity = new Intent(CloveNetService.this, WillingToHelpActivity.class);
        willHelpActivity.putExtra("panic-code", panicAlertId);
        // The value passed is the meter distance from Location.distanceTo.
        willHelpActivity.putExtra("distance-to-needy-in-meters", kmsToNeedy);
        willHelpActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        startActivity(willHelpActivity);

    }

    /**
     * Handles the end of any panic. It always stops the nearby-device scan and removes that panic
     * from storage. If the ended panic is the active one, the service moves to the next stored
     * panic or leaves panic mode. If it is some other panic and none is active, a stored panic, if
     * any, is picked up.
     */
    @Subscribe
    public void onPanicEnd(CloveCMPanicEndMessage panicEnd) {
        try {
            // Stopping a service that is not running is harmless; the catch only guards against
            // unexpected failures.
            stopService(new Intent(CloveNetService.this, ScanNearByDeviceService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The equality is called on the ended code, so panicCode itself may be null here.
        if (panicEnd.getPanicCode().equals(panicCode)) {
            // The panic currently being handled has ended.

            ClovePanicPersistanceManager.getInstance().removePanicMessage(
                    this, panicEnd.getPanicCode());
            
            // If there are any other panics, switch to the first stored one.
            if (ClovePanicPersistanceManager.getInstance().getPanicMessageCount(this) > 0) {
                panicCode = ClovePanicPersistanceManager.getInstance().getFirstPanicMessageId(this);
                // Set the last sent location to null so that the next
                // location update is sent to the server.
                lastSentLocation = null;
                // The stored count and the first id come from separate calls, so a null id is
                // still treated as having no panic left.
                if (panicCode == null) {
                    endPanicState();
                }
            } else {
                endPanicState();
            }
        } else {
            // Some other needy has gone off.
            ClovePanicPersistanceManager.getInstance().removePanicMessage(
                    CloveNetService.this, panicEnd.getPanicCode());

            // If another panic is already going on, ignore.
            if (panicCode == null) {
                // There was no panic going on presently, get the first stored
                // panicId and start updating the location to the server
                panicCode = ClovePanicPersistanceManager.getInstance().getFirstPanicMessageId(CloveNetService.this);
                // Only a freshly adopted stored panic starts the loop; if none is stored,
                // panicCode stays null and the service stays in normal mode.
                if (panicCode != null) {
                    schedulePeriodicUpdates();
                }
            }
        }
    }

    /**
     * Registers on the bus for every app type, but listens for steps only in the CloveNet
     * application type; unregisterSensor mirrors this split.
     */
    private void registerSensor() {

        BusProvider.getInstance().getBus().register(this);

        // SENSOR_DELAY_UI is only a rate hint; step detector events arrive one per detected step.
        if (((CloveCommonApplication) getApplication()).getApplicationType() == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET)
            sensorManager.registerListener(this, fitnessSensor,
                    SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Must match registerSensor, since the bus and the sensor listener are released on the same
     * condition.
     */
    private void unregisterSensor() {

        BusProvider.getInstance().getBus().unregister(this);

        if (((CloveCommonApplication) getApplication()).getApplicationType() == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET)
            sensorManager.unregisterListener(this, fitnessSensor);
    }

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {}

    /**
     * Location Updates
     */

    private void startLocationUpdates(LocationMode mode) {
        // Start Listening for Location Updates
        try {

            // The helper decides the provider and the interval for the mode; this service receives
            // the fixes through onLocationChanged.
            LocationHelper.requestLocationUpdates(CloveNetService.this, mode, this);

            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!gpsEnabled) {
                showToast("COVENET: Please enable GPS for better location accuracy");
            }

            if (!networkEnabled) {
                showToast("COVENET: Please enable network connectivity for better accuracy");
            }
            
            // Replaces lastLocation with the network provider's cached fix, which may be null; a
            // null value makes sendLocationUpdate do nothing.
            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // Only normal mode sends at once; in the frequent mode the 10-second loop in
            // schedulePeriodicUpdates does the sending.
            if(mode == LocationMode.MODE_NORMAL_MODE){
            sendLocationUpdate();
            }

        } catch (Exception e) {
            // Any failure, including a missing location permission, is reduced to a toast, and the
            // service keeps running without updates.
            showToast("Unable to handle locations, COVENET will not work properly");
        }
    }

    /**
     * Stores a fix only when isBetterLocation prefers it. Outside panic mode each accepted fix is
     * sent at once; during a panic the fix is only stored for the next loop tick.
     */
    @Override
    public void onLocationChanged(Location location) {

        // The first fix is always accepted and sent, even during a panic.
        if (lastLocation == null) {
            lastLocation = location;
            sendLocationUpdate();
        } else {
            // Get Better Location Points while pinging the last location
            if (isBetterLocation(location, lastLocation)) {
                AppLogger.debug("Rowan", "& of Better Accuracy : " + location.getLatitude() + " long : " + location.getLongitude());
                lastLocation = location;
                if (panicCode == null) {
                    sendLocationUpdate();
                }
            }

        }
    }


    /**
     * Age gap in milliseconds beyond which recency alone decides which fix is better.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * Returns true for a null current location. Otherwise a fix more than two minutes newer always
     * wins, and one more than two minutes older always loses. Between those limits the decision
     * rests on accuracy, recency and provider.
     */
    protected boolean isBetterLocation(Location nLocation, Location currentBestLocation) {

        boolean isBetterLocation = true;

        if (currentBestLocation != null) {

            int retVal = 0;

            // Positive when the new fix is newer; for example, 90000 ms newer is neither
            // significantly newer nor significantly older, so accuracy decides.
            long timeDelta = nLocation.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > (TWO_MINUTES);
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            if (isSignificantlyNewer) {
                return true;
            } else if (isSignificantlyOlder) {
                return false;
            }

            // difference in accuracy
            retVal = (int) (nLocation.getAccuracy() - currentBestLocation.getAccuracy());

            // Accuracy is a radius in meters, so a positive difference means a less precise fix;
            // for example, a new accuracy of 250 against 30 gives 220, which is over 200 and
            // counts as significantly less accurate.
            boolean isLessAccurate = retVal > 0;
            boolean isMoreAccurate = retVal < 0;
            boolean isSignificantlyLessAccurate = retVal > 200;

            // Check if the new and the current location come from the same provider
            boolean isFromSameProvider = stringsEqual(nLocation.getProvider(), currentBestLocation.getProvider());

            // Determine location quality using a combination of timeliness and
            // accuracy
            if (isMoreAccurate) {
                isBetterLocation = true;
            } else if (isNewer && !isLessAccurate) {
                isBetterLocation = true;
            } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                // For example, a fix 30 s newer from the same provider with accuracy 80 against 50
                // (difference 30) is less accurate but not significantly so, and it is accepted
                // here.
                isBetterLocation = true;
            } else {
                isBetterLocation = false;
            }

        }

        return isBetterLocation;

    }

    /**
     * Null-tolerant equality; two null providers count as equal.
     */
    private boolean stringsEqual(String nStr, String oStr) {
        if (nStr == null)
            return oStr == null;
        else
            return nStr.equals(oStr);
    }

    /**
     * Switches to frequent location updates and (re)starts the 10-second send loop on the
     * service's handler. It is called from every path that enters or changes panic mode.
     */
    private void schedulePeriodicUpdates() {
        // In this mode startLocationUpdates sends nothing; the first loop send comes after 10
        // seconds.
        startLocationUpdates(LocationMode.MODE_VERY_FREQUENT);

        try {
            // Stop an already running update loop so only one loop is active
            handler.removeCallbacks(periodicUpdater);
            // The runnable reads the periodicUpdater field when it re-posts itself, so replacing
            // the field and removing the old callbacks leaves one chain running.
            periodicUpdater = new Runnable() {
                @Override
                public void run() {
                    // A cleared panicCode ends the loop here through endPanicState, which also
                    // removes any pending callback.
                    if (panicCode == null) {
                        endPanicState();
                        return;
                    }
                    sendLocationUpdate();
                    // Each run re-posts itself 10 s later, so during a panic sends happen about
                    // every 10 seconds, subject to the idle check in sendLocationUpdate.
                    handler.postDelayed(periodicUpdater, 10000);
                }
            };

            handler.postDelayed(periodicUpdater, 10000);
        } catch (Exception ex) {
            AppLogger.error("Rowan", ex.getMessage());
        }
    }

    /**
     * Leaves panic mode: it stops the loop, goes back to normal location updates, clears the
     * stored panic code, tells bus subscribers through CloseMyPanic, and resets the panic flags.
     */
    private void endPanicState() {

        lastSentLocation = null;
        handler.removeCallbacks(periodicUpdater);
        // Normal mode triggers an immediate send; it runs before panicCode is cleared below, so
        // that request still carries the current panicCode.
        startLocationUpdates(LocationMode.MODE_NORMAL_MODE);
        // The persisted panic code is cleared with an empty string, not removed.
        PreferenceUtil.put(this, PrefKey.PANIC_CODE, "");
        // Posted synchronously on the bus, so subscribers run before the flags and panicCode are
        // reset below.
        BusProvider.getInstance().getBus().post(new CloseMyPanic());

        willingToHelp = false;
        panicReceived = false;

        panicCode = null;

    }

    /**
     * Sends lastLocation to the "updatelocation" endpoint unless the user has stayed within 20
     * meters of the last acknowledged position, in which case a limited number of sends are
     * skipped. Each call with a location also starts a reverse geocode, even when the send is
     * skipped.
     */
    private void sendLocationUpdate() {

        AppLogger.debug("Rowan", "Send loc update to server called. Panic code is "
                + panicCode);

        // Without any fix nothing is sent or geocoded.
        if (lastLocation != null) {

            //Get address
            new GeocodeTask().execute(new Double[]{lastLocation.getLatitude(), lastLocation.getLongitude()});

            if (lastSentLocation != null) {
                // With maxIdleUpdates of 5 and stillCount starting at 0, checks 0 to 4 return
                // early; the sixth call sees 5, goes on, and leaves stillCount at 6 until a
                // successful response resets it.
                if (lastSentLocation.distanceTo(lastLocation) < 20) {
                    // We might still be at the same place for a long time,
                    // so skip at most 5 updates before updating the server again.

                    if (stillCount++ < maxIdleUpdates) {
                        AppLogger.debug("Rowan", "Did not update location to server as the user has not moved");
                        return;
                    }
                }
            }

            // Cleared before sending, so if the request fails, the next call sends again without
            // the idle check.
            lastSentLocation = null;

            // Build the bean
            try {
                locationRequest.setUserID(userId);
                // Outside panic mode an empty panic code is sent rather than omitted.
                if (panicCode != null)
                    locationRequest.setPanicCode(panicCode);
                else
                    locationRequest.setPanicCode("");
                locationRequest.setLatitude(Double.toString(lastLocation.getLatitude()));
                locationRequest.setLongitude(Double.toString(lastLocation.getLongitude()));

                // The bean goes through Gson and then into a JSONObject because the Volley request
                // takes a JSONObject body.
                final String param = gson.toJson(locationRequest);

                final JSONObject jsonParams = new JSONObject(param);

                // The request runs asynchronously; the callbacks run later and read the fields as
                // they are then, not as they were at send time.
                LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.POST, CloveApiClient.getInstance().buildApiUrl("updatelocation"), jsonParams,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                handleResponse(response);
                            }

                            public void handleResponse(JSONObject response) {
                                try {
                                    if (response != null) {

                                        String status = response.getString("status");
                                        // Statuses are matched by substring, so any status
                                        // containing "OK" counts as success.
                                        if (status.contains("OK")) {
                                            // Remember the sent location to detect whether the user has moved
                                            if (lastSentLocation == null)
                                                lastSentLocation = new Location("dummyProvider");
                                            // Records lastLocation as it is when the response
                                            // arrives, which may be a newer fix than the one sent.
                                            lastSentLocation.setLatitude(lastLocation.getLatitude());
                                            lastSentLocation.setLongitude(lastLocation.getLongitude());
                                            stillCount = 0;
                                            AppLogger.debug("Rowan", "Locaton udpated" + jsonParams.toString() + " !! " + response.toString() + ", paniccode was: " + panicCode);
                                        } else if (status.contains("ERROR")) {
                                            String errorMsg = response.getString("message");

                                            if (errorMsg != null) {
                                                // A server message saying the panic is "not active"
                                                // ends panic mode locally as well.
                                                if (errorMsg.toLowerCase().contains("not active")) {
                                                    endPanicState();
                                                }
                                            }
                                            AppLogger.debug("Rowan", "Location update Error" + jsonParams.toString() + " !! " + response.toString() + ", paniccode was: " + panicCode);
                                        }
                                    } else {
                                        AppLogger.debug("Rowan", "Check your internet connection");
                                    }
                                } catch (Exception ex) {
                                    AppLogger.error("Rowan", ex.getMessage());
                                }
                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLogger.debug("Rowan", "Error :  " + error.getMessage());
                    }
                });

                // Queued on the shared API client's request queue; transport errors are only
                // logged by the error listener.
                CloveApiClient.getInstance().addRequest(request);

            } catch (Exception ex) {
                AppLogger.error("Rowan", ex.getMessage());
            }
        }
    }

    /**
     * Uses the application context because a service has no window of its own.
     */
    public void showToast(String toastString) {
        CloveBaseActivity.makeToast(getApplicationContext(), toastString, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Stops the send loop, location updates and the bus and sensor registrations, so no callbacks
     * reach the destroyed service.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(periodicUpdater);
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        unregisterSensor();
        super.onDestroy();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Only changes of the GPS provider produce toasts; network provider changes are ignored.
        if (provider.equals(LocationManager.GPS_PROVIDER))
            showToast(getString(R.string.gps_enable_covenet));
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            showToast(getString(R.string.gps_disabled_covenet));
        }
    }

    /**
     * With isClove true, notification 1 is only cancelled; otherwise it is rebuilt from the joined
     * notification lines and posted again.
     */
    private void updateNotification(boolean isClove) {

        PendingIntent covenetActivity = PendingIntent.getActivity(this, 0,
                new Intent("CloveCloveNetDashBoardActivityIF"),
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = null;
        if (isClove) {
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.clove_logo_white)
                    .setContentTitle("Cove is Enabled")
                    .setContentIntent(covenetActivity)
                    .setContentText("Cove is UP and Running !");
        } else {
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.clove_logo_white)
                    .setContentTitle(getNotificationText())
                    .setContentIntent(covenetActivity);

            AppLogger.debug("Rowan", getNotificationText());
        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.cancel(1);

        // Cancelling first and then notifying with the same id 1 replaces the old notification
        // with the new text.
        if (!isClove)
            mNotificationManager.notify(1, mBuilder.build());
    }

    /**
     * Each line gets a trailing newline; for example, ["a", "b"] gives "a\nb\n", and an empty list
     * gives "".
     */
    public String getNotificationText() {
        String notificationString = "";

        for (int i = 0; i < notificationLines.size(); i++) {
            notificationString = notificationString + notificationLines.get(i)
                    + "\n";
        }
        return notificationString;
    }

    /**
     * Removes one line if present and refreshes the notification; the plain "enabled" state is
     * used once the list is empty.
     */
    private void removeNotificationLine(String notification) {
        // Notify user of his safetynet coverage
        if (notification != null && notificationLines.size() > 0) {
            if (notificationLines.contains(notification))
                notificationLines.remove(notification);
        }

        if (notificationLines.size() == 0) {
            updateNotification(true);
        } else {
            updateNotification(false);
        }

    }


    /**
     * Forwards each step detector event to the fitness dashboard's step recorder.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;

        if (sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            float[] values = event.values;
            // Stays -1 when the event carries no values; otherwise it is the first value,
            // truncated to an int.
            int value = -1;
            AppLogger.debug("Rowan", "sensor callbackk ");
            if (values.length > 0) {
                value = (int) values[0];
            }
            FitnessDashboardActivity.recordSteps(getBaseContext(), value);
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do something here if sensor accuracy changes.
    }


    /**
     * Turns coordinates into a short area name, either "sublocality, locality" or just the
     * locality. It uses the platform Geocoder and falls back to a web geocoding request only when
     * the Geocoder throws an IOException. It runs on the GeocodeTask worker thread because both
     * lookups block.
     */
    private String reverseGeocode(double latitude, double longitude) {
        String address = "";
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = null;
            // Asks for at most one result.
            addresses = geocoder.getFromLocation(latitude, longitude, 1); // 1 is the max number of results
            if (addresses != null) {
                // An empty result list throws here, and the final catch handles it, so an empty
                // address is returned.
                Address fetchedAddress = addresses.get(0);
                StringBuilder strAddress = new StringBuilder("");
                for (int i = 0; i < fetchedAddress.getMaxAddressLineIndex(); i++) {
                    strAddress.append(fetchedAddress.getAddressLine(i)).append(",");
                }
                address = strAddress.toString();
                // A missing locality is concatenated as the text "null", which
                // GeocodeTask.saveAddress later discards.
                if (addresses.get(0).getSubLocality() != null) {
                    address = addresses.get(0).getSubLocality() + ", " + addresses.get(0).getLocality();
                } else {
                    address = addresses.get(0).getLocality();
                }
                AppLogger.debug("Rowan", "Address : " + strAddress.toString());
            } else {
                AppLogger.debug("Rowan", "No Address returned!");
            }
        } catch (IOException e) {
            // Geocoder failed, fall back to the web geocoding service
            String reverseGeocodeAddress = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&key=YOUR_GOOGLE_MAPS_API_KEY";
            URL url = null;
            HttpURLConnection conn = null;
            InputStream in = null;
            try {
                JSONObject jsonobject = new JSONObject();
                // The fallback appends sublocality names, each followed by a space, and then
                // locality names from the first result's components, starting from the empty
                // address.
                url = new URL(reverseGeocodeAddress);
                conn = (HttpURLConnection) url.openConnection();

                in = new BufferedInputStream(conn.getInputStream());
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                // Reads the body one byte at a time and casts each byte to a char, so non-ASCII
                // text in the response is not decoded as UTF-8.
                for (int b; (b = in.read()) != -1; ) {
                    ssb.append((char) b);
                }
                jsonobject = new JSONObject(ssb.toString());
                // Create an instance of Gson
                Gson gson = new Gson();
                Addres addres = gson.fromJson(jsonobject.toString(), Addres.class);
                // An empty results list leaves the address empty.
                Addres.ResultsBean mResultsBean = addres.getResults().size() > 0 ? addres.getResults().get(0) : null;
                if (mResultsBean != null) {
                    for (int i = 0; i < mResultsBean.getAddressComponents().size(); i++) {
                        if (mResultsBean.getAddressComponents().get(i).getTypes().contains("sublocality")) {
                            address = address + mResultsBean.getAddressComponents().get(i).getName() + " ";
                        }

                        if (mResultsBean.getAddressComponents().get(i).getTypes().contains("locality")) {
                            address = address + mResultsBean.getAddressComponents().get(i).getName();
                        }
                    }
                }
            } catch (MalformedURLException e2) {
                e2.printStackTrace();
            } catch (IOException e1) {
                // Ignored, the address stays as it is
            } catch (JSONException e2) {
                // Ignored, the address stays as it is
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e3) {
                        // Ignored
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Geocoder paths can set address to a null locality, so callers always get a non-null
        // string.
        if (address == null) {
            address = "";
        }

        return address;
    }


    /**
     * Runs reverseGeocode on a background thread and saves the result on the main thread; a new
     * task is started for every sendLocationUpdate call that has a location.
     */
    class GeocodeTask extends AsyncTask {
        private String resolvedAddress;

        @Override
        protected Object doInBackground(Object[] objects) {
            return geocode((Double[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // onPostExecute runs on the main thread, so currentAddress is written from the main
            // thread only.
            saveAddress((String) o);
        }

        protected String geocode(Double... params) {
            final String resolveAddress = reverseGeocode(params[0], params[1]);
            this.resolvedAddress = resolveAddress;
            return resolvedAddress;
        }

        protected void saveAddress(String address) {
            currentAddress = address;
            if (currentAddress != null && getApplicationContext() != null) {
                // Any result containing "null", for example "Downtown, null" from a missing
                // locality, is stored as an empty address.
                if (!currentAddress.contains("null")) {
                    AppDataStore.saveAddress(getApplicationContext(), currentAddress);
                } else {
                    AppDataStore.saveAddress(getApplicationContext(), "");
                }
            }

        }

    }


    /**
     * Foreground start for pre-O devices, with notification id 51 and a tap action that opens
     * SplashActivity.
     */
    private void startForegroundCompat(){
        Intent notificationIntent = new Intent(CloveNetService.this, SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(CloveNetService.this, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(CloveNetService.this)
                .setSmallIcon(R.drawable.notificat_covenet)
                .setContentText(getString(R.string.covenet_running))
                .setContentIntent(pendingIntent);
        Notification notification = builder.build();

        // startForeground keeps the service in the foreground state, so the system is less likely
        // to stop it while it tracks location.
        startForeground(51, notification);
    }

    /**
     * Creates the channel before posting to it; creating a channel with the same id again is
     * allowed and returns without error.
     */
    private void startForegroundWithChannel(){
        String NOTIFICATION_CHANNEL_ID = "covenet_channel_id";

        // IMPORTANCE_NONE together with PRIORITY_MIN keeps the required ongoing notification as
        // unobtrusive as possible.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Foreground Service", NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert manager != null;
        manager.createNotificationChannel(channel);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(CloveNetService.this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.drawable.notificat_covenet)
                .setContentText(getString(R.string.covenet_running))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE);

        // Uses id 2, unlike the pre-O path, and both differ from id 1 used by updateNotification,
        // so the notifications do not replace each other.
        startForeground(2, notification.build());
    }
}
