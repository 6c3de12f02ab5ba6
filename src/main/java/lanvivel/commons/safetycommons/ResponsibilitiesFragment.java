/*
 * Shows a pull-to-refresh list of the people this user is responsible for, and sends the user's
 * accept or decline choices to the server. onResume and a MyResponsibilitiesContainer event on the
 * bus both call loadData. loadData resets the shared lists, reads the stored responsibilities and
 * calls fetchResponsibilities. That method posts the user id and phone number and hands the JSON
 * reply to processResponsibilities, which rebuilds userClovers and lets updateListView choose
 * between the list and the empty layout. Accept and decline taps go through sendAcceptStatus to
 * one of two endpoints. On success it drops the cached reply and asks AppDataStore to start the
 * responsibilities service.
 */
package lanvivel.commons.safetycommons;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.angelsui.NewAngelsWhoInvitedMeFragmentListener;
import lanvivel.commons.angelsui.ResponsibleForFragmentListener;
import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.inbox.model.CloveCMNomineeAcceptStatus;
import lanvivel.commons.model.server.MyInvitersModel;
import lanvivel.commons.model.server.MyNomineeModel;
import lanvivel.commons.model.server.MyResponsibilitiesContainer;
import lanvivel.commons.model.server.MyResponsibilitiesModel;
import lanvivel.commons.model.server.MySecondLevelInviteesModel;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import unnamed.AppContext;
import unnamed.AppResources;
import unnamed.BaseFragment;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.Contact;
import com.squareup.otto.Subscribe;
import unnamed.ListApiResponse;
import unnamed.LoggingJsonRequest;
import unnamed.AppLogger;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.AppDataStore;

/**
 * Lists the people this user is responsible for. It merges the locally stored responsibilities
 * from AppDataStore with records from getAllDependentCloveUserInvitees, and sends accept or decline
 * choices back to the server.
 */
