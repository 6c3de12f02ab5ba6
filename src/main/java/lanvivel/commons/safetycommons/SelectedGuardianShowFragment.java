/*
 * Shows the user's safety contacts in a swipe-refreshable list and handles the actions taken on
 * them. Each load rebuilds userClovers from the data store, with nominees first in the Clove app
 * type and then invitees. In the Clove app type it then fetches the second-level network before
 * binding a new SafetyRecyclerViewListAdapter; in the other type the list is bound at once.
 * Adapter callbacks send lookup-based reminders or accept and decline invitations through Volley
 * requests tagged with TAG, which are cancelled when the fragment stops or its view is destroyed.
 * Otto events received between onStart and onStop trigger a reload.
 */
package lanvivel.commons.safetycommons;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.angelsui.NewAngelsWhoInvitedMeFragmentListener;
import lanvivel.commons.angelsui.ResponsibleForFragmentListener;
import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.inbox.model.CloveCMNomineeAcceptStatus;
import lanvivel.commons.model.server.MyCloverResponsibilities;
import lanvivel.commons.model.server.MyInviteesContainer;
import lanvivel.commons.model.server.MyInviteesModel;
import lanvivel.commons.model.server.MyInvitersModel;
import lanvivel.commons.model.server.MyNomineeModel;
import lanvivel.commons.model.server.MyResponsibilitiesContainer;
import lanvivel.commons.model.server.MyResponsibilitiesModel;
import lanvivel.commons.model.server.MySecondLevelInviteesModel;
import lanvivel.commons.model.server.RegisteredUsers;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppResources;
import unnamed.BaseFragment;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.HeadersJsonRequest;
import unnamed.LoggingJsonRequest;
import unnamed.AppLogger;
import unnamed.PreferenceUtil;
import unnamed.PrefKey;
import unnamed.AppContext;
import com.squareup.otto.Subscribe;
import unnamed.ContactEntry;
import unnamed.AppDataStore;

/**
 * Implements the adapter callback interfaces so that rows can route nominee taps and accept or
 * decline actions back here. The host activity must implement
 * SelectedGuardianInviteFragmentInteractionListener, or onAttach throws.
 */
