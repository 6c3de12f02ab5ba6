/*
 * Downloads three fitness lists for the stored user in a fixed chain: accepted buddies' WALK
 * goals, then buddy requests, then the accepted buddies themselves. Each step is a Volley GET that
 * sends the user id in the x-clove-user-id header. Both the success and error callbacks of a step
 * start the next one, so one failed fetch does not block the rest. Results with status OK are
 * saved through AppDataStore, and goals and buddies are also posted on the event bus. The last
 * step stops the service from both of its callbacks, and onCreate enters the foreground before any
 * of this runs.
 */
package lanvivel.commons.fitnesscommons;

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

import lanvivel.commons.analytics.CloveAnalyticsClient;
import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.CloveAnalyticsEventModel;
import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.fitnesscommons.model.FitnessAcceptedCloversGoalData;
import lanvivel.commons.fitnesscommons.model.FitnessCloverData;
import lanvivel.commons.fitnesscommons.model.FitnessCloversRequestLogsData;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.AppResources;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.HeadersJsonRequest;
import unnamed.AppLogger;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.AppDataStore;

public class FitnessCloversRetrieveService extends Service {
    /**
     * The most recent buddy request list; it is set only in fetchBuddyRequests and saved right
     * after.
     */
    ArrayList<FitnessCloverData> buddiesData;
    /**
     * A single Gson instance is reused to parse all three responses.
     */
    Gson gson = new Gson();
    /**
     * Read from preferences on each start and sent as the header value on all three requests.
     */
    String mUserId;
    private static final String TAG = FitnessCloversRetrieveService.class.getName();
    /**
     * Used by the legacy foreground notification; the O-and-newer path passes 2 instead.
     */
    private static final int NOTIFICATION_ID = 51;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Re-read on each start, so a changed stored user is picked up the next time the service
        // is started.
        mUserId = PreferenceUtil.get(getApplicationContext(), PrefKey.USER_ID, "");

        if (CloveHelper.isNullOrEmpty(String.valueOf(mUserId))) {
            AppLogger.debug(TAG, "Fetch Nominee service, ignoring as User Id in preference is empty");
        }

