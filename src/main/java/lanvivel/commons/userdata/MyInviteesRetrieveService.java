/*
 * Runs as a foreground service that fetches the signed-in user's invitees once per start.
 * onStartCommand checks the stored user id and calls fetchInvitees, which logs an analytics event
 * and queues a GET with a short retry policy. A non-null response goes to handleInvitees, which
 * parses the list, caches it, posts it on the event bus inside a MyInviteesContainer and stops the
 * service. A null response or a Volley error goes to handleInviteesError, which records an
 * analytics error and stops the service.
 */
package lanvivel.commons.userdata;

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

import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.model.server.MyInviteesContainer;
import lanvivel.commons.model.server.MyInviteesModel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.AppResources;
import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.LoggingJsonRequest;
import unnamed.ApiResponse;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.CloveHelper;

public class MyInviteesRetrieveService extends Service {
    private static final String logTag = lanvivel.commons.userdata.MyInviteesRetrieveService.class.getName();

    String userId;
    Gson gson = new Gson();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // A missing preference yields the given default, which the emptiness check below treats as
        // no user.
        userId = PreferenceUtil.get(getApplicationContext(), PrefKey.USER_ID, "");
        // An empty user id is logged and the service stops without fetching.
        if (CloveHelper.isNullOrEmpty(userId)) {
            AppLogger.debug(logTag, "Fetch Nominee service, ignoring as User Id in preference is empty");
            stopSelf();
            return START_NOT_STICKY;
        }

        fetchInvitees();
        // With START_STICKY the system may recreate the service after killing it. The no-user path
        // above returns START_NOT_STICKY, so no restart is requested there.
        return START_STICKY;
    }

    private void fetchInvitees() {

        // An API_CALL event is logged on each fetch, before the request is built.
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL, "getMyInvitees", "fetch_my_invitess", "service");
        // The user id forms the first path segment. For example, userId "u1" gives
        // "u1/userinvitee".
        String apiUrl = CloveApiClient.getInstance().buildApiUrl(userId + "/userinvitee");
        LoggingJsonRequest myInviteeRequest = new LoggingJsonRequest(Request.Method.GET, apiUrl, null, new Response.Listener<JSONObject>() {
            /**
             * Called when a response is received.
             *
             * @param response result
             */
            @Override
            public void onResponse(JSONObject response) {

                onInviteesReceived(response);
            }

            public void onInviteesReceived(JSONObject response) {
                if (response != null) {
                    handleInvitees(response);
                } else {
                    // A null body takes the error path, so the service still stops.
                    handleInviteesError("Server returned null as response");
                }
            }

        }, new Response.ErrorListener() {
            /**
             * Callback method that an error has been occurred with the
             * provided error code and optional user-readable message.
             *
             * @param error
             */
            @Override
            public void onErrorResponse(VolleyError error) {

                // A Volley failure therefore records two API_ERROR events: this one and the one in
                // handleInviteesError.
                CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "getMyInvitees"+error.toString(), "fetch_my_invitess", "service");

                handleInviteesError("volley Error : " + error.toString());
            }
        });
        // The shared short retry policy limits how long the service waits before the error path
        // runs.
        myInviteeRequest.setRetryPolicy(CloveApiClient.shortRetryPolicy);
        CloveApiClient.getInstance().addRequest(myInviteeRequest);
    }

    private void handleInvitees(JSONObject jsonObject) {
        AppLogger.debug(logTag, jsonObject.toString());
        // The TypeToken keeps the List<MyInviteesModel> element type, so Gson builds model objects
        // rather than generic maps.
        ApiResponse mApiResponse = gson.fromJson(jsonObject.toString(), new TypeToken<ApiResponse<List<MyInviteesModel>>>() {
        }.getType());
        ArrayList<MyInviteesModel> myInviteesModelList = ((ArrayList<MyInviteesModel>) mApiResponse.getData());

        // Null data becomes an empty list, so the store and bus subscribers get an empty list
        // rather than null.
        if (myInviteesModelList == null) {
            myInviteesModelList = new ArrayList<>();
        }

        AppDataStore.saveInvitees(getApplicationContext(), myInviteesModelList);
        // Subscribers receive the list inside a MyInviteesContainer, and AppDataStore keeps a copy
        // for later reads.
        BusProvider.getInstance().getBus().post(new MyInviteesContainer(myInviteesModelList));
        stopSelf();
    }

    private void handleInviteesError(String error) {
        // The action label is the method name joined directly to the message. For example, "volley
        // Error : X" gives "getMyInviteesvolley Error : X".
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "getMyInvitees"+error.toString(), "fetch_my_invitess", "service");

        AppLogger.debug(logTag, "Error retrieving My Nominees : " + error);
        stopSelf();
    }


    @Override
    public void onCreate() {
        // The service enters the foreground on every creation, before super.onCreate, choosing the
        // variant by SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundWithChannel();
        } else {
            startForegroundCompat();
        }
        super.onCreate();
    }

    private void startForegroundCompat() {
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request code and
        // intent before creating this one, so tapping the notification opens SplashActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(AppResources.drawable.notificat_covenet)
                .setContentText(getString(AppResources.Strings.covenet_running))
                .setContentIntent(pendingIntent).build();

        // The pre-O notification has no channel and uses foreground id 51.
        startForeground(51, notification);
    }

    private void startForegroundWithChannel() {
        String channelId = "covenet_channel_id";
        String channelName = "Foreground Service";
        // The channel is created with IMPORTANCE_NONE on each onCreate. Creating a channel whose
        // id already exists does not add a second one.
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_NONE);

        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert manager != null;

        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(AppResources.drawable.notificat_covenet)
                .setContentText(getString(AppResources.Strings.covenet_running))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // The O+ notification is ongoing, minimum priority and in the service category, uses id 2,
        // and has no content intent.
        startForeground(2, notification);
    }
}
