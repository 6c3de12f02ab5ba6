/*
 * Shows the signed-in user's inbox as a swipeable list and sends their answers to nominations and
 * invitations to the server. onCreate builds the list from the InboxStore messages, cancels any
 * system notification named in the launching intent, and attaches a swipe handler. While the
 * screen is started it is registered on the event bus, so both update events and new intents
 * reload the adapter from the store. Answer callbacks from the adapter post a JSON request and
 * show a progress bar until the reply arrives. The reply then either marks the row as answered or
 * shows an error toast.
 */
package lanvivel.commons.inbox;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.inbox.model.InboxMessageModel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.InboxAdapter;
import unnamed.InboxAnswerListener;
import unnamed.InboxMessagesUpdatedEvent;
import unnamed.InboxStore;
import unnamed.LoggingJsonRequest;
import com.squareup.otto.Subscribe;

/**
 * Implements InboxAnswerListener and is passed to InboxAdapter, so the adapter's answer actions
 * call back into onNominationAnswered and onInvitationAnswered.
 */
public class InboxActivity extends CloveBaseActivity implements InboxAnswerListener {

    private static final String TAG = InboxActivity.class.getName();

    private InboxAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ProgressBar progressBar;
    /**
     * Read once in onCreate and sent as the nominee or invitee id in every answer request.
     */
    private String currentUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.activity_inbox);
        Toolbar toolbar = (Toolbar) findViewById(AppResources.Ids.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = (RecyclerView) findViewById(AppResources.Ids.inbox_recycler_view);
        progressBar = (ProgressBar) findViewById(AppResources.Ids.progress_bar);
        currentUserId = AppDataStore.getUserId(getApplicationContext());
        removeNotificationFromIntent();
        InboxStore.getInstance().getMessages(this);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        adapter = new InboxAdapter(InboxStore.getInstance().getMessages(this), this);
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);
    }

    /**
     * Drag directions are 0, so rows cannot be reordered; only left and right swipes reach
     * onSwiped.
     */
    ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false reports that no move happened, which matches the disabled drag
            // directions.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            AppLogger.debug("Alex", "Direction of swipe :" + direction + " and position: " + viewHolder.getAdapterPosition());
            // A right swipe deletes the row through the adapter. A left swipe is undone by
            // rebinding the row at its position, which brings the swiped-away view back into
            // place.
            if (direction == ItemTouchHelper.RIGHT) {

                adapter.removeMessage(viewHolder, recyclerView);
            } else {
                adapter.notifyItemChanged(viewHolder.getAdapterPosition());
            }

        }
    };

    /**
     * Uses GONE rather than INVISIBLE, so the hidden bar takes no layout space.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passing null works because the handler ignores its event argument and only reloads the
        // list from the store.
        onInboxMessageUpdated(null);
    }

    private void removeNotificationFromIntent() {
        // -1 is the default when the extra is absent, so only a launch carrying a notification id
        // cancels anything.
        int notificationId = getIntent().getIntExtra("notification-id-for-removal", -1);
        if (notificationId != -1) {
            NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notifManager.cancel(notificationId);
        }
    }

    @Override
    public String getScreenName() {
        return "Inbox Activity";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so @Subscribe handlers run only while the
        // screen is started. The unregister in onStop must stay paired with this call.
        BusProvider.getInstance().getBus().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BusProvider.getInstance().getBus().unregister(this);
    }

    @Subscribe
    public void onInboxMessageUpdated(InboxMessagesUpdatedEvent event) {
        // adapter stays null until onCreate assigns it; in that case there is nothing to refresh.
        if (adapter != null) {
            adapter.setMessages(InboxStore.getInstance().getMessages(this));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the user's answer to a nomination from the model's sender. For example, accepting
     * sends cloveUserId = sender id, nomineeId = currentUserId and acceptStatus "1", while
     * rejecting sends "2". These are the same strings CloveCMNomineeAcceptStatus maps to ACCEPT
     * and REJECT.
     */
    @Override
    public void onNominationAnswered(final boolean accepted, final InboxMessageModel model, final int position) {
        setProgressVisible(true);
        JSONObject obj = new JSONObject();
        try {
            obj.put("cloveUserId", model.getSenderUserId());
            obj.put("nomineeId", currentUserId);
            obj.put("acceptStatus", accepted ? "1" : "2");
        } catch (Exception e) {
            AppLogger.error(TAG, e.getMessage());
        }
        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.POST, CloveApiClient.getInstance().buildApiUrl("userNominationStatus"), obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only status "OK" marks the row at position as answered. Any other status, a
                    // missing key or a parse error hides the spinner and shows the same error
                    // toast.
                    if (response.getString("status").equals("OK")) {
                        adapter.markResponded(position, accepted);
                        setProgressVisible(false);
                    } else {
                        setProgressVisible(false);
                        AppLogger.debug(TAG, "Error msg : " + response.getString("message"));
                        showToast(getString(AppResources.Strings.server_udpate_error_msg));
                    }
                } catch (Exception e) {
                    AppLogger.debug(TAG, "Json exception error parsing response " + e.toString());
                    setProgressVisible(false);
                    showToast(getString(AppResources.Strings.server_udpate_error_msg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures arrive here instead of onResponse; every path hides
                // the spinner so it does not stay on screen.
                AppLogger.debug(TAG, error.toString());
                setProgressVisible(false);
                showToast(getString(AppResources.Strings.server_udpate_error_msg));
            }
        });
        // The request runs asynchronously and its listeners fire later, which is why accepted,
        // model and position are final captures.
        CloveApiClient.getInstance().addRequest(request);
    }

    /**
     * Follows the same flow as onNominationAnswered, but posts to userInvitationStatus with
     * inviterUserId and inviteeUserId as keys. On success it calls markInviteResponded, and a
     * non-OK reply's message is not logged.
     */
    @Override
    public void onInvitationAnswered(final boolean accepted, final InboxMessageModel model, final int position) {
        setProgressVisible(true);
        JSONObject obj = new JSONObject();
        try {
            obj.put("inviterUserId", model.getSenderUserId());
            obj.put("inviteeUserId", currentUserId);
            obj.put("acceptStatus", accepted ? "1" : "2");
        } catch (Exception e) {
            AppLogger.error(TAG, e.getMessage());
        }
        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.POST, CloveApiClient.getInstance().buildApiUrl("userInvitationStatus"), obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equals("OK")) {
                        adapter.markInviteResponded(position, accepted);
                        setProgressVisible(false);
                    } else {
                        setProgressVisible(false);
                        showToast(getString(AppResources.Strings.server_udpate_error_msg));
                    }
                } catch (Exception e) {
                    AppLogger.debug(TAG, "Json exception error parsing response " + e.toString());
                    setProgressVisible(false);
                    showToast(getString(AppResources.Strings.server_udpate_error_msg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.debug(TAG, error.toString());
                setProgressVisible(false);
                showToast(getString(AppResources.Strings.server_udpate_error_msg));
            }
        });
        CloveApiClient.getInstance().addRequest(request);
    }

    private void showToast(String msg) {
        // Any exception from building or showing the toast is dropped, so a toast that cannot be
        // shown does not propagate into the request callbacks.
        try {
            makeToast(this, msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }
}
