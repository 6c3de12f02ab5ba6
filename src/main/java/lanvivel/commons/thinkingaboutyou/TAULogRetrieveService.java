/*
 * Runs as a started foreground service that downloads the thinking-about-you log with a GET to
 * thinkingAboutYou/log. onCreate enters the foreground first. Each onStartCommand rereads the user
 * id from preferences and the isFrromSmile extra, then either logs and skips when the id is empty
 * or queues the request. The response listener parses the reply with Gson, reverses the log list
 * and hands it to AppDataStore and, depending on the smile flag, to the bus. START_STICKY asks the
 * system to recreate the service after it is killed.
 */
package lanvivel.commons.thinkingaboutyou;

import android.annotation.TargetApi;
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
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AppResources;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.HeadersJsonRequest;
import unnamed.AppLogger;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.AppDataStore;

/**
 * Fetches the log, stores it through AppDataStore and, unless started from a smile, posts it on the
 * bus.
 */
public class TAULogRetrieveService extends Service
{
    /**
     * Overwritten only when a start intent carries the extra, so a later start without the extra
     * keeps the earlier value. The response listener reads the value current when the reply
     * arrives, not the value from when the request was sent.
     */
    boolean isFromSmile;
    private static final String TAG = TAULogRetrieveService.class.getName();

    /**
     * Reread on every start; it is an empty string when the preference is missing.
     */
    String mUserId;

    /**
     * One Gson instance parses every response.
     */
    Gson gson = new Gson();

    @Override
    public IBinder onBind (Intent intent)
    {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId)
    {
        // The "" default makes a missing key reach the isNullOrEmpty check below as an empty
        // string.
        mUserId = PreferenceUtil.get(getApplicationContext(), PrefKey.USER_ID, "");

        // A sticky restart delivers a null intent
        if(intent != null && intent.hasExtra("isFrromSmile"))
        {
            // Because hasExtra was checked first, the false default is used only when the extra is
            // not a boolean.
            isFromSmile = intent.getBooleanExtra("isFrromSmile", false);
        }

        if (CloveHelper.isNullOrEmpty(mUserId))
            AppLogger.debug(TAG, "Fetch TAU service, ignoring as User Id in preference is empty");

        else
            fetchLogs();

        // After the system recreates the service, onStartCommand runs again and rereads mUserId.
        return START_STICKY;
    }

    private void fetchLogs () {

        HashMap<String, String> headers = new HashMap<String, String>();

        // The header is added only when AppDataStore has user data, but its value comes from
        // preferences. Without user data the request is still sent, just without the header.
        if(AppDataStore.getUserData(this)!=null)
        {
            headers.put("x-clove-user-id", mUserId);
        }

        try
        {
            String url;
            url = CloveApiClient.getInstance().buildApiUrl("thinkingAboutYou/log");

            // A GET with no body. The listeners run after the reply, by which time onStartCommand
            // has long returned.
            HeadersJsonRequest jsonRequest
                    = new HeadersJsonRequest(
                    Request.Method.GET,url,null,
                    new com.android.volley.Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse (JSONObject response) {
                            handleResponse(response);
                        }

                        public void handleResponse (JSONObject response)
                        {
                            AppLogger.debug("jdoe","Response "+response.toString());

                            if(response!=null)
                            {
                                ThinkingAboutYouLog thinkingAboutYouLog = gson.fromJson(response.toString(),ThinkingAboutYouLog.class);
                                // The cast needs getLogs to return an ArrayList.
                                // Collections.reverse then reorders that same list in place, so
                                // [a, b, c] becomes [c, b, a] for both the store and the bus.
                                ArrayList<ThinkingAboutYouLog.DataBean.LogsBean> listArrayList = (ArrayList<ThinkingAboutYouLog.DataBean.LogsBean>) thinkingAboutYouLog.getData().getLogs();
                                // Newest entries first
                                Collections.reverse(listArrayList);

                                // Saved before posting, so subscribers that read AppDataStore see
                                // the same list.
                                AppDataStore.saveTauLogs(TAULogRetrieveService.this, listArrayList);
                                // When the service was started with isFrromSmile true, the log is
                                // saved but no TAULogContainer is posted.
                                if(!isFromSmile)
                                    BusProvider.getInstance().getBus().post(new TAULogContainer(listArrayList));
                            }

                        }
                    },
                    new com.android.volley.Response.ErrorListener() {

                        @Override
                        public void onErrorResponse (VolleyError error)
                        {
                            // A failed fetch is only logged; the stored log keeps its previous
                            // contents.
                            AppLogger.debug(TAG, "Volley Error for removing user : "+error);
                        }
                    }, headers);

            jsonRequest.setTag(TAG);

            CloveApiClient.getInstance().addRequest(jsonRequest);
        }
        catch (Exception e)
        {
            AppLogger.debug(TAG, "Exception : "+e.toString());
            logError(e.toString());
        }
        // stopSelf runs as soon as the request is queued or has failed, without waiting for the
        // reply.
        stopSelf();
    }

    private void logError (String errorMsg)
    {
        AppLogger.debug(TAG, "Error retrieving Log : " + errorMsg);
        stopSelf();
    }

    /**
     * Only the pre-O path uses this id; the channel path passes 2.
     */
    private static final int NOTIFICATION_ID = 51;

    @Override
    public void onCreate () {
        // Runs in the foreground; Android O and later need a notification channel for that
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundWithChannel();
        } else {
            startForegroundLegacy();
        }
        super.onCreate();
    }

    private void startForegroundLegacy() {
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        // Tapping the notification opens SplashActivity. FLAG_CANCEL_CURRENT replaces any earlier
        // pending intent with request code 0.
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
    private void startForegroundWithChannel() {
        String chanel_id = "covenet_channel_id";
        String chanel_name = "Foreground Service";
        // At IMPORTANCE_NONE the channel shows nothing, so the foreground notice stays hidden on O
        // and later.
        int importance = NotificationManager.IMPORTANCE_NONE;
        NotificationChannel notificationChannel = new NotificationChannel(chanel_id,
                chanel_name, importance);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;
        // The same channel id is used on every onCreate, and an existing channel is not
        // duplicated.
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
