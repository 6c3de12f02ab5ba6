/*
 * Fetches the signed-in user's "thinking about you" connection list from the server while the
 * service runs in the foreground. onCreate first puts the service in the foreground with a
 * notification, using a notification channel on Android O and later. onStartCommand then reads the
 * stored user id and, if there is one, queues a Volley GET request. The response listener parses
 * the JSON with Gson, stores the current connection sent by this user (or null) and the full list
 * through AppDataStore, and posts the list on the event bus. stopSelf is called as soon as the
 * request is queued, before the response comes back.
 */
package lanvivel.commons.thinkingaboutyou;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import lanvivel.commons.commonsplash.SplashActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AppResources;
import unnamed.ApiResponse;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.HeadersJsonRequest;
import unnamed.AppLogger;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.AppDataStore;

/**
 * ConnectionListRetrieveService used to get the fresh connection list from server.
 */
public class ConnectionListRetrieveService extends Service {

    /**
     * Id passed to startForeground on versions before O; the channel path calls startForeground
     * with id 2 instead.
     */
    private static final int NOTIFICATION_ID = 51;
    private final static String TAG = ConnectionListRetrieveService.class.getName();
    /**
     * Reread from preferences on each start command and sent as the user id header; an empty value
     * means no request is made.
     */
    String mUserId;
    /**
     * Instance shared by the response listener to map the response body onto ApiResponse.
     */
    Gson gson = new Gson();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The user id is read again on every start, so a start after the id has been cleared only logs
     * and makes no request. START_STICKY asks the system to recreate the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mUserId = PreferenceUtil.get(getApplicationContext(), PrefKey.USER_ID, "");
        if (CloveHelper.isNullOrEmpty(mUserId)) {
            AppLogger.debug(TAG, "Fetch Nominee service, ignoring as User Id in preference is empty");
        } else {
            fetchConnectionList();
        }
        return START_STICKY;
    }

    private void fetchConnectionList() {

        HashMap<String, String> headers = new HashMap<>();
        // The server takes the user from this header; the URL carries no user id.
        headers.put("x-clove-user-id", mUserId);

        try {
            String getConnectionApi = CloveApiClient.getInstance().buildApiUrl("thinkingAboutYou/connection");
            HeadersJsonRequest request = new HeadersJsonRequest(Request.Method.GET, getConnectionApi, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response);
                }

                public void handleResponse(JSONObject response) {
                    AppLogger.debug("alex", "Response " + response.toString());
                    if (response != null) {
                        // The anonymous TypeToken subclass keeps the full generic type
                        // ApiResponse<TAUConnectionDataModel>, so Gson can build the nested data
                        // model instead of generic maps.
                        TypeToken<ApiResponse<TAUConnectionDataModel>> token = new TypeToken<ApiResponse<TAUConnectionDataModel>>() {
                        };
                        ApiResponse<TAUConnectionDataModel> apiResponse = gson.fromJson(response.toString(), token.getType());
                        // Stored data changes only when the status is exactly "OK"; any other
                        // status is just logged with its message.
                        if (apiResponse.getStatus().equals("OK")) {
                            ArrayList<TAUConnectionModel> connections = apiResponse.getData().getConnections();
                            if (connections.size() > 0) {
                                // Scans in list order and stops at the first entry that is current
                                // and whose sender id equals the stored user's numeric id. Every
                                // entry that does not match writes null first, so the stored
                                // connection ends up as that first match, or as null when nothing
                                // matches. Example: for [current from another user, current from
                                // this user], null is saved, then the second entry is saved and
                                // the loop breaks.
                                for (int i = 0; i < connections.size(); i++) {
                                    if (connections.get(i).isCurrent()) {
                                        if (connections.get(i).getSenderUserId() == Integer.parseInt(AppDataStore.getUserData(ConnectionListRetrieveService.this).getId())) {
                                            AppDataStore.saveTauConnection(ConnectionListRetrieveService.this, connections.get(i));
                                            // This method only ever sets the flag to true; no
                                            // branch here sets it back to false.
                                            AppDataStore.setThinkingAboutYou(ConnectionListRetrieveService.this, true);
                                            break;
                                        } else {
                                            AppDataStore.saveTauConnection(ConnectionListRetrieveService.this, null);
                                        }
                                    } else {
                                        AppDataStore.saveTauConnection(ConnectionListRetrieveService.this, null);
                                    }
                                }
                            }else{
                                // An empty list from the server also clears the stored connection.
                                AppDataStore.saveTauConnection(ConnectionListRetrieveService.this, null);
                            }
                            // The full list is stored and posted whether or not a match was found,
                            // so bus subscribers get the server list on every OK response.
                            AppDataStore.saveTauConnections(ConnectionListRetrieveService.this, connections);
                            BusProvider.getInstance().getBus().post(new TAUConnectionListContainer(connections));
                        } else {
                            AppLogger.debug(TAG, "Error: " + apiResponse.getMessage());
                        }
                    }
                }
            }, error -> {
                AppLogger.debug(TAG, "Volley Error for removing user : " + error);
            }, headers);
            // The tag groups this request in the Volley queue, so it can be cancelled by tag.
            request.setTag(TAG);
            CloveApiClient.getInstance().addRequest(request);
        } catch (Exception e) {
            // Only failures while building or queueing the request land here; exceptions thrown
            // later inside the response listener are outside this try block.
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }
        stopSelf();
    }


    @Override
    public void onCreate() {
        // Notification channels exist only from API 26, so older versions build the notification
        // without a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundWithChannel();
        } else {
            startForegroundLegacy();
        }
        super.onCreate();
    }

    private void startForegroundLegacy() {
        //Intent to open an activity
        Intent notificationIntent = new Intent(this, SplashActivity.class);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 for this
        // activity intent, so a tap opens SplashActivity through the newly built intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(AppResources.drawable.notificat_covenet)
                .setContentText(getString(AppResources.Strings.covenet_running))
                .setContentIntent(pendingIntent).build();
        startForeground(NOTIFICATION_ID, notification);
    }

    private void startForegroundWithChannel() {
        final String CHANNEL_ID = "covenet_channel_id";
        // IMPORTANCE_NONE on the channel, together with PRIORITY_MIN on the notification, makes
        // the required foreground notification as unobtrusive as the platform allows.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Foreground Service", NotificationManager.IMPORTANCE_NONE);
        // Configure the notification channel.
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert manager != null;
        manager.createNotificationChannel(channel);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(AppResources.drawable.notificat_covenet)
                .setContentText(getString(AppResources.Strings.covenet_running))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        startForeground(2, notification);
    }
}