public class ResponsibilitiesFragment extends BaseFragment implements
        NewAngelsWhoInvitedMeFragmentListener, ResponsibleForFragmentListener, CloveReInviteInterface {

    /**
     * Used as the log tag, and as the request tag that onStop and onDestroyView pass to
     * cancelRequests.
     */
    static final String TAG = ResponsibilitiesFragment.class.getSimpleName();

    /**
     * Read from preferences in onCreate with an empty-string default, then sent as "userId" in the
     * fetch body.
     */
    String mUserId;
    ArrayList<Contact> mContacts;
    ShowSelectedGuardianAdapterNew mShowContactsAdapter;
    private Button mSubmitButton;
    private EditText mSearchEditText;
    Gson gson = new Gson();
    private ProgressBar mProgressBar;
    /**
     * The mixed list handed to SafetyRecyclerViewListAdapter; loadData recreates it, and
     * processResponsibilities fills it with stored entries first and then server records.
     */
    ArrayList<Object> userClovers;
    ArrayList<Group> groupArrayList = new ArrayList<>();
    Group group;
    ArrayList<MyInvitersModel> myInviters;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    /**
     * Stored responsibilities read by loadData just before each fetch; processResponsibilities
     * copies every entry into userClovers.
     */
    ArrayList<MyResponsibilitiesModel> mMyResponsibilities;
    private LinearLayout mLinearLayoutNoCovers;
    /**
     * Last server reply that had records; while non-null, fetchResponsibilities reprocesses it
     * instead of posting, and loadData and a successful status update both set it back to null.
     */
    private JSONObject mMyCloverResponsibilitiesJsonObject;
    SafetyRecyclerViewListAdapter mAdapter;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Set in onCreateView from the application type; it goes along with the choice of submit
     * button label.
     */
    private boolean mIsClove = false;
    /**
     * Records parsed from the latest reply, possibly null when the reply carries no record list.
     */
    private ArrayList<MyResponsibilitiesModel> mMyCloverResponsibilities = null;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, a stored notification counter above zero is reset to
        // 0.
        if (isVisibleToUser) {
            if (AppDataStore.getSafetyCloverToNotificationCount(getActivity()) > 0) {
                AppDataStore.setSafetyCloverToNotificationCount(getActivity(), 0);
            }
        }
    }

    @Override
    public String getScreenName() {
        return Screen.safety_net_guardian_to.toString();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        mUserId = PreferenceUtil.get(AppContext.get(), PrefKey.USER_ID, "");
        // Only logs; loadData still runs later and posts the empty id.
        if (CloveHelper.isNullOrEmpty(mUserId)) {
            AppLogger.debug(TAG, "Fetch Responsible for service, ignoring as User Id in preference is empty");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                AppResources.Layouts.fragment_guardian_invite_withexplist, container, false);

        mLinearLayoutNoCovers = (LinearLayout) rootView.findViewById(AppResources.Ids.no_clover_layout);

        mRecyclerView = (RecyclerView) rootView.findViewById(AppResources.Ids.guardian_invite_lv_contacts);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(AppResources.Ids.swipeContainer);

        mEmptyView = (TextView) rootView.findViewById(AppResources.Ids.no_fitness_clover_tv);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // A pull starts the responsibilities service instead of fetching directly; the
                // spinner stops when processResponsibilities or a fetch error path calls
                // setRefreshProgressVisible or setRefreshing(false).
                AppDataStore.startResponsibilitiesService(getActivity());
            }
        });

        swipeContainer.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        mProgressBar = (ProgressBar) rootView.findViewById(AppResources.Ids.contacts_progress_bar);
        mSearchEditText = (EditText) rootView.findViewById(AppResources.Ids.guardian_invite_et_searchcontacts);
        mSubmitButton = (Button) rootView.findViewById(AppResources.Ids.guardian_invite_submit_button);

        // Clove builds label the button add_remove_guardians; all other application types get
        // add_remove_clovers.
        if (SplashActivity.getApplicationType((getActivity().getApplication())) == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVE) {
            mIsClove = true;
            mSubmitButton.setText(getResources().getString(AppResources.Strings.add_remove_guardians));
        } else {
            mIsClove = false;
            mSubmitButton.setText(getResources().getString(AppResources.Strings.add_remove_clovers));
        }

        mSubmitButton.setEnabled(true);
        mSearchEditText.setVisibility(View.GONE);
        rootView.findViewById(AppResources.Ids.guardian_invite_top_ll).setVisibility(View.GONE);
        rootView.findViewById(AppResources.Ids.guardian_invite_search_ll).setVisibility(View.GONE);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClicked();
            }
        });
        // After setup the button is hidden, as are the search field and both top rows.
        mSubmitButton.setVisibility(View.GONE);

        return rootView;
    }

    @Override public void onResume() {
        super.onResume();
        // Shows the progress bar unless the swipe spinner is already running, then clears the
        // notification counter and reloads.
        setRefreshProgressVisible(true);
        AppDataStore.setSafetyCloverToNotificationCount(getActivity(), 0);
        loadData();
    }

    public void loadData() {

        // Fresh lists so that each load starts empty; the adapter keeps its old list until
        // updateListView builds a new adapter.
        groupArrayList = new ArrayList<>();
        userClovers = new ArrayList<Object>();
        mMyCloverResponsibilitiesJsonObject = null; // prevent checking cache, and force refresh
        // Must be set before fetchResponsibilities, because processResponsibilities iterates this
        // list.
        mMyResponsibilities = AppDataStore.getResponsibilities(getActivity());
        fetchResponsibilities();

    }

    @Override public void onStart() {
        // The bus only delivers events to this fragment between onStart and onStop, so updates
        // that arrive while it is stopped do not reload it.
        BusProvider.getInstance().getBus().register(this);
        super.onStart();
    }

    @Override public void onStop() {
        BusProvider.getInstance().getBus().unregister(this);
        // Drops pending requests tagged with TAG so their callbacks do not touch the views after
        // the fragment stops.
        CloveApiClient.getInstance().cancelRequests(TAG);
        super.onStop();
    }

    @Override public void onDestroyView() {
        setRefreshProgressVisible(false);
        CloveApiClient.getInstance().cancelRequests(TAG);
        super.onDestroyView();
    }

    @Override public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onNomineeSelected(MyNomineeModel myNomineeModel) {
    }

    @Override
    public void onSecondLevelInviteeSelected(MySecondLevelInviteesModel mySecondLevelInviteesModel) {
    }


    /**
     * Toggles the bar only while the swipe spinner is idle, so a pull refresh never shows both
     * indicators; setProgressBarVisible toggles it without this check.
     */
    private void setRefreshProgressVisible(boolean show) {
        if (!swipeContainer.isRefreshing()) {
            if (show) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any exception from building or showing the toast is ignored, so a failed toast never breaks
     * the calling callback.
     */
    void showShortToast(String string) {
        try {
            makeToast(string, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {}
    }

    private void onSubmitClicked() {
    }

    /**
     * Dismisses its dialog and finishes the hosting activity when userClovers holds no entries.
     */
    private class AddGuardianDialogCloseListener implements View.OnClickListener {
        ResponsibilitiesFragment fragment = ResponsibilitiesFragment.this;
        Dialog addGuardianDialog;

        @Override
        public void onClick(View v) {
            this.addGuardianDialog.dismiss();
            if (this.fragment.userClovers.size() == 0) {
                this.fragment.getActivity().finish();
            }
        }
    }

    private class AddGuardianDialogCloseLogListener implements View.OnClickListener {
        ResponsibilitiesFragment fragment = ResponsibilitiesFragment.this;
        Dialog addGuardianDialog;

        @Override
        public void onClick(View v) {
            this.addGuardianDialog.dismiss();
            // Logs the sizes of the stored responsibilities, fitness clovers and invitees, then
            // applies the same empty-list check.
            AppLogger.info("lz",  "res " + AppDataStore.getResponsibilities(this.fragment.getActivity()).size() + "myclovers " + AppDataStore.getFitnessClovers(this.fragment.getActivity()).size() + "invitees " + AppDataStore.getInvitees(this.fragment.getActivity()).size());
            if (this.fragment.userClovers.size() == 0) {
                this.fragment.getActivity().finish();
            }
        }
    }

    /**
     * Draws a divider below each child of the RecyclerView.
     */
    public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Loaded once per decoration and reused for every child it draws under.
         */
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(AppResources.Drawables.line_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

            // The divider spans the padded width of the list, not the full view width.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Starts just below the child's bottom margin and is as tall as the drawable.
                // Example: child bottom 200, margin 8, intrinsic height 2 gives a divider from 208
                // to 210.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    private void fetchResponsibilities() {
        // Logged before the cache check, so a cached reprocess is also counted as an API call.
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL, "fetch_my_responsiblities", getScreenName(), "fragment");

        // A cached reply skips the network and goes straight through processResponsibilities;
        // after loadData this field is always null.
        if (mMyCloverResponsibilitiesJsonObject != null) {
            processResponsibilities(mMyCloverResponsibilitiesJsonObject);
            return;
        }


        JSONObject postParamsJsonObject = new JSONObject();
        try {
            postParamsJsonObject.put("userId", mUserId);
            // A failure while building the body, such as a failing user data lookup, hides both
            // indicators and ends the fetch without a request.
            postParamsJsonObject.put("phoneNo", AppDataStore.getUserData(getActivity()).getMobileNumber());
        } catch (Exception e) {
            AppLogger.error(TAG, e.getMessage());
            setProgressBarVisible(false);
            swipeContainer.setRefreshing(false);
            return;
        }

        // The endpoint name is resolved to a full URL by CloveApiClient.
        String url = CloveApiClient.getInstance().buildApiUrl("getAllDependentCloveUserInvitees");

        LoggingJsonRequest jsonObjectRequest = new LoggingJsonRequest(Request.Method.POST,
                url, postParamsJsonObject,
                new Response.Listener<JSONObject>() {
                    @Override public void onResponse(JSONObject response) {
                        // A null reply leaves userClovers as loadData left it, empty, so
                        // updateListView shows the empty layout and an error toast follows.
                        if (response != null) {
                            processResponsibilities(response);
                        } else {
                            // Unlike the error listener, this branch leaves the progress bar as it
                            // was.
                            updateListView();
                            swipeContainer.setRefreshing(false);
                            makeToast(getString(AppResources.Strings.unexpected_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any failure the list is redrawn from whatever userClovers holds, both
                // indicators stop, and the error text is recorded in analytics.
                setProgressBarVisible(false);
                updateListView();
                swipeContainer.setRefreshing(false);
                CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL, "fetch_my_responsiblities" + error.toString(), getScreenName(), "fragment");

                try {
                    // Toasts only while the fragment is attached, since getString needs an
                    // attached context.
                    if (isAdded() && getActivity() != null) {
                        // Exact class match: only NoConnectionError itself gets the
                        // check-your-internet message; every other error gets unexpected_error.
                        if (error.getClass().equals(NoConnectionError.class)) {
                            showShortToast(getString(AppResources.Strings.checkyourinternet));
                        } else {
                            showShortToast(getString(AppResources.Strings.unexpected_error));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The fetch uses CloveApiClient's short retry policy.
        jsonObjectRequest.setRetryPolicy(CloveApiClient.shortRetryPolicy);
        CloveApiClient.getInstance().addRequest(jsonObjectRequest);
    }

    /**
     * Builds a new adapter on each call with a non-empty list, and does nothing while the fragment
     * is detached; exceptions are printed and swallowed.
     */
    private void updateListView() {


        try {
            if (isAdded() && getActivity() != null) {
                // Empty list: the RecyclerView is hidden and the empty text plus the no-clover
                // layout are shown.
                if (userClovers.size() > 0) {
                    mAdapter = new SafetyRecyclerViewListAdapter(getActivity(),
                            userClovers, ResponsibilitiesFragment.this, ResponsibilitiesFragment.this
                    );
                    mRecyclerView.setAdapter(mAdapter);
                    mEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mLinearLayoutNoCovers.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyView.setText(getString(AppResources.Strings.not_guardian_any_one));
                    mLinearLayoutNoCovers.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the fragment, so two replies processed from different threads cannot
     * interleave their edits of userClovers.
     */
    synchronized private void processResponsibilities(JSONObject rootJsonObject) {
        AppLogger.debug(TAG, rootJsonObject.toString());

        // Removes MyResponsibilitiesModel entries from any earlier pass so reprocessing does not
        // duplicate them; other entry types stay in place.
        for (Iterator<Object> iterator = userClovers.iterator(); iterator.hasNext(); ) {
            if (iterator.next() instanceof MyResponsibilitiesModel) iterator.remove();
        }

        // Gson maps the whole reply to ListApiResponse, whose records become the server part of
        // the list.
        ListApiResponse<MyResponsibilitiesModel> apiResponse = gson.fromJson(rootJsonObject.toString(),
                new TypeToken<ListApiResponse<MyResponsibilitiesModel>>() {
                }.getType());
        // Stored entries go first. Example: 2 stored and 3 server records give 5 items, the stored
        // 2 at positions 0 and 1.
        for (MyResponsibilitiesModel item : mMyResponsibilities) userClovers.add(item);
        AppLogger.info("UserClovers", userClovers.toString());
        // getRecords may return null, which the next check handles by adding nothing from the
        // server.
        mMyCloverResponsibilities = (ArrayList<MyResponsibilitiesModel>) apiResponse.getRecords();

        if (mMyCloverResponsibilities != null && mMyCloverResponsibilities.size() > 0) {
            for (int i = 0; i < mMyCloverResponsibilities.size(); i++) {
                userClovers.add(mMyCloverResponsibilities.get(i));
            }
            AppLogger.info("UserClovers", userClovers.toString());

            // The reply is cached only when it carried at least one record; an empty reply leaves
            // the cache as it was.
            mMyCloverResponsibilitiesJsonObject = rootJsonObject;
        }
        // Adds a "Clover To" group when the list has entries and the group list does not already
        // hold exactly two.
        if (userClovers.size() > 0 && groupArrayList.size() != 2) {
            group = new Group();
            group.setTitle("Clover To");
            groupArrayList.add(group);
        }

        // Creates an empty inviters list on the first pass so later code can use it without a null
        // check.
        if (myInviters == null) {
            myInviters = new ArrayList<>();
        }

        // The list is redrawn before the spinners stop, so the new content and the end of
        // refreshing appear together.
        updateListView();
        swipeContainer.setRefreshing(false);

        if (getActivity() != null) {
            // A new divider decoration is attached on each pass while an activity exists.
            mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        }
        setProgressBarVisible(false);

    }

    /**
     * Always sends ACCEPT; isAccept only chooses the endpoint and the field names in
     * sendAcceptStatus.
     */
    @Override
    public void onResponsibilityChanged(MyResponsibilitiesModel c, boolean isAccept) {
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "accept_invitation", getScreenName(), "fragment");
        sendAcceptStatus(CloveCMNomineeAcceptStatus.ACCEPT, c, isAccept);
    }

    /**
     * Decline always sends REJECT through the invitation endpoint, because isAccept is false.
     */
    @Override public void onResponsibilityClicked(MyResponsibilitiesModel responsibilitiesModel) {
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "decline", getScreenName(), "fragment");
        sendAcceptStatus(CloveCMNomineeAcceptStatus.REJECT, responsibilitiesModel, false);
    }

    /**
     * isAccept true posts cloveUserId and nomineeId to userNominationStatus; false posts
     * inviterUserId and inviteeUserId to userInvitationStatus. Both send status.getIntValue().
     * Example: onResponsibilityChanged(c, false) sends ACCEPT to userInvitationStatus.
     */
    private void sendAcceptStatus(CloveCMNomineeAcceptStatus status, MyResponsibilitiesModel c, boolean isAccept) {
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL, "accept_or_reject_invitation", getScreenName(), "fragment");
        JSONObject requestObject = new JSONObject();
        setProgressBarVisible(true);
        try {
            if (isAccept) {
                requestObject.put("cloveUserId", c.getCreator().getUserId());
                requestObject.put("nomineeId", c.getNomineeUserId());  //nomineeId
                requestObject.put("acceptStatus", status.getIntValue());
            } else {
                requestObject.put("inviterUserId", c.getCreator().getUserId());
                requestObject.put("inviteeUserId", c.getNomineeUserId());  //nomineeId
                requestObject.put("acceptStatus", status.getIntValue());
            }

        } catch (Exception e) {
            AppLogger.error(TAG, e.getMessage());
            return;
        }

        String url;
        if (isAccept) {
            url = CloveApiClient.getInstance().buildApiUrl("userNominationStatus");
        } else {
            url = CloveApiClient.getInstance().buildApiUrl("userInvitationStatus");
        }
        // Taken from the status, not from isAccept, so every ACCEPT shows invitation_accepted
        // whichever endpoint handled it, and REJECT shows update_success.
        final boolean accepted = status == CloveCMNomineeAcceptStatus.ACCEPT;

        LoggingJsonRequest jsonReq = new LoggingJsonRequest(Request.Method.POST,
                url,
                requestObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing "status" key throws and is handled by the catch below as a
                            // parse error.
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                showShortToast(getString(accepted ? AppResources.Strings.invitation_accepted : AppResources.Strings.update_success));
                                // After an OK, the next load posts again instead of reprocessing
                                // the cached reply.
                                mMyCloverResponsibilitiesJsonObject = null; // drop the cached response so the next load refetches
                                AppDataStore.startResponsibilitiesService(getActivity());
                                setProgressBarVisible(false);
                            } else {
                                setProgressBarVisible(false);
                                // Any status other than "OK" hides the bar, logs the server
                                // message and shows the generic update error.
                                AppLogger.debug(TAG, "Error msg : " + response.getString("message"));
                                showLongToast(getString(AppResources.Strings.server_udpate_error_msg));
                            }

                            // Runs after both OK and non-OK replies; an exception thrown here is
                            // handled by the catch below.
                            mAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            AppLogger.debug(TAG, "Json exception error parsing response " + e.toString());
                            setProgressBarVisible(false);
                            showLongToast(getString(AppResources.Strings.server_udpate_error_msg));
                            // Parse failures and the exceptions around them are recorded as API
                            // errors in analytics, along with the exception text.
                            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "accept_or_reject_invitation" + e.toString(), getScreenName(), "fragment");
                        }
                    }
                }
                , new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures log the error, record it in analytics, hide the bar and
                // show the generic update error.
                AppLogger.debug(TAG, error.toString());
                CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "accept_or_reject_invitation" + error.toString(), getScreenName(), "fragment");
                setProgressBarVisible(false);
                showLongToast(getString(AppResources.Strings.server_udpate_error_msg));

            }
        }
        );

        // The tag lets onStop and onDestroyView cancel this request so its callbacks do not run on
        // a stopped fragment.
        jsonReq.setTag(TAG);
        CloveApiClient.getInstance().addRequest(jsonReq);

    }

    /**
     * Handles a status-update reply like the inline listener in sendAcceptStatus, but it does not
     * clear the cached reply or notify the adapter. It shows update_success for every OK reply.
     */
    private class ResponsibilityUpdateListener implements Response.Listener<JSONObject> {
        ResponsibilitiesFragment fragment = ResponsibilitiesFragment.this;

        @Override
        public void onResponse(JSONObject response) {
            try {
                if (response.getString("status").equals("OK")) {
                    this.fragment.showShortToast(this.fragment.getString(AppResources.Strings.update_success));
                    AppDataStore.startResponsibilitiesService(this.fragment.getActivity());
                    this.fragment.setProgressBarVisible(false);
                } else {
                    this.fragment.setProgressBarVisible(false);
                    AppLogger.debug(ResponsibilitiesFragment.TAG, "Error msg : " + response.getString("message"));
                    this.fragment.showLongToast(this.fragment.getString(AppResources.Strings.server_udpate_error_msg));
                }
            } catch (Exception e) {
                AppLogger.debug(ResponsibilitiesFragment.TAG, "Json exception error parsing response " + e.toString());
                this.fragment.setProgressBarVisible(false);
                this.fragment.showLongToast(this.fragment.getString(AppResources.Strings.server_udpate_error_msg));
            }
        }
    }

    /**
     * Logs the network error, hides the bar and shows the generic update error, without the
     * analytics event the inline error listener records.
     */
    private class ResponsibilityUpdateErrorListener implements Response.ErrorListener {
        ResponsibilitiesFragment fragment = ResponsibilitiesFragment.this;

        @Override
        public void onErrorResponse(VolleyError error) {
            AppLogger.debug(ResponsibilitiesFragment.TAG, error.toString());
            this.fragment.setProgressBarVisible(false);
            this.fragment.showLongToast(this.fragment.getString(AppResources.Strings.server_udpate_error_msg));
        }
    }

    /**
     * Toggles the bar whatever state the swipe spinner is in, unlike setRefreshProgressVisible.
     */
    void setProgressBarVisible(boolean show) {
        if (show) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Like showShortToast but long; any exception from the toast is ignored.
     */
    void showLongToast(String string) {
        try {
            makeToast(string, Toast.LENGTH_LONG).show();
        } catch (Exception e) {}
    }

    /**
     * The event payload is not read. loadData reads the stored responsibilities from AppDataStore
     * again.
     */
    @Subscribe
    public void onResponsibilitiesUpdated(MyResponsibilitiesContainer obj) {
        loadData();
    }
}
