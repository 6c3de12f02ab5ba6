/*
 * Shows the signed-in user's log entries in a list, fetched from the server when the screen is
 * created. loadLogs queues a GET request whose success callback parses the body, caches the logs
 * in AppDataStore and installs a new LogListAdapter; its error callback only logs. onStop cancels
 * every request tagged with TAG and notes whether a log load was still running, so onStart can
 * start it again. While started, the screen listens on the event bus and replaces the adapter's
 * list when a TAULogContainer arrives. Choosing a smile in the list shows the spinner and sends a
 * smile-back request, which hides the spinner on either outcome.
 */
package lanvivel.commons.thinkingaboutyou;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import lanvivel.commons.CloveBaseActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.HeadersJsonRequest;
import com.squareup.otto.Subscribe;

public class ThinkingAboutYouLogActivity extends CloveBaseActivity implements SmileBackInterface {

    /**
     * Serves as the screen name and as the Volley tag on both the log request and the smile-back
     * request, so cancelRequests(TAG) in onStop cancels both kinds.
     */
    private static final String TAG = ThinkingAboutYouLogActivity.class.getSimpleName();
    @Override
    public String getScreenName() {
        return TAG;
    }

    private RecyclerView mRecyclerView;

    /**
     * Stays null until the first successful load, and a new adapter replaces it on every later
     * one.
     */
    LogListAdapter mLogListAdapter;

    ArrayList<ThinkingAboutYouLog.DataBean.LogsBean> mModelList;

    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressBar mProgressBar;
    /**
     * True from the start of loadLogs until a response or an error callback runs. onStop copies it
     * into mReloadLogs so that onStart can restart a load that the cancel interrupted.
     */
    private boolean mLogsLoading;
    private boolean mReloadLogs;

    Gson gson = new Gson();

    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(AppResources.Layouts.activity_thinking_about_you_log);

        mRecyclerView = findViewById(AppResources.Ids.connection_list);
        mToolbar = findViewById(AppResources.Ids.tau_tool_bar);
        // Tells RecyclerView that adapter changes never resize the view itself, so updates to the
        // list do not trigger a layout pass for the whole view.
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mProgressBar = findViewById(AppResources.Ids.tau_log_progressbar);

