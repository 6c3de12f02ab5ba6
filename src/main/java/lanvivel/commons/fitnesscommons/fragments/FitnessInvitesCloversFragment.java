/*
 * Lets the user pick phone contacts to invite as fitness buddies, marks contacts that already have
 * a pending or accepted buddy request, and posts the new picks to the fitness/buddy/request
 * endpoint. Contacts come from ContactCache when it holds them, otherwise from
 * RetrieveContactsTask, which reads them off the main thread, caches them and passes them to
 * setContacts. setContacts builds the adapter and works out the already-known contacts by matching
 * stored buddy numbers against the contact list. The adapter reports taps through
 * onCloverSelected, which toggles entries in the selection lists. On submit, every picked number
 * must convert to E.164 or nothing is sent; otherwise the request is queued and the host's
 * showInviteOnWhatsApp runs at once.
 */
package lanvivel.commons.fitnesscommons.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.InviteContacts;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.fitnesscommons.FitnessCloversInviteApiInput;
import lanvivel.commons.fitnesscommons.FitnessCloversSelectInterface;
import lanvivel.commons.fitnesscommons.model.FitnessCloveRequestApiData;
import lanvivel.commons.fitnesscommons.model.FitnessCloverData;
import lanvivel.commons.fitnesscommons.model.FitnessCloversRequestLogsData;
import lanvivel.commons.safetycommons.ShowContactsAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.R;
import unnamed.ContactCache;
import unnamed.ApiResponse;
import unnamed.BaseFragment;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.ContactEntry;
import unnamed.HeadersJsonRequest;
import unnamed.InviteListener;
import unnamed.AppLogger;
import unnamed.PhoneNumberHelper;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.AppDataStore;
import unnamed.AppContext;

public class FitnessInvitesCloversFragment extends BaseFragment implements FitnessCloversSelectInterface<ContactEntry> {

    private static String TAG = FitnessInvitesCloversFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    ShowContactsAdapter mShowContactsAdapter;
    private ProgressBar mProgressBar;
    private SearchView mSearchEditText;
    private Button mSubmitButton;

    private ImageView mRefresh;
    private RotateAnimation rotateAnim;

    /**
     * Assigned in onAttach only when the host context implements InviteListener.
     */
    private InviteListener mListener;
    ArrayList<ContactEntry> mContacts;

    /**
     * Every contact drawn as checked, both existing buddies and new picks; setContacts replaces it
     * with a fresh list.
     */
    ArrayList<ContactEntry> selectedBuddies = new ArrayList<>();
    /**
     * Only the contacts picked in this session, which are the ones buildInviteInput sends; cleared
     * by setContacts.
     */
    ArrayList<ContactEntry> selectedBuddiesContacts = new ArrayList<>();
    /**
     * Contacts matched to stored pending or accepted buddies; taps on these are ignored in
     * onCloverSelected.
     */
    private ArrayList<ContactEntry> existingBuddies;

    private String mUserId;
    /**
     * Shared buffer that loadClovers clears and refills on each call, and then returns.
     */
    ArrayList<FitnessCloverData> mBuddiesList = new ArrayList<>();

    private ArrayList<FitnessCloverData> mExistingUserBuddies;
    View view;

