/*
 * Builds the safety screen: an expandable list of up to four titled groups (the user's own
 * invitees, people who added the user as a contact, people the user is responsible for, and
 * accepted corporate networks). Building the list is a chained sequence started by refresh():
 * cached invitees are added first, then a dependents request feeds updateGroups(), which fetches
 * all organizations, which then fetches the user's record before the corporate group is added.
 * Each step removes any group with its own title and re-adds it, then recreates the adapter. Otto
 * bus events, swipe-to-refresh and onResume all re-run refresh(). Accept and decline taps post
 * status updates that restart the responsibilities service.
 */
package lanvivel.commons.safetycommons;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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
import lanvivel.commons.model.entities.WhatsAppOverlayType;
import lanvivel.commons.model.server.AngelNetwork;
import lanvivel.commons.model.server.AngelNetworkAcceptedModel;
import lanvivel.commons.model.server.AngelNetworkGetAllApiModel;
import lanvivel.commons.model.server.AngelNetworkLocation;
import lanvivel.commons.model.server.AngelNetworksApiResponse;
import lanvivel.commons.model.server.MyCloverResponsibilities;
import lanvivel.commons.model.server.MyInviteesContainer;
import lanvivel.commons.model.server.MyInviteesModel;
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

import unnamed.ApiResponse2;
import unnamed.AppContext;
import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.BaseFragment;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.LoggingJsonRequest;
import unnamed.ModelListHolder;
import unnamed.PermissionUtil;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import com.squareup.otto.Subscribe;
import unnamed.UserModel;
import unnamed.WhatsAppReinviteDialog;

public class SafetyFragment extends BaseFragment implements NewAngelsWhoInvitedMeFragmentListener, ResponsibleForFragmentListener, CloveAngelNetworkSelectInterface, CloveReInviteInterface {


    /**
     * Serves as the screen name, the log tag and the Volley request tag, so cancelRequests(TAG) in
     * onStop and onDestroyView targets the requests tagged with it.
     */
    static final String TAG = SafetyFragment.class.getSimpleName();

    /**
     * Shows a toast on the given fragment; used by the update listener classes below.
     */
    static void displayToast(SafetyFragment fragment, String message) {
        // Delegates to the private showToast, so any exception thrown while building or showing
        // the toast is swallowed here as well.
        fragment.showToast(message);
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment SafetyFragment.
     */

    public static SafetyFragment newInstance() {
        SafetyFragment fragment = new SafetyFragment();
        return fragment;
    }

    /**
     * Fragment Views
     */

    private ExpandableListView mExpandableListView;
    private SwipeRefreshLayout mSwipeContainer;
    private LinearLayout mLinearLayoutNoCovers;
    private Button mSubmitButton;
    private TextView mEmptyView;
    private ProgressBar mProgressBar;
    private String[] permissions;


    /**
     * Read once in onCreate and sent as "userId" in the dependents request body; it stays an empty
     * string when no id is stored.
     */
    private String mUserId;
    /**
     * One parser instance is shared by the three response handlers: organizations, user record and
     * dependents.
     */
    private Gson gson = new Gson();

    /**
     * Interface used to communicate with the Activities.
     */
    private SelectedGuardianInviteFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        // The host activity must implement the interaction listener, because openAddClovers calls
        // it unconditionally; attaching to any other context throws immediately.
        super.onAttach(context);
        if (context instanceof SelectedGuardianInviteFragmentInteractionListener) {
            mListener = (SelectedGuardianInviteFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement GuardianInviteFragmentInteractionListener");
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        // An empty stored id is only logged below; refresh still runs and sends the empty id to
        // the server.
        mUserId = PreferenceUtil.get(AppContext.getContext(), PrefKey.USER_ID, "");
        if (CloveHelper.isNullOrEmpty(mUserId)) {
            AppLogger.debug(TAG, "Fetch Responsible for service, ignoring as User Id in preference is empty");
        }
    }

    /**
     * Implemented by the host activity to open the add-contacts flow when the user asks to add
     * safety contacts.
     */
    public interface SelectedGuardianInviteFragmentInteractionListener {
        void onAddCloversRequested();
    }

    /**
     * Organization locations from the getallorganization response, stored alongside the
     * organizations list.
     */
    private ArrayList<AngelNetworkLocation> mAllAngelNetworkLocations;
    /**
     * After handleAngelNetworksResponse, mAllAngelNetworks holds only the non-restricted
     * organizations, plus any restricted ones the user has accepted (applyCorporateNetworks
     * appends them); mRestrictedAngelNetworks holds those filtered out.
     */
    private ArrayList<AngelNetwork> mAllAngelNetworks, mRestrictedAngelNetworks;


    private SecondLevelNetworkApiResponse mSecondLevelInviteesApiResponse;
    /**
     * Ordered groups shown by the adapter; refresh() replaces it, and each builder step removes
     * its own titled group before re-adding it, so with distinct titles it holds at most four
     * entries.
     */
    private ArrayList<Group> groupArrayList;
    /**
     * Responsibilities read from the local store in refresh(); handleResponsibilitiesResponse
     * copies them into myResponsibilities for the "responsible" group.
     */
    private ArrayList<MyResponsibilitiesModel> mMyResponsibilities;
    /**
     * Typed list parsed from the dependents response; handleResponsibilitiesResponse copies it
     * into myCloverResponsibilities for the safety-contacts group.
     */
    private ArrayList<MyResponsibilitiesModel> mMyCloverResponsibilities;
    /**
     * Last non-empty dependents response. When it is set, fetchMyResponsibilities reuses it
     * instead of calling the server; it is cleared on view creation, after a successful accept or
     * decline, and on the being-added event.
     */
    private JSONObject mMyCloverResponsibilitiesJsonObject;
    private ArrayList<MyInvitersModel> myInviters;
    /**
     * Untyped copies backing the three list groups; the adapter receives these lists inside Group
     * objects.
     */
    private ArrayList<Object> myResponsibilities;
    private ArrayList<Object> myCloverResponsibilities;
    private ArrayList<Object> userClovers;
    private Group group;
    private ArrayList<MyNomineeModel> mExistingUserNominees;
    private ImageView mAddContacts;
    /**
     * Last user record fetched from users/<id>; the same object is also saved to the local store
     * in applyCorporateNetworks.
     */
    private UserModel mCorporateNetworkJsonObject;
    /**
     * Recreated whenever a group is added, so any code holding an older adapter instance sees
     * stale data.
     */
    private SafetyExpandableListAdapter mAdapter;
    private boolean mIsClove;
    private EditText mSearchEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(AppResources.Layouts.fragment_safety_expandable_list, container, false);
        mLinearLayoutNoCovers = (LinearLayout) view.findViewById(AppResources.Ids.no_clover_layout);
        // The add-contacts icon is looked up in the activity's layout rather than in this
        // fragment's view, so the activity must already contain that id when the view is created.
        mAddContacts = (ImageView) getActivity().findViewById(AppResources.Ids.addContacts);
        mAddContacts.setImageResource(AppResources.Drawables.group_132);
        mAddContacts.setVisibility(View.VISIBLE);
        mAddContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only READ_CONTACTS is checked; the add flow opens directly when nothing is
                // missing.
                String[] permissionsMissing = PermissionUtil.getMissingPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_CONTACTS});