        setToolbarTitle(AppResources.Strings.thinking_about_you);
        // The spinner is shown before the first load, and the load's callbacks hide it.
        showProgress(true);
        loadLogs();
    }

    /**
     * Fetches the log list with the user id header. On success the logs are both saved to
     * AppDataStore and shown.
     */
    private void loadLogs() {

        // Every request from this screen sends the stored user's id in the x-clove-user-id header.
        HashMap<String, String> mAuthTokenHeaders = new HashMap<>();
        mAuthTokenHeaders.put("x-clove-user-id", AppDataStore.getUserData(this).getId());
        // The flag is set before the request is queued, so an onStop that comes while the request
        // is in flight records a reload.
        mLogsLoading = true;
        try {
            String apiUrl = CloveApiClient.getInstance().buildApiUrl("thinkingAboutYou/log");
            HeadersJsonRequest tauLogRequest = new HeadersJsonRequest
                    (com.android.volley.Request.Method.GET, apiUrl, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            mLogsLoading = false;
                            onLogsReceived(response);
                        }

                        public void onLogsReceived(JSONObject response) {

                            AppLogger.debug("dev_user", "Response " + response.toString());
                            if (response != null) {
                                // The spinner hides as soon as any non-null body arrives, before
                                // parsing, so a body without logs also clears it.
                                showProgress(false);
                                ThinkingAboutYouLog mTheatReviewApiResponse = gson.fromJson(response.toString(), ThinkingAboutYouLog.class);
                                // A body without data or data.logs leaves the list as it is.
                                if (mTheatReviewApiResponse == null || mTheatReviewApiResponse.getData() == null
                                        || mTheatReviewApiResponse.getData().getLogs() == null) {
                                    return;
                                }
                                ArrayList<ThinkingAboutYouLog.DataBean.LogsBean> logs = (ArrayList) mTheatReviewApiResponse.getData().getLogs();

                                // The logs are cached before they are shown, and the adapter
                                // receives the same list instance.
                                AppDataStore.saveTauLogs(ThinkingAboutYouLogActivity.this, logs);

                                mLogListAdapter = new LogListAdapter(ThinkingAboutYouLogActivity.this, logs, ThinkingAboutYouLogActivity.this, false);

                                mRecyclerView.setAdapter(mLogListAdapter);
                            }
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The error path clears the loading flag, so an onStop after a failed
                            // attempt does not schedule a reload.
                            mLogsLoading = false;
                            showProgress(false);
                            AppLogger.debug(TAG, "Volley Error for fetching logs : " + error);
                        }
                    }, mAuthTokenHeaders);
            tauLogRequest.setTag(TAG);
            CloveApiClient.getInstance().addRequest(tauLogRequest);
        } catch (Exception mEx) {
            AppLogger.debug(TAG, "Exception : " + mEx.toString());
        }
    }

    private void showProgress(boolean showProgress) {
        if (showProgress) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        // Bus events reach this screen only between this register call and the unregister call in
        // onStop.
        BusProvider.getInstance().getBus().register(this);
        super.onStart();
        // Trace: the user leaves while a load is in flight. onStop cancels the load, mLogsLoading
        // is still true, and mReloadLogs becomes true. On return, this branch clears the flag and
        // loads again. On the first start after onCreate the flag is false, so the load is not
        // duplicated.
        if (mReloadLogs) {
            mReloadLogs = false;
            showProgress(true);
            loadLogs();
        }
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().getBus().unregister(this);
        // Volley delivers no callback for a cancelled request, so the loading flag keeps the value
        // it had when the cancel happened. That value is read on the next line.
        CloveApiClient.getInstance().cancelRequests(TAG);
        mReloadLogs = mLogsLoading;
        super.onStop();
    }

    @Subscribe
    public void onConnectionListUpdated(TAULogContainer tauLogContainer) {

        // A null container, or one that comes before the list is shown, is ignored.
        if(tauLogContainer!=null && mLogListAdapter!=null) {
            mLogListAdapter.setLogList(tauLogContainer.getLogs());
        }
    }


    /**
     * smileId is the id of the log entry smiled at, as LogListAdapter passes it.
     */
    @Override
    public void onSmileSelected(int smileId) {
        // The spinner is hidden again by either callback in sendSmileBack.
        showProgress(true);
        sendSmileBack(smileId);
    }

    /*
    DO NOTHING
     */
    @Override
    public void onSmileReceived(int smileId, int fromSelf) {

    }

    /**
     * Calls the smileBack endpoint of the log entry smileId with GET.
     */
    private void sendSmileBack(int smileId) {
        HashMap<String, String> mAuthTokenHeaders = new HashMap<>();
        mAuthTokenHeaders.put("x-clove-user-id", AppDataStore.getUserData(this).getId());
        try {
            // The log entry id is placed in the path. For example, smileId 42 gives
            // "thinkingAboutYou/42/smileBack".
            String apiUrl = CloveApiClient.getInstance().buildApiUrl("thinkingAboutYou/" + smileId + "/smileBack");
            HeadersJsonRequest tauSmileBackRequest = new HeadersJsonRequest(com.android.volley.Request.Method.GET, apiUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    onSmileBackResponse(response);
                }

                public void onSmileBackResponse(JSONObject response) {

                    AppLogger.debug("dev_user", "Response " + response.toString());
                    // The reply is only logged. The list is not reloaded here.
                    showProgress(false);

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLogger.debug(TAG, "Volley Error for smiback : " + error);
                    showProgress(false);

                }
            }, mAuthTokenHeaders);
            // The same tag as the log request means onStop cancels a pending smile-back too.
            // Unlike a log load, a cancelled smile-back is not resent on the next start.
            tauSmileBackRequest.setTag(TAG);
            CloveApiClient.getInstance().addRequest(tauSmileBackRequest);
        } catch (Exception mEx) {
            AppLogger.debug(TAG, "Exception : " + mEx.toString());
        }
    }
}