    Gson gson = new Gson();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof InviteListener) {
            mListener = (InviteListener) context;
        }
    }

    public static FitnessInvitesCloversFragment newInstance() {
        FitnessInvitesCloversFragment fragment = new FitnessInvitesCloversFragment();
        return fragment;
    }

    @Override
    public String getScreenName() {
        return "C30_b_FitnessClovers";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (inflater.inflate(R.layout.fragment_fitness_invitesbuddies, container, false));
        AppContext.getAppContext().getTheme().applyStyle(R.style.NoActionBar, true);
        // Falls back to an empty string when no user id is stored; the value is later sent as the
        // x-clove-user-id header.
        mUserId = PreferenceUtil.get(getContext(), PrefKey.USER_ID, "");

        mRecyclerView = (RecyclerView) view.findViewById(R.id.buddies_invite_lv_contacts);
        mProgressBar = (ProgressBar) view.findViewById(R.id.contacts_progress_bar);

        mSearchEditText = (SearchView) view.findViewById(R.id.buddies_invite_et_searchcontacts);
        mSubmitButton = (Button) view.findViewById(R.id.buddies_invite_submit_button);

        // The refresh icon is part of the activity's layout, not this fragment's view, so it is
        // looked up through getActivity().
        mRefresh = (ImageView) getActivity().findViewById(R.id.refresh);
        mRefresh.setVisibility(View.VISIBLE);

        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spin the refresh icon while contacts are reloaded
                rotateAnim = new RotateAnimation(0.0f, 360.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnim.setInterpolator(new LinearInterpolator());
                rotateAnim.setDuration(2000);
                rotateAnim.setRepeatCount(Animation.INFINITE);
                mRefresh.startAnimation(rotateAnim);
                new RetrieveContactsTask(AppContext.getAppContext()).execute();
                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                        .setScreenName(Screen.fit_social_buddy_invite.toString())
                        .setUiElementName(UiElement.refresh_button.toString())
                        .setDescription(Description.refresh_contact_list.toString())
                );
            }
        });

        //SubmitButton tap
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if at least one contact is selected.
                if (selectedBuddiesContacts.size() > 0) {
                    // The request is sent asynchronously. The analytics event and showInviteOnWhatsApp
                    // below run straight away, without waiting for a response.
                    if (buildInviteInput() == null) {
                        return;
                    }
                    sendInviteRequest();
                    CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                            .setScreenName(Screen.fit_social_buddy_invite.toString())
                            .setUiElementName(UiElement.send_invite_button.toString())
                            .setDescription(Description.send_invite.toString())
                            .addEntry(InviteContacts.total_selected.toString(), String.valueOf(selectedBuddiesContacts.size()))
                    );
                    mListener.showInviteOnWhatsApp();
                } else {
                    makeToast(getString(R.string.please_select_fitness_clovers), Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(mLayoutManager);

        return view;
    }

    @Override
    public void onStart() {
        // mContacts is null only on this instance's first start; when the view is recreated later,
        // the contacts already loaded are reused instead of being read again.
        if (mContacts == null) {
            ArrayList<ContactEntry> mFetchedContacts = ContactCache.getInstance().getContacts();
            if (mFetchedContacts == null) {
                new RetrieveContactsTask(getActivity()).execute();
            } else {
                mContacts = new ArrayList<>();
                mContacts.addAll(mFetchedContacts);
                setContacts(mContacts);
            }

        } else {
            showProgress(false);
            // With nothing selected or no adapter yet, the list is rebuilt from scratch. Otherwise
            // the existing adapter, which still holds the current picks, is attached to the new
            // RecyclerView so those picks survive view recreation.
            if (selectedBuddies.size() == 0 || mShowContactsAdapter == null) {
                setContacts(mContacts);
            } else {
                mRecyclerView.setAdapter(mShowContactsAdapter);
                setupSearch();
            }
        }
        super.onStart();

    }

    @Override
    public void onCloverSelected(ContactEntry contactEntry) {
        // An invalid number only shows a toast; neither selection list changes.
        if (CloveHelper.isValidPhoneNumber(contactEntry.getPhoneNumber())) {
            AppLogger.debug("Jordan", "Selected " + contactEntry.toString());
            // Existing buddies cannot be toggled; a match on id ends the tap silently.
            for (ContactEntry existing : existingBuddies) {
                if (existing.getId() == contactEntry.getId()) return;
            }

            // Handle check/uncheck
            if (selectedBuddies.contains(contactEntry)) {
                selectedBuddies.remove(contactEntry);
                selectedBuddiesContacts.remove(contactEntry);
                showToast(String.format(getString(R.string.contact_removed), contactEntry.getName()));
            } else {
                if (selectedBuddies.contains(contactEntry)) {
                    selectedBuddies.remove(contactEntry);
                }

                // Each of the two calls can show its own "added" toast, and an equal entry already
                // in a list is replaced by the tapped one.
                addOrUpdateContact(selectedBuddiesContacts, contactEntry, true);
                addOrUpdateContact(selectedBuddies, contactEntry, true);
            }

            // Passes both lists back to the adapter so it redraws the check marks.
            mShowContactsAdapter.setBuddiesContacts(selectedBuddies, existingBuddies, getActivity());
        } else {
            makeToast(String.format(getString(R.string.invalid_phone_number), contactEntry.getPhoneNumber()), Toast.LENGTH_LONG).show();
        }

    }

    private void showProgress(boolean show) {
        if (show) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The toast is cancelled after 1000 ms through a Handler on the calling thread's looper, so it
     * disappears sooner than LENGTH_SHORT would; any exception from cancel is ignored.
     */
    private void showToast(String message) {
        final Toast toast = makeToast(message, Toast.LENGTH_SHORT);
        toast.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    toast.cancel();
                } catch (Exception ignored) {

                }
            }
        }, 1000);
    }

    /**
     * Converts each picked number to E.164. The first number that fails shows a toast with the raw
     * number and returns null, which drops the whole invite rather than skipping that one contact.
     * Callers check for a non-empty selection first.
     */
    private FitnessCloversInviteApiInput buildInviteInput() {
        FitnessCloversInviteApiInput input = new FitnessCloversInviteApiInput();
        for (ContactEntry contact : selectedBuddiesContacts) {

            String phone_number = PhoneNumberHelper.toE164Number(getActivity(),
                    contact.getPhoneNumber());

            if (phone_number == null) {
                showToast(String.format(getString(R.string.invalid_phone_number),
                        contact.getPhoneNumber()));
                return null;
            }
            input.addClover(new FitnessCloveRequestApiData(contact.getName(), phone_number));
        }
        return input;
    }

    //Get the contacts that match the user's pending and accepted clovers
    public ArrayList<ContactEntry> getSelectedBuddies() {
        // Returns an empty list when no contacts are loaded. Otherwise every stored buddy is
        // checked against every contact, with PhoneNumberUtils.compare matching loosely so that
        // formatting differences between stored and contact numbers still count as a match.
        ArrayList<ContactEntry> selected = new ArrayList<>();
        if (mContacts == null || mContacts.size() == 0) return selected;

        // The result is the shared mBuddiesList, which the next loadClovers call clears and
        // refills; it is only iterated here, before that can happen.
        mExistingUserBuddies = loadClovers();
        if (mExistingUserBuddies != null && mExistingUserBuddies.size() > 0 ) {
            for (FitnessCloverData buddy : mExistingUserBuddies) {
                for (ContactEntry contact : mContacts) {
                    String phone = buddy.getId() == 0 ? buddy.getToUserMobileNumber() : buddy.getToUserMobileNumber();
                    if (PhoneNumberUtils.compare(phone, contact.getPhoneNumber())) {
                        addOrUpdateContact(selected, contact, false);
                    }
                }
            }
        }

        AppLogger.debug("robin", "selected buddies" + selected);
        return selected;
    }

    /**
     * From the pending store, only entries whose status is exactly "PENDING" are kept; every
     * accepted entry is added. With both stores empty or null the result is an empty list, and
     * getSelectedBuddies then marks nothing.
     */
    private ArrayList<FitnessCloverData> loadClovers() {
        mBuddiesList.clear();
        ArrayList<FitnessCloverData> pendingClovers = AppDataStore.getFitnessClovers(AppContext.getAppContext());
        ArrayList<FitnessCloverData> acceptedClovers = AppDataStore.getAcceptedFitnessClovers(AppContext.getAppContext());
        if(pendingClovers != null && pendingClovers.size() > 0){
            for( int i = 0; i< pendingClovers.size(); i++){
                if(pendingClovers.get(i).getRequestStatus().equals("PENDING")){
                    mBuddiesList.add(pendingClovers.get(i));
                }
            }
        }
        if (!CloveHelper.isListNullOrEmpty(acceptedClovers)) {
            mBuddiesList.addAll(acceptedClovers);
        }
        AppLogger.debug(TAG, "clovers list size:" + mBuddiesList.size());
        return mBuddiesList;
    }

    /**
     * Looks up an equal entry with ContactEntry.equals. When none is found, the contact is
     * appended. When one is found, it is removed and the new contact is appended, which moves the
     * entry to the end and keeps the newer name; the toast names both the old and the new contact.
     */
    private void addOrUpdateContact(ArrayList<ContactEntry> list, ContactEntry contact, boolean showToast) {
        ContactEntry buddy = null;
        for (ContactEntry entry : list) {
            if (contact.equals(entry)) {
                buddy = entry;
                break;
            }
        }
        if (buddy == null) {
            list.add(contact);
            if (showToast) {
                showToast(String.format(getString(R.string.contact_added), contact.getName()));
            }
        } else {
            list.remove(buddy);
            list.add(contact);
            if (showToast) {
                showToast(buddy.getName() + "'s phone number matches " + contact.getName() + ". Name updated");
            }
        }
    }

    /**
     * Serialises the input with Gson, converts it to a JSONObject for the Volley request, and
     * queues a POST with the user-id header. Any exception while building the request is only
     * logged, and the user sees nothing.
     */
    private void sendInviteRequest() {

        FitnessCloversInviteApiInput request = buildInviteInput();
        if (request == null) {
            // Invitation is not valid
            return;
        }
        AppLogger.debug("robin", "API Input is: " + gson.toJson(request));

        // Headers (clove user id)
        HashMap<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("x-clove-user-id", mUserId);
        try {
            JSONObject jsonObject = new JSONObject(gson.toJson(request));
            AppLogger.debug("robin", "json object is: " + jsonObject);

            String url = CloveApiClient.getInstance().buildProdUrl("fitness/buddy/request");
            HeadersJsonRequest loginRequest = new HeadersJsonRequest(Request.Method.POST, url,
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            AppLogger.debug("robin",response.toString());
                            ApiResponse<FitnessCloversRequestLogsData> apiResponse =
                                    gson.fromJson(response.toString(), new TypeToken<ApiResponse<FitnessCloversRequestLogsData>>() {
                                    }.getType());
                            // Only status "OK" counts as success; it restarts the fitness buddies
                            // service so the stored pending and accepted lists pick up the new
                            // requests. Any other status shows a generic error toast.
                            if(apiResponse.getStatus().contentEquals("OK")) {
                                    ArrayList logsList =apiResponse.getData().getBuddyRequests();
                                    AppDataStore.startFitnessCloversService(AppContext.getAppContext());
                                    AppLogger.debug(TAG, "Buddies request log :" + logsList);
                            }
                            else{
                                AppLogger.debug("robin", "Error in fitness/buddy/request " + apiResponse.getMessage());
                                makeToast(R.string.unexpected_error, Toast.LENGTH_SHORT).show();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLogger.debug(TAG, "Volley Error: " + error);
                            // A network or HTTP failure is logged, reported to analytics and shown
                            // to the user.
                            logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR,
                                    "Add Fitness Clovers" + error.toString(), getScreenName(), "fragment");
                            // The screen has moved on to the WhatsApp step, so the toast uses the app context.
                            CloveHelper.showToast(AppContext.getAppContext(), AppContext.getAppContext().getString(R.string.unexpected_error));
                        }
                    },
                    requestHeaders
            );
            // Uses the client's short retry policy rather than Volley's default.
            loginRequest.setRetryPolicy(CloveApiClient.shortRetryPolicy);
            CloveApiClient.getInstance().addRequest(loginRequest);
        }
        catch(Exception e)
        {
            AppLogger.debug(TAG, "Exception : "+e.toString());
        }
    }

    /**
     * Inner class that touches this fragment's fields. doInBackground reads the phone contacts off
     * the main thread; onPreExecute and onPostExecute run on the main thread, where views can be
     * updated.
     */
    class RetrieveContactsTask extends AsyncTask<Void, Void, ArrayList<ContactEntry>> {

        private final Context mContext;

        public RetrieveContactsTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar appears only for loads that start before any refresh tap; after a
            // tap, the spinning icon signals the load instead.
            if (rotateAnim == null)
                showProgress(true);
        }

        @Override
        protected ArrayList<ContactEntry> doInBackground(Void... params) {
            return loadContacts();
        }

        protected ArrayList<ContactEntry> loadContacts() {
            return CloveHelper.getPhoneContacts(mContext);
        }

        @Override
        protected void onPostExecute(final ArrayList<ContactEntry> contactEntries) {
            onContactsLoaded(contactEntries);
        }

        protected void onContactsLoaded(final ArrayList<ContactEntry> contactEntries) {
            try {
                // Caching the result lets a later onStart with no contacts skip the reload. Any
                // exception while applying the result, for example from views that are no longer
                // present, is only logged.
                ContactCache.getInstance().saveContacts(contactEntries);
                setContacts(contactEntries);
                showProgress(false);
                //Stop the animation if already started
                if (rotateAnim != null && rotateAnim.hasStarted())
                    mRefresh.setAnimation(null);
            } catch (Exception e) {
                AppLogger.debug(TAG, e.toString());
            }
        }
    }

    /**
     * Replaces the adapter and recomputes the selection from the stored clovers. Any earlier
     * toggles in selectedBuddies are discarded, and selectedBuddiesContacts is cleared.
     */
    private void setContacts(ArrayList<ContactEntry> contacts) {
        mContacts = contacts;
        mShowContactsAdapter = new ShowContactsAdapter(getActivity(), mContacts, this,true);
        mRecyclerView.setAdapter(mShowContactsAdapter);
        selectedBuddiesContacts.clear();
        // getSelectedBuddies is called twice so that selectedBuddies and existingBuddies are
        // separate lists; toggling a pick changes only selectedBuddies.
        selectedBuddies = getSelectedBuddies();
        existingBuddies = getSelectedBuddies();
        mShowContactsAdapter.setBuddiesContacts(selectedBuddies, existingBuddies, getActivity());
        setupSearch();
    }

    private void setupSearch() {
        // Keeps the search field expanded instead of collapsing it to an icon.
        mSearchEditText.setIconifiedByDefault(false);
        mSearchEditText.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if(mShowContactsAdapter != null) {
                    // The query is lower-cased with the default locale before the adapter filters
                    // on it. Returning false leaves the SearchView's default handling in place.
                    mShowContactsAdapter.filterContacts(newText.toLowerCase(Locale.getDefault()));
                }
                return false;
            }

        });

        mSearchEditText.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // A null query clears the adapter's filter when the search is closed.
                mShowContactsAdapter.filterContacts((String) null); return false;
            }
        });
    }
}
