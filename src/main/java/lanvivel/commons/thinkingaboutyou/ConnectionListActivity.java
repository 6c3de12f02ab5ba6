/*
 * Shows the connections whose recipient is the current user and lets the user accept, reject or
 * remove each one. onCreate shows the progress bar and fetches every connection. An "OK" reply is
 * saved to the data store and then re-read and filtered into mModelList, which backs the adapter.
 * The adapter calls back through ConnectionListInterface with positions into mModelList. Each
 * callback sends a request for that connection, and rejected or deleted entries are then dropped
 * locally. Between onStart and onStop the activity is registered on the Otto bus for list updates;
 * onStop also cancels its pending requests.
 */
package lanvivel.commons.thinkingaboutyou;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.HeadersJsonRequest;
import com.squareup.otto.Subscribe;

/**
 * Passes itself to the adapter as the callback for row actions.
 */
public class ConnectionListActivity extends CloveBaseActivity implements ConnectionListInterface {

  private static final String TAG = ConnectionListActivity.class.getSimpleName();
  private RecyclerView mRecyclerView;
  private RecyclerView.LayoutManager mLayoutManager;
  Gson gson = new Gson();
  Toolbar mToolbar;
  /**
   * Every connection read from the data store, before filtering by recipient.
   */
  ArrayList<TAUConnectionModel> mConnectionModels;
  /**
   * The filtered list the adapter shows; positions passed to the callbacks index into this list.
   */
  ArrayList<TAUConnectionModel> mModelList;
  ThinkingAboutYouConnectionListAdapter mThinkingAboutYouConnectionListAdapter;
  private ProgressBar mProgressBar;

  @Override public String getScreenName() {
    return TAG;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(AppResources.Layouts.activity_connection_list);
    mRecyclerView = (RecyclerView) findViewById(AppResources.Ids.connection_list);
    mToolbar = (Toolbar) findViewById(AppResources.Ids.tau_tool_bar);
    mRecyclerView.setHasFixedSize(true);
    mLayoutManager = new LinearLayoutManager(this);
    mRecyclerView.setLayoutManager(mLayoutManager);
    mProgressBar = (ProgressBar) findViewById(AppResources.Ids.connection_list_progressbar);

    mConnectionModels = new ArrayList<>();

    setToolbarTitle(AppResources.Strings.thinking_about_you);

    setProgressVisible(true);

    fetchConnections();
  }

  /**
   * Keeps only connections whose recipient id equals the current user id, parsed from its string
   * form on each pass. For example, recipients 7, 12 and 7 with user id "7" give two rows. A
   * non-numeric user id would throw NumberFormatException here.
   */
  private void loadConnectionModels() {
    mConnectionModels = AppDataStore.getTauConnections(this);
    mModelList = new ArrayList<>();
    for (int i = 0; i < mConnectionModels.size(); i++) {
      if (mConnectionModels.get(i).getRecipientUserId() == Integer.parseInt(
          AppDataStore.getUserData(this).getUserId())) {
        mModelList.add(mConnectionModels.get(i));
      }
    }
    mThinkingAboutYouConnectionListAdapter =
        new ThinkingAboutYouConnectionListAdapter(this, mModelList, this);
    mRecyclerView.setAdapter(mThinkingAboutYouConnectionListAdapter);
  }

  private void fetchConnections() {

    HashMap<String, String> userMap = new HashMap<>();
    userMap.put("x-clove-user-id", AppDataStore.getUserData(this).getUserId());
    try {
      String url = CloveApiClient.getInstance().buildApiUrl("thinkingAboutYou/connection");
      HeadersJsonRequest jsonRequest =
          new HeadersJsonRequest(Request.Method.GET, url, null, new Response.Listener() {
            @Override public void onResponse(Object response) {
              handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
              AppLogger.debug("jdoe", "Response " + response.toString());
              if (response != null) {
                // Hidden for any non-null reply, before the status is checked.
                setProgressVisible(false);
                ApiResponse apiResponse =
                    gson.fromJson(response.toString(),
                        new TypeToken<ApiResponse<TAUConnectionDataModel>>() {
                        }.getType());
                if (apiResponse.getStatus().equals("OK")) {

                  ArrayList<TAUConnectionModel> tauConnectionModels =
                      ((TAUConnectionDataModel) apiResponse.getData()).getConnections();
                  AppDataStore.saveTauConnections(ConnectionListActivity.this,
                      tauConnectionModels);
                  // The list is re-read from the store rather than used directly, so the recipient
                  // filter is applied in one place.
                  loadConnectionModels();
                } else {
                  // On a non-OK status only the message is logged; no adapter is set and the list
                  // stays empty.
                  AppLogger.debug(TAG, "Error: " + apiResponse.getMessage());
                }
              }
            }
          }, new Response.ErrorListener() {

            @Override public void onErrorResponse(VolleyError error) {
              AppLogger.debug(TAG, "Volley Error for removing user : " + error);
              setProgressVisible(false);
            }
          }, userMap);

      jsonRequest.setTag(TAG);
      CloveApiClient.getInstance().addRequest(jsonRequest);
    } catch (Exception ex) {
      AppLogger.debug(TAG, "Exception : " + ex.toString());
    }
  }

  private void setProgressVisible(boolean b) {
    if (b) {
      mProgressBar.setVisibility(View.VISIBLE);
    } else {
      mProgressBar.setVisibility(View.GONE);
    }
  }