public class SelectedGuardianShowFragment extends BaseFragment implements
        NewAngelsWhoInvitedMeFragmentListener,
        ResponsibleForFragmentListener, CloveReInviteInterface {
    /**
     * Also serves as the Volley request tag, so cancelRequests(TAG) in onStop and onDestroyView
     * drops the requests queued under it.
     */
    static final String TAG = SelectedGuardianShowFragment.class.getSimpleName();
    private ProgressBar mProgressBar;
    private EditText mSearchEditText;
    private RecyclerView mRecyclerView;
    /**
     * Set in onAttach and cleared in onDetach; calls to onAddRequested assume the fragment is
     * attached.
     */
    SelectedGuardianInviteFragmentInteractionListener mListener;
    /**
     * Read from preferences in onCreate with an empty-string fallback; an empty value is only
     * logged.
     */
    String mUserId;
    /**
     * Invitee snapshot taken in onCreateView; isExistingNominee compares phone numbers against it.
     */
    private ArrayList<MyInviteesModel> mExistingUserNominees;
    Gson gson = new Gson();
    private Button mSubmitButton;
    ArrayList<ContactEntry> mContacts;
    Group group;
    ArrayList<Group> groupArrayList = new ArrayList<>();
    ArrayList<MyInvitersModel> myInviters;
    ShowSelectedGuardianAdapterNew mShowContactsAdapter;
    SafetyRecyclerViewListAdapter mAdapter;
    /**
     * Set in onCreateView; decides whether reloadContacts includes nominees and fetches the
     * second-level network.
     */
    private boolean mIsClove = false;
    private ArrayList<MyResponsibilitiesModel> mMyCloverResponsibilities = null;
    /**
     * Reset on every reload, after an accepted or declined invitation and in onBeingAddedAsClover.
     */
    private JSONObject mMyCloverResponsibilitiesJsonObject; // raw cached response
    /**
     * Last successful second-level reply; fetchSecondLevelNetwork reuses it instead of calling the
     * server. reloadContacts and a successful accept or decline reset it, so each reload still
     * reaches the network.
     */
    private SecondLevelNetworkApiResponse mSecondLevelInviteesApiResponse = null;
    ArrayList<MyResponsibilitiesModel> mMyResponsibilities;
    private TextView mEmptyView;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Non-null while the add-guardian dialog exists; its buttons and dismiss listener set it back
     * to null.
     */
    Dialog addGuardianDialog = null;
    /**
     * Cleared by AddCloverDialogYesListener, AddCloverDialogLaterListener and
     * AddCloverDismissListener when that dialog closes.
     */
    Dialog addCloverDialog = null;
    private LinearLayout mLinearLayoutNoCovers;


    /**
     * Mixed list of nominee, invitee and second-level invitee models handed to the adapter.
     * reloadContacts rebuilds it, and applySecondLevelInvitees trims and extends it.
     */
    ArrayList<Object> userClovers;

    public SelectedGuardianShowFragment() {
        // Required empty public constructor
    }

    /**
     * When the fragment becomes visible in the Clove app type, resets a positive safety
     * notification count to zero. A null activity means the fragment is not attached, so nothing
     * happens then.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            // fragment visible
            if (((CloveCommonApplication) getActivity().getApplication()).getApplicationType() == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVE) {
                if (AppDataStore.getSafetyNotificationCount(getActivity()) > 0) {

                    AppDataStore.setSafetyNotificationCount(getActivity(), 0);
                }
            }
        }
    }

    @Override
    public String getScreenName() {
        return Screen.safety_net_my_safety_contacts.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }

        mUserId = PreferenceUtil.get(AppContext.getContext(), PrefKey.USER_ID, "");
        if (CloveHelper.isNullOrEmpty(mUserId))
            AppLogger.debug(TAG, "Fetch Responsible for service, ignoring as User Id in preference is empty");

    }

    /**
     * Inflates the layout, binds the views, hides the search and top bars and wires the submit
     * button and swipe refresh. Loading the data waits until onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(AppResources.layout.fragment_guardian_invite_withexplist, container, false);
        mLinearLayoutNoCovers = (LinearLayout) view.findViewById(AppResources.id.no_clover_layout);
        mRecyclerView = (RecyclerView) view.findViewById(AppResources.id.guardian_invite_lv_contacts);
        // A RecyclerView without a layout manager lays out no rows, so this has to be set before
        // any adapter is bound.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mExistingUserNominees = AppDataStore.getInvitees(getActivity());
        swipeContainer = (SwipeRefreshLayout) view.findViewById(AppResources.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes through the same reload path as onResume.
                reloadContacts();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(
                android.R.color.holo_red_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);


        mProgressBar = (ProgressBar) view.findViewById(AppResources.id.contacts_progress_bar);
        mSearchEditText = (EditText) view.findViewById(AppResources.id.guardian_invite_et_searchcontacts);

        mSubmitButton = (Button) view.findViewById(AppResources.id.guardian_invite_submit_button);
        mEmptyView = (TextView) view.findViewById(AppResources.id.empty_view);
        // Both branches set the same button label; only mIsClove differs between them.
        if (SplashActivity.getApplicationType(getActivity().getApplication()) == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVE) {
            mIsClove = true;
            mSubmitButton.setText(getResources().getString(AppResources.string.add_remove_clovers));
        } else {

            mIsClove = false;
            mSubmitButton.setText(getResources().getString(AppResources.string.add_remove_clovers));
        }
        mSubmitButton.setEnabled(true);
        // With the search box and both top bars hidden, the screen shows the list and the submit
        // button.
        mSearchEditText.setVisibility(View.GONE);
        view.findViewById(AppResources.id.guardian_invite_top_ll).setVisibility(View.GONE);
        view.findViewById(AppResources.id.guardian_invite_search_ll).setVisibility(View.GONE);

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddClovers();
            }
        });

        // In the Clovenet app type the count is reset when the view is created. setUserVisibleHint
        // does the same for the Clove app type.
        if (((CloveCommonApplication) getActivity().getApplication()).getApplicationType() == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET) {
            if (AppDataStore.getSafetyNotificationCount(getActivity()) > 0) {
                AppDataStore.setSafetyNotificationCount(getActivity(), 0);
            }
        }


        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume shows the progress bar and reloads, so coming back from another screen
        // refreshes the list.
        showProgress(true);

        reloadContacts();
    }

    /**
     * Rebuilds userClovers from scratch and clears both response caches before loading. Example:
     * in the Clove app type with 2 stored nominees and 3 invitees, the list holds those 5 in that
     * order, and applySecondLevelInvitees later appends the server's entries. In the other app
     * type the 3 invitees are bound at once, and the progress and refresh spinners are stopped.
     */
    public void reloadContacts() {
        groupArrayList = new ArrayList<>();
        userClovers = new ArrayList();
        mMyCloverResponsibilitiesJsonObject = null;
        mSecondLevelInviteesApiResponse = null;
        if (mIsClove) {
            //For CloveApp show nominees
            userClovers.addAll(AppDataStore.getNominees(getActivity()));
            AppLogger.info("UserClovers", userClovers.toString());
        }
        ArrayList<MyInviteesModel> invitees = AppDataStore.getInvitees(getActivity());
        // A null or empty invitee list is skipped rather than added.
        if ((invitees != null) && (!invitees.isEmpty())) {
            userClovers.addAll(invitees);
            AppLogger.info("UserClovers", userClovers.toString());
        }
        if (mIsClove) {
            fetchSecondLevelNetwork();
        } else {
            mAdapter = new SafetyRecyclerViewListAdapter(getActivity(), userClovers, this, this);
            mRecyclerView.setAdapter(mAdapter);
            // The no-contacts layout is hidden once there is at least one entry; this method never
            // makes it visible.
            if (!CloveHelper.isListNullOrEmpty(userClovers)) {
                mLinearLayoutNoCovers.setVisibility(View.GONE);
            }
            showProgress(false);
            swipeContainer.setRefreshing(false);
        }
    }

    @Override
    public void onStart() {
        if (SplashActivity.getApplicationType(getActivity().getApplication()) == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVE) {
            ArrayList<MyNomineeModel> nominees = AppDataStore.getNominees(getActivity());
            if (nominees.size() == 0) {
                showAddGuardianDialog();
            }


        } else if (SplashActivity.getApplicationType(getActivity().getApplication()) == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET) {
            ArrayList<MyInviteesModel> inviteesModels = AppDataStore.getInvitees(getActivity());
            if (inviteesModels.size() == 0) {
            }

        }

        // for network refresh
        BusProvider.getInstance().getBus().register(this);

        super.onStart();
    }

    @Override
    public void onStop() {

        // Unregistering and cancelling the tagged requests keeps callbacks from touching this
        // fragment's views after it stops. Otto rejects unregistering an object it does not hold,
        // so this must stay paired with the register in onStart.
        BusProvider.getInstance().getBus().unregister(this);
        CloveApiClient.getInstance().cancelRequests(TAG);

        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException if the host context does not implement the
        // interaction listener, because add requests go through it.
        if (context instanceof SelectedGuardianInviteFragmentInteractionListener) {
            mListener = (SelectedGuardianInviteFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement GuardianInviteFragmentInteractionListener");
        }

    }

    @Override
    public void onDestroyView() {
        showProgress(false);
        // Pending requests are cancelled and the safety notification count is reset whenever the
        // view is torn down.
        CloveApiClient.getInstance().cancelRequests(TAG);
        AppDataStore.setSafetyNotificationCount(getActivity(), 0);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference avoids holding the activity after detach.
        mListener = null;
    }

    /**
     * Shows or hides the progress bar, unless the swipe refresh indicator is showing.
     */
    private void showProgress(final boolean show) {
        // The check avoids showing two spinners at once during a pull-to-refresh. While
        // refreshing, a request to hide is ignored as well; setProgressVisible changes the bar
        // regardless.
        if (!swipeContainer.isRefreshing()) {
            if (show) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    void showToast(String s) {
        // Any exception from building or showing the toast is swallowed, so a failing toast never
        // breaks the callback that called this.
        try {
            makeToast(s, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }

    }


    private void openAddClovers() {
        // Logs a tap event, asks the host to open the add flow, then logs the analytics model for
        // the same tap.
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "select_clovers", "C23_Add_Clovers", "fragment");
        mListener.onAddRequested();
        CloveHelper.logAnalyticsModel(
                Event.kh_tap.toString(),
                CloveAnalyticsModel.create()
                        .setScreenName(Screen.safety_net_my_safety_contacts.toString())
                        .setUiElementName(UiElement.add_safety_contacts_button.toString())
                        .setDescription(Description.open_safety_net_contact_invite.toString())
        );
    }


    /**
     * Looks up the nominee's mobile number on the server and picks a reminder text for each
     * result. Registered users with the safety feature active get an accept-in-app text naming a
     * session's app; other matches and unreturned numbers get an install text with the share URL.
     * isNominee equal to 1 switches to the guardian install wording and skips the accept texts.
     */
    private void sendInviteRequest(final MyNomineeModel myNomineess) {
        final HashMap allListOfNominees = new HashMap();
        // The number starts as not yet reminded; users returned by the lookup are marked true, so
        // the loop after the lookup handles the rest.
        allListOfNominees.put(myNomineess.getNomineeMobileNumber(), false);
        HashMap<String, String> userParams = new HashMap<>();

        String url = CloveApiClient.getInstance().
                buildApiUrl("user/lookup");
        JSONObject registerUserData = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // The body sent is {"contacts":[{"mobileNumber":<number>}]}.
        JSONObject obj = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobileNumber", myNomineess.getNomineeMobileNumber());
            jsonArray.put(jsonObject);
            obj.put("contacts", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HeadersJsonRequest lookupUserRequest = new HeadersJsonRequest(Request
                .Method.POST, url, obj, new Response
                .Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleLookupResponse(response);
            }

            public void handleLookupResponse(JSONObject lookUpResponse) {
                RegisteredUsers registeredUsers = new Gson().fromJson(lookUpResponse.toString(), RegisteredUsers.class);
                // A null parse or an empty user list skips straight to the fallback loop, which
                // sends the install text to the requested number.
                if (registeredUsers != null && registeredUsers.getData().getUsers().size() > 0) {

                    for (int i = 0; i < registeredUsers.getData().getUsers().size(); i++) {
                        if (registeredUsers.getData().getUsers().get(i).getFeatureSet().getSafetyNet().isActive()) {
                            if (registeredUsers.getData().getUsers().get(i).getFeatureSet().getSafetyNet().getUserSessions() != null && registeredUsers.getData().getUsers().get(i).getFeatureSet().getSafetyNet().getUserSessions().size() > 0) {
                                // Sorts the sessions in ascending natural order of
                                // getLastConnectDate, so get(0) below is the session with the
                                // smallest value.
                                Collections.sort(registeredUsers.getData().getUsers().get(i).getFeatureSet().getSafetyNet().getUserSessions(), new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        return compareSessions((RegisteredUsers.DataBean.UsersBean.FeatureSetBean.SafetyNetBean.UserSessionsBean) o1, (RegisteredUsers.DataBean.UsersBean.FeatureSetBean.SafetyNetBean.UserSessionsBean) o2);
                                    }

                                    public int compareSessions(RegisteredUsers.DataBean.UsersBean.FeatureSetBean.SafetyNetBean.UserSessionsBean session1,
                                                               RegisteredUsers.DataBean.UsersBean.FeatureSetBean.SafetyNetBean.UserSessionsBean session2) {
                                        return session1.getLastConnectDate().compareTo(session2.getLastConnectDate());
                                    }
                                });
                                // A nominee with isNominee equal to 1 gets no accept text when the
                                // feature is active.
                                if (myNomineess.isNominee != 1) {
                                    String appname = registeredUsers.getData().getUsers().get(i).getFeatureSet().getSafetyNet().getUserSessions().get(0).getAppName();
                                    showReminderSent(registeredUsers.getData().getUsers().get(i).getMobile(), String.format("Hi %s! I have nominated you as my Safety Contact. Please accept the invite in %s app.", myNomineess.getNomineeName(), appname));
                                }
                            } else {
                                // Without sessions there is no app name to read, so the fixed name
                                // COVENET goes into the text.
                                if (myNomineess.isNominee != 1) {
                                    showReminderSent(registeredUsers.getData().getUsers().get(i).getMobile(), String.format("Hi %s! I have nominated you as my Safety Contact. Please accept the invite in %s app.", myNomineess.getNomineeName(), "COVENET"));
                                }
                            }

                        } else {
                            // The feature is inactive for this user, so an install text is used.
                            // The share URL comes from preferences, with a default when none is
                            // stored.
                            String url = PreferenceUtil.get(getActivity(), PrefKey.APP_SHARE_URL, "http://app.example/download");

                            if (myNomineess.isNominee == 1) {
                                showReminderSent(registeredUsers.getData().getUsers().get(i).getMobile(), String.format( "%s has invited you to be a Guardian. Please install COVENET at  " +url, AppDataStore.getUserData(getActivity()).getName()));
                            } else {
                                showReminderSent(registeredUsers.getData().getUsers().get(i).getMobile(), String.format("Hi %s! I have nominated you as my Safety Contact. Please install COVENET app at %s to accept the invite.", myNomineess.getNomineeName(), url));
                            }

                        }
                        // Marks the returned number as handled so the fallback loop skips it.
                        allListOfNominees.put(registeredUsers.getData().getUsers().get(i).getMobile(), true);
                    }
                }
                // numbers not found by the lookup still get an install invitation
                Iterator iterator = allListOfNominees.keySet().iterator();
                while (iterator.hasNext()) {
                    String number = (String) iterator.next();
                    boolean sent = (boolean) allListOfNominees.get(number);
                    if (!sent) {
                        String url = PreferenceUtil.get(getActivity(), PrefKey.APP_SHARE_URL, "http://app.example/download");
                        if (myNomineess.isNominee == 1) {
                            showReminderSent(number, String.format( "%s has invited you to be a Guardian. Please install COVENET at  " +url, AppDataStore.getUserData(getActivity()).getName()));
                        } else {
                            showReminderSent(number, String.format("Hi %s! I have nominated you as my Safety Contact. Please install COVENET app at %s to accept the invite.", myNomineess.getNomineeName(), url));
                        }

                    }
                } // while ends
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a Volley error, a reminder goes out only if the nominee has not acted yet and
                // is not among the cached invitees. Registration is unknown in that case, so the
                // install text is used.
                if (myNomineess.getAcceptStatus() == CloveCMNomineeAcceptStatus.NO_ACTION_YET.getIntValue() && !isExistingNominee(myNomineess.getNomineeMobileNumber())) {
                    String url = PreferenceUtil.get(getActivity(), PrefKey.APP_SHARE_URL, "http://app.example/download");

                    if (myNomineess.isNominee == 1) {
                        showReminderSent(myNomineess.getNomineeMobileNumber(), String.format( "%s has invited you to be a Guardian. Please install COVENET at  " +url, AppDataStore.getUserData(getActivity()).getName()));
                    } else {
                        showReminderSent(myNomineess.getNomineeMobileNumber(), String.format("Hi %s! I have nominated you as my Safety Contact. Please install COVENET app at %s to accept the invite.", myNomineess.getNomineeName(), url));
                    }

                }
            }
        }, userParams);

        // The tag lets onStop and onDestroyView cancel the lookup.
        lookupUserRequest.setTag(TAG);
        CloveApiClient.getInstance().addRequest(lookupUserRequest);

    }


    //Checking if user is already a nominee
    private boolean isExistingNominee(String mobile) {
        // PhoneNumberUtils.compare tolerates formatting differences such as separators, so loosely
        // equal numbers match. A null or empty snapshot always gives false.
        if (mExistingUserNominees != null && mExistingUserNominees.size() > 0) {
            for (MyInviteesModel nominee : mExistingUserNominees) {
                if (PhoneNumberUtils.compare(nominee.getNomineeMobileNumber(), mobile)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void showReminderSent(String number, String message) {
        // Shows the same short confirmation toast for every number and message.
        showToast("Reminder Message sent !");
    }


    @Override
    public void onNomineeSelected(MyNomineeModel myNominee) {
        // Adapter callback for a tapped nominee; it starts the lookup and reminder flow.
        sendInviteRequest(myNominee);

    }

    @Override
    public void onSecondLevelInviteeSelected(MySecondLevelInviteesModel mySecondLevelInvitee) {

    }


    /**
     * Uses the cached reply when present; otherwise it GETs getMySecondLevelNetwork/<user id> and
     * passes an OK reply to applySecondLevelInvitees. A non-OK status binds the adapter with the
     * store-only list. A null body only toasts and stops refreshing. A Volley error shows the
     * empty view in place of the list. Each callback first hides the progress bar.
     */
    private void fetchSecondLevelNetwork() {
        // The API_CALL event is logged before the cache check, so it is recorded even when the
        // cached reply is reused.
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL, "second_clover", getScreenName(), "fragment");
        if (mSecondLevelInviteesApiResponse != null) {
            applySecondLevelInvitees(mSecondLevelInviteesApiResponse);
            return;
        }

        showProgress(true);

        String url = CloveApiClient.getInstance().buildApiUrl("getMySecondLevelNetwork/" + AppDataStore.getUserId(getActivity()));
        AppLogger.debug("url", " " + url);
        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleSecondLevelResponse(response);
            }

            public void handleSecondLevelResponse(JSONObject response) {
                showProgress(false);
                if (null != response) {
                    SecondLevelNetworkApiResponse ar = gson.fromJson(response.toString(), SecondLevelNetworkApiResponse.class);
                    // Any status other than OK falls back to showing the contacts already
                    // collected from the store.
                    if (ar.getStatus().equals("OK")) {
                        // our api was happy
                        applySecondLevelInvitees(ar);
                    } else {
                        // API was (probably) sad :-(
                        AppLogger.debug(TAG, "Error in getMySecondLevelNetwork/ " + ar.getMessage());
                        makeToast(AppResources.string.unexpected_error, Toast.LENGTH_SHORT).show();

                        mAdapter = new SafetyRecyclerViewListAdapter(getActivity(), userClovers, SelectedGuardianShowFragment.this, SelectedGuardianShowFragment.this);
                        mRecyclerView.setAdapter(mAdapter);
                        swipeContainer.setRefreshing(false);
                        if (getActivity() != null) {
                            mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
                        }
                        setProgressVisible(false);
                    }
                } else {
                    makeToast(AppResources.string.unexpected_error, Toast.LENGTH_SHORT).show();
                    swipeContainer.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);

                CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "second_clover" + error.toString(), getScreenName(), "fragment");
                AppLogger.debug(TAG, "volley Error : " + error.toString());
                mEmptyView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);


                // getString needs an attached fragment, so the toasts and the spinner reset happen
                // only then; otherwise just the empty view is shown.
                if (isAdded() && getActivity() != null) {

                    try {
                        // Only an exact NoConnectionError class gets the connectivity message;
                        // every other error gets the generic one.
                        if (error.getClass().equals(NoConnectionError.class)) {
                            showToast(getString(AppResources.string.checkyourinternet));
                        } else {
                            showToast(getString(AppResources.string.unexpected_error));

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    swipeContainer.setRefreshing(false);
                }
            }
        });

        request.setTag(TAG);
        CloveApiClient.getInstance().addRequest(request);
    }


    /**
     * @param ar SecondLevelNetworkApiResponse instance containing the data set
     *           <p/>
     *           Map the given API response instance to our UI. (Thread Safe)
     */
    private synchronized void applySecondLevelInvitees(final SecondLevelNetworkApiResponse ar) {

        // remove previously added second level invitees
        Iterator<Object> it = userClovers.iterator();
        // Removing the earlier second-level rows first keeps repeated calls, such as reapplying a
        // cached reply, from duplicating them. Nominees and invitees stay in place.
        while (it.hasNext()) {
            if (it.next() instanceof MySecondLevelInviteesModel)
                it.remove();
        }
        // A null data list adds nothing and does not cache the reply, so the next fetch goes to
        // the server again.
        ArrayList<InviteeDataModel> secondLevelInvitees = (ArrayList<InviteeDataModel>) ar.getData();
        if (null != secondLevelInvitees) {

            //Add Second level nominees/friends to list
            for (int i = 0; i < secondLevelInvitees.size(); i++) {
                // Each server entry is converted with toSecondLevelInvitee and appended after the
                // store contacts, keeping server order.
                userClovers.add(secondLevelInvitees.get(i).toSecondLevelInvitee(secondLevelInvitees.get(i)));
            }
            AppLogger.info("UserClovers", userClovers.toString());

            mSecondLevelInviteesApiResponse = ar;

        }
        // A new adapter is bound each time rather than notifying the old one. The list and
        // empty-view visibility are restored in case an earlier error had swapped them.
        mAdapter = new SafetyRecyclerViewListAdapter(getActivity(), userClovers, this, this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        swipeContainer.setRefreshing(false);
        if (getActivity() != null) {
            mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        }
        setProgressVisible(false);
    }


    /**
     * The toggle's enabled flag becomes respondToInvitation's isClove argument: true selects the
     * nomination endpoint and false the invitation endpoint. The status sent is always ACCEPT.
     */
    @Override
    public void onResponsibilityChanged(MyResponsibilitiesModel myResponsibility, boolean enabled) {
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "accept_invitation", getScreenName(), "fragment");
        respondToInvitation(CloveCMNomineeAcceptStatus.ACCEPT, myResponsibility, enabled);
    }

    @Override
    public void onResponsibilityClicked(MyResponsibilitiesModel myResponsibility) {
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "decline", getScreenName(), "fragment");
        // Always declines through the invitation endpoint, because isClove is passed as false.
        respondToInvitation(CloveCMNomineeAcceptStatus.REJECT, myResponsibility, false);
    }

    /**
     * Posts an accept or reject status for one responsibility. With isClove true the body
     * {cloveUserId, nomineeId, acceptStatus} goes to userNominationStatus; otherwise
     * {inviterUserId, inviteeUserId, acceptStatus} goes to userInvitationStatus. On OK it clears
     * both caches so the next load refetches, and restarts the responsibilities service.
     */
    private void respondToInvitation(final CloveCMNomineeAcceptStatus responseStatus, MyResponsibilitiesModel
            myResponsibility, boolean isClove) {
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL, "accept_or_reject_invitation", getScreenName(), "fragment");
        JSONObject jsonObject;

        jsonObject = new JSONObject();
        setProgressVisible(true);
        try {
            if (isClove) {
                jsonObject.put("cloveUserId", myResponsibility.getCreator().getUserId());
                jsonObject.put("nomineeId", myResponsibility.getNomineeUserId());
                jsonObject.put("acceptStatus", responseStatus.getIntValue());
            } else {
                jsonObject.put("inviterUserId", myResponsibility.getCreator().getUserId());
                jsonObject.put("inviteeUserId", myResponsibility.getNomineeUserId());
                jsonObject.put("acceptStatus", responseStatus.getIntValue());
            }
        } catch (Exception e) {
            AppLogger.error(TAG, e.getMessage());
            return;
        }
        String url = isClove ? CloveApiClient.getInstance().buildApiUrl("userNominationStatus") : CloveApiClient.getInstance().buildApiUrl("userInvitationStatus");

        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleAcceptResponse(response);
            }

            public void handleAcceptResponse(JSONObject response) {
                try {
                    if (response.getString("status").equals("OK")) {
                        // our api was happy
                        showToast(getString(responseStatus == CloveCMNomineeAcceptStatus.ACCEPT ? AppResources.string.invitation_accepted : AppResources.string.update_success));
                        mMyCloverResponsibilitiesJsonObject = null; // clear cache
                        mSecondLevelInviteesApiResponse = null;
                        AppDataStore.startResponsibilitiesService(getActivity());
                        setProgressVisible(false);
                    } else {
                        // API was (probably) sad :-(
                        setProgressVisible(false);
                        AppLogger.debug(TAG, "Error msg : " + response.getString("message"));
                        showErrorMessage(getString(AppResources.string.server_udpate_error_msg));

                    }
                    // Asks the current adapter to redraw its rows after either status.
                    mAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    // A missing status or message key, or any other failure here, is reported with
                    // the same server error text plus an analytics error event.
                    AppLogger.debug(TAG, "Json exception error parsing response " + e.toString());
                    setProgressVisible(false);
                    showErrorMessage(getString(AppResources.string.server_udpate_error_msg));
                    CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "accept_or_reject_invitation" + e.toString(), getScreenName(), "fragment");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.debug(TAG, error.toString());
                CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "accept_or_reject_invitation" + error.toString(), getScreenName(), "fragment");
                setProgressVisible(false);
                showErrorMessage(getString(AppResources.string.server_udpate_error_msg));
            }
        });

        request.setTag(TAG);
        CloveApiClient.getInstance().addRequest(request);

    }

    /**
     * Unlike showProgress, this changes the bar regardless of the swipe refresh state.
     */
    void setProgressVisible(boolean visible) {
        if (visible) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    final void showErrorMessage(String s) {
        try {
            // Uses the long toast duration, unlike showToast, and swallows any failure in the same
            // way.
            makeToast(s, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // failures while showing the toast are ignored
        }

    }


    /**
     * Draws line_divider under each visible child across the list's padded width. onDrawOver
     * paints after the rows, so the line sits on top of them.
     */
    public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(AppResources.drawable.line_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Example: a child with bottom 120 px and bottom margin 4, with a 2 px divider,
                // gets bounds from top 124 to bottom 126.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }


    /**
     * Implemented by the host activity, which receives add requests from the submit button and the
     * dialogs.
     */
    public interface SelectedGuardianInviteFragmentInteractionListener {
        void onAddRequested();
    }

    /**
     * The Otto subscribers are active only between onStart and onStop; each data change triggers a
     * full reload.
     */
    @Subscribe
    public void onResponsibilitiesUpdated(MyResponsibilitiesContainer responsibilities) {
        reloadContacts();
    }

    @Subscribe
    public void onNomineesUpdated(ArrayList<MyNomineeModel> nominees) {
        reloadContacts();
    }

    @Subscribe
    public void onInviteesUpdated(MyInviteesContainer invitees) {
        reloadContacts();
    }

    @Subscribe
    public void onBeingAddedAsClover(MyCloverResponsibilities mine) {
        // Unlike the other subscribers, this one also drops the cached responsibilities JSON
        // before reloading.
        mMyCloverResponsibilitiesJsonObject = null; // clear cache
        reloadContacts();
    }

    /**
     * Builds the yes/no dialog once and keeps it in addGuardianDialog; later calls show it again
     * if it is hidden. Add forwards to the host, Later closes the activity when no contacts are
     * listed, and touches outside the dialog do not cancel it.
     */
    private void showAddGuardianDialog() {
        if (addGuardianDialog == null && getActivity() != null && isAdded()) {
            addGuardianDialog = new Dialog(getActivity());
            addGuardianDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            addGuardianDialog.setContentView(AppResources.layout.generic_yes_no_dialog_layout);
            addGuardianDialog.setCanceledOnTouchOutside(false);
            Button dialogOkButton = (Button) addGuardianDialog
                    .findViewById(AppResources.id.dialog_yes_button);
            Button dialogCancelButton = (Button) addGuardianDialog
                    .findViewById(AppResources.id.dialog_no_button);
            TextView message = (TextView) addGuardianDialog.findViewById(AppResources.id.dialog_message_tv);
            TextView title = (TextView) addGuardianDialog.findViewById(AppResources.id.dialog_title_tv);
            title.setVisibility(View.VISIBLE);
            title.setText(getString(AppResources.string.add_guardians).toUpperCase());
            dialogOkButton.setText(AppResources.string.add);
            dialogCancelButton.setText(AppResources.string.later);
            dialogOkButton.setEnabled(true);
            dialogOkButton.setClickable(true);
            message.setGravity(Gravity.LEFT);
            message.setText(AppResources.string.safety_empty_screen);

            dialogOkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    addGuardianDialog.dismiss();
                    addGuardianDialog = null;
                    mListener.onAddRequested();
                }
            });
            dialogCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addGuardianDialog.dismiss();
                    addGuardianDialog = null;
                    // Declining while no contacts are listed leaves nothing to show, so the host
                    // activity is closed.
                    if (userClovers.size() == 0) {
                        getActivity().finish();
                    }
                }
            });

            addGuardianDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the reference on any dismissal, including Back, so the next call
                    // builds a new dialog.
                    addGuardianDialog = null;
                }
            });
            addGuardianDialog.show();
        } else {
            // An existing but hidden dialog is shown again only while the fragment is attached.
            if (!addGuardianDialog.isShowing()) {
                if (getActivity() != null && isAdded()) {
                    addGuardianDialog.show();
                }
            }
        }
    }
}
