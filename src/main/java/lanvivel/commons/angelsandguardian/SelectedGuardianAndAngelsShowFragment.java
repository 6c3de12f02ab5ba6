/*
 * Shows, in a RecyclerView, the phone contacts whose numbers match the user's nominees, each
 * tagged with that nominee's accept status. onStart registers on the Otto bus and takes contacts
 * from ContactCache, or from a background task when the cache returns null; showContacts then
 * builds the matched list and a new adapter. Bus events carrying nominee lists rebuild the
 * matches, and one handler may start a GET for the second-level network. mContacts must be set by
 * showContacts before matching returns anything, and the submit button only forwards to the host
 * activity.
 */
package lanvivel.commons.angelsandguardian;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import lanvivel.commons.angelsui.CloveResendInviteInterFace;
import lanvivel.commons.model.server.MyNomineeModel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.BaseFragment;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.CodedEntry;
import unnamed.ContactCache;
import unnamed.ContactEntry;
import unnamed.LoggingJsonRequest;
import com.squareup.otto.Subscribe;

/**
* Shows the user's guardians, matched against the phone's contacts.
*/
public class SelectedGuardianAndAngelsShowFragment extends BaseFragment implements OnSecondLevelInviteeClick, CloveResendInviteInterFace {

	/**
	 * Used as the screen name, the log tag and the Volley request tag that onDestroyView cancels
	 * by.
	 */
	private static final String TAG = SelectedGuardianAndAngelsShowFragment.class.getSimpleName();
	/**
	 * Set only when the attached context implements the listener; submitGuardians calls it
	 * directly, so the host activity must implement it.
	 */
	private SelectedGuardianInviteFragmentInteractionListener mListener;

	private Button                                mSubmitButton;
	private EditText                              mSearchEditText;
	private ProgressBar                           mProgressBar;

	/**
	 * Null until showContacts runs; both matching methods return an empty list while it is null or
	 * empty.
	 */
	ArrayList<ContactEntry> mContacts;
	/**
	 * The last list received by onNomineesReceived.
	 */
	ArrayList<MyNomineeModel> mGuardians;
	ShowSelectedGuardianAdapter mShowContactsAdapter;
	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;

	/**
	 * The current matches, replaced as a whole by showContacts and onNomineesUpdated and handed to
	 * the adapter by reference.
	 */
	ArrayList<CodedEntry> selectedGuardians = new ArrayList<>();
	/**
	 * Shared parser for server responses; the concrete SecondLevelNetworkApiResponse class gives
	 * it the list element type.
	 */
	Gson gson = new Gson();

