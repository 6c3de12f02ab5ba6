/*
 * Background worker that brings the local fitness database and cached fitness settings into line
 * with the server each time it handles an intent. onHandleIntent loads the user id and database
 * path into fields, and syncFitnessData then queues Volley requests for history, summary, default
 * config and goals. It also uploads every local log row and creates a default walking goal when no
 * goal is cached. Response listeners write results to AppDataStore and PreferenceUtil, and the
 * history listener seeds the database through seedDatabaseFromHistory when no database file exists
 * yet. Requests are only queued, so a step that reads the cache right after queuing a request may
 * see values stored by an earlier run. onCreate puts the service in the foreground with a
 * notification.
 */
package lanvivel.commons.fitnesscommons;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.analytics.CloveAnalyticsClient;
import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.CloveAnalyticsEventModel;
import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.fitnesscommons.model.FitnessData;
import lanvivel.commons.fitnesscommons.model.FitnessDefaultData;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppResources;
import unnamed.ApiResponse;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.HeadersJsonRequest;
import unnamed.LoggingJsonRequest;
import unnamed.AppLogger;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.AppDataStore;

public class FitnessIntentService extends IntentService {
    private static final String TAG = FitnessIntentService.class.getSimpleName();
    /**
     * Shared FitnessDatabase singleton, assigned on each intent and read by uploadFitnessLogs for
     * the rows to send.
     */
    FitnessDatabase cloveFitnessDb = null;
    /**
     * Sent as the x-clove-user-id header on every request except the default-config one; it is an
     * empty string when no user id is saved in preferences.
     */
    String mUserId;
    CloveCommonApplication.ApplicationType mAppType;

    /**
     * Whether this file exists decides between a full six-month history download with database
     * seeding and an incremental sync with upload.
     */
    File dbFile = null;
    Gson gson = new Gson();
    /**
     * Active goal list, filled from the goal cache in syncFitnessData or from the goal response
     * listener.
     */
    ArrayList<FitnessData> mGoalList = new ArrayList<>();

    /**
     * Server id of the active goal; 0 means no goal id has been saved yet, which sends
     * syncFitnessData into goal lookup and creation.
     */
    private int goalId;
    /**
     * Used only by the pre-O notification; the O-and-later path starts the foreground notification
     * with id 2.
     */
    private static final int NOTIFICATION_ID = 51;