                if(permissionsMissing.length > 0) {
                    // Set to true if the platform says a rationale should be shown for any missing
                    // permission. In that case the user is sent to the app's settings page rather
                    // than prompted again.
                    boolean displayRationale = false;

                    for (int i = 0; i < permissionsMissing.length; i ++) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsMissing[i])) {
                            displayRationale = true;
                        }
                    }

                    if(displayRationale) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
                        builder1.setTitle(getResources().getString(AppResources.Strings.permission_location_title_new));
                        builder1.setMessage((getResources().getString(AppResources.Strings.permission_ext_contact_message)));
                        // The OK button opens this app's details screen in system settings, built
                        // from a package: URI of the app's own package name, so the user can grant
                        // the permission by hand.
                        builder1.setPositiveButton(getResources().getString(AppResources.Strings.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                        // Showing a dialog on a finishing activity can fail, so the dialog is
                        // skipped in that case.
                        if(!getActivity().isFinishing()) {
                            (builder1).show();
                        }
                    } else {
                        // The result comes back through onRequestPermissionsResult, which
                        // re-checks READ_CONTACTS itself instead of matching this request code.
                        ActivityCompat.requestPermissions(getActivity(), permissionsMissing, 19);
                    }
                } else {
                    openAddClovers();
                }
            }
        });
        mExpandableListView = (ExpandableListView) view.findViewById(AppResources.Ids.guardian_invite_lv_contacts);

        // Keeps a single group open: when a different group expands, the previously expanded one
        // is collapsed. For example, with group 0 open, expanding group 2 collapses 0 and records
        // 2.
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // lastExpandedgroup is an int field that starts at 0, so the first expansion of
                // any group other than 0 calls collapseGroup(0), which is harmless if group 0 is
                // closed.
                if (lastExpandedgroup == -1) {
                    lastExpandedgroup = groupPosition;
                } else if (lastExpandedgroup != groupPosition) {
                    mExpandableListView.collapseGroup(lastExpandedgroup);
                    lastExpandedgroup = groupPosition;
                }
            }
        });

        mSwipeContainer = (SwipeRefreshLayout) view.findViewById(AppResources.Ids.swipeContainer);
        mEmptyView = (TextView) view.findViewById(AppResources.Ids.no_fitness_clover_tv);
        // A pull only restarts the responsibilities service; the spinner is stopped later by
        // handleResponsibilitiesResponse or by the error paths in fetchMyResponsibilities.
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppDataStore.startResponsibilitiesService(getActivity());
            }
        });

        mSwipeContainer.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);


        // The search field, the top bar and the search bar of the shared layout are hidden. This
        // screen reuses the layout only for its list, empty view and progress bar.
        mProgressBar = (ProgressBar) view.findViewById(AppResources.Ids.contacts_progress_bar);
        mSearchEditText = (EditText) view.findViewById(AppResources.Ids.guardian_invite_et_searchcontacts);
        mSubmitButton = (Button) view.findViewById(AppResources.Ids.guardian_invite_submit_button);
        mIsClove = false;
        mSubmitButton.setText(getResources().getString(AppResources.Strings.add_remove_clovers));
        mSubmitButton.setEnabled(true);
        mSearchEditText.setVisibility(View.GONE);
        view.findViewById(AppResources.Ids.guardian_invite_top_ll).setVisibility(View.GONE);
        view.findViewById(AppResources.Ids.guardian_invite_search_ll).setVisibility(View.GONE);

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddClovers();
            }
        });
        // The submit button gets a label and a click handler but is then hidden. Adding contacts
        // is reached through the activity icon or the empty-state dialog.
        mSubmitButton.setVisibility(View.GONE);
        // Clearing the cached dependents response means the first refresh after the view is
        // created always calls the server.
        mMyCloverResponsibilitiesJsonObject = null;
        mExistingUserNominees = AppDataStore.getNominees(getActivity());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Opening the screen resets both safety notification counters to zero; refresh() resets
        // them again.
        AppDataStore.setSafetyCloverToNotificationCount(getActivity(), 0);
        AppDataStore.setSafetyNotificationCount(getActivity(), 0);
        refresh();
    }

    /**
     * Does nothing unless the fragment is attached. This matters because bus events can call it at
     * any time between onStart and onStop.
     */
    public void refresh() {
        if (isAdded()) {
            // Fresh lists are created before anything else, because refreshUserClovers appends
            // with addAll and would otherwise duplicate invitees on every refresh.
            groupArrayList = new ArrayList<Group>();
            myResponsibilities = new ArrayList<Object>();
            myCloverResponsibilities = new ArrayList<Object>();
            userClovers = new ArrayList<Object>();
            AppDataStore.setSafetyCloverToNotificationCount(getActivity(), 0);
            AppDataStore.setSafetyNotificationCount(getActivity(), 0);
            mMyResponsibilities = AppDataStore.getResponsibilities(getActivity());
            // The invitees group is built synchronously from local data first;
            // fetchMyResponsibilities then starts the network chain that adds the remaining
            // groups.
            refreshUserClovers();
            fetchMyResponsibilities();

        }
    }

    /**
     * Fetch existing data for of organizations created
     */
    private void fetchAllOrganizations() {
        // Third link of the chain, called from updateGroups. On success it hands off to
        // handleAngelNetworksResponse, which goes on to fetch the user record.
        showProgress(true);

        String url = CloveApiClient.getInstance().buildApiUrl("getallorganization");

        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        showProgress(false);

                        if (response != null) {
                            // The response is parsed via its string form into the API model; its
                            // data is later cast to AngelNetworkGetAllApiModel.
                            AngelNetworksApiResponse apiResponse = gson.fromJson(response.toString(), AngelNetworksApiResponse.class);
                            handleAngelNetworksResponse(apiResponse);
                        } else {
                            // A null body ends the chain here, so the corporate group is not
                            // rebuilt on this pass.
                            makeToast(AppResources.Strings.unexpected_error, Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showProgress(false);

                        AppLogger.debug(TAG, "volley Error : " + error.toString());

                        // On failure the list or the empty layout is still shown, based on the
                        // groups gathered by the earlier steps.
                        updateEmptyView();

                        mSubmitButton.setVisibility(View.GONE);

                        if (isAdded() && getActivity() != null) {
                            if (error.getClass().equals(NoConnectionError.class)) {
                                showToast(getString(AppResources.Strings.checkyourinternet));
                            } else {
                                showToast(getString(AppResources.Strings.unexpected_error));
                            }
                        }
                    }
                });

 request.setTag(TAG);
        CloveApiClient.getInstance().addRequest(request);
    }

    private void handleAngelNetworksResponse(AngelNetworksApiResponse apiResponse) {
        // Both lists are cast to ArrayList, so the parsed data must be ArrayList instances for
        // these casts to succeed.
        mAllAngelNetworks = (ArrayList<AngelNetwork>) ((AngelNetworkGetAllApiModel) apiResponse.getData()).getOrganizations();
        mAllAngelNetworkLocations = (ArrayList<AngelNetworkLocation>) ((AngelNetworkGetAllApiModel) apiResponse.getData()).getOrganizationLocations();

        mRestrictedAngelNetworks = new ArrayList<AngelNetwork>();

        // Splits the organizations by their restricted flag. For example, [A, R, B] with only R
        // restricted leaves mAllAngelNetworks = [A, B] and mRestrictedAngelNetworks = [R].
        for (AngelNetwork network : mAllAngelNetworks) {
            if (network.isRestricted()) {
                mRestrictedAngelNetworks.add(network);
            }
        }

        mAllAngelNetworks.removeAll(mRestrictedAngelNetworks);
        // The user record is requested only after the organization list is ready, because
        // applyCorporateNetworks matches accepted organizations against it.
        fetchUserCorporateNetwork();

    }

    private void fetchUserCorporateNetwork() {
        showProgress(true);

        // The path is built from the user id in AppDataStore, not from mUserId.
        String url = CloveApiClient.getInstance().buildApiUrl("users/" + AppDataStore.getUserId(getActivity().getApplicationContext()));

        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (response != null) {
                            ModelListHolder apiResponse = gson.fromJson(response.toString(), ModelListHolder.class);
                            mCorporateNetworkJsonObject = apiResponse.getData();

                            // The progress bar is not hidden here on success;
                            // applyCorporateNetworks hides it through showLoading(false).
                            applyCorporateNetworks(apiResponse.getData());

                        } else {
                            showProgress(false);

                            makeToast(AppResources.Strings.unexpected_error, Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showProgress(false);

                        AppLogger.debug(TAG, "volley Error : " + error.toString());

                        updateEmptyView();

                        mSubmitButton.setVisibility(View.GONE);

                        if (isAdded() && getActivity() != null) {
                            if (error.getClass().equals(NoConnectionError.class)) {
                                showToast(getString(AppResources.Strings.checkyourinternet));
                            } else {
                                showToast(getString(AppResources.Strings.unexpected_error));
                            }
                        }
                    }
                });

        request.setTag(TAG);
        CloveApiClient.getInstance().addRequest(request);
    }


    private void updateEmptyView() {

        // The empty layout replaces the list only when all three contact lists are null or empty;
        // the corporate network selection is not part of this check.
        if (CloveHelper.isListNullOrEmpty(myResponsibilities) &&
                CloveHelper.isListNullOrEmpty(userClovers) &&
                CloveHelper.isListNullOrEmpty(myCloverResponsibilities)){
            mLinearLayoutNoCovers.setVisibility(View.VISIBLE);
            mExpandableListView.setVisibility(View.GONE);
        } else {
            mLinearLayoutNoCovers.setVisibility(View.GONE);
            mExpandableListView.setVisibility(View.VISIBLE);
            // Called after the list becomes visible so that one group with items is opened.
            expandNonEmptyGroup();
        }

    }

    /**
     * Opens the first group, in list order, that has at least one item. For example, with three
     * groups holding 0, 2 and 5 items, group 1 is expanded. Counts come from the current adapter,
     * and nothing happens while it is null.
     */
    private void expandNonEmptyGroup() {
        int groupCount = groupArrayList.size();
        if (mAdapter != null) {
            // Only sizes 1 to 4 are handled; an empty group list expands nothing.
            switch (groupCount) {
                case 4:
                    int g1Count = mAdapter.getItemCount(groupArrayList.get(0));
                    int g2Count = mAdapter.getItemCount(groupArrayList.get(1));
                    int g3Count = mAdapter.getItemCount(groupArrayList.get(2));
                    int g4Count = mAdapter.getItemCount(groupArrayList.get(3));

                    if (g1Count > 0) {
                        mExpandableListView.expandGroup(0);
                    } else if (g2Count > 0) {
                        mExpandableListView.expandGroup(1);
                    } else if (g3Count > 0) {
                        mExpandableListView.expandGroup(2);
                    } else if (g4Count > 0) {
                        mExpandableListView.expandGroup(3);
                    }

                    break;
                case 3:
                     g1Count = mAdapter.getItemCount(groupArrayList.get(0));
                     g2Count = mAdapter.getItemCount(groupArrayList.get(1));
                     g3Count = mAdapter.getItemCount(groupArrayList.get(2));

                    if (g1Count > 0) {
                        mExpandableListView.expandGroup(0);
                    } else if (g2Count > 0) {
                        mExpandableListView.expandGroup(1);
                    } else if (g3Count > 0) {
                        mExpandableListView.expandGroup(2);
                    }
                    break;
                case 2:
                    g1Count = mAdapter.getItemCount(groupArrayList.get(0));
                    g2Count = mAdapter.getItemCount(groupArrayList.get(1));

                    if (g1Count > 0) {
                        mExpandableListView.expandGroup(0);
                    } else if (g2Count > 0) {
                        mExpandableListView.expandGroup(1);
                    }
                    break;
                case 1:
                    g1Count = mAdapter.getItemCount(groupArrayList.get(0));
                    if (g1Count > 0) {
                        mExpandableListView.expandGroup(0);
                    }
                    break;
            }
        }
    }

    /**
     * Index of the group the expand listener last opened; it is used only to collapse that group
     * when another one opens.
     */
    private int lastExpandedgroup;

    /**
     * Returns the first organization in mAllAngelNetworks whose id equals the accepted
     * organization's id, or null when none matches. Because restricted organizations were filtered
     * out of that list, a restricted accepted organization is normally not found here.
     */
    private AngelNetwork findAngelNetwork(AngelNetworkAcceptedModel userOrganizationDetailsModel) {
        AngelNetwork angelNetworkToReturn = null;
        for (AngelNetwork network : mAllAngelNetworks) {
            if (network.getId() == userOrganizationDetailsModel.getOrganizationDetails().getId()) {
                angelNetworkToReturn = network;
                break;
            }
        }

        return angelNetworkToReturn;
    }

    /**
     * Accepted or toggled corporate networks. The same list object backs the corporate group in
     * the adapter and is passed to CorporateGroupActivity by onNetworkSelected, so changes to it
     * show in the list.
     */
    ArrayList<Object> mSelectedAngelNetworks = new ArrayList<>();

    private void applyCorporateNetworks(UserModel userModel) {

        // The selection is rebuilt from the server's accepted list on every pass.
        mSelectedAngelNetworks.clear();

        showLoading(false);
        if (mAllAngelNetworks != null) {
            // The fetched user record is written to the local store only when the organization
            // list is available.
            AppDataStore.saveUserData(getActivity(), userModel);
            if (userModel.getOrganizationAccepted() == null || userModel.getOrganizationAccepted().size() == 0) {
            } else {
                // Matches each accepted organization against the list. Example: with the list
                // holding ids 1 and 2 and the user having accepted 2 and 3 (where 3 is
                // restricted), id 2 is taken from the list, and 3's own details are added to both
                // the selection and mAllAngelNetworks. An accepted id that is neither in the list
                // nor restricted is ignored.
                for (AngelNetworkAcceptedModel userOrganizationDetailsModel : userModel.getOrganizationAccepted()) {
                    AngelNetwork angelNetwork = findAngelNetwork(userOrganizationDetailsModel);
                    if (angelNetwork != null) {
                        if (!angelNetwork.isRestricted()) {
                            mSelectedAngelNetworks.add(angelNetwork);
                        }
                    } else {
                        if (userOrganizationDetailsModel.getOrganizationDetails().isRestricted()) {
                            mSelectedAngelNetworks.add(userOrganizationDetailsModel.getOrganizationDetails());
                            mAllAngelNetworks.add(userOrganizationDetailsModel.getOrganizationDetails());
                        }
                    }
                }
            }


            // The corporate group is appended last, after the invitees, safety-contact and
            // responsible groups.
            if (mSelectedAngelNetworks.size() > 0) {
                for (Group g : groupArrayList) {
                    if (g.getTitle().equalsIgnoreCase(getString(AppResources.Strings.corporate_network))) {
                        groupArrayList.remove(g);
                        break;
                    }
                }
                Group someGroup = new Group();
                someGroup.setTitle(getString(AppResources.Strings.corporate_network));
                someGroup.setItems(mSelectedAngelNetworks);
                groupArrayList.add(groupArrayList.size(), someGroup);

                // The adapter receives this fragment three times, as the listener for
                // responsibilities, network selection and re-invites.
                mAdapter = new SafetyExpandableListAdapter(getActivity(), groupArrayList, this, this, this);
                mExpandableListView.setAdapter(mAdapter);
                mExpandableListView.setVisibility(View.VISIBLE);
                mLinearLayoutNoCovers.setVisibility(View.GONE);
                expandNonEmptyGroup();
            } else {
                // Without any corporate selection, the list is shown if any contact group has
                // items; otherwise the empty layout is shown.
                if (CloveHelper.isListNullOrEmpty(myResponsibilities) &&
                        CloveHelper.isListNullOrEmpty(userClovers) &&
                        CloveHelper.isListNullOrEmpty(mSelectedAngelNetworks) &&
                        CloveHelper.isListNullOrEmpty(myCloverResponsibilities)) {
                    mLinearLayoutNoCovers.setVisibility(View.VISIBLE);
                    mExpandableListView.setVisibility(View.GONE);
                } else {
                    mLinearLayoutNoCovers.setVisibility(View.GONE);
                    mExpandableListView.setVisibility(View.VISIBLE);
                    expandNonEmptyGroup();
                }
            }
        } else {
            // Reached when the parsed organization list was null. The error toast is shown, but
            // the groups built so far still decide between the list and the empty layout.
            makeToast(AppResources.Strings.unexpected_error, Toast.LENGTH_SHORT).show();

            if (CloveHelper.isListNullOrEmpty(myResponsibilities) &&
                    CloveHelper.isListNullOrEmpty(userClovers) &&
                    CloveHelper.isListNullOrEmpty(mSelectedAngelNetworks)) {
                mLinearLayoutNoCovers.setVisibility(View.VISIBLE);
                mExpandableListView.setVisibility(View.GONE);
            } else {
                mLinearLayoutNoCovers.setVisibility(View.GONE);
                mExpandableListView.setVisibility(View.VISIBLE);
                expandNonEmptyGroup();
            }
        }



    }

    /**
     * Adds the locally stored invitees to userClovers and, if there are any, puts them at the
     * front of the group list. It appends to userClovers, so it relies on refresh() having created
     * an empty list first.
     */
    public void refreshUserClovers() {
        ArrayList<MyInviteesModel> invitees = AppDataStore.getInvitees(getActivity());
        if (invitees != null && !invitees.isEmpty()) {
            userClovers.addAll(invitees);
            AppLogger.info("UserClovers", userClovers.toString());

        }
        if (userClovers.size() > 0) {
            for (Group g : groupArrayList) {
                if (g.getTitle().equalsIgnoreCase(getString(AppResources.Strings.my_safety_contacts_group))) {
                    groupArrayList.remove(g);
                    break;
                }
            }

            Group someGroup = new Group();
            someGroup.setItems(userClovers);
            someGroup.setTitle(getString(AppResources.Strings.my_safety_contacts_group));
            // Index 0 keeps the user's own contacts as the first group regardless of which groups
            // already exist.
            groupArrayList.add(0, someGroup);


           mAdapter = new SafetyExpandableListAdapter(getActivity(), groupArrayList, this, this, this);
            mExpandableListView.setAdapter(mAdapter);
            mExpandableListView.setVisibility(View.VISIBLE
            );
            mLinearLayoutNoCovers.setVisibility(View.GONE);

        }
    }


    /**
     * First network step of the chain. A cached non-empty response is replayed directly. Otherwise
     * it posts the user id and mobile number, and both the success and failure paths go on to
     * updateGroups, so organizations are fetched either way.
     */
    private void fetchMyResponsibilities() {

        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL, "fetch_my_responsiblities", getScreenName(), "fragment");

        if (mMyCloverResponsibilitiesJsonObject != null) {
            handleResponsibilitiesResponse(mMyCloverResponsibilitiesJsonObject);
        } else {
            JSONObject requestObject = new JSONObject();

            try {
                // The mobile number comes from the stored user record; if building the body
                // throws, the refresh spinner is stopped and no request is sent, so the later
                // groups are not rebuilt on this pass.
                requestObject.put("userId", mUserId);
                requestObject.put("phoneNo", AppDataStore.getUserData(getActivity()).getMobileNumber());
            } catch (Exception e) {
                AppLogger.error(TAG, e.getMessage());
                mSwipeContainer.setRefreshing(false);
                return;
            }



            String url = CloveApiClient.getInstance().buildApiUrl("getAllDependentCloveUserInvitees");

            LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.POST,
                    url,
                    requestObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            if (response != null) {
                                handleResponsibilitiesResponse(response);

                            } else {
                                // A null body is treated like a failure: groups are rebuilt from
                                // the lists already held, and the chain continues to the
                                // organizations request.
                                updateGroups();

                                mSwipeContainer.setRefreshing(false);

                                makeToast(getString(AppResources.Strings.unexpected_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On error, updateGroups still runs with the locally cached
                            // responsibilities, so the screen shows what it has before the
                            // organizations request.
                            showLoading(false);
                            updateGroups();

                            mSwipeContainer.setRefreshing(false);

                            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL, "fetch_my_responsiblities" + error.toString(), getScreenName(), "fragment");
                            try {
                                if (isAdded() && getActivity() != null) {
                                    if (error.getClass().equals(NoConnectionError.class)) {
                                        showToast(getString(AppResources.Strings.checkyourinternet));
                                    } else {
                                        showToast(getString(AppResources.Strings.unexpected_error));
                                    }
                                }
                            }catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            // Uses the client's short retry policy.
            request.setRetryPolicy(CloveApiClient.shortRetryPolicy);
            CloveApiClient.getInstance().addRequest(request);
        }


    }

    /**
     * Appends the safety-contacts group and the responsible group, each after removing any group
     * with the same title, then recreates the adapter. It always ends by calling
     * fetchAllOrganizations, which continues the chain. Exceptions are caught and printed, so a
     * failure here also stops the chain.
     */
    private void updateGroups(){

        try {
            if (isAdded() && getActivity() != null) {

                if (!CloveHelper.isListNullOrEmpty(myCloverResponsibilities)) {
                    for (Group g : groupArrayList) {
                        if (g.getTitle().equalsIgnoreCase(getString(AppResources.Strings.safety_contacts_group))) {
                            groupArrayList.remove(g);
                            break;
                        }
                    }
                    Group someGroup = new Group();
                    someGroup.setItems(myCloverResponsibilities);
                    someGroup.setTitle(getString(AppResources.Strings.safety_contacts_group));
                    groupArrayList.add(groupArrayList.size(), someGroup);

                }

                if (!CloveHelper.isListNullOrEmpty(myResponsibilities)) {
                    for (Group g : groupArrayList) {
                        if (g.getTitle().equalsIgnoreCase(getString(AppResources.Strings.responsible_group))) {
                            groupArrayList.remove(g);
                            break;
                        }
                    }

                    Group someGroup = new Group();
                    someGroup.setItems(myResponsibilities);
                    someGroup.setTitle(getString(AppResources.Strings.responsible_group));
                    groupArrayList.add(groupArrayList.size(), someGroup);

                }

                // The adapter is rebuilt when the typed server list or the responsible list has
                // items; the corporate step later rebuilds it again if networks are selected.
                if (!CloveHelper.isListNullOrEmpty(mMyCloverResponsibilities) || !CloveHelper.isListNullOrEmpty(myResponsibilities)) {

                    mAdapter = new SafetyExpandableListAdapter(getActivity(), groupArrayList, this, this, this);
                    mExpandableListView.setAdapter(mAdapter);
                    mExpandableListView.setVisibility(View.VISIBLE);
                    mLinearLayoutNoCovers.setVisibility(View.GONE);
                }
                fetchAllOrganizations();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds both responsibility lists. The responsible list is taken from the locally cached
     * mMyResponsibilities; the server data feeds the safety-contacts list. The response is cached
     * only when it holds at least one item, so an empty reply is fetched again on the next
     * refresh.
     */
    private synchronized void handleResponsibilitiesResponse(JSONObject response) {
        if (getActivity() != null && isAdded()) {
            AppLogger.debug(TAG, response.toString());

            for (Iterator<Object> iterator = myResponsibilities.iterator(); iterator.hasNext(); ) {
                Object someObject = iterator.next();
                if (someObject instanceof MyResponsibilitiesModel) {
                    // Remove the current element from the iterator and the list.
                    iterator.remove();
                }
            }

            // The TypeToken keeps the generic item type, so the data list is parsed into
            // MyResponsibilitiesModel objects rather than generic maps.
            ApiResponse2 responsibilities = gson.fromJson(response.toString(), new TypeToken<ApiResponse2<MyResponsibilitiesModel>>() {
            }.getType());

            mMyCloverResponsibilities = new ArrayList<MyResponsibilitiesModel>();
            myCloverResponsibilities = new ArrayList<Object>();
            myResponsibilities = new ArrayList<Object>();

            // mMyResponsibilities was loaded in refresh(); if the store returned null, this loop
            // throws.
            for (MyResponsibilitiesModel e:mMyResponsibilities){
                myResponsibilities.add(e);
            }
            AppLogger.info("UserClovers", myResponsibilities.toString());

            mMyCloverResponsibilities = (ArrayList<MyResponsibilitiesModel>) responsibilities.getData();
            if (mMyCloverResponsibilities != null && mMyCloverResponsibilities.size() > 0) {

               for (int i = 0; i < mMyCloverResponsibilities.size(); i++) {
                   myCloverResponsibilities.add(mMyCloverResponsibilities.get(i));
                }
                    AppLogger.info("UserClovers", mMyCloverResponsibilities.toString());
                // This response is kept so that later refreshes skip the network call until
                // something clears it.
                mMyCloverResponsibilitiesJsonObject = response;
            }

            if (myInviters == null) {
                myInviters = new ArrayList<MyInvitersModel>();
            }

            // Continues the chain to group building and the organizations request.
            updateGroups();

            mSwipeContainer.setRefreshing(false);
            showLoading(false);

        }


    }
    /**
     * Changes the progress bar only when no swipe refresh is running, so the two indicators never
     * show together. showLoading below applies the change unconditionally.
     */
    private void showProgress(final boolean show) {
        if (!mSwipeContainer.isRefreshing()) {
            if (show) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any exception from building or showing the toast is ignored.
     */
    private void showToast(String toastMessage) {
        try {
            makeToast(toastMessage, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    final void showLoading(boolean show) {
        if (show) {

            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        // In the clove application type, a user with no stored nominees is prompted to add
        // guardians each time the fragment starts.
        if (SplashActivity.getApplicationType(getActivity().getApplication()) == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVE) {
            if (AppDataStore.getNominees(getActivity()).size() == 0) {
                showAddGuardianDialog();
            }
        } else if (SplashActivity.getApplicationType(getActivity().getApplication()) == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET) {
            if (AppDataStore.getInvitees(getActivity()).size() == 0) {

            }
        }

        // Registration makes the @Subscribe methods below receive events; onStop unregisters, so
        // events posted while stopped do not trigger a refresh.
        BusProvider.getInstance().getBus().register(this);
        super.onStart();
    }

    private void showAddGuardianDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppResources.Layouts.generic_yes_no_dialog_layout);
        // Touching outside does not dismiss the dialog, so the user must pick one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        Button yesButton = (Button) dialog.findViewById(AppResources.Ids.dialog_yes_button);
        Button noButton = (Button) dialog.findViewById(AppResources.Ids.dialog_no_button);
        TextView dialogMessage = (TextView) dialog.findViewById(AppResources.Ids.dialog_message_tv);
        TextView dialogTitle = (TextView) dialog.findViewById(AppResources.Ids.dialog_title_tv);
        dialogTitle.setVisibility(View.VISIBLE);
        dialogTitle.setText(getString(AppResources.Strings.add_guardians).toUpperCase());
        yesButton.setText(AppResources.Strings.add);
        noButton.setText(AppResources.Strings.later);
        dialogMessage.setGravity(Gravity.LEFT);
        dialogMessage.setText(AppResources.Strings.safety_empty_screen);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openAddClovers();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Choosing "later" closes the host activity when the user has no responsibilities
                // to show. At this point myResponsibilities is the list set by the latest refresh.
                if (myResponsibilities.size() == 0) {
                    getActivity().finish();
                }
            }
        });
        dialog.show();
    }

    /**
     * Logs the tap twice, with the legacy event call and the structured analytics model, and asks
     * the host activity to open the add-contacts flow.
     */
    private void openAddClovers() {
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "select_clovers", "C23_Add_Clovers", "fragment");
        mListener.onAddCloversRequested();

        CloveHelper.logAnalyticsModel(
                Event.kh_tap.toString(),
                CloveAnalyticsModel.create()
                        .setScreenName(Screen.safety_net_my_safety_contacts.toString())
                        .setUiElementName(UiElement.add_safety_contacts_button.toString())
                        .setDescription(Description.open_safety_net_contact_invite.toString())
        );
    }

    @Override
    public void onResponsibilityChanged(MyResponsibilitiesModel clover, boolean isNominee) {

        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "accept_invitation", getScreenName(), "fragment");

        respondToInvitation(CloveCMNomineeAcceptStatus.ACCEPT, clover, isNominee);
    }

    @Override
    public void onResponsibilityClicked(MyResponsibilitiesModel clover) {

        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "decline", getScreenName(), "fragment");

        respondToInvitation(CloveCMNomineeAcceptStatus.REJECT, clover, false);
    }

    @Override
    public void onNomineeSelected(MyNomineeModel nominee) {

        // Re-invite goes through a WhatsApp dialog prefilled with the nominee's number and invite
        // text.
        WhatsAppReinviteDialog reInviteDialogFragment = WhatsAppReinviteDialog.newInstance();
        reInviteDialogFragment.setInviteDetails(nominee.getNomineeMobileNumber(), nominee.getInviteText(), WhatsAppOverlayType.SAFETY_CONTACTS);
        reInviteDialogFragment.show(getFragmentManager(), getString(AppResources.Strings.re_invite_dialog));
    }

    @Override
    public void onSecondLevelInviteeSelected(MySecondLevelInviteesModel invitee) {

    }

    /**
     * Posts an accept or reject status. Nominee responses use cloveUserId and nomineeId with
     * userNominationStatus; invitations use inviterUserId and inviteeUserId with
     * userInvitationStatus. In both cases the creator's id is sent first and the nominee user id
     * second.
     */
    private void respondToInvitation(CloveCMNomineeAcceptStatus status, MyResponsibilitiesModel responsibility, boolean isNominee) {

        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_CALL, "accept_or_reject_invitation", getScreenName(), "fragment");

        JSONObject requestObject = new JSONObject();

        showLoading(true);
        // Accepting shows the "invitation accepted" message and rejecting shows the generic
        // success message, both only after the server reports OK.
        final int successMessage = status == CloveCMNomineeAcceptStatus.ACCEPT
                ? AppResources.Strings.invitation_accepted : AppResources.Strings.update_success;

        try {
            if (isNominee) {
                requestObject.put("cloveUserId", responsibility.getCreator().getId());
                requestObject.put("nomineeId", responsibility.getNomineeUserId());
                requestObject.put("acceptStatus", status.getIntValue());
            } else {
                requestObject.put("inviterUserId", responsibility.getCreator().getId());
                requestObject.put("inviteeUserId", responsibility.getNomineeUserId());
                requestObject.put("acceptStatus", status.getIntValue());
            }

        } catch (Exception e) {
            AppLogger.error(TAG, e.getMessage());
            // If the body cannot be built, it returns early and the loading indicator that was
            // just shown stays visible.
            return;
        }
        String url = isNominee ? CloveApiClient.getInstance().buildApiUrl("userNominationStatus") :
                CloveApiClient.getInstance().buildApiUrl("userInvitationStatus");

        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.POST,
                url,
                requestObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Success requires a "status" field equal to "OK"; a missing field
                            // throws and is handled by the catch below as a server error.
                            if (response.getString("status").equals("OK")) {
                                showToast(getString(successMessage));
                                // Dropping the cached dependents response forces the next refresh
                                // to fetch updated data instead of replaying the stale reply.
                                mMyCloverResponsibilitiesJsonObject = null;
                                AppDataStore.startResponsibilitiesService(getActivity());
                                showLoading(false);
                            } else {
                                showLoading(false);
                                AppLogger.debug(TAG, "Error msg : " + response.getString("message"));
                                showToast(getString(AppResources.Strings.server_udpate_error_msg));
                            }
                            // Redraws the current adapter after either outcome; if no adapter
                            // exists yet, this throws and the catch shows the error toast.
                            mAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            AppLogger.debug(TAG, "Json exception error parsing response " + e.toString());
                            showLoading(false);
                            showToast(getString(AppResources.Strings.server_udpate_error_msg));
                            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "accept_or_reject_invitation" + e.toString(), getScreenName(), "fragment");

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLogger.debug(TAG, error.toString());

                        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "accept_or_reject_invitation" + error.toString(), getScreenName(), "fragment");
                        showLoading(false);
                        showToast(getString(AppResources.Strings.server_udpate_error_msg));
                    }
                });

        request.setTag(TAG);
        CloveApiClient.getInstance().addRequest(request);
    }

    /**
     * Handles replies to an update request for the fragment held in this$0.
     */
    private class ResponsibilityUpdateListener implements Response.Listener<JSONObject> {
        /**
         * Holds the enclosing fragment so the handler can reach its toast and loading methods.
         */
        SafetyFragment this$0 = SafetyFragment.this;

        public void onResponse(JSONObject response) {
            handleUpdateResponse(response);
        }

        /**
         * Same outcome handling as the success branch of respondToInvitation, but it always shows
         * the generic update message and does not clear the cached dependents response.
         */
        public void handleUpdateResponse(JSONObject response) {
            try {
                if (response.getString("status").equals("OK")) {
                    SafetyFragment.displayToast(this.this$0, this.this$0.getString(AppResources.Strings.update_success));
                    AppDataStore.startResponsibilitiesService(this.this$0.getActivity());
                    this.this$0.showLoading(false);
                } else {
                    this.this$0.showLoading(false);
                    AppLogger.debug(SafetyFragment.TAG, "Error msg : " + response.getString("message"));
                    SafetyFragment.displayToast(this.this$0, this.this$0.getString(AppResources.Strings.server_udpate_error_msg));
                }
            } catch (Exception e) {
                AppLogger.debug(SafetyFragment.TAG, "Json exception error parsing response " + e.toString());
                this.this$0.showLoading(false);
                SafetyFragment.displayToast(this.this$0, this.this$0.getString(AppResources.Strings.server_udpate_error_msg));
            }
        }
    }

    private class ResponsibilityUpdateErrorListener implements Response.ErrorListener {
        /**
         * Error counterpart of the listener above: logs the error, hides the loading indicator and
         * shows the server error message.
         */
        SafetyFragment this$0 = SafetyFragment.this;

        public void onErrorResponse(VolleyError error) {
            AppLogger.debug(SafetyFragment.TAG, error.toString());
            this.this$0.showLoading(false);
            SafetyFragment.displayToast(this.this$0, this.this$0.getString(AppResources.Strings.server_udpate_error_msg));
        }
    }

    @Override
    public void onStop() {

        // Unregistering before cancelling ensures no bus event can start a new request after the
        // tagged requests are dropped.
        BusProvider.getInstance().getBus().unregister(this);
        CloveApiClient.getInstance().cancelRequests(TAG);
        super.onStop();
    }


    @Override
    public void onDestroyView() {
        // Hides the progress bar and cancels tagged requests before the views are released, so
        // their callbacks do not touch detached views.
        showProgress(false);
        CloveApiClient.getInstance().cancelRequests(TAG);
        super.onDestroyView();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Subscribe
    public void onResponsibilitiesUpdated(MyResponsibilitiesContainer event) {
        // Each subscriber rebuilds the whole screen; refresh() ignores the call when the fragment
        // is not attached.
        refresh();
    }

    @Subscribe
    public void onNomineesUpdated(ArrayList<MyNomineeModel> events) {
        refresh();
    }

    @Subscribe
    public void onInviteesUpdated(MyInviteesContainer event) {
        refresh();
    }

    @Subscribe
    public void onBeingAddedAsClover(MyCloverResponsibilities clover) {
        // This event means the server-side list changed, so the cached response is dropped before
        // refreshing; the other events leave it in place.
        mMyCloverResponsibilitiesJsonObject = null;
        refresh();
    }


    /**
     * Toggles membership of the tapped network and opens CorporateGroupActivity with a "subscribe"
     * flag. "1" means newly added, "0" means a non-restricted network was removed, and "-1" means
     * a restricted network was tapped and kept. For example, tapping an unselected network A adds
     * it and sends "1"; tapping A again removes it and sends "0". The updated selection list is
     * passed along.
     */
    @Override
    public void onNetworkSelected(AngelNetwork mSelectedClove) {

        if (mSelectedAngelNetworks.contains(mSelectedClove)) {
            if (!mSelectedClove.isRestricted()) {
                mSelectedAngelNetworks.remove(mSelectedClove);

                mSubmitButton.setEnabled(true);

                Intent nwIntent = new Intent(getActivity(), CorporateGroupActivity.class);
                nwIntent.putExtra("nw", mSelectedClove);
                nwIntent.putExtra("subscribe", "0");
                nwIntent.putExtra("network", mSelectedAngelNetworks);
                startActivityForResult(nwIntent, CORPORATE_NETWORK_RESULT);
            } else {
                Intent nwIntent = new Intent(getActivity(), CorporateGroupActivity.class);
                nwIntent.putExtra("nw", mSelectedClove);
                nwIntent.putExtra("subscribe", "-1");
                nwIntent.putExtra("network", mSelectedAngelNetworks);
                startActivityForResult(nwIntent, CORPORATE_NETWORK_RESULT);
            }

        } else {
            mSelectedAngelNetworks.add(mSelectedClove);
            mSubmitButton.setEnabled(true);

            Intent nwIntent = new Intent(getActivity(), CorporateGroupActivity.class);
            nwIntent.putExtra("nw", mSelectedClove);
            nwIntent.putExtra("subscribe", "1");
            nwIntent.putExtra("network", mSelectedAngelNetworks);

            startActivityForResult(nwIntent, CORPORATE_NETWORK_RESULT);
        }



    }

    /**
     * Request code used for every CorporateGroupActivity launch from onNetworkSelected.
     */
    private int CORPORATE_NETWORK_RESULT = 200;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CORPORATE_NETWORK_RESULT) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Instead of reading the grant array or the request code, it re-checks READ_CONTACTS and
        // opens the add flow only when the permission is now held.
        if (grantResults.length > 0 && permissions.length == grantResults.length) {

            String missingPermissions[] = PermissionUtil.getMissingPermissions(getContext(), new String[]{ Manifest.permission.READ_CONTACTS });
            if(missingPermissions.length > 0) {

            } else {
                openAddClovers();
            }
        }

    }
}
