/*
 * Shows the signed-in user's fitness clovers in an expandable list of up to three groups: received
 * invites, sent invites and accepted clovers. The list is rebuilt from AppDataStore each time the
 * fragment resumes, and whenever an Otto bus event arrives while the fragment is started.
 * loadBuddyLists fills the shared header list, the header-to-entries map and the combined list.
 * The adapter, expandNonEmptyGroups and the expand/collapse listeners all read those by group
 * index. Actions the adapter raises through the list interface become Volley calls to the fitness
 * buddy endpoints, each sending the stored user id in a header, toggling the progress bar and
 * restarting the clovers service on success. The add-contacts icon in the host activity opens the
 * invites screen once READ_CONTACTS is held; otherwise it asks for the permission or sends the
 * user to the app's settings page.
 */
package lanvivel.commons.fitnesscommons.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.fitnesscommons.Adapters.FitnessCloversExpandableListAdapter;
import lanvivel.commons.fitnesscommons.FitnessDatabase;
import lanvivel.commons.fitnesscommons.FitnessManageBuddiesActivity;
import lanvivel.commons.fitnesscommons.FitnessManageCloversListInterface;
import lanvivel.commons.fitnesscommons.FitnessNewCloversInvitesActivity;
import lanvivel.commons.fitnesscommons.model.FitnessAcceptedCloversGoalData;
import lanvivel.commons.fitnesscommons.model.FitnessCloverData;
import lanvivel.commons.model.entities.WhatsAppOverlayType;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.AppResources;
import unnamed.WhatsAppReinviteDialog;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.PermissionUtil;
import unnamed.CloveApiClient;
import unnamed.HeadersJsonRequest;
import unnamed.AppContext;
import unnamed.ApiResponse;
import unnamed.BaseFragment;
import com.squareup.otto.Subscribe;
import unnamed.BusProvider;
import unnamed.CloveHelper;

public class FitnessNewManageCloversFragment extends BaseFragment implements FitnessManageCloversListInterface {

    /**
     * Built by creating a throwaway instance when the class loads, only to read its screen name,
     * so TAG always equals "C30_a_FitnessClovers".
     */
    private static String TAG = newInstance().getScreenName();

    /**
     * Root inflated in onCreateView; the other views are found inside it, except mAddBuddies,
     * which comes from the host activity.
     */
    View view;

    ExpandableListView mCloverRecyclerView;
    Gson gson = new Gson();

    /**
     * Flat union of every group, rebuilt by loadBuddyLists in the order received, then sent, then
     * accepted. Whether it is empty decides between the list and noCloverLayout, and removeBuddy
     * and cancelBuddyRequest remove from it by index.
     */
    ArrayList<FitnessCloverData> mBuddiesList = new ArrayList<>();
    /**
     * Pending invites whose sender is not the current user. Cleared and refilled in place on every
     * rebuild, and put into listDataChild as this same object.
     */
    ArrayList<FitnessCloverData> mBuddiesRecivedList = new ArrayList<>();
    /**
     * Pending invites sent by the current user, reused across rebuilds in the same way as the
     * received list.
     */
    ArrayList<FitnessCloverData> mBuddiesSentList = new ArrayList<>();
    LinearLayout noCloverLayout;
    /**
     * Icon that lives in the host activity's layout, not in this fragment's view. Its click
     * handler is replaced with this fragment's each time the view is created.
     */
    private ImageView mAddBuddies;
    /**
     * Hidden button kept for its click listener, so the add flow can be started with performClick.
     */
    private Button mAddClovers;

    String mUserId;
    private ProgressBar mProgressBar;

    /**
     * Group headers in display order, replaced by a new list on every rebuild. The group positions
     * used by the listeners and by expandNonEmptyGroups index into it.
     */
    List<String> listDataHeader;
    /**
     * Maps each header text to that group's entries. The keys are the same localized strings added
     * to listDataHeader, so a header can be looked up directly.
     */
    HashMap<String, List<FitnessCloverData>> listDataChild;
    private FitnessCloversExpandableListAdapter mFitnessCloversListAdapter;
    private WindowManager mWindowManager;
    private View mOverlayHead;
    /**
     * Position of the group the expand listener last opened, or -1 before any group has been
     * tracked. It is used to keep only one group open at a time.
     */
    private int lastExpandedGroup = -1;
    private String[] permissions;

