/*
 * Keeps an upload of the user id and FCM key going until the server accepts it. onCreate first
 * puts the service in the foreground with a notification. onStartCommand takes the two values from
 * the start intent, or else from preferences. It then clears any pending retry or receiver and
 * sends a PUT through the shared Volley client. The response listener calls either
 * onUploadSucceeded, which records success and stops the service, or handleUploadError, which
 * picks a timed retry or a connectivity receiver depending on the network state. retryHandler and
 * connectivityReceiver hold that retry state between attempts, and onDestroy tears both down.
 */
package lanvivel.commons.firebaseservices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import lanvivel.commons.commonsplash.SplashActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppResources;
import unnamed.CloveApiClient;
import unnamed.LoggingJsonRequest;
import unnamed.AppLogger;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.CloveHelper;

/**
 * Foreground service that sends this user's FCM registration key to the server. While the device
 * is online it retries every 60 s. While offline it waits for a connectivity broadcast. It stops
 * itself when the server answers status "OK", or when no user id or key is available.
 */
public class UploadFcmRegIdToServer extends Service {
    /**
     * Holds at most one registered receiver; every path that replaces or drops it unregisters the
     * old instance first.
     */
    private BroadcastReceiver connectivityReceiver = null;
    /**
     * The no-argument constructor binds to the looper of the thread that builds the service, which
     * for an Android service is the main thread, so retries run there.
     */
    private Handler retryHandler = new Handler();
    /**
     * Multiplied by 1000 in scheduleUploadRetry, giving a delay of 60000 ms.
     */
    private final int retryDelaySeconds = 60;
    /**
     * Set on each start from intent extras or preferences, and read by every later upload attempt,
     * including retries fired long after the start.
     */
    private String gcmRegKey;
    private String userId;

    @Override
    public void onCreate() {
        // Android O and newer need a notification channel before a foreground notification can be
        // shown, hence the split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startChannelForeground();
        } else {
            startLegacyForeground();
        }
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Dropping queued retries and the receiver here keeps an upload from firing after the
        // service has gone.
        retryHandler.removeCallbacksAndMessages(null);
        if (connectivityReceiver != null) {
            getBaseContext().unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_REDELIVER_INTENT the system hands back the last intent after a restart, so
        // the extras read here survive a process kill.
        if (intent != null) {
            userId = intent.getStringExtra("userid");
            gcmRegKey = intent.getStringExtra("fcm-reg-key");
        }

        // If either extra is absent, both values are replaced from preferences, even one the
        // intent did carry; for example, an intent with only userid still ends up using the stored
        // user id and the stored key.
        if (userId == null || gcmRegKey == null) {
            gcmRegKey = PreferenceUtil.get(getBaseContext(), PrefKey.FCM_REGISTRATION_ID, "");
            userId = PreferenceUtil.get(getBaseContext(), PrefKey.USER_ID, "");

            // if either key is still missing, no upload is attempted.
            if (CloveHelper.isNullOrEmpty(userId) || CloveHelper.isNullOrEmpty(gcmRegKey)) {
                AppLogger.debug("CLOVE_NET", "Either user id or reg id is not available in service or preference, upload regid service is quitting. "
                             + gcmRegKey + ", " + userId);
                this.stopSelf();
            }
        }

        // Clears the timer and receiver left by the previous start before a fresh upload is sent.
        retryHandler.removeCallbacksAndMessages(null);
        if (connectivityReceiver != null) {
            getBaseContext().unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }

        // Only this check prevents the upload. The empty check above logs and stops the service.
        if (!CloveHelper.isNullOrEmpty(userId) && !CloveHelper.isNullOrEmpty(gcmRegKey)) {
            uploadRegIdToServer();
        }

        // Asks Android to recreate the service with the same intent if the process is killed
        // before stopSelf.
        return START_REDELIVER_INTENT;
    }

