/*
 * Shows the user's invited guardians as a list matched against the phone's contacts, and lets the
 * host activity start inviting more. On start it takes contacts from the fragment's own copy, then
 * from ContactCache, and otherwise from a background RetrieveContactsTask. showContacts stores
 * them in mContacts, matches the invitees kept in AppDataStore by phone number, and builds a
 * ShowSelectedAngelAdapter over the matches. While started, it listens on the event bus for
 * MyInviteesContainer updates and matches them again against mContacts. Tapping a row opens a
 * re-invite dialog, and the adapter's resend button reports back through onResendInvite.
 */
package lanvivel.commons.angelsui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import lanvivel.commons.model.server.MyInviteesContainer;
import lanvivel.commons.model.server.MyInviteesModel;

import com.google.gson.Gson;

import java.util.ArrayList;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppContext;
import unnamed.AppResources;
import unnamed.BaseFragment;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.CodedEntry;
import unnamed.ContactCache;
import unnamed.Contact;
import com.squareup.otto.Subscribe;

public class SelectedAngelShowFragment extends BaseFragment implements CloveResendInviteInterFace {

    @Override
    public String getScreenName() {
        return TAG;
    }

    /**
     * Serves both as the screen name and as the tag passed to cancelRequests when the view is
     * destroyed.
     */
    private static final String TAG = SelectedAngelShowFragment.class.getSimpleName();

    Gson gson = new Gson();
    private EditText mSearchEditText;

    /**
     * Holds the current matches of invitees to contacts. showContacts and bus updates replace it,
     * and the row click listener reads it at tap time.
     */
    ArrayList<CodedEntry> selectedGuardians = new ArrayList<>();

    /**
     * Stays null until the first load finishes, which is how onStart decides whether contacts must
     * be loaded again.
     */
    ArrayList<Contact> mContacts;

    private RecyclerView mRecyclerView;
    ShowSelectedAngelAdapter mShowContactsAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Kept so that showContacts can remove the previous listener before adding a new one.
     */
    private RecyclerTouchListener mTouchListener;


    /**
     * Set in onAttach and cleared in onDetach; the invite-more button calls through it.
     */
    private SelectedAngelShowFragmentListener mListener;
    private ProgressBar mProgressBar;
    private Button mSubmitButton;



    public SelectedAngelShowFragment() {
        // Required empty public constructor
    }

    public interface SelectedAngelShowFragmentListener{
        public void onInviteMore();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(AppResources.Layouts.fragment_selected_angel_show, container, false);

        //contacts listView