    /**
     * Plain constructor call with no arguments bundle, so getArguments() in onCreate returns null
     * for instances made here.
     */
    public static FitnessNewManageCloversFragment newInstance() {
        return new FitnessNewManageCloversFragment();
    }

    /**
     * When the page becomes visible and the stored fitness notification count is positive, resets
     * the count to zero and hides the activity's clovers badge. Nothing happens when the page is
     * hidden or the count is already zero.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && AppDataStore.getFitnessNotificationCount(AppContext.getAppContext()) > 0) {
            AppDataStore.setFitnessNotificationCount(getActivity(), 0);
            // cloversNotification is a static view on FitnessManageBuddiesActivity, so this
            // reaches into the activity directly.
            FitnessManageBuddiesActivity.cloversNotification.setVisibility(View.GONE);

        }
    }

    @Override
    public String getScreenName() {
        return "C30_a_FitnessClovers";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }

        // Defaults to an empty string. With an empty id, requests still go out with an empty
        // x-clove-user-id header, and an entry is sorted as sent only if its sender id prints as
        // an empty string.
        mUserId = PreferenceUtil.get(AppContext.getAppContext(), PrefKey.USER_ID, "");

        // An empty id is only logged; creation carries on as normal.
        if (CloveHelper.isNullOrEmpty(mUserId)) {
            AppLogger.debug(TAG, "Fetch Responsible for service, ignoring as User Id in preference is empty");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment framework adds the returned
        // view.
        view = inflater.inflate(AppResources.Layouts.fitness_manage_clovers_fragment, container, false);
        mCloverRecyclerView = (ExpandableListView) view.findViewById(AppResources.Ids.buddies_recycler_view);

        noCloverLayout = (LinearLayout) view.findViewById(AppResources.Ids.no_clover_layout);
        mProgressBar = (ProgressBar) view.findViewById(AppResources.Ids.progress_bar);
        mAddClovers = (Button) view.findViewById(AppResources.Ids.buddies_add_button);

        // The button stays hidden; it only serves as the target of the performClick further down.
        mAddClovers.setVisibility(View.GONE);


        // Looked up in the activity, so the host layout must contain this id or the calls below
        // throw.
        mAddBuddies = (ImageView) getActivity().findViewById(AppResources.Ids.addContacts);
        mAddBuddies.setImageResource(AppResources.drawable.ic_manage_contacts_generic);
        mAddBuddies.setVisibility(View.VISIBLE);
        mAddBuddies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline taps only show a toast; no permission check or prompt happens.
                if (CloveHelper.isNetworkAvailable(getActivity())) {
                    // An empty result means READ_CONTACTS is already granted.
                    String[] blockedPermissions = PermissionUtil.getMissingPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS});

                    if (blockedPermissions.length > 0) {
                        // Set when the system says a rationale should be shown for any missing
                        // permission. Since only READ_CONTACTS is checked, this mirrors that one
                        // permission.
                        boolean shouldShowRequest = false;
                        for (int i = 0; i < blockedPermissions.length; i++) {
                            if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), blockedPermissions[i])){
                                shouldShowRequest = true;
                            }
                        }

                        // When a rationale is due, the user gets a dialog whose OK opens this
                        // app's system settings page instead of a new runtime prompt.
                        if (shouldShowRequest) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(getResources().getString(AppResources.Strings.permission_location_title_new));
                            builder.setMessage(getResources().getString(AppResources.Strings.permission_ext_contact_message));
                            builder.setPositiveButton(getResources().getString(AppResources.Strings.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    Intent intent = new Intent();
                                    intent.setAction(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // The "package" URI built from this app's package name points
                                    // the settings screen at this app's own details page.
                                    Uri uri = Uri.fromParts("package",
                                            getContext().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                            // The dialog is skipped while the host activity is finishing, so it is
                            // never attached to an activity that is going away.
                            if (!getActivity().isFinishing())
                                builder.show();
                        } else {
                            // Request code 19 is issued through the host activity, so the result
                            // is routed through that activity.
                            ActivityCompat.requestPermissions(getActivity(), blockedPermissions, 19);

                        }

                    } else {
                        // Permission already held: open the invites screen, then record the tap in
                        // analytics.
                        Intent intent = new Intent(getActivity(), FitnessNewCloversInvitesActivity.class);
                        startActivity(intent);
                        CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.fit_social_manage_buddy.toString()).setUiElementName(UiElement.add_buddy_button.toString()).setDescription(Description.open_fit_social_buddy_invite.toString()));

                    }
                } else {
                    makeToast(AppResources.Strings.checkyourinternet, Toast.LENGTH_LONG).show();
                }

            }
        });

        // Same flow as the activity icon: network check, READ_CONTACTS check, then the settings
        // dialog, a runtime request or the invites screen.
        mAddClovers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CloveHelper.isNetworkAvailable(getActivity())) {
                    String[] blockedPermissions = PermissionUtil.getMissingPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS});

                    if (blockedPermissions.length > 0) {
                        boolean shouldShowRequest = false;
                        for (int i = 0; i < blockedPermissions.length; i++) {
                            if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), blockedPermissions[i])){
                                shouldShowRequest = true;
                            }
                        }

                        if (shouldShowRequest) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(getResources().getString(AppResources.Strings.permission_location_title_new));
                            builder.setMessage(getResources().getString(AppResources.Strings.permission_ext_contact_message));
                            builder.setPositiveButton(getResources().getString(AppResources.Strings.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    Intent intent = new Intent();
                                    intent.setAction(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package",
                                            getContext().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                            if (!getActivity().isFinishing())
                                builder.show();
                        } else {
                            ActivityCompat.requestPermissions(getActivity(), blockedPermissions, 19);
                        }

                    } else {
                        Intent intent = new Intent(getActivity(), FitnessNewCloversInvitesActivity.class);
                        startActivity(intent);
                        CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.fit_social_manage_buddy.toString()).setUiElementName(UiElement.add_buddy_button.toString()).setDescription(Description.open_fit_social_buddy_invite.toString()));

                    }
                } else {
                    makeToast(AppResources.Strings.checkyourinternet, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Arriving from the network screen starts the add flow at once. performClick runs the
        // listener even though the button is GONE. The cast requires the host to be
        // FitnessManageBuddiesActivity.
        if (((FitnessManageBuddiesActivity) getActivity()).isFromNetworkScreen)
            mAddClovers.performClick();

        return view;
    }

    @Override
    public void onStart() {
        // Registers on the Otto bus before super, so the @Subscribe handlers only receive events
        // between onStart and onStop.
        BusProvider.getInstance().getBus().register(this);
        super.onStart();
    }

    /**
     * The payload is ignored and the lists are re-read from AppDataStore. The adapter is created
     * on first use or handed the new header list and map; then the received group, if present, is
     * expanded with animation.
     */
    @Subscribe
    public void onCloversLogUpdated(ArrayList<FitnessCloverData> buddiesData) {
        loadBuddyLists();
        if (CloveHelper.isListNullOrEmpty(mBuddiesList)) {
            noCloverLayout.setVisibility(View.VISIBLE);
        } else {
            noCloverLayout.setVisibility(View.GONE);
        }
        if (mFitnessCloversListAdapter == null) {
            // Reached when no resume has built an adapter yet, for example when onResume found no
            // entries and left the adapter unset.
            mFitnessCloversListAdapter = new FitnessCloversExpandableListAdapter(getActivity(), listDataHeader, listDataChild, FitnessNewManageCloversFragment.this);
            mCloverRecyclerView.setAdapter(mFitnessCloversListAdapter);
        } else {
            mFitnessCloversListAdapter.updateClovers(listDataHeader, listDataChild);
        }
        expandNonEmptyGroups();
        if (listDataHeader.contains(getString(AppResources.Strings.fitness_invites_recieved))) {
            int pos = listDataHeader.indexOf(getString(AppResources.Strings.fitness_invites_recieved));
            mCloverRecyclerView.expandGroup(pos, true);
        }
    }