    public FitnessIntentService() {
        super(TAG);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, and a null intent does
     * nothing. The fields are refreshed first because every sync step reads them.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {

        if (workIntent != null) {

            AppLogger.debug(TAG, "FitnessIntentService onHandleIntent");
            dbFile = getApplicationContext().getDatabasePath("CloveFitnessDataManager");

            mAppType = SplashActivity.getApplicationType(getApplication());
            cloveFitnessDb = FitnessDatabase.getInstance();

            mUserId = PreferenceUtil.getString(getApplicationContext(), PrefKey.USER_ID, "");

            syncFitnessData();
        }
    }

    /**
     * The order matters: history is fetched first when no database exists, then the summary and
     * config; goal handling, upload and the recent-history fetch run only when a database file is
     * present, and the goal fetch at the end runs every time.
     */
    public void syncFitnessData() {

        // With no database, the full history is requested; its listener seeds the database once
        // the data arrives.
        if (!dbFile.exists()) {
            fetchFitnessHistory();
        }

        fetchFitnessSummary();
        // The config is fetched only while nothing is cached, so once a response is stored it is
        // not requested again.
        if (AppDataStore.getFitnessDefaultData(this) == null) {
            fetchFitnessDefaultData();
        }

        AppLogger.debug(TAG, "data base exits " + dbFile.exists());
        // Checked again rather than reusing the first result, because the history request above
        // creates the database only when its response is handled.
        if (dbFile.exists()) {
            goalId = PreferenceUtil.getInteger(getApplicationContext(), PrefKey.FITNESS_SAVED_GOAL_ID, 0);
            // With no saved goal id, the goal request is queued and the cached goal list is read
            // straight away. An empty or null list leads to creating the default goal; otherwise
            // the first goal's id and target are saved to preferences.
            if (goalId == 0) {
                fetchFitnessGoal();

                ArrayList<FitnessData> goalList = AppDataStore.getFitnessGoalList(getApplicationContext());
                mGoalList = goalList;

                if (CloveHelper.isListNullOrEmpty(goalList)) {
                    createFitnessGoal();
                } else {
                    goalId = goalList.get(0).getGoalIdNumber();

                    PreferenceUtil.put(getApplicationContext(), PrefKey.FITNESS_SAVED_GOAL_ID, goalList.get(0).getGoalIdNumber());
                    PreferenceUtil.put(getApplicationContext(), PrefKey.FITNESS_TARGET_SET, goalList.get(0).getTarget());
                }
            }
            // Local rows are uploaded before the recent range is downloaded, so the server
            // receives this device's steps first.
            uploadFitnessLogs();
            fetchFitnessHistory();

        }
        // Queued on every run, even when the branch above already queued it, so the saved goal id
        // and target follow the server.
        fetchFitnessGoal();

    }

    /**
     * Sends every row in the local database, with recomputed calories, to fitness/log as one POST
     * whose body is {"fitnessLogs": [...]}.
     */
    private void uploadFitnessLogs() {

        ArrayList<FitnessData> mDatabaseList = cloveFitnessDb.getAllFitnessData();

        try {
            // Calories are recalculated from each row's step count before sending; an exception
            // stops the loop, but the upload still goes ahead with the rows updated so far.
            if (!CloveHelper.isListNullOrEmpty(mDatabaseList)) {
                for (int i = 0; i < mDatabaseList.size(); i++) {
                    FitnessData data = mDatabaseList.get(i);
                    data.setCalories(CloveHelper.estimateCalories(data.getSteps(), this));
                    mDatabaseList.set(i, data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("x-clove-user-id", mUserId);
        try {
            VolleyLog.DEBUG = true;

            JSONObject postBody = new JSONObject();

            // Gson writes the list as a JSON array string that JSONArray parses again. A null list
            // becomes "null", which JSONArray rejects, so the outer catch logs it and no request
            // is queued.
            postBody.put("fitnessLogs", new JSONArray(gson.toJson(mDatabaseList)));
            AppLogger.debug("devlog", "json fitness log" + postBody);
            String requestEndpointUrl = CloveApiClient.getInstance().buildProdUrl("fitness/log");
            HeadersJsonRequest jsObjRequest = new HeadersJsonRequest(Request.Method.POST, requestEndpointUrl, postBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            handleSaveResponse(response);
                        }

                        public void handleSaveResponse(JSONObject response) {
                            try {

                                if (response != null) {
                                    // Any status text containing "OK" counts as success, and
                                    // success is only logged; local rows are left unchanged.
                                    if (response.getString("status").contains("OK")) {
                                        AppLogger.debug(TAG, "Successful saving fitness histoy");
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLogger.debug(TAG, "volley Error : " + error.toString());

                            // Each failed request is logged to Firebase Analytics with a label
                            // that names the operation.
                            logApiErrorEvent(CloveAnalyticsEvent.API_ERROR, "Saving Fitness History");
                        }
                    }, headersMap);

            // Every request in this service uses the client's short retry policy.
            jsObjRequest.setRetryPolicy(CloveApiClient.shortRetryPolicy);

            // Adding request to request queue
            CloveApiClient.getInstance().addRequest(jsObjRequest);
        } catch (Exception e) {
            AppLogger.debug(TAG, "Exception saving target set : " + e.toString());

        }
    }


    /**
     * Downloads WALK logs for a date window and caches them sorted; when no database file exists,
     * it also seeds the database from that cache.
     */
    public void fetchFitnessHistory() {

        // Each map value holds a range start at [0] and end at [1]. toDate is always the end of
        // range 0, so the window spans either range 0 alone or ranges 5 through 0.
        HashMap<Integer, String[]> dateHashMap = CloveHelper.getLastSixMonthRanges();

        // without a local database the history is fetched from the oldest range on
        String fromDate = "";
        if (dbFile.exists()) {
            fromDate = dateHashMap.get(0)[0];
        } else {
            fromDate = dateHashMap.get(5)[0];
        }

        String toDate = dateHashMap.get(0)[1];

        AppLogger.debug(TAG, "from date :" + fromDate + "to date :" + toDate);

        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("x-clove-user-id", mUserId);

        try {

            String requestEndpointUrl = CloveApiClient.getInstance().buildProdUrl("fitness/log");
            // The window and filters go in the query string; only WALK activity is requested, with
            // timeLog=false.
            requestEndpointUrl = requestEndpointUrl + "?fromDate=" + fromDate + "&toDate=" + toDate + "&activityTypes=WALK&timeLog=false";
            HeadersJsonRequest jsObjRequest = new HeadersJsonRequest(Request.Method.GET, requestEndpointUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            handleHistoryResponse(response);
                        }

                        public void handleHistoryResponse(JSONObject response) {

                            if (response != null) {

                                try {

                                    Type type = new TypeToken<ApiResponse<ArrayList<FitnessData>>>() {
                                    }.getType();

                                    // The body is parsed before the status is checked, while the
                                    // status itself is read from the raw JSON.
                                    ApiResponse<ArrayList<FitnessData>> mRes = gson.fromJson(response.toString(), type);

                                    if (response.getString("status").contains("OK")) {

                                        ArrayList<FitnessData> mList = mRes.getData();

                                        // Sorted ascending by comparing the createdDate strings as
                                        // text, so the order follows time only while every date
                                        // uses the same fixed-width format.
                                        Collections.sort(mList, new Comparator() {
                                            public int compare(Object o1, Object o2) {

                                                FitnessData x1 = (FitnessData) o1;
                                                FitnessData x2 = (FitnessData) o2;

                                                String date1 = x1.getCreatedDate();
                                                String date2 = x2.getCreatedDate();

                                                return date1.compareTo(date2);

                                            }
                                        });

                                        // Must be saved before seeding, because
                                        // seedDatabaseFromHistory reads the list back from
                                        // AppDataStore.
                                        AppDataStore.saveFitnessLog(getApplicationContext(), mList);
                                        // When a database already exists, the fetched list only
                                        // replaces the cached log and nothing is inserted here.
                                        if (!dbFile.exists()) {
                                            seedDatabaseFromHistory(getApplicationContext());
                                        }

                                        AppLogger.debug(TAG, "Successful fetching fitness history");

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            } else {
                                // A null body shows the generic error toast; parse failures above
                                // are only printed.
                                CloveHelper.showToast(getApplicationContext(), getString(AppResources.Strings.unexpected_error));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLogger.debug(TAG, "volley Error : " + error.toString());
                            logApiErrorEvent(CloveAnalyticsEvent.API_ERROR, "Fetch Fitness History");

                        }
                    }, headersMap);

            jsObjRequest.setRetryPolicy(CloveApiClient.shortRetryPolicy);

            // Adding request to request queue
            CloveApiClient.getInstance().addRequest(jsObjRequest);
        } catch (Exception e) {
            AppLogger.debug(TAG, "Exception saving target set : " + e.toString());

        }
    }

    /**
     * Fetches the fitness config with a LoggingJsonRequest and no user header, then caches the
     * parsed FitnessDefaultData.
     */
    private void fetchFitnessDefaultData() {

        try {
            String requestEndpointUrl = CloveApiClient.getInstance().buildProdUrl("fitness/config");
            AppLogger.debug ("devlog","data url" + requestEndpointUrl);

            LoggingJsonRequest getFitnessConfigRequest =
                    new LoggingJsonRequest(Request.Method.GET, requestEndpointUrl, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    handleDefaultDataResponse(response);
                                }

                                public void handleDefaultDataResponse(JSONObject response) {
                                    if (response != null) {
                                        AppLogger.debug ("devlog","json default data" + response.toString());

                                        // The whole response, status included, is parsed into
                                        // FitnessDefaultData.
                                        FitnessDefaultData mData = gson.fromJson(response.toString(), new TypeToken<FitnessDefaultData>() {
                                        }.getType());

                                        // Needs an exact "OK", unlike the contains checks
                                        // elsewhere. Any other status stores nothing, so the cache
                                        // stays null and the next sync asks again.
                                        if (mData.getStatus().contentEquals("OK")) {
                                            AppDataStore.saveFitnessDefaultData(getApplicationContext(), mData);
                                            AppLogger.debug(TAG, "default data" + mData);
                                        } else {
                                            logRetrievalError("Server returned null as response");

                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A transport error logs the same message as a bad status and
                                    // also records an analytics event.
                                    logRetrievalError("Server returned null as response");
                                    logApiErrorEvent(CloveAnalyticsEvent.API_ERROR, "Fetch Fitness Default Data");

                                }
                            }
                    );

            getFitnessConfigRequest.setRetryPolicy(CloveApiClient.shortRetryPolicy);

            CloveApiClient.getInstance().addRequest(getFitnessConfigRequest);

        } catch (Exception e) {
            AppLogger.debug(TAG, "Exception fetching fitness default data: " + e.toString());
        }
    }

    /**
     * Fetches one FitnessData summary and caches it through AppDataStore.
     */
    public void fetchFitnessSummary() {

        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("x-clove-user-id", mUserId);

        try {

            // The summary response's data holds a single FitnessData, which replaces the cached
            // summary when the status contains "OK".
            String requestEndpointUrl = CloveApiClient.getInstance().buildProdUrl("fitness/summary");

            HeadersJsonRequest JsObjRequest = new HeadersJsonRequest(Request.Method.GET, requestEndpointUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            handleSummaryResponse(response);
                        }

                        public void handleSummaryResponse(JSONObject response) {

                            if (response != null) {

                                try {

                                    Type type = new TypeToken<ApiResponse<FitnessData>>() {
                                    }.getType();

                                    ApiResponse<FitnessData> mRes = gson.fromJson(response.toString(), type);

                                    if (response.getString("status").contains("OK")) {

                                        FitnessData mResoponse = mRes.getData();
                                        AppDataStore.saveFitnessSummary(getApplicationContext(), mResoponse);

                                        AppLogger.debug(TAG, "Successful fetch fitness summary" + mResoponse);

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();

                                    // Unlike the other fetches, a parse failure here also shows
                                    // the generic error toast.
                                    CloveHelper.showToast(getApplicationContext(), getString(AppResources.Strings.unexpected_error));

                                }
                            } else {
                                CloveHelper.showToast(getApplicationContext(), getString(AppResources.Strings.unexpected_error));

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLogger.debug(TAG, "volley Error : " + error.toString());
                            logApiErrorEvent(CloveAnalyticsEvent.API_ERROR, "Fetch Fitness Summary");

                        }
                    }, headersMap);

            JsObjRequest.setRetryPolicy(CloveApiClient.shortRetryPolicy);

            // Adding request to request queue
            CloveApiClient.getInstance().addRequest(JsObjRequest);
        } catch (Exception e) {
            AppLogger.debug(TAG, "Exception saving target set : " + e.toString());

        }
    }

    /**
     * Writes only a debug log line; nothing is reported to analytics.
     */
    private void logRetrievalError(String error) {
        AppLogger.debug(TAG, "Error retrieving Fitness data : " + error);
    }

    /**
     * Reports an API failure to Firebase Analytics; any exception while building or sending the
     * event is caught and logged, so the error listeners never throw from here.
     */
    void logApiErrorEvent(CloveAnalyticsEvent eventType, String errorMessage) {

        try {
            FirebaseAnalytics mFirebaseAnalytics = CloveAnalyticsClient.getInstance().getFirebaseAnalytics();

            // Every event from this service has the same two fixed fields,
            // "background_manage_fitness_data" and "service"; only the message changes.
            CloveAnalyticsEventModel mModel = new CloveAnalyticsEventModel(errorMessage, "background_manage_fitness_data", "service");
            mFirebaseAnalytics.logEvent(eventType.getEvent(), mModel.getBundle());

        } catch (Exception e) {
            AppLogger.debug(TAG, "Firebase analytics failed");
        }
    }

    /**
     * Static, so it needs only a Context. It inserts the cached history into the database, oldest
     * first, one row per day.
     */
    public static void seedDatabaseFromHistory(Context context) {

        ArrayList<FitnessData> mList = new ArrayList<>();
        mList = AppDataStore.getFitnessLog(context);

        FitnessDatabase cloveFitnessDb = FitnessDatabase.getInstance();

        // A null or empty cache inserts nothing and posts no bus event.
        if (mList != null && mList.size() > 0) {

            // Sorted ascending so rows go in oldest first and index 0 is the earliest entry.
            Collections.sort(mList, new Comparator() {
                public int compare(Object o1, Object o2) {

                    FitnessData x1 = (FitnessData) o1;
                    FitnessData x2 = (FitnessData) o2;

                    String date1 = x1.getCreatedDate();
                    String date2 = x2.getCreatedDate();

                    return date1.compareTo(date2);

                }
            });

            AppLogger.debug(TAG, " checkDatabaseCreatedOrNot fitness data" + mList);

            for (int i = 0; i < mList.size(); i++) {
                // The day key is the part of createdDate before the first 'T'; a row whose day
                // already has a task_date record is skipped, so running this again inserts no
                // second row for that day.
                if (!cloveFitnessDb.hasMatchingRecord("task_date", mList.get(i).getCreatedDate().split("T")[0])) {
                    cloveFitnessDb.insertFitnessData(mList.get(i), true);
                }
            }

            // After the inserts, the earliest entry is posted on the event bus for subscribers to
            // FitnessData.
            final FitnessData mData = mList.get(0);

            BusProvider.getInstance().getBus().post(mData);


        }

    }


    /**
     * Fetches the WALK goal list, caches it, and makes the first goal the active one in
     * preferences.
     */
    private void fetchFitnessGoal() {
        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("x-clove-user-id", mUserId);

        try {

            String requestEndpointUrl = CloveApiClient.getInstance().buildProdUrl("fitness/goal?activityTypes=WALK");

            HeadersJsonRequest JsObjRequest = new HeadersJsonRequest(Request.Method.GET, requestEndpointUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            handleGoalResponse(response);
                        }

                        public void handleGoalResponse(JSONObject response) {

                            if (response != null) {

                                try {

                                    Type type = new TypeToken<ApiResponse<ArrayList<FitnessData>>>() {
                                    }.getType();

                                    ApiResponse<ArrayList<FitnessData>> mRes = gson.fromJson(response.toString(), type);

                                    if (response.getString("status").contains("OK")) {

                                        // This local list hides the field, so the field is named
                                        // through FitnessIntentService.this on the next line.
                                        ArrayList<FitnessData> mGoalList = mRes.getData();
                                        AppDataStore.saveFitnessGoalList(getApplicationContext(), mGoalList);

                                        FitnessIntentService.this.mGoalList = mGoalList;
                                        // The first goal's id and target go to preferences; a
                                        // later sync then reads a non-zero goal id and skips
                                        // creating a goal.
                                        goalId = FitnessIntentService.this.mGoalList.get(0).getGoalIdNumber();

                                        PreferenceUtil.put(getApplicationContext(), PrefKey.FITNESS_SAVED_GOAL_ID, mGoalList.get(0).getGoalIdNumber());
                                        PreferenceUtil.put(getApplicationContext(), PrefKey.FITNESS_TARGET_SET, mGoalList.get(0).getTarget());

                                        AppLogger.debug(TAG, "Successful fetching fitness goal list");

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            } else {
                                CloveHelper.showToast(getApplicationContext(), getString(AppResources.Strings.unexpected_error));

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLogger.debug(TAG, "volley Error : " + error.toString());
                            logApiErrorEvent(CloveAnalyticsEvent.API_ERROR, "Fetch Fitness Goal");

                        }
                    }, headersMap);

            JsObjRequest.setRetryPolicy(CloveApiClient.shortRetryPolicy);

            // Adding request to request queue
            CloveApiClient.getInstance().addRequest(JsObjRequest);
        } catch (Exception e) {
            AppLogger.debug(TAG, "Exception saving target set : " + e.toString());

        }
    }

    /**
     * Creates a daily WALK goal of 10000 steps starting today, with targetedDays 1; every value is
     * sent as a string.
     */
    private void createFitnessGoal() {

        HashMap<String, String> headersMap = new HashMap<>();
        headersMap.put("x-clove-user-id", mUserId);

        try {

            JSONObject postBody = new JSONObject();
            postBody.put("activityType", "WALK");
            postBody.put("activityBaseUnit", "STEPS");
            postBody.put("targetedDays", "1");
            postBody.put("target", "10000");
            postBody.put("startDate", CloveHelper.todayDateString());

            AppLogger.debug(TAG, "goal data" + postBody);
            String requestEndpointUrl = CloveApiClient.getInstance().buildProdUrl("fitness/goal");
            HeadersJsonRequest JsObjRequest = new HeadersJsonRequest(Request.Method.POST, requestEndpointUrl, postBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            handleCreateGoalResponse(response);
                        }

                        public void handleCreateGoalResponse(JSONObject response) {

                            AppLogger.debug(TAG, response.toString());

                            if (response != null) {

                                try {

                                    Type type = new TypeToken<ApiResponse<FitnessData>>() {
                                    }.getType();

                                    ApiResponse<FitnessData> mRes = gson.fromJson(response.toString(), type);

                                    // On success the created goal is cached, and its id and target
                                    // are saved, so the next sync finds a non-zero goal id.
                                    if (response.getString("status").contains("OK")) {

                                        FitnessData mData = mRes.getData();
                                        AppDataStore.saveFitnessGoalData(getApplicationContext(), mData);
                                        PreferenceUtil.put(getApplicationContext(), PrefKey.FITNESS_SAVED_GOAL_ID, mData.getGoalIdNumber());
                                        PreferenceUtil.put(getApplicationContext(), PrefKey.FITNESS_TARGET_SET, mData.getTarget());

                                        AppLogger.debug(TAG, "fitness goal log :" + mData);

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failure leaves the saved goal id at 0, so the next sync tries to
                            // look up or create the goal again.
                            AppLogger.debug(TAG, "Server returned null as response");
                            logApiErrorEvent(CloveAnalyticsEvent.API_ERROR, "Creating Fitness Goal");

                        }
                    }, headersMap);

            JsObjRequest.setRetryPolicy(CloveApiClient.shortRetryPolicy);

            // Adding request to request queue
            CloveApiClient.getInstance().addRequest(JsObjRequest);
        } catch (Exception e) {
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }
    }

    /**
     * Asks the API client to cancel requests filed under this service's TAG before the service is
     * torn down.
     */
    @Override
    public void onDestroy() {
        CloveApiClient.getInstance().cancelRequests(TAG);
        stopSelf();
        super.onDestroy();
    }


    /**
     * Promotes the service to the foreground before the base onCreate runs, using a channel-based
     * notification on Android O and later and a plain one before that.
     */
    @Override
    public void onCreate() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createForegroundNotificationChannel();
        } else {
            showLegacyForegroundNotification();
        }

        super.onCreate();
    }


    /**
     * Pre-O foreground notification; tapping it opens SplashActivity.
     */
    private void showLegacyForegroundNotification() {

        Intent notificationIntent = new Intent(this, SplashActivity.class);

        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with request code 0 for this
        // intent and creates a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(AppResources.Drawables.notificat_covenet)
                .setContentText(getString(AppResources.Strings.covenet_running))
                .setContentIntent(pendingIntent).build();

        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * On O and later a notification must name an existing channel, so the channel is created
     * before the notification is built with its id.
     */
    private void createForegroundNotificationChannel() {

        String channelId = "covenet_channel_id";

        // IMPORTANCE_NONE keeps the channel silent and out of view while it still satisfies the
        // channel requirement.
        NotificationChannel channel = new NotificationChannel(channelId,
                "Foreground Service",
                NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);


        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        assert mNM != null;
        // Creating a channel that already exists does not reset the importance the user set, so
        // repeating this on every start has no lasting effect on the channel.
        mNM.createNotificationChannel(channel);

        // Build the notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);

        // Ongoing, so the user cannot swipe it away while the service runs.
        notificationBuilder.setOngoing(true)
                .setSmallIcon(AppResources.Drawables.notificat_covenet)
                .setContentText(getString(AppResources.Strings.covenet_running))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE);


        // start the foreground service
        startForeground(2, notificationBuilder.build());

    }

}