        mRecyclerView = (RecyclerView) view.findViewById(AppResources.Ids.selected_angels_lv_contacts);
        mProgressBar = (ProgressBar) view.findViewById(AppResources.Ids.selected_angels_contacts_progress_bar);
        mSubmitButton = (Button) view.findViewById(AppResources.Ids.selected_angels_invite_more_button);
        mSubmitButton.setEnabled(true);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyInviteMore();
            }
        });

        // use a linear layout manager
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);



        return view;
    }

    @Override
    public void onStart() {
        // A copy kept from an earlier view is reused directly; otherwise the shared cache is tried
        // before the slower contact load.
        if (mContacts == null) {
            // fetch contacts from cache
            final ArrayList<Contact> contacts = ContactCache.getInstance().getContacts();
            if(contacts == null) {
                // fetch contacts in an async way
                RetrieveContactsTask task = new RetrieveContactsTask(getActivity());
                task.execute();
            } else {
                // show contacts
                showContacts(contacts);
            }
        } else {
            // Hides the new view's progress bar, since no load is needed on this path.
            showProgress(false);
            showContacts(mContacts);
        }

        // Paired with the unregister in onStop, so invitee updates arrive only while the screen is
        // started.
        BusProvider.getInstance().getBus().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        BusProvider.getInstance().getBus().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onInviteesUpdated(MyInviteesContainer container) {
        // Matching uses mContacts, so an update that arrives before contacts load yields an empty
        // list and, with no adapter built yet, changes nothing on screen.
        selectedGuardians = matchInviteesToContacts(container.getMyInvitees());
        if (mShowContactsAdapter != null && selectedGuardians != null) {
            // The same list becomes both the rows and the selection, so every row is marked as a
            // guardian.
            mShowContactsAdapter.setContacts(selectedGuardians);
                mShowContactsAdapter.setSelectedContacts(selectedGuardians);
            }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement the listener; otherwise attaching fails at once.
        if (context instanceof SelectedAngelShowFragmentListener) {
            mListener = (SelectedAngelShowFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SelectedAngelShowFragmentListener");
        }
    }

    @Override
    public void onDestroyView() {
        showProgress(false);
        CloveApiClient.getInstance().cancelRequests((Object) TAG);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Matches the invitees saved in AppDataStore against mContacts using the same steps as
     * matchInviteesToContacts. It returns an empty list when no contacts are loaded.
     */
    public ArrayList<CodedEntry> loadSelectedGuardians(){

        ArrayList<CodedEntry> guardians = new ArrayList<>();

        if (mContacts == null || mContacts.size() == 0){
            return guardians;
        }

        final ArrayList<MyInviteesModel> invitees = AppDataStore.getInvitees(getActivity());

        // Every invitee is tried against every contact, so the work grows as the number of
        // invitees times the number of contacts.
        for (MyInviteesModel invitee : invitees) {
            // check if this invitee matches any of loaded contact item
            for (Contact contact : mContacts) {
                // compare phone numbers
                if(PhoneNumberUtils.compare(invitee.getNomineeMobileNumber(), contact.getPhoneNumber())) {
                    // found a match
                    final CodedEntry existingGuardian =
                            findGuardianByPhone(guardians, contact.getPhoneNumber());
                    // Dropping an earlier entry with an equivalent number keeps one entry per
                    // number, and the last matching pair wins and moves to the end. For example,
                    // two invitees with the same number and statuses 0 then 1 leave a single entry
                    // with status 1.
                    if (null != existingGuardian) {
                        guardians.remove(existingGuardian);
                    }
                    guardians.add(new CodedEntry(contact.getContactKey(), contact.getName(), contact.getPhoneNumber(),
                            contact.getId(), invitee.getAcceptStatus()));
                }
            }
        }

        return guardians;
    }

    /**
     * Performs the same matching as loadSelectedGuardians, but over invitees supplied by the
     * caller, here the bus update. A null invitee list or no loaded contacts gives an empty list.
     */
    public ArrayList<CodedEntry> matchInviteesToContacts(ArrayList<MyInviteesModel> invitees){

        ArrayList<CodedEntry> guardians = new ArrayList<>();

        if (mContacts == null || mContacts.size() == 0 || invitees == null){
            return guardians;
        }
        // check if this invitee matches any of loaded contact item
        for (MyInviteesModel invitee : invitees) {
            for (Contact contact : mContacts) {
                // compare phone numbers
                if(PhoneNumberUtils.compare(invitee.getNomineeMobileNumber(), contact.getPhoneNumber())) {
                    // found a match
                    final CodedEntry existingGuardian =
                            findGuardianByPhone(guardians, contact.getPhoneNumber());
                    if (null != existingGuardian) {
                        guardians.remove(existingGuardian);
                    }
                    guardians.add(new CodedEntry(contact.getContactKey(), contact.getName(), contact.getPhoneNumber(),
                            contact.getId(), invitee.getAcceptStatus()));
                }
            }
        }
        return guardians;
    }

    private void showContacts(ArrayList<Contact> contacts) {
        // Keeps the contacts so that later bus updates and later onStart calls can reuse them.
        mContacts = contacts;
        selectedGuardians = loadSelectedGuardians();
        // Builds a new adapter on each call, with the same selectedGuardians list as both its rows
        // and its selection, so every row shows as selected.
        mShowContactsAdapter = new ShowSelectedAngelAdapter(getActivity(), selectedGuardians , this);
        mRecyclerView.setAdapter(mShowContactsAdapter);
        mShowContactsAdapter.setSelectedContacts(selectedGuardians);
        // showContacts runs on every onStart, so the old listener is removed first to keep a tap
        // from firing more than once.
        if (mTouchListener != null) {
            mRecyclerView.removeOnItemTouchListener(mTouchListener);
        }
        mRecyclerView.addOnItemTouchListener(mTouchListener = new RecyclerTouchListener(AppContext.getContext(), mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // selectedGuardians is read when the row is tapped, so it reflects the latest bus
                // update, and position indexes that list.
                showResendDialog(getActivity(), selectedGuardians,position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }


    /**
     * An inner class, so it holds the fragment and calls its showContacts and showProgress on the
     * main thread.
     */
    class RetrieveContactsTask extends AsyncTask<Void, Void, ArrayList<Contact>> {
        private final Context mContext;

        public RetrieveContactsTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background load starts.
            showProgress(true);
        }

        @Override
        protected ArrayList<Contact> doInBackground(Void... params) {
            // Runs on a worker thread and only loads the contacts, without touching any views.
            return fetchContacts(params);
        }

        protected ArrayList<Contact> fetchContacts(Void... params) {
            return CloveHelper.loadContacts(mContext);
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> result) {
            applyContacts(result);
        }

        protected void applyContacts(ArrayList<Contact> result) {
            try {
                // If showContacts throws, the exception is logged at debug level and swallowed,
                // and the progress bar stays visible because showProgress(false) is skipped.
                showContacts(result);
                showProgress(false);
            }catch (Exception e){
                AppLogger.debug(TAG,e.toString());
            }
        }
    }

    private void showProgress(boolean show) {
        if(show) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void showMessage(String message) {
        try{
            // Any failure to show the toast is ignored.
            makeToast(message, 0).show();
        }
        catch (Exception e){

        }
    }

    private void notifyInviteMore() {
        // mListener is null after onDetach, so this works only while the fragment is attached.
        mListener.onInviteMore();
    }

    @Override
    public void onContactSelected(Contact contact) {

    }

    @Override
    public void onResendInvite(CodedEntry contact) {
        // prepare invite message
        final StringBuilder inviteMessage = new StringBuilder();
        // The message is formatted with the user's name from AppDataStore, then handed to
        // sendReminderFeedback together with the contact's number.
        inviteMessage.append(String.format("%s has invited you to be a Guardian. Please install COVENET at ",
                AppDataStore.getUserData(getActivity()).getName()));
        sendReminderFeedback(contact.getPhoneNumber(), inviteMessage.toString());
    }

    private void sendReminderFeedback(String phoneNumber, String inviteMessage) {

        showMessage(getResources().getString(AppResources.Strings.sms_reminder_sent));
    }


    /**
     * Returns the first guardian whose number loosely matches targetPhone, or null when none does.
     */
    private CodedEntry findGuardianByPhone(ArrayList<CodedEntry> guardians, String targetPhone) {
        for (CodedEntry guardian : guardians) {
            if (PhoneNumberUtils.compare(guardian.getPhoneNumber(), targetPhone)) {
                return guardian;
            }
        }
        return null;
    }



    /**
     * Reuses the delete dialog layout, relabels its confirm button for re-inviting and hides the
     * cancel button; the remaining button only closes the dialog.
     */
    public void showResendDialog(Context c, ArrayList<CodedEntry> contactsList, int position) {

        final Dialog d = new Dialog(c);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(AppResources.Layouts.delete_dialog);
        Button btCancel = (Button) d.findViewById(AppResources.Ids.dialog_cancel);
        Button btDelete = (Button) d.findViewById(AppResources.Ids.dialog_delete);

        TextView tvTitle = (TextView) d.findViewById(AppResources.Ids.dialog_message);
        tvTitle.setText("Do u want to Re-Invite?");
        btDelete.setText("Re-Invite");
        btCancel.setVisibility(View.GONE);
        // position must be a valid index into contactsList; the name of the tapped entry is shown
        // as a toast.
        makeToast(contactsList.get(position).getName(), 1).show();

        btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        d.show();
    }
}