    /**
     * Rebuilds on every resume. With no entries, only the empty layout is shown and the adapter is
     * left as it was. Otherwise a fresh adapter and both group listeners are attached each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadBuddyLists();
        if (CloveHelper.isListNullOrEmpty(mBuddiesList)) {
            noCloverLayout.setVisibility(View.VISIBLE);
        } else {
            noCloverLayout.setVisibility(View.GONE);
            mFitnessCloversListAdapter = new FitnessCloversExpandableListAdapter(getActivity(), listDataHeader, listDataChild, this);
            mCloverRecyclerView.setAdapter(mFitnessCloversListAdapter);
            // Runs before the listeners below are attached, so on the first resume this expansion
            // is neither logged nor recorded in lastExpandedGroup.
            expandNonEmptyGroups();
            mCloverRecyclerView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {

                    // Any failure here, such as a position outside listDataHeader, is printed and
                    // does not stop the single-group rule below.
                    try {

                        // Headers are matched by their localized text, ignoring case, to choose
                        // the analytics element; a header that matches none of the three logs
                        // nothing.
                        String groupHeader = listDataHeader.get(groupPosition);
                        if (groupHeader.equalsIgnoreCase(getString(AppResources.Strings.fitness_invites_sent))) {
                            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.fit_social_manage_buddy.toString()).setUiElementName(UiElement.toggle_invites_sent_button.toString()).setDescription(Description.show_invites_sent.toString()));

                        } else if (groupHeader.equalsIgnoreCase(getString(AppResources.Strings.fitness_invites_clovers))) {
                            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.fit_social_manage_buddy.toString()).setUiElementName(UiElement.toggle_my_buddy_button.toString()).setDescription(Description.show_my_buddies.toString()));
                        } else if (groupHeader.equalsIgnoreCase(getString(AppResources.Strings.fitness_invites_recieved))) {
                            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.fit_social_manage_buddy.toString()).setUiElementName(UiElement.toggle_invites_received_button.toString()).setDescription(Description.show_invites_received.toString()));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Keep only one group expanded at a time
                    if (lastExpandedGroup == -1) {
                        lastExpandedGroup = groupPosition;
                    } else if (lastExpandedGroup != groupPosition) {
                        // Example: group 0 is open and tracked and the user opens group 2. Group 0
                        // is collapsed, which also fires the collapse listener, and 2 becomes the
                        // tracked group. Reopening the tracked group changes nothing.
                        mCloverRecyclerView.collapseGroup(lastExpandedGroup);
                        lastExpandedGroup = groupPosition;
                    }
                }
            });

            // Collapsing only logs analytics; it does not reset lastExpandedGroup.
            mCloverRecyclerView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {

                    try {

                        String groupHeader = listDataHeader.get(groupPosition);
                        if (groupHeader.equalsIgnoreCase(getString(AppResources.Strings.fitness_invites_sent))) {
                            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.fit_social_manage_buddy.toString()).setUiElementName(UiElement.toggle_invites_sent_button.toString()).setDescription(Description.hide_invites_sent.toString()));

                        } else if (groupHeader.equalsIgnoreCase(getString(AppResources.Strings.fitness_invites_clovers))) {
                            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.fit_social_manage_buddy.toString()).setUiElementName(UiElement.toggle_my_buddy_button.toString()).setDescription(Description.hide_my_buddies.toString()));
                        } else if (groupHeader.equalsIgnoreCase(getString(AppResources.Strings.fitness_invites_recieved))) {
                            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.fit_social_manage_buddy.toString()).setUiElementName(UiElement.toggle_invites_received_button.toString()).setDescription(Description.hide_invites_received.toString()));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Received invites, when present, are always opened here with animation, after
        // expandNonEmptyGroups has run, even when the list is otherwise left unchanged.
        if (listDataHeader.contains(getString(AppResources.Strings.fitness_invites_recieved))) {
            int pos = listDataHeader.indexOf(getString(AppResources.Strings.fitness_invites_recieved));
            mCloverRecyclerView.expandGroup(pos, true);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Unregisters to match the registration in onStart, so no bus event reaches the fragment
        // while it is stopped.
        BusProvider.getInstance().getBus().unregister(this);
        super.onStop();
    }

    /**
     * Rebuilds every group from AppDataStore's stored lists. Groups come in a fixed order and
     * appear only when non-empty: received invites, then sent invites, then accepted clovers. For
     * example, 2 received, 0 sent and 3 accepted give headers [received, clovers] and a combined
     * mBuddiesList of 5. Any exception is only logged, so a failure partway leaves whatever was
     * built up to that point.
     */
    private void loadBuddyLists() {
        try {
            // A new header list and map are built each time; the field lists placed inside them
            // are the same objects that get cleared below.
            listDataHeader = new ArrayList<>();
            listDataChild = new HashMap<>();
            // The field lists are cleared in place rather than replaced, so the map built on the
            // previous call, which holds these same objects, changes along with them.
            if (!CloveHelper.isListNullOrEmpty(mBuddiesList))
                mBuddiesList.clear();
            if (!CloveHelper.isListNullOrEmpty(mBuddiesSentList))
                mBuddiesSentList.clear();
            if (!CloveHelper.isListNullOrEmpty(mBuddiesRecivedList))
                mBuddiesRecivedList.clear();
            ArrayList<FitnessCloverData> allBuddies = AppDataStore.getFitnessClovers(AppContext.getAppContext());
            ArrayList<FitnessCloverData> acceptedBuddies = AppDataStore.getAcceptedFitnessClovers(AppContext.getAppContext());
            if (!CloveHelper.isListNullOrEmpty(allBuddies)) {
                for (int i = 0; i < allBuddies.size(); i++) {
                    // Sent means the sender id matches the user, the status is exactly "PENDING"
                    // and a recipient name is set; received means the same except the sender
                    // differs. Other entries, including accepted or nameless ones, are skipped,
                    // since accepted clovers come from their own stored list. A null status throws
                    // and ends the rebuild in the catch.
                    if (String.valueOf(allBuddies.get(i).getFromUserId()).equals(mUserId) && allBuddies.get(i).getRequestStatus().equals("PENDING") && allBuddies.get(i).getToCloverName() != null) {
                        mBuddiesSentList.add(allBuddies.get(i));
                    } else if (!String.valueOf(allBuddies.get(i).getFromUserId()).equals(mUserId) && allBuddies.get(i).getRequestStatus().equals("PENDING") && allBuddies.get(i).getToCloverName() != null) {
                        mBuddiesRecivedList.add(allBuddies.get(i));
                    }
                }
            }
            // The order of these blocks fixes the group positions. With all three present,
            // received is 0, sent is 1 and clovers is 2; with only received and clovers, clovers
            // is 1.
            if (!CloveHelper.isListNullOrEmpty(mBuddiesRecivedList)) {
                listDataHeader.add(getString(AppResources.Strings.fitness_invites_recieved));
                listDataChild.put(getString(AppResources.Strings.fitness_invites_recieved), mBuddiesRecivedList);
                mBuddiesList.addAll(mBuddiesRecivedList);
            }
            if (!CloveHelper.isListNullOrEmpty(mBuddiesSentList)) {
                listDataHeader.add(getString(AppResources.Strings.fitness_invites_sent));
                listDataChild.put(getString(AppResources.Strings.fitness_invites_sent), mBuddiesSentList);
                mBuddiesList.addAll(mBuddiesSentList);
            }
            // The accepted list goes into the map exactly as AppDataStore returned it, not copied
            // into a field.
            if (!CloveHelper.isListNullOrEmpty(acceptedBuddies)) {
                listDataHeader.add(getString(AppResources.Strings.fitness_invites_clovers));
                listDataChild.put(getString(AppResources.Strings.fitness_invites_clovers), acceptedBuddies);
                mBuddiesList.addAll(acceptedBuddies);
            }
        } catch (Exception e) {
            AppLogger.debug(TAG, "Error in updating clover log");
        }
    }