	@Override
	public String getScreenName() {
		return TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		if (getArguments() != null){
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){

		View view = inflater.inflate(AppResources.Layouts.fragment_guardian_invite, container, false);

		mRecyclerView = (RecyclerView) view.findViewById(AppResources.Ids.guardian_invite_lv_contacts);
		mProgressBar = (ProgressBar) view.findViewById(AppResources.Ids.contacts_progress_bar);
		mSearchEditText = (EditText) view.findViewById(AppResources.Ids.guardian_invite_et_searchcontacts);
		mSubmitButton = (Button) view.findViewById(AppResources.Ids.guardian_invite_submit_button);
		mSubmitButton.setText(getResources().getString(AppResources.Strings.add_remove_guardians));
		mSubmitButton.setEnabled(true);
		// The search field and the top and search rows are hidden, so this screen only lists
		// matches and offers no text filtering.
		mSearchEditText.setVisibility(View.GONE);
		view.findViewById(AppResources.Ids.guardian_invite_top_ll).setVisibility(View.GONE);
		view.findViewById(AppResources.Ids.guardian_invite_search_ll).setVisibility(View.GONE);


		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitGuardians();
			}
		});

		// Tells RecyclerView that adapter changes don't resize the view itself, so it can skip
		// some relayout.
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		return view;
	}

	@Override
	public void onStart() {
		// Registering before loading lets events posted during the load reach this fragment;
		// onStop unregisters, so no handler runs while stopped.
		BusProvider.getInstance().getBus().register(this);
		// mContacts survives a stop and restart, so a restart reuses it instead of reading
		// contacts again.
		if (mContacts == null) {
			ArrayList<ContactEntry> contacts = ContactCache.getInstance().getContacts();
			if (contacts == null) {
				new RetrieveContactsTask(getActivity()).execute();
			} else {
				showContacts(contacts);
			}
		} else {
			showProgress(false);

			showContacts(mContacts);
		}

		super.onStart();
	}

	@Override
	public void onStop() {
		BusProvider.getInstance().getBus().unregister(this);
		super.onStop();
	}

	/**
	 * Otto matches handlers by the event object's class and erases the generic type, so any
	 * ArrayList posted on the bus reaches both this method and onNomineesReceived.
	 */
	@Subscribe
	public void onNomineesUpdated(ArrayList<MyNomineeModel> myNomineeModels) {
		// An event that arrives before contacts load yields an empty list, which still replaces
		// selectedGuardians.
		selectedGuardians = matchNominees(myNomineeModels);

		// Until showContacts has created the adapter, the matches are only stored; showContacts
		// later rebuilds them from the stored nominees anyway.
		if (mShowContactsAdapter != null && selectedGuardians != null) {
			mShowContactsAdapter.setContacts(selectedGuardians);
			mShowContactsAdapter.setSelectedContacts(selectedGuardians);
		}
	}


	/**
	 * Reads phone contacts off the main thread; onPreExecute and onPostExecute run on the main
	 * thread, so they may touch views.
	 */
	class RetrieveContactsTask extends AsyncTask<Void, Void, ArrayList<ContactEntry>>{
		private final Context mContext;

		public RetrieveContactsTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
		}

		@Override
		protected ArrayList<ContactEntry> doInBackground(Void... voids) {
			return loadContacts(voids);
		}

		protected ArrayList<ContactEntry> loadContacts(Void... voids) {
			return CloveHelper.getPhoneContacts(mContext);
		}

		@Override
		protected void onPostExecute(ArrayList<ContactEntry> contactEntries) {
			onContactsLoaded(contactEntries);
		}

		protected void onContactsLoaded(ArrayList<ContactEntry> contactEntries) {
			// Any exception while showing the list is logged at debug level and swallowed, and
			// showProgress(false) is then skipped because it follows the call that threw.
			try {
				showContacts(contactEntries);
				showProgress(false);
			} catch (Exception e) {
				AppLogger.debug(TAG, e.toString());
			}
		}
	}

	@Override
	public void onAttach(Context context){
		super.onAttach(context);
		if (context instanceof SelectedGuardianInviteFragmentInteractionListener){
			mListener = (SelectedGuardianInviteFragmentInteractionListener) context;
		}
	}

	@Override
	public void onDestroyView(){
		showProgress(false);
		// Cancels second-level requests still queued under TAG, so Volley delivers no callback to
		// views being torn down.
		CloveApiClient.getInstance().cancelAll(TAG);
		super.onDestroyView();
	}

	@Override
	public void onDetach(){
		super.onDetach();
		mListener = null;
	}


	/**
	* Implemented by the host activity to be told when the user wants to
	* add or remove guardians.
	*/
	public interface SelectedGuardianInviteFragmentInteractionListener {
		void onSubmitGuardians();
	}

	/**
	 * Compares every stored nominee with every contact using PhoneNumberUtils.compare, which
	 * tolerates formatting differences. Each number is kept once, at the position of its last
	 * match: with nominee A on 555-0100 and contacts X "5550100" then Y "555 0100", X is added,
	 * then Y matches, X is found by phone and removed, and the result is [Y] with A's accept
	 * status.
	 */
	public ArrayList<CodedEntry> buildSelectedGuardians() {
		ArrayList<CodedEntry> newEntries = new ArrayList<>();
		if (mContacts == null || mContacts.size() == 0) {
			return newEntries;
		}
		ArrayList<MyNomineeModel> selectedGuardians = AppDataStore.getNominees(this.getActivity());
		for (MyNomineeModel guardian : selectedGuardians) {
			for (ContactEntry contact : mContacts) {
				if (PhoneNumberUtils.compare(guardian.getNomineeMobileNumber(), contact.getPhoneNumber())) {
					// Entries are removed by phone number rather than by contact, so a contact
					// matched by two nominees ends up with the later nominee's accept status.
					CodedEntry exists = findGuardianByPhone(newEntries, contact.getPhoneNumber());
					if (exists != null) {
						newEntries.remove(exists);
					}
					newEntries.add(new CodedEntry(contact.getContactKey(), contact.getName(), contact.getPhoneNumber(), contact.getId(), guardian.getAcceptStatus()));
				}
			}
		}

		return newEntries;
	}


	/**
	 * Runs the same matching as buildSelectedGuardians over the list passed in instead of the
	 * stored nominees; once mContacts is non-empty, a null list throws NullPointerException at the
	 * loop.
	 */
	public ArrayList<CodedEntry> matchNominees(ArrayList<MyNomineeModel> myguardians) {
		ArrayList<CodedEntry> newEntries = new ArrayList<>();
		if (mContacts == null || mContacts.size() == 0) {
			return newEntries;
		}
		ArrayList<MyNomineeModel> selectedGuardians = myguardians;
		for (MyNomineeModel guardian : selectedGuardians) {
			for (ContactEntry contact : mContacts) {
				if (PhoneNumberUtils.compare(guardian.getNomineeMobileNumber(), contact.getPhoneNumber())) {
					CodedEntry exists = findGuardianByPhone(newEntries, contact.getPhoneNumber());
					if (exists != null) {
						newEntries.remove(exists);
					}
					newEntries.add(new CodedEntry(contact.getContactKey(), contact.getName(), contact.getPhoneNumber(), contact.getId(), guardian.getAcceptStatus()));
				}
			}
		}

		return newEntries;
	}

	/**
	 * Logs the chosen item, then resets the adapter's selection to the current matches and passes
	 * null to filterContacts.
	 */
	@Override
	public void onContactSelected(unnamed.Contact item) {
		AppLogger.debug("Jordan", "Selected "+item.toString());
		mShowContactsAdapter.setSelectedContacts(selectedGuardians);
		mShowContactsAdapter.filterContacts(null);
	}

	/**
	 * Linear scan that returns the first entry PhoneNumberUtils.compare accepts, or null when none
	 * does.
	 */
	private CodedEntry findGuardianByPhone(ArrayList<CodedEntry> entries, String phone) {
		for (CodedEntry entry : entries) {
			if (PhoneNumberUtils.compare(entry.getPhoneNumber(), phone)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Order matters: mContacts must be set before buildSelectedGuardians, which otherwise returns
	 * an empty list, and a new adapter is created on every call.
	 */
	private void showContacts(ArrayList<ContactEntry> contacts) {
		mContacts = contacts;
		selectedGuardians = buildSelectedGuardians();
		mShowContactsAdapter = new ShowSelectedGuardianAdapter(getActivity(), selectedGuardians, this);
		mRecyclerView.setAdapter(mShowContactsAdapter);
		mShowContactsAdapter.setSelectedContacts(selectedGuardians);
	}

	private void showProgress(boolean show){
		if (show) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Any exception while making or showing the toast is swallowed, so a failed toast never
	 * interrupts the caller.
	 */
	private void showToast(String msg) {
		try {
			makeToast(msg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {

		}
	}

	/**
	 * Passes no guardian data; the host activity decides what to do next.
	 */
	private void submitGuardians() {
		mListener.onSubmitGuardians();
	}

	@Override
	public void onResendInvite(CodedEntry contact) {
		// The %s placeholder is filled with the current user's name from AppDataStore.
		showReminderSent(contact.getPhoneNumber(), String.format("%s has invited you to be a Guardian. Please install COVENET at ", AppDataStore.getUserData(getActivity()).getName()));
	}

	private void showReminderSent(String phone, String msg) {
		showToast("Reminder Message sent !");
	}

	/**
	 * A null list shows the generic error, an empty list asks the user to nominate a Guardian, and
	 * only a non-empty list starts the second-level request.
	 */
	@Subscribe
	public void onNomineesReceived(ArrayList<MyNomineeModel> myNomineeModels) {
		mGuardians = myNomineeModels;
		showProgress(false);
		if (mGuardians == null){
			makeToast(AppResources.Strings.unexpected_error, Toast.LENGTH_SHORT).show();
		}else if(mGuardians.size()==0){
			makeToast("Please ensure you have at least one Guardian Nominated", Toast.LENGTH_LONG).show();
		}else{
			fetchSecondLevelNetwork();
		}
	}

	/**
	 * Sends a GET to getMySecondLevelNetwork/ followed by the user id, with no body; Volley
	 * delivers both listeners on the main thread, so they may update views.
	 */
	private void fetchSecondLevelNetwork() {

		showProgress(true);
		String url = CloveApiClient.getInstance().buildUrl("getMySecondLevelNetwork/"+AppDataStore.getUserId(getActivity()));

		LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response){
				handleResponse(response);
			}

			// The progress bar is hidden first, so it disappears on every outcome, including the
			// error toasts.
			public void handleResponse(JSONObject response){
				showProgress(false);
				// A non-null response whose status is not exactly "OK" is logged with the server
				// message and shown as the generic error.
				if (response != null) {
					SecondLevelNetworkApiResponse genericResponse = gson.fromJson(response.toString(), SecondLevelNetworkApiResponse.class);
					if (genericResponse.getStatus().equals("OK")) {
						handleSecondLevelResponse(genericResponse);
					} else {
						AppLogger.debug(TAG, "Error in getMySecondLevelNetwork/ " + genericResponse.getMessage());
						makeToast(AppResources.Strings.unexpected_error, Toast.LENGTH_SHORT).show();
					}
				} else {
					makeToast(AppResources.Strings.unexpected_error, Toast.LENGTH_SHORT).show();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP errors hide the progress bar and show the generic error without
				// retrying.
				showProgress(false);
				AppLogger.debug(TAG, "volley Error : " + error.toString());
				makeToast(AppResources.Strings.unexpected_error, Toast.LENGTH_SHORT).show();
			}
		});
		request.setTag(TAG);
		CloveApiClient.getInstance().addToRequestQueue(request);

	}

	private void handleSecondLevelResponse(SecondLevelNetworkApiResponse genericResponse) {
		ArrayList<InviteeDataModel> invitees = genericResponse.getData();
		showProgress(false);
	}

}
