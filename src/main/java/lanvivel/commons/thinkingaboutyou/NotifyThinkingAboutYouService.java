/*
 * Runs as a foreground IntentService that sends one POST to the thinkingAboutYou endpoint each
 * time it handles an intent, as long as AppDataStore.isThinkingAboutYou reports the feature on.
 * onCreate puts the service in the foreground before any intent arrives, using a channel-based
 * notification on Android O and later and a plain one before that. onHandleIntent then builds a
 * JSON body with a location field and a user id header and hands the request to CloveApiClient.
 * The method returns once the request is queued; the reply reaches the Volley listeners later, and
 * errors there are only logged.
 */
package lanvivel.commons.thinkingaboutyou;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import lanvivel.commons.commonsplash.SplashActivity;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AppResources;
import unnamed.CloveApiClient;
import unnamed.HeadersJsonRequest;
import unnamed.AppLogger;
import unnamed.AppDataStore;

public class NotifyThinkingAboutYouService extends IntentService
{
    /**
     * Used both as the log tag and as the Volley request tag, so every request this service queues
     * carries the same tag.
     */
    String TAG = NotifyThinkingAboutYouService.class.getName();
    /**
     * Only the pre-O path uses this id; the channel path passes 2 to startForeground.
     */
    private static final int NOTIFICATION_ID = 51;

    public NotifyThinkingAboutYouService()
    {
        // IntentService uses this name for its worker thread.
        super ("ThinkingAboutYou");
    }

    @Override
    protected void onHandleIntent (Intent intent)
    {
        // onHandleIntent runs on the IntentService worker thread. When the setting is off, the
        // intent is dropped without any network call.
        if(AppDataStore.isThinkingAboutYou(this))
        {
            requestThinkingAboutYou();

        }
    }

    private void requestThinkingAboutYou () {

        // The user id is read from AppDataStore at send time, so it follows the current user data.
        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put("x-clove-user-id", AppDataStore.getUserData(this).getUserId());

        try {
            JSONObject jsonObject = new JSONObject();
            // The body always holds a location key. With sharing on and the GPS provider enabled
            // it holds the stored address; otherwise it is an empty string, so sharing on with GPS
            // off still sends {"location":""}.
            boolean gps_enabled = false;
            // The LocationManager is only queried when location sharing is enabled.
            LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            if(AppDataStore.isShareLocationEnabled(this))
            {
                // The address is only sent while GPS is enabled
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if(gps_enabled)
                {
                    jsonObject.put("location", AppDataStore.getAddress(this));
                }
                else
                {
                    jsonObject.put("location", "");
                }
            }
            else
            {
                jsonObject.put("location", "");
            }

            AppLogger.debug(TAG, "Requesting data: "+jsonObject);

            String url;
            // CloveApiClient turns the path segment into the full endpoint URL.
            url = CloveApiClient.getInstance().buildApiUrl("thinkingAboutYou");

            // Builds a POST with the JSON body and the header map. The listeners run only after
            // the network reply, so they must not rely on anything set up later in this method.
            HeadersJsonRequest jsonRequest
                    = new HeadersJsonRequest(
                    Request.Method.POST,url,jsonObject,
                    new com.android.volley.Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse (JSONObject response)
                        {
                            handleResponse(response);
                        }

                        public void handleResponse (JSONObject response)
                        {

                        }
                    },
                    new com.android.volley.Response.ErrorListener() {

                        @Override
                        public void onErrorResponse (VolleyError error)
                        {
                            // A failed request is only logged; nothing here retries it.
                            AppLogger.debug(TAG, "Volley Error for notify tau: "+error);
                        }
                    }, headers);

            // The tag lets Volley cancel this service's requests as a group.
            jsonRequest.setTag(TAG);

            CloveApiClient.getInstance().addRequest(jsonRequest);
        }
        catch (Exception e)
        {
            // Any exception while building or queuing the request, such as a JSONException from
            // put, is logged and swallowed, so onHandleIntent always returns normally.
            AppLogger.debug(TAG, "Exception : "+e.toString());
        }
    }

    @Override
    public void onCreate () {
        // Runs in the foreground; Android O and later need a notification channel for that
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // startForeground runs before super.onCreate, so the service is already in the
            // foreground when the first intent is handled.
            startForegroundWithChannel();
        } else {
            startForegroundLegacy();
        }
        super.onCreate();
    }

    private void startForegroundLegacy () {
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        // Tapping the notification opens SplashActivity. FLAG_CANCEL_CURRENT cancels any earlier
        // pending intent with request code 0 and replaces it with this one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = null;
        notification = new NotificationCompat.Builder(this)
                .setSmallIcon(AppResources.Drawables.notificat_covenet)
                .setContentText(getString(AppResources.Strings.covenet_running))
                .setContentIntent(pendingIntent).build();
        startForeground(NOTIFICATION_ID,
                notification);
    }

    @TargetApi(26)
    private void startForegroundWithChannel () {
        String chanel_id = "covenet_channel_id";
        String chanel_name = "Foreground Service";
        // A channel at IMPORTANCE_NONE does not show its notifications, so the foreground notice
        // stays out of sight on O and later.
        int importance = NotificationManager.IMPORTANCE_NONE;
        NotificationChannel notificationChannel = new NotificationChannel(chanel_id,
                chanel_name, importance);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;
        // Creating a channel whose id already exists does not add a second one, so calling this on
        // every onCreate is harmless.
        notificationManager.createNotificationChannel(notificationChannel);
        Notification notification = new NotificationCompat.Builder(this,
                chanel_id)
                .setOngoing(true)
                .setSmallIcon(AppResources.Drawables.notificat_covenet)
                .setContentText(getString(AppResources.Strings.covenet_running))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        startForeground(2, notification);
    }
}
