/*
 * Runs as a foreground service that fetches, once per start, the users who depend on the signed-in
 * user. onStartCommand checks the stored user id and calls fetchResponsibilities, which POSTs the
 * user id and phone number with a short retry policy. A non-null response is parsed by
 * handleResponsibilities, which caches the list, posts it on the event bus inside a
 * MyResponsibilitiesContainer and stops the service. A failure to build the body, a null response
 * or a Volley error ends in a log entry and stopSelf.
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
import lanvivel.commons.model.server.MyResponsibilitiesContainer;
import lanvivel.commons.model.server.MyResponsibilitiesModel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AppResources;
import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.LoggingJsonRequest;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.CloveHelper;
import unnamed.ApiResponse2;

public class MyResponsibilitiesRetrieveService extends Service {
    private static final String logTag = MyResponsibilitiesRetrieveService.class.getName();

    String userId;
    Gson gson = new Gson();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        userId = PreferenceUtil.get(getApplicationContext(), PrefKey.USER_ID, "");
        // An empty user id is logged and the fetch is skipped.
        if (CloveHelper.isNullOrEmpty(userId)) {
            AppLogger.debug(logTag, "Fetch Responsible for service, ignoring as User Id in preference is empty");
            stopSelf();
            return START_NOT_STICKY;
        }

        fetchResponsibilities();
        // With START_STICKY the system may recreate the service after killing it. The no-user path
        // above returns START_NOT_STICKY, so no restart is requested there.
        return START_STICKY;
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

    private void fetchResponsibilities() {
        // Unlike the GET services in this package, this endpoint takes the user id and phone
        // number in a JSON body.
        JSONObject data = new JSONObject();
        try {
            data.put("userId", userId);
            data.put("phoneNo", AppDataStore.getUserData(this).getMobileNumber());
        } catch (Exception e){
            AppLogger.error(logTag, e.getMessage());
            stopSelf();
            return;
        }

        String apiUrl = CloveApiClient.getInstance().buildApiUrl("getAllDependentCloveUser");
        LoggingJsonRequest myResponsibilitiesRequest = new LoggingJsonRequest(Request.Method.POST, apiUrl, data, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                onResponsibilitiesReceived(response);
            }

            public void onResponsibilitiesReceived(JSONObject response) {
                if (response != null) {
                    handleResponsibilities(response);
                } else {
                    // A null body takes the error path, so the service still stops.
                    handleResponsibilitiesError("Server returned null as response");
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
                // Unlike the invitee and nominee services, a Volley failure here records only the
                // single API_ERROR event in handleResponsibilitiesError.
                handleResponsibilitiesError("volley Error : " + error.toString());
            }
        });
        // The shared short retry policy limits how long the service waits before the error path
        // runs.
        myResponsibilitiesRequest.setRetryPolicy(CloveApiClient.shortRetryPolicy);
        CloveApiClient.getInstance().addRequest(myResponsibilitiesRequest);
    }

    private void handleResponsibilities(JSONObject jsonObject) {
        AppLogger.debug(logTag, jsonObject.toString());
        // The TypeToken gives ApiResponse2 the model type, and the data it returns is cast to an
        // ArrayList of models.
        ApiResponse2 mApiResponse = gson.fromJson(jsonObject.toString(), new TypeToken<ApiResponse2<MyResponsibilitiesModel>>() {
        }.getType());
        ArrayList<MyResponsibilitiesModel> myResponsibleModels = ((ArrayList<MyResponsibilitiesModel>) mApiResponse.getData());

        // Null data becomes an empty list, so the store and bus subscribers get an empty list
        // rather than null.
        if (myResponsibleModels == null) {
            myResponsibleModels = new ArrayList<>();
        }

        AppDataStore.saveResponsibilities(getApplicationContext(), myResponsibleModels);
        // Subscribers receive the list inside a MyResponsibilitiesContainer after AppDataStore has
        // saved it.
        BusProvider.getInstance().getBus().post(new MyResponsibilitiesContainer(myResponsibleModels));
        stopSelf();
    }

    private void handleResponsibilitiesError(String error) {
        // The label joins "getMyResponsiblities" directly to the message, and the action string is
        // the same one the invitee service uses. For example, "volley Error : X" gives
        // "getMyResponsiblitiesvolley Error : X".
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "getMyResponsiblities"+error.toString(), "fetch_my_invitess", "service");

        AppLogger.debug(logTag, "Error retrieving My Nominees : " + error);
        stopSelf();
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