    /**
     * Toggles the single progress bar shared by all three requests; each request shows it before
     * queuing and hides it in both callbacks.
     */
    private void showProgress(boolean show) {
        if (show)
            mProgressBar.setVisibility(View.VISIBLE);
        else
            mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Adapter callback; the value passed as childPosition becomes the id segment of the request
     * URL.
     */
    @Override
    public void onCloverChanged(int groupPosition, int childPosition, String action, FitnessCloverData cloverData) {
        handleBuddyRequest(groupPosition, childPosition, action, cloverData);
    }

    /**
     * Adapter callback for cancelling a pending request; childPosition is used as the id in the
     * DELETE URL.
     */
    @Override
    public void onCloverRangeChanged(int groupPosition, int childPosition) {
        cancelBuddyRequest(groupPosition, childPosition);
    }

    /**
     * Adapter callback for removing a clover; childPosition is used as the id and groupPosition as
     * the index into mBuddiesList.
     */
    @Override
    public void onCloverMoved(int groupPosition, int childPosition) {
        removeBuddy(groupPosition, childPosition);
    }

    /**
     * Sends a GET to fitness/buddy/request/{id}/{action}; for example, id 42 with action
     * "reinvite" ends in /fitness/buddy/request/42/reinvite. Any successful reply restarts the
     * clovers service without reading the body's status; only a reinvite action then opens the
     * reinvite dialog.
     */
    private void handleBuddyRequest(final int groupPosition, int requestId, final String action, final FitnessCloverData cloverData) {
        AppLogger.debug(TAG, "action :" + action);
        showProgress(true);
        HashMap<String, String> headers = new HashMap<>();
        // Every call in this class identifies the user through this header.
        headers.put("x-clove-user-id", mUserId);
        try {
            String url = CloveApiClient.getInstance().buildProdUrl("fitness/buddy/request") + "/" + requestId + "/" + action;
            HeadersJsonRequest request = new HeadersJsonRequest(Request.Method.GET, url, null, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((JSONObject) response);
                }

                public void handleResponse(JSONObject jObj) {
                    AppLogger.debug(TAG, "accepted request" + jObj.toString());
                    AppDataStore.startFitnessCloversService(getActivity());
                    showProgress(false);
                    // Matched ignoring case; the dialog is given the clover's mobile number and
                    // invite text from the entry the adapter passed in.
                    if (action.equalsIgnoreCase("reinvite")) {
                        AppLogger.debug(TAG, "reinvite ");
                        WhatsAppReinviteDialog whatsAppReinviteDialog = WhatsAppReinviteDialog.newInstance();
                        whatsAppReinviteDialog.setInviteDetails(cloverData.getToUserMobileNumber(), cloverData.getInviteText(), WhatsAppOverlayType.FITNESS_BUDDIES);
                        whatsAppReinviteDialog.show(getFragmentManager(), getString(AppResources.Strings.re_invite_dialog));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLogger.debug(TAG, "Volley Error for handling user : " + error);
                    // Failures are logged as API_ERROR analytics events with the Volley error text
                    // appended; the lists are left unchanged.
                    logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Handle Fitness Clover Request" + error.toString(), getScreenName(), "fragment");
                    showProgress(false);
                }
            }, headers);
            // Tagging with TAG lets these requests be found by this screen's name in the Volley
            // queue.
            request.setTag(TAG);
            CloveApiClient.getInstance().addRequest(request);
        } catch (Exception e) {
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }
    }