    /**
     * Sends one PUT to usersgcmupdate/<userId> with the body {"gcmRegKey": key}. The outcome
     * arrives later on the Volley callbacks, not as a return value, so each retry path simply
     * calls this method again.
     */
    private void uploadRegIdToServer() {
        JSONObject jsonPayload = new JSONObject();

        try {
            jsonPayload.put("gcmRegKey", gcmRegKey);

            LoggingJsonRequest request = new LoggingJsonRequest(
                    Request.Method.PUT,
                    CloveApiClient.getInstance().buildApiUrl("usersgcmupdate/" + userId),
                    jsonPayload,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject respJSON) {
                            AppLogger.error("CLOVE_NET", "Result of GCM key update to server" + respJSON.toString());
                            if (respJSON != null) {
                                try {
                                    // A missing status makes getString throw and goes to the retry
                                    // logic. A status other than OK or ERROR schedules no retry
                                    // and leaves the service running.
                                    if (respJSON.getString("status").equals("OK")) {
                                        onUploadSucceeded();
                                    } else if (respJSON.getString("status").equals("ERROR")) {
                                        handleUploadError("Server Returned Error");
                                    }
                                } catch (JSONException ex) {
                                    handleUploadError(ex.toString());
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Network failures, timeouts and HTTP error codes reported by Volley
                            // all take this same retry path.
                            handleUploadError("error : " + volleyError.toString());
                        }
                    }

            );

            CloveApiClient.getInstance().addRequest(request);

        } catch (Exception ex){
            // Catches failures while building or queuing the request, such as JSONObject.put or
            // URL building; these retry the same way as a server error.
            handleUploadError("Exception while upload FCM Key to clove server" + ex.toString());
        }
    }

    private void onUploadSucceeded() {
        // Success is stored in preferences under FCM_REGISTRATION_TO_SERVER_OK before stopping;
        // onDestroy then clears any leftover timer or receiver.
        PreferenceUtil.put(getApplicationContext(), PrefKey.FCM_REGISTRATION_TO_SERVER_OK, true);
        this.stopSelf();  // signal done
    }

    private void handleUploadError(String errorStr) {
        AppLogger.debug("CLOVE_NET", "GCM Upload error: " + errorStr);
        // When offline, a timed retry would hit the same missing network, so pending timers are
        // dropped and a connectivity broadcast triggers the next try. When online, the next try
        // comes after 60 s.
        if (!isNetworkAvailable()) {
            retryHandler.removeCallbacksAndMessages(null);
            registerConnectivityReceiver();
        } else {
            scheduleUploadRetry();
        }
    }

    private void registerConnectivityReceiver() {
        ConnectivityManager cm = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // The network is checked again because it may have come back since handleUploadError
        // looked; if it has, a 60 s timer is used and no receiver is registered.
        if (ni != null
                && ni.isAvailable()
                && ni.isConnected()) {
            scheduleUploadRetry();
        } else {
            // This receiver is removed by the next onStartCommand, a later registration or
            // onDestroy. Until then, every
            // connectivity broadcast that finds the network up starts another upload.
            if (connectivityReceiver != null) {
                getBaseContext().unregisterReceiver(connectivityReceiver);
            }
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    if (ni != null
                            && ni.isAvailable()
                            && ni.isConnected()) {
                        uploadRegIdToServer();
                    }
                }
            };

            // CONNECTIVITY_ACTION is delivered on network changes, including losses, which is why
            // onReceive checks the active network itself before uploading.
            getBaseContext().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void scheduleUploadRetry() {
        // Each failed attempt while online posts one new timer, and nothing here limits how many
        // attempts are made.
        retryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadRegIdToServer();
            }
        }, 1000 * retryDelaySeconds);
    }

    /**
     * Online means an active network that is both available and connected; a null NetworkInfo,
     * meaning there is no active network, counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null
                && ni.isAvailable()
                && ni.isConnected()) {
            return true;
        }

        return false;
    }

    private void startLegacyForeground() {
        // Tapping the notification opens SplashActivity; FLAG_CANCEL_CURRENT replaces any earlier
        // matching PendingIntent with request code 0.
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0,
                notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(AppResources.drawable.notificat_covenet)
                .setContentText(getString(AppResources.Strings.covenet_running))
                .setContentIntent(pendingIntent).build();

        // Uses notification id 51 here and 2 on the channel path; startForeground does not accept
        // an id of 0.
        startForeground(51, notification);
    }

    private void startChannelForeground() {
        String NOTIFICATION_CHANNEL_ID = "covenet_channel_id";
        String channelName = "Foreground Service";
        // IMPORTANCE_NONE on the channel and PRIORITY_MIN on the notification keep it as quiet as
        // the platform allows. Creating a channel whose id already exists leaves it in place, so
        // repeating this on every onCreate is fine.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert manager != null;
        manager.createNotificationChannel(chan);

        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(AppResources.drawable.notificat_covenet)
                .setContentText(getString(AppResources.Strings.covenet_running))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        startForeground(2, notification);
    }
}