        // Starts the chain; the remaining fetches and stopSelf all happen later, inside callbacks.
        fetchAcceptedBuddyGoals();
        // START_STICKY lets Android restart the service after a kill with a null intent; the
        // intent is never read here, so a restart reruns the whole chain.
        return START_STICKY;
    }

    private void fetchAcceptedBuddyGoals() {
        // The user id travels only in this header, not in the URL.
        Map<String, String> goalsBuddy = new HashMap<>();
        goalsBuddy.put("x-clove-user-id", mUserId);

        try {

            // Only WALK goals are requested, which matches the getGoal("WALK") lookups in the
            // comparator below.
            String uri = CloveApiClient.getInstance().buildProdUrl("fitness/buddy/goal?activityTypes=WALK");
            HeadersJsonRequest jsonReq = new HeadersJsonRequest(
                    Request.Method.GET,
                    uri,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            AppLogger.debug(TAG, response.toString());
                            FitnessAcceptedCloversGoalData allClovers = gson.fromJson(response.toString(), FitnessAcceptedCloversGoalData.class);

                            if (allClovers.getStatus().contentEquals("OK")) {
                                // The goals are copied into a fresh list, sorted, and written back
                                // with setBuddiesGoals, so the saved and posted object carries the
                                // sorted order.
                                ArrayList<FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean> uiFriendlyList = new ArrayList<>();
                                uiFriendlyList.addAll(allClovers.getData().getBuddiesGoals());

                                // sort the list on basis of latest update time first.
                                if (!CloveHelper.isListNullOrEmpty(uiFriendlyList)) {
                                    Collections.sort(uiFriendlyList, new Comparator() {
                                        public int compare(Object o1, Object o2) {

                                            FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean s1 = (FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean) o1;
                                            FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean s2 = (FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean) o2;

                                            // The arguments are reversed (s2 against s1) to sort
                                            // in descending order: if s1 was updated earlier than
                                            // s2, the result is positive and s2 goes first.
                                            return s2.getGoal("WALK").getLastUpdated().compareTo(s1.getGoal("WALK").getLastUpdated());
                                        }
                                    });
                                }

                                allClovers.getData().setBuddiesGoals(uiFriendlyList);

                                // Saving before the bus post means a listener that reads the store
                                // when the event arrives sees the new data.
                                AppDataStore.saveAcceptedCloversGoal(getApplicationContext(), allClovers);
                                // notify the interested UI that new clover goal data is downloaded.
                                BusProvider.getInstance().getBus().post(allClovers);
                            }

                            // Runs whether or not the status was OK, so the next list is fetched
                            // even when this one was rejected.
                            fetchBuddyRequests();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Go for next list
                            AppLogger.debug(TAG, "Error retrieving accepted Buddies goals: " + error);
                            fetchBuddyRequests();
                            // logAnalyticsEvent catches its own failures, so logging after the
                            // next fetch is queued cannot break the chain.
                            logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Fetching Accepted Clovers Goal");
                        }
                    },
                    goalsBuddy);
            jsonReq.setRetryPolicy(CloveApiClient.retryPolicy);
            CloveApiClient.getInstance().addRequest(jsonReq);
        }catch (Exception e) {
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }
    }
    /**
     * Second step: fetches pending buddy requests and hands off to fetchMyAcceptedBuddies.
     */
    private void fetchBuddyRequests() {
        Map<String, String> pairBuddies = new HashMap<>();
        pairBuddies.put("x-clove-user-id", mUserId);
        try {
            String uri = CloveApiClient.getInstance().buildProdUrl("fitness/buddy/request");
            HeadersJsonRequest jsonReq = new HeadersJsonRequest(
                    Request.Method.GET,
                    uri,
                    null,

                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            AppLogger.debug(TAG, response.toString());

                            // The last fetch is queued before parsing, so the chain goes on and
                            // the service still reaches stopSelf even if the parsing below throws.
                            fetchMyAcceptedBuddies();

                            // A TypeToken keeps the generic parameter of ApiResponse, which a
                            // plain class literal would lose to type erasure.
                            Type responseType = new TypeToken<ApiResponse<FitnessCloversRequestLogsData>>() {}.getType();
                            ApiResponse<FitnessCloversRequestLogsData> allClovers = gson.fromJson(response.toString(), responseType);
                            if (allClovers.getStatus().contentEquals("OK")) {
                                // Only the request list is saved here; unlike the other two steps,
                                // nothing is posted on the bus.
                                buddiesData = allClovers.getData().getBuddyRequests();

                                AppDataStore.saveFitnessClovers(getApplicationContext(), buddiesData);

                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLogger.debug(TAG, "Error retrieving manage Buddies : " + error);
                            // proceed to the next list
                            fetchMyAcceptedBuddies();

                            logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Manage Clovers List");
                        }
                    },
                    pairBuddies);
            jsonReq.setRetryPolicy(CloveApiClient.retryPolicy);
            CloveApiClient.getInstance().addRequest(jsonReq);
        }catch (Exception e) {
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }
    }
    /**
     * Final step: fetches the accepted buddies and ends the chain by stopping the service from
     * both callbacks.
     */
    private void fetchMyAcceptedBuddies() {
        Map<String, String> myAcceptedBuddies = new HashMap<>();
        myAcceptedBuddies.put("x-clove-user-id", mUserId);
        try {
            String uri = CloveApiClient.getInstance().buildProdUrl("fitness/buddy");

            HeadersJsonRequest jsonReq = new HeadersJsonRequest(
                    Request.Method.GET,
                    uri,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            AppLogger.debug(TAG, response.toString());

                            Type responseType = new TypeToken<ApiResponse<FitnessCloversRequestLogsData>>() {}.getType();
                            // Parsed into the same wrapped type as the requests step, but here its
                            // fitness-buddies list is read instead.
                            ApiResponse<FitnessCloversRequestLogsData> allBuddies = gson.fromJson(response.toString(), responseType);
                            if (allBuddies.getStatus().contentEquals("OK")) {
                                AppDataStore.saveAcceptedFitnessClovers(getApplicationContext(), allBuddies
                                        .getData()
                                        .getFitnessBuddies());
                                BusProvider.getInstance().getBus().post(allBuddies
                                        .getData()
                                        .getFitnessBuddies());
                            }
                            // Called whether or not the status was OK, since this response is the
                            // end of the chain.
                            stopSelf();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLogger.debug(TAG, "Error retrieving My Accepted Buddies : " + error.toString());
                            logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Fetching Accepted Clovers");
                            stopSelf();
                        }
                    },
                    myAcceptedBuddies);
            // Each step sets CloveApiClient.retryPolicy, so Volley's own retries run before an
            // error callback moves the chain on.
            jsonReq.setRetryPolicy(CloveApiClient.retryPolicy);
            CloveApiClient.getInstance().addRequest(jsonReq);
        }catch (Exception e) {
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }
    }

    /**
     * Logs the given event with the detail text to Firebase Analytics, tagged with
     * background_manage_fitness_clovers and service; any exception is caught and only logged.
     */
    void logAnalyticsEvent(CloveAnalyticsEvent event, String detail) {
        try {
            CloveAnalyticsClient.getInstance().getFirebaseAnalytics()
                    .logEvent(event.getEvent(), new CloveAnalyticsEventModel(detail, "background_manage_fitness_clovers", "service").getBundle());
        } catch (Exception e) {
            AppLogger.debug(TAG, "Firebase analytics failed");
        }
    }

    @Override
    public void onCreate() {
        // Enters the foreground before onStartCommand runs; Android O and newer need a channel for
        // the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startChannelForeground();
        } else {
            startLegacyForeground();
        }
        super.onCreate();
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

        startForeground(NOTIFICATION_ID, notification);
    }

    private void startChannelForeground() {
        String NOTIFICATION_CHANNEL_ID = "covenet_channel_id";
        String channelName = "Foreground Service";
        // Reuses the channel id covenet_channel_id; creating a channel that already exists leaves
        // it in place.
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

        // Uses id 2 here rather than NOTIFICATION_ID.
        startForeground(2, notification);
    }
}