    /**
     * Sends a DELETE to fitness/buddy/{id}. On status "OK" it removes the entry at index
     * groupPosition of the combined list, notifies the adapter, restarts the clovers service and
     * deletes notifications sent by that id.
     */
    private void removeBuddy(final int groupPosition, int requestId) {
        showProgress(true);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", mUserId);

        try {
            String url = CloveApiClient.getInstance().buildProdUrl("fitness/buddy") + "/" + requestId;
            HeadersJsonRequest request = new HeadersJsonRequest(Request.Method.DELETE, url, null, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((JSONObject) response);
                }

                public void handleResponse(JSONObject jObj) {
                    AppLogger.debug(TAG, jObj.toString());

                    // An anonymous TypeToken subclass keeps the full generic type, so Gson can
                    // build the data field as FitnessCloverData.
                    ApiResponse<FitnessCloverData> response = gson.fromJson(jObj.toString(),
                            new TypeToken<ApiResponse<FitnessCloverData>>() {
                            }.getType());

                    // contentEquals needs an exact, case-sensitive "OK"; any other status shows
                    // the unexpected-error toast and keeps the list as it is.
                    if (response.getStatus().contentEquals("OK")) {
                        FitnessCloverData resp = response.getData();
                        // List.remove(int) removes by position, so groupPosition is taken as an
                        // index into mBuddiesList, not into a single group.
                        mBuddiesList.remove(groupPosition);
                        mFitnessCloversListAdapter.notifyDataSetChanged();
                        AppDataStore.startFitnessCloversService(AppContext.getAppContext());
                        // The same id used in the URL is passed on as the sender id for the
                        // notification purge.
                        deleteBuddyRecord(String.valueOf(requestId));
                        AppLogger.debug(TAG, "Buddies cancel request log :" + resp.getRequestStatus());
                    } else {
                        AppLogger.debug(TAG, "Error in fitness/buddy/request " + response.getMessage());
                        makeToast(AppResources.Strings.unexpected_error, Toast.LENGTH_SHORT).show();
                    }
                    showProgress(false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLogger.debug(TAG, "Volley Error for removing user : " + error);
                    // The clovers service is restarted even when the call fails.
                    AppDataStore.startFitnessCloversService(AppContext.getAppContext());
                    logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Unfriend Fitness Clover" + error.toString(), getScreenName(), "fragment");
                    showProgress(false);
                }
            }, headers);
            request.setTag(TAG);
            CloveApiClient.getInstance().addRequest(request);
        } catch (Exception e) {
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }
    }

    /**
     * Sends a DELETE to fitness/buddy/request/{id}. On "OK" it updates the combined list and
     * restarts the service like removeBuddy, but leaves stored notifications alone; on a transport
     * error it does not restart the service.
     */
    private void cancelBuddyRequest(final int groupPosition, int userId) {
        showProgress(true);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", mUserId);
        AppLogger.debug(TAG, "request id : " + userId);

        try {
            String url = CloveApiClient.getInstance().buildProdUrl("fitness/buddy/request") + "/" + userId;
            HeadersJsonRequest request = new HeadersJsonRequest(Request.Method.DELETE, url, null, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((JSONObject) response);
                }

                public void handleResponse(JSONObject jObj) {
                    AppLogger.debug(TAG, jObj.toString());

                    ApiResponse<FitnessCloverData> response = gson.fromJson(jObj.toString(),
                            new TypeToken<ApiResponse<FitnessCloverData>>() {
                            }.getType());

                    if (response.getStatus().contentEquals("OK")) {
                        FitnessCloverData resp = response.getData();
                        mBuddiesList.remove(groupPosition);
                        mFitnessCloversListAdapter.notifyDataSetChanged();
                        AppDataStore.startFitnessCloversService(AppContext.getAppContext());
                        AppLogger.debug(TAG, "Buddies cancel request log :" + resp.getRequestStatus());
                    } else {
                        AppLogger.debug(TAG, "Error in fitness/buddy/request " + response.getMessage());
                        makeToast(AppResources.Strings.unexpected_error, Toast.LENGTH_SHORT).show();
                    }
                    showProgress(false);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLogger.debug(TAG, "Volley Error for removing user : " + error);
                    logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Cancel Fitness Clover Request" + error.toString(), getScreenName(), "fragment");
                    showProgress(false);
                }
            }, headers);
            request.setTag(TAG);
            CloveApiClient.getInstance().addRequest(request);
        } catch (Exception e) {
            AppLogger.debug(TAG, "Exception : " + e.toString());
        }
    }

    /**
     * Asks FitnessDatabase to delete notifications whose sender matches the given id string.
     */
    public void deleteBuddyRecord(String userId) {
        FitnessDatabase.getInstance().deleteNotificationsBySender(userId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe
    public void onBuddiesAccepted(FitnessAcceptedCloversGoalData acceptedCloversGoalData) {
        loadBuddyLists();
        if (CloveHelper.isListNullOrEmpty(mBuddiesList)) {
            noCloverLayout.setVisibility(View.VISIBLE);
        } else {
            noCloverLayout.setVisibility(View.GONE);
        }
        if (mFitnessCloversListAdapter == null) {
            mFitnessCloversListAdapter = new FitnessCloversExpandableListAdapter(getActivity(), listDataHeader, listDataChild, FitnessNewManageCloversFragment.this);
            mCloverRecyclerView.setAdapter(mFitnessCloversListAdapter);
        } else {
            mFitnessCloversListAdapter.updateClovers(listDataHeader, listDataChild);
        }
        expandNonEmptyGroups();
        if (listDataHeader.contains(getString(AppResources.Strings.fitness_invites_recieved))) {
            int pos = listDataHeader.indexOf(getString(AppResources.Strings.fitness_invites_recieved));
            mCloverRecyclerView.expandGroup(pos, true);
        }
    }

    // Expands the first group that has entries
    private void expandNonEmptyGroups() {
        // listDataChild holds one key per group present, so its size is the group count, from 0 to
        // 3. The adapter must already exist because it is asked for a count per group index.
        if (mFitnessCloversListAdapter != null && listDataChild.size() > 0) {

            switch (listDataChild.size()) {
                case 1:
                    // With a single group, it opens only when the adapter reports a positive count
                    // for index 0.
                    if (mFitnessCloversListAdapter.countPendingRequests(0) > 0) {
                        mCloverRecyclerView.expandGroup(0);
                    } else
                        return;
                    break;
                case 2:
                    // Indexes follow loadBuddyLists' order, so these local names need not match
                    // the groups: with received and clovers present, index 0 is received and index
                    // 1 is clovers.
                    int countRequests = mFitnessCloversListAdapter.countPendingRequests(0);
                    int countInvites = mFitnessCloversListAdapter.countPendingRequests(1);
                    if (countRequests > 0) {
                        mCloverRecyclerView.expandGroup(0);
                    } else if (countInvites > 0) {
                        mCloverRecyclerView.expandGroup(1);
                    }
                    break;
                // With three groups (received 0, sent 1, clovers 2), the first with a positive
                // count opens. This case has no break and falls into default, which only breaks.
                case 3:
                    int countMyBuddies = mFitnessCloversListAdapter.countPendingRequests(0);
                    int countSent = mFitnessCloversListAdapter.countPendingRequests(1);
                    int countRecieved = mFitnessCloversListAdapter.countPendingRequests(2);
                    if (countMyBuddies > 0) {
                        mCloverRecyclerView.expandGroup(0);
                    } else if (countSent > 0) {
                        mCloverRecyclerView.expandGroup(1);
                    } else if (countRecieved > 0) {
                        mCloverRecyclerView.expandGroup(2);
                    }
                default:
                    break;

            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && permissions.length == grantResults.length) {
            String[] blockedPermissions = PermissionUtil.getMissingPermissions(getContext(), new String[]{Manifest.permission.READ_CONTACTS});
            if (blockedPermissions.length <= 0) {
                Intent intent = new Intent(getActivity(), FitnessNewCloversInvitesActivity.class);
                startActivity(intent);
                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.fit_social_manage_buddy.toString()).setUiElementName(UiElement.add_buddy_button.toString()).setDescription(Description.open_fit_social_buddy_invite.toString()));
            }
        }
    }
}