  /**
   * Accept and reject share one request path and differ only in the status word added to the URL.
   */
  @Override public void acceptConnection(int pos) {
    setProgressVisible(true);
    respondToConnection(pos, "accept");
  }

  @Override public void rejectConnection(int pos) {
    setProgressVisible(true);
    respondToConnection(pos, "reject");
  }

  /**
   * Removal uses a DELETE request, unlike accept and reject.
   */
  @Override public void removeConnection(int position) {
    setProgressVisible(true);
    deleteConnection(position);
  }

  /**
   * Paired with unregister in onStop, so bus events are delivered only while the activity is
   * started.
   */
  @Override public void onStart() {
    BusProvider.getInstance().getBus().register(this);
    super.onStart();
  }

  @Override public void onStop() {
    BusProvider.getInstance().getBus().unregister(this);
    // Cancelling by tag stops responses from pending requests reaching this activity after it
    // stops.
    CloveApiClient.getInstance().cancelRequests(TAG);
    super.onStop();
  }

  /**
   * Ignored until the first successful fetch has created the adapter. The event's list is handed
   * over as is, without the recipient filter used in loadConnectionModels.
   */
  @Subscribe public void onConnectionListUpdated(TAUConnectionListContainer tauConnectionListContainer) {
    if (mThinkingAboutYouConnectionListAdapter == null) {
      return;
    }
    mThinkingAboutYouConnectionListAdapter.setContacts(
        tauConnectionListContainer.getConnectionModels());
  }

  /**
   * Builds a URL such as "thinkingAboutYou/connection/42/accept" for connection 42 and sends it as
   * a GET. Any success reply shows "Request accepted" or "Request rejected". Only a rejection
   * removes the row.
   */
  private void respondToConnection(final int pos, final String status) {
    HashMap<String, String> userMap = new HashMap<>();
    userMap.put("x-clove-user-id", AppDataStore.getUserData(this).getUserId());
    try {
      // An out-of-range position or a list that is not loaded yet throws here; the catch below
      // hides the progress bar and shows the generic error.
      final TAUConnectionModel model = mModelList.get(pos);
      String url = CloveApiClient.getInstance()
          .buildApiUrl("thinkingAboutYou/connection/" + model.getConnectionId() + "/" + status);
      HeadersJsonRequest jsonRequest =
          new HeadersJsonRequest(Request.Method.GET, url, null, new Response.Listener() {
            @Override public void onResponse(Object response) {
              handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
              AppLogger.debug("jdoe", "Response " + response.toString());
              setProgressVisible(false);
              if (status.equalsIgnoreCase("reject")) {
                // The row is removed by object, not by position, so it still hits the right entry
                // if the list shifted while the request was in flight.
                mModelList.remove(model);
                mThinkingAboutYouConnectionListAdapter.notifyDataSetChanged();
              }
              makeToast(ConnectionListActivity.this, "Request " + status + "ed", Toast.LENGTH_LONG)
                  .show();
            }
          }, new Response.ErrorListener() {

            @Override public void onErrorResponse(VolleyError error) {
              AppLogger.debug(TAG, "Volley Error for removing user : " + error);
              setProgressVisible(false);
            }
          }, userMap);

      jsonRequest.setTag(TAG);
      CloveApiClient.getInstance().addRequest(jsonRequest);
    } catch (Exception ex) {
      AppLogger.debug(TAG, "Exception : " + ex.toString());
      setProgressVisible(false);
      makeToast(ConnectionListActivity.this, AppResources.Strings.unexpected_error,
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Sends a DELETE to "thinkingAboutYou/connection/<id>" and drops the row once any success reply
   * arrives. A network error shows the generic error toast and keeps the row.
   */
  private void deleteConnection(final int pos) {
    HashMap<String, String> userMap = new HashMap<>();
    userMap.put("x-clove-user-id", AppDataStore.getUserData(this).getUserId());
    try {
      // Captured as final so the response handler removes this exact object even if positions
      // change before it runs.
      final TAUConnectionModel model = mModelList.get(pos);
      String url = CloveApiClient.getInstance()
          .buildApiUrl("thinkingAboutYou/connection/" + model.getConnectionId());
      HeadersJsonRequest jsonRequest =
          new HeadersJsonRequest(Request.Method.DELETE, url, null, new Response.Listener() {
            @Override public void onResponse(Object response) {
              handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
              AppLogger.debug("jdoe", "Response " + response.toString());
              setProgressVisible(false);
              mModelList.remove(model);
              mThinkingAboutYouConnectionListAdapter.notifyDataSetChanged();
            }
          }, new Response.ErrorListener() {

            @Override public void onErrorResponse(VolleyError error) {
              setProgressVisible(false);
              AppLogger.debug(TAG, "Volley Error for removing user : " + error);
              makeToast(ConnectionListActivity.this, AppResources.Strings.unexpected_error,
                  Toast.LENGTH_LONG).show();
            }
          }, userMap);

      jsonRequest.setTag(TAG);
      CloveApiClient.getInstance().addRequest(jsonRequest);
    } catch (Exception ex) {
      AppLogger.debug(TAG, "Exception : " + ex.toString());
      setProgressVisible(false);
      makeToast(ConnectionListActivity.this, AppResources.Strings.unexpected_error,
          Toast.LENGTH_LONG).show();
    }
  }
}
