/*
 * Lets the user pick guardians from the phone's contacts and submits them to the server as
 * nominees. Contacts come from ContactCache or from a background RetrieveContactsTask.
 * showContacts then installs the list adapter and preselects contacts whose numbers match nominees
 * already stored in AppDataStore. Each tap toggles a contact in selectedGuardians, which drives
 * the five guardian icons and enables submit once at least minNumberOfGuardiansToSelect are
 * chosen. Submitting converts the selection to E.164 numbers and posts it; on an OK reply the
 * returned nominees are stored, posted on the event bus and reported to the host activity.
 */
package lanvivel.commons.safetycommons;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import lanvivel.commons.inbox.model.CloveCMNomineeAcceptStatus;
import lanvivel.commons.model.server.MyNomineeModel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.AppResources;
import unnamed.ApiResponse;
import unnamed.BaseFragment;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.ContactCache;
import unnamed.ContactEntry;
import unnamed.LoggingJsonRequest;
import unnamed.AppLogger;
import unnamed.PhoneNumberHelper;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.AppDataStore;

/**
 * Activities that contain this fragment must implement the
 * {@link GuardianInviteFragment.GuardianInviteFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class GuardianInviteFragment extends BaseFragment implements CloveContactSelectInterface<ContactEntry> {
    private static final String TAG = GuardianInviteFragment.class.getSimpleName();

    /**
     * Argument key read in onCreate; when it is absent the minimum falls back to 3.
     */
    private static final String NUMBER_OF_GUARDIANS_TO_SELECT_KEY = "NUMBER_OF_GUARDIANS_TO_SELECT";

    /**
     * Host activity, set in onAttach and cleared in onDetach; it is told when the invite POST
     * succeeds.
     */
    private GuardianInviteFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private EditText mSearchEditText;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Only selectedGuardians starts initialized. mContacts stays null until contacts are loaded,
     * and onStart uses that null to decide whether to load them. showContacts replaces
     * selectedGuardians wholesale, so any in-memory selection is lost whenever the adapter is
     * rebuilt.
     */
    ArrayList<ContactEntry> mContacts, selectedGuardians = new ArrayList<ContactEntry>();
    ShowContactsAdapter mShowContactsAdapter;
    /**
     * Snapshot of stored nominees taken in findExistingNomineeContacts, before a submit overwrites
     * the store. isExistingNominee compares against it, so only numbers that were not already
     * nominees get an invite message.
     */
    private ArrayList<MyNomineeModel> mExistingUserNominees;
    ImageView mGuardianLogo1, mGuardianLogo2, mGuardianLogo3, mGuardianLogo4, mGuardianLogo5;
    private Button mSubmitButton;
    Gson gson = new Gson();
    /**
     * Threshold for enabling the submit button; onCreate may replace it from the fragment
     * arguments.
     */
    private int minNumberOfGuardiansToSelect = 3;

    public GuardianInviteFragment() {
        // Required empty public constructor
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns the default 3 when the key is missing, so without the argument both
            // branches yield 3.
            minNumberOfGuardiansToSelect = getArguments().getInt(NUMBER_OF_GUARDIANS_TO_SELECT_KEY, 3);
        } else {
            minNumberOfGuardiansToSelect = 3;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(AppResources.layout.fragment_guardian_invite, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(AppResources.id.guardian_invite_lv_contacts);
        mProgressBar = (ProgressBar) rootView.findViewById(AppResources.id.contacts_progress_bar);
        mSearchEditText = (EditText) rootView.findViewById(AppResources.id.guardian_invite_et_searchcontacts);
        mSubmitButton = (Button) rootView.findViewById(AppResources.id.guardian_invite_submit_button);

        mGuardianLogo1 = (ImageView) rootView.findViewById(AppResources.id.guardian_invite_g1_iv);
        mGuardianLogo2 = (ImageView) rootView.findViewById(AppResources.id.guardian_invite_g2_iv);
        mGuardianLogo3 = (ImageView) rootView.findViewById(AppResources.id.guardian_invite_g3_iv);
        mGuardianLogo4 = (ImageView) rootView.findViewById(AppResources.id.guardian_invite_g4_iv);
        mGuardianLogo5 = (ImageView) rootView.findViewById(AppResources.id.guardian_invite_g5_iv);

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNominees();
            }
        });

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        return rootView;
    }

    /**
     * Resets all five icons to unselected, then marks the first n as selected, where n is the
     * selection size capped at five. For example, 3 selected lights icons 1 to 3 and leaves 4 and
     * 5 unselected; 7 selected lights all five, the same as 5.
     */
    private void setGuardianLogos(){
        mGuardianLogo1.setImageResource(AppResources.drawable.non_selected_guardian);
        mGuardianLogo2.setImageResource(AppResources.drawable.non_selected_guardian);
        mGuardianLogo3.setImageResource(AppResources.drawable.non_selected_guardian);
        mGuardianLogo4.setImageResource(AppResources.drawable.non_selected_guardian);
        mGuardianLogo5.setImageResource(AppResources.drawable.non_selected_guardian);

        if(selectedGuardians != null && selectedGuardians.size() > 0){
            if(selectedGuardians.size() == 1){
                mGuardianLogo1.setImageResource(AppResources.drawable.selected_guardian);
            }
            else if(selectedGuardians.size() == 2){
                mGuardianLogo1.setImageResource(AppResources.drawable.selected_guardian);
                mGuardianLogo2.setImageResource(AppResources.drawable.selected_guardian);
            }
            else if(selectedGuardians.size() == 3){
                mGuardianLogo1.setImageResource(AppResources.drawable.selected_guardian);
                mGuardianLogo2.setImageResource(AppResources.drawable.selected_guardian);
                mGuardianLogo3.setImageResource(AppResources.drawable.selected_guardian);
            }
            else if(selectedGuardians.size() == 4){
                mGuardianLogo1.setImageResource(AppResources.drawable.selected_guardian);
                mGuardianLogo2.setImageResource(AppResources.drawable.selected_guardian);
                mGuardianLogo3.setImageResource(AppResources.drawable.selected_guardian);
                mGuardianLogo4.setImageResource(AppResources.drawable.selected_guardian);
            }
            else if(selectedGuardians.size() == 5){
                mGuardianLogo1.setImageResource(AppResources.drawable.selected_guardian);
                mGuardianLogo2.setImageResource(AppResources.drawable.selected_guardian);
                mGuardianLogo3.setImageResource(AppResources.drawable.selected_guardian);
                mGuardianLogo4.setImageResource(AppResources.drawable.selected_guardian);
                mGuardianLogo5.setImageResource(AppResources.drawable.selected_guardian);
            }
            else{
                mGuardianLogo1.setImageResource(AppResources.drawable.selected_guardian);
                mGuardianLogo2.setImageResource(AppResources.drawable.selected_guardian);
                mGuardianLogo3.setImageResource(AppResources.drawable.selected_guardian);
                mGuardianLogo4.setImageResource(AppResources.drawable.selected_guardian);
                mGuardianLogo5.setImageResource(AppResources.drawable.selected_guardian);
            }
        }
    }

    @Override
    public void onStart() {
        // First start: use the cached contact list if there is one, otherwise load it in the
        // background, which shows the progress bar until showContacts runs.
        if (mContacts == null) {
            ArrayList<ContactEntry> contacts = ContactCache.getInstance().getContacts();
            if (contacts == null) {
                RetrieveContactsTask task = new RetrieveContactsTask(getActivity());
                task.execute();
            } else {
                showContacts(contacts);
            }
        } else {
            // Contacts are already loaded. When nothing is selected or no adapter exists, the
            // adapter is rebuilt; otherwise the existing adapter is reattached so the current
            // selection survives.
            setProgressVisible(false);
            if (selectedGuardians.size() == 0 || mShowContactsAdapter == null) {
                showContacts(mContacts);
            } else if (mRecyclerView.getAdapter() != mShowContactsAdapter) {
                mRecyclerView.setAdapter(mShowContactsAdapter);
                setupSearchField();
            }
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails fast with a
        // RuntimeException.
        if (context instanceof GuardianInviteFragmentInteractionListener) {
            mListener = (GuardianInviteFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement GuardianInviteFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        setProgressVisible(false);
        // Cancels any pending nominee POST tagged with TAG so its callbacks are not delivered
        // after the views are gone.
        CloveApiClient.getInstance().cancelRequests(TAG);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Returns the contacts whose numbers match a stored nominee, compared with
     * PhoneNumberUtils.compare so formatting differences such as separators still match. When no
     * contacts are loaded it returns an empty list before reading the store, which also leaves
     * mExistingUserNominees unchanged. Several contacts with the same number collapse to one
     * through addOrReplaceContact, and the last one in mContacts order wins.
     */
    public ArrayList<ContactEntry> findExistingNomineeContacts() {
        ArrayList<ContactEntry> existingNominees = new ArrayList<ContactEntry>();
        if (mContacts == null || mContacts.size() == 0) {
            return existingNominees;
        }
        mExistingUserNominees = AppDataStore.getNominees(getActivity());
        for (MyNomineeModel nominee : mExistingUserNominees) {
            for (ContactEntry contact : mContacts) {
                if (PhoneNumberUtils.compare(nominee.getNomineeMobileNumber(), contact
                        .getPhoneNumber())) {
                    addOrReplaceContact(existingNominees, contact, false);
                }
            }
        }

        // This only ever enables the button; disabling is left to onContactSelected.
        if(existingNominees.size() >= minNumberOfGuardiansToSelect){
            mSubmitButton.setEnabled(true);
        }
        return existingNominees;
    }

    /**
     * The hint shows the number of loaded contacts through the search_contacts format string.
     */
    private void setupSearchField() {
        mSearchEditText.addTextChangedListener(mTextWatcher);
        if (mContacts != null) {
            mSearchEditText.setHint(String.format(getString(AppResources.string.search_contacts),
                    mContacts.size()));
        }
    }

    /**
     * Toggles the tapped contact. It is removed if selectedGuardians already holds an equal entry;
     * otherwise it is added, replacing any entry with a matching phone number. The submit button
     * is then enabled exactly when the count reaches the minimum: with a minimum of 3, selecting
     * the third contact enables it and deselecting one disables it again. The adapter and icons
     * are refreshed last so they reflect the updated list.
     */
    @Override
    public void onContactSelected(ContactEntry contactEntry) {
        AppLogger.debug("DevLog", "Selected " + contactEntry.toString());
        if (selectedGuardians.contains(contactEntry)) {
            selectedGuardians.remove(contactEntry);
            showToast(String.format(getString(AppResources.string.contact_removed), contactEntry.getName()));
        } else {
            addOrReplaceContact(selectedGuardians, contactEntry, true);
        }

        if(selectedGuardians.size() >= minNumberOfGuardiansToSelect){
            mSubmitButton.setEnabled(true);
        }else{
            mSubmitButton.setEnabled(false);
        }

        mShowContactsAdapter.setSelectedContacts(selectedGuardians);
        mShowContactsAdapter.filterContacts((String) null);
        setGuardianLogos();
    }

    @Override
    public void onContactDeselected(ContactEntry contactEntry) {

    }

    /**
     * Removes the first entry whose phone number matches contactEntry, then appends contactEntry,
     * so a replaced contact also moves to the end. For example, if A is listed and B is tapped
     * with the same number, the list ends up holding B instead of A. When showMessage is true this
     * shows "A's phone number matches B. Name updated".
     */
    private void addOrReplaceContact(ArrayList<ContactEntry> contactsList,
                                     ContactEntry contactEntry, boolean showMessage) {
        ContactEntry existing = null;
        for (ContactEntry thisEntry : contactsList) {
            if (PhoneNumberUtils.compare(thisEntry.getPhoneNumber(),
                    contactEntry.getPhoneNumber())) {
                existing = thisEntry;
                break;
            }
        }
        if (existing == null) {
            contactsList.add(contactEntry);
            if (showMessage) {
                showToast(String.format(getString(AppResources.string.contact_added),
                        contactEntry.getName()));
            }
        } else {
            contactsList.remove(existing);
            contactsList.add(contactEntry);
            if (showMessage) {
                showToast(existing.getName() + "'s phone number matches "
                        + contactEntry.getName() + ". Name updated");
            }
        }
    }

    /**
     * Installs a fresh adapter for the contacts and replaces the selection with the stored-nominee
     * matches. mContacts must be assigned first, because findExistingNomineeContacts returns an
     * empty list while it is null.
     */
    private void showContacts(ArrayList<ContactEntry> contacts) {
        mContacts = contacts;
        mShowContactsAdapter = new ShowContactsAdapter(getActivity(), mContacts, this, true);
        mRecyclerView.setAdapter(mShowContactsAdapter);

        //Find existing contacts for this user here...
        selectedGuardians = findExistingNomineeContacts();
        mShowContactsAdapter.setSelectedContacts(selectedGuardians);
        setupSearchField();
        setGuardianLogos();
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Cancels the toast after 1000 ms, so it disappears sooner than LENGTH_SHORT would; any
     * exception from cancel is ignored.
     */
    private void showToast(String message) {
        final Toast toast = makeToast(message, Toast.LENGTH_SHORT);
        toast.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    toast.cancel();
                } catch (Exception e) {
                }
            }
        }, 1000);
    }


    /**
     * A null input means a number failed E.164 conversion; buildInviteInput has already shown the
     * error, so nothing is sent.
     */
    private void submitNominees() {
        GuardianInviteApiInput input = buildInviteInput();
        if (input != null) {
            String jsondata = gson.toJson(input);
            AppLogger.debug("DevLog", "API Input is: " + jsondata);

            setProgressVisible(true);
            try {
                // The endpoint is the current user id followed by /usernominees, resolved by
                // CloveApiClient.buildApiUrl.
                String inviteApiUrl = CloveApiClient.getInstance().buildApiUrl(AppDataStore
                        .getUserId(getActivity()) + "/usernominees");
                // The Gson output is parsed again into a JSONObject because the request body takes
                // that type; a JSONException here lands in the catch below.
                JSONObject jsonUserObject = new JSONObject(jsondata);
                LoggingJsonRequest nomineeRequest =
                        new LoggingJsonRequest(Request.Method.POST, inviteApiUrl, jsonUserObject,
                                new Response.Listener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        handleNomineeResponse((JSONObject) response);
                                    }

                                    public void handleNomineeResponse(JSONObject nomineeResponse) {
                                        setProgressVisible(false);
                                        if (nomineeResponse != null) {
                                            // Parses the raw reply into ApiResponse with a
                                            // TypeToken so the generic List<MyNomineeModel> data
                                            // keeps its element type.
                                            ApiResponse<List<MyNomineeModel>> apiResponse =
                                                    gson.fromJson(nomineeResponse.toString(),
                                                            new TypeToken<ApiResponse<List<MyNomineeModel>>>() {
                                                            }.getType());
                                            // Only the status "OK" counts as success; any other
                                            // status logs the server message and shows a generic
                                            // error.
                                            if (apiResponse.getStatus().equals("OK")) {
                                                // The cast relies on Gson building List fields as
                                                // ArrayList, its default for List.
                                                ArrayList<MyNomineeModel> list =
                                                        (ArrayList<MyNomineeModel>) apiResponse.getData();

                                                // The list is saved and posted on the bus before
                                                // sendInviteMessages runs. The duplicate check there
                                                // still uses the earlier snapshot in
                                                // mExistingUserNominees, not this saved list.
                                                AppDataStore.saveNominees(getActivity()
                                                                .getApplicationContext(),
                                                        list);
                                                BusProvider.getInstance().getBus().post(list);
                                                AppLogger.debug("DevLog", "Nominees saved: " + list);
                                                sendInviteMessages(list);

                                                showToast(getString(AppResources.string.guardians_invited_success));
                                                mListener.onGuardiansInvited();
                                            } else {
                                                AppLogger.debug(TAG,
                                                        "Error: " + apiResponse.getMessage());
                                                showToast(getString(AppResources.string.unexpected_error));
                                            }
                                        } else {
                                            showToast(getString(AppResources.string.unexpected_error));
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                setProgressVisible(false);
                                AppLogger.debug(TAG, "volley Error : " + error.toString());
                                showToast(getString(AppResources.string.network_access_error));
                            }
                        });
                // The tag lets onDestroyView cancel this request with cancelRequests(TAG).
                nomineeRequest.setTag(TAG);
                CloveApiClient.getInstance().addRequest(nomineeRequest);

            } catch (Exception je) {
                // Any exception while building or queuing the request is only logged.
                AppLogger.debug(TAG, "Exception saving nominees : " + je.toString());
            }
        }
    }

    /**
     * Invites only the nominees that the server reports as NO_ACTION_YET and whose number was not
     * already a nominee when the screen loaded. The share address comes from preferences, with a
     * built-in default, and the inviter name comes from stored user data.
     */
    private void sendInviteMessages(ArrayList<MyNomineeModel> newNominees) {
        for (MyNomineeModel acceptStatus : newNominees) {
            if (acceptStatus.getAcceptStatus() == CloveCMNomineeAcceptStatus.NO_ACTION_YET.getIntValue()
                    && !isExistingNominee(acceptStatus.getNomineeMobileNumber())) {
                String appDownloadUrl = PreferenceUtil.get(getActivity(),
                        PrefKey.APP_SHARE_URL,
                        "http://app-share.example/download");
                String inviterName = AppDataStore.getUserData(getActivity()).getName();
                // The address is concatenated into the format string itself, so only the %s
                // placeholder takes the inviter name.
                String inviteMessage = String.format(
                        "%s has invited you to be a Guardian. Please install COVENET at  " +
                                appDownloadUrl, inviterName);
                sendSms(acceptStatus.getNomineeMobileNumber(), inviteMessage);
            }
        }

    }

    /**
     * Uses the same loose PhoneNumberUtils.compare match against the snapshot; returns false when
     * the snapshot is null or empty.
     */
    private boolean isExistingNominee(String nomineePhoneNumber) {
        if (mExistingUserNominees != null && mExistingUserNominees.size() > 0) {
            for (MyNomineeModel existingNominee : mExistingUserNominees) {
                if (PhoneNumberUtils.compare(existingNominee.getNomineeMobileNumber(), nomineePhoneNumber)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void sendSms(String phoneNumber, String message) {
        // Intentionally does nothing.
    }

    /**
     * Copies each selected contact with its number converted to E.164 by PhoneNumberHelper,
     * keeping the id, name and photo. The first number that cannot be converted shows an
     * invalid_phone_number toast with the raw number and makes the whole result null. An empty
     * selection yields an input with no contacts.
     */
    private GuardianInviteApiInput buildInviteInput() {
        GuardianInviteApiInput invite = new GuardianInviteApiInput();
        for (ContactEntry contact : selectedGuardians) {
            String e164Number =
                    PhoneNumberHelper.toE164Number(getActivity(), contact.getPhoneNumber());
            if (e164Number == null) {
                showToast(String.format(getString(AppResources.string.invalid_phone_number),
                        contact.getPhoneNumber()));
                invite = null;
                break;
            }
            invite.addContact(new ContactEntry(contact.getId(), contact.getName(), e164Number,
                    contact.getPhotoUri()));
        }
        return invite;
    }

    /**
     * Loads phone contacts off the main thread. onPreExecute shows the progress bar,
     * doInBackground calls CloveHelper.getPhoneContacts, and onPostExecute hands the list to
     * showContacts on the main thread.
     */
    class RetrieveContactsTask extends AsyncTask<Void, Void, ArrayList<ContactEntry>> {
        private final Context mContext;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgressVisible(true);
        }

        public RetrieveContactsTask(Context context) {
            mContext = context;
        }

        protected ArrayList<ContactEntry> loadContacts(Void... nothing) {
            return CloveHelper.getPhoneContacts(mContext);
        }

        /**
         * Any exception from showContacts is logged instead of rethrown, and the progress bar is
         * then left as it was.
         */
        protected void applyContacts(ArrayList<ContactEntry> contacts) {
            try {
                showContacts(contacts);
                setProgressVisible(false);
            } catch (Exception e) {
                AppLogger.debug(TAG, e.toString());
            }
        }


        @Override
        protected ArrayList<ContactEntry> doInBackground(Void... params) {
            return loadContacts(params);
        }

        @Override
        protected void onPostExecute(ArrayList<ContactEntry> contacts) {
            applyContacts(contacts);
        }
    }

    /**
     * Filters the adapter after every edit, using the field's whole text lowercased in the default
     * locale; edits made before the adapter exists are ignored.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String searchText = mSearchEditText.getText().toString()
                    .toLowerCase(Locale.getDefault());
            if (mShowContactsAdapter != null) {
                mShowContactsAdapter.filterContacts(searchText);
            }
        }
    };

    /**
     * Host callback fired after the server accepts the nominees and they have been stored.
     */
    public interface GuardianInviteFragmentInteractionListener {
        void onGuardiansInvited();
    }
}
