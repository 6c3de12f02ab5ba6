/*
 * Loads device contacts, either from a shared cache or through a background task, lets the user
 * toggle guardians, and posts the selection as an invite request. onStart decides whether to use
 * cached contacts, start a fresh load, or reattach the existing adapter. setContacts builds the
 * adapter and seeds the selection from stored invitees whose numbers match a contact. Selection
 * callbacks change selectedGuardians and push it back to the adapter. Submitting sends only when
 * the selection has grown past the count seeded from stored invitees. A successful response stores
 * the returned invitees and notifies the host activity, which onAttach requires to implement
 * AngelInviteFragmentInteractionListener.
 */
package lanvivel.commons.angelsui;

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
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.model.server.MyInviteesModel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.CloveApiClient;
import unnamed.ApiResponse;
import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.BaseFragment;
import unnamed.Contact;
import unnamed.ContactCache;
import unnamed.CloveHelper;
import unnamed.LoggingJsonRequest;
import unnamed.PhoneNumberHelper;

/**
 * This fragment allows users to select and invite guardian angels.
 * Use the {@link AngelInviteFragment#newInstance(boolean)} factory method to
 * create an instance of this fragment (recommended). Activities hosting this fragment are required
 * to implement AngelInviteFragmentInteractionListener interface.
 */
public class AngelInviteFragment extends BaseFragment implements lanvivel.commons.safetycommons.CloveContactSelectInterface<Contact> {


	private static final String IS_FROM_DASHBOARD_KEY = "is-from-dashboard";
	private static final String TAG = AngelInviteFragment.class.getSimpleName();
	/**
	 * When this key is absent from the arguments, onCreate falls back to 2.
	 */
	private final static String NUMBER_OF_ANGELS_TO_SELECT_KEY = "min-angels-to-select";
	private AngelInviteFragmentInteractionListener mListener;
	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private ProgressBar mProgressBar;
	private SearchView mSearchEditText;
	private Button mSubmitButton;
	lanvivel.commons.safetycommons.ShowContactsAdapter mShowContactsAdapter;
	/**
	 * After setContacts this list also holds the contacts that were invited earlier, so its size
	 * counts old and new entries together.
	 */
	ArrayList<Contact> selectedGuardians = new ArrayList<>();
	ArrayList<Contact> mContacts;
	/**
	 * Contacts that were already invited; onContactDeselected refuses to toggle any entry whose id
	 * matches one of them.
	 */
	private ArrayList<Contact> existingClovers;
	Gson gson = new Gson();

	private TextView mAngelsSelectedTv;
	ImageView ivAngelOne;
	ImageView ivAngelTwo;
	private ImageView mRefreshButton;
	private RotateAnimation rotateAnim;
	private int minNumberOfAngelsToSelect=2; // Default
	private boolean mFromDashboard = false;

	/**
	 * Number of entries seeded from stored invitees; the submit button compares the selection size
	 * against it.
	 */
	int alreadySelectedAngelsCount = 0;

	private ArrayList<MyInviteesModel> mExistingUserInvitees;

	/**
	 * Use this factory method to create an instance of this fragment, minimum two angels required
	 *
	 * @return A new instance of fragment AngelInviteFragment.
	 */
	public static AngelInviteFragment newInstance(boolean IsFromLaunchedFromDashboard) {
		// Sets no minimum, so onCreate uses the default of 2.
		AngelInviteFragment fragment = new AngelInviteFragment();
		Bundle args = new Bundle();
		args.putBoolean(IS_FROM_DASHBOARD_KEY, IsFromLaunchedFromDashboard);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Use this factory method to specify the minimum number of angels required
	 *
	 * @return A new instance of fragment AngelInviteFragment.
	 */
	public static AngelInviteFragment newInstanceWithMinimum(boolean IsFromLaunchedFromDashboard, int minRequired) {
		AngelInviteFragment fragment = new AngelInviteFragment();
		Bundle args = new Bundle();
		args.putInt(NUMBER_OF_ANGELS_TO_SELECT_KEY, minRequired);
		args.putBoolean(IS_FROM_DASHBOARD_KEY, IsFromLaunchedFromDashboard);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public String getScreenName() {
		return TAG;
	}

	public AngelInviteFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// The default applies when the fragment was created by newInstance, which puts no
			// minimum into the arguments.
			minNumberOfAngelsToSelect = getArguments().getInt(NUMBER_OF_ANGELS_TO_SELECT_KEY,2);
			mFromDashboard = getArguments().getBoolean(IS_FROM_DASHBOARD_KEY);
		} else {
			minNumberOfAngelsToSelect=2;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(AppResources.Layouts.fragment_guardian_angel_invite, container, false);
		mRecyclerView = (RecyclerView) view.findViewById(AppResources.Ids.guardian_angel_invite_lv_contacts);
		mProgressBar = (ProgressBar) view.findViewById(AppResources.Ids.guardian_angel_invite_contacts_progress_bar);
		mSearchEditText = (SearchView) view.findViewById(AppResources.Ids.guardian_angel_invite_et_searchcontacts);
		mSubmitButton = (Button) view.findViewById(AppResources.Ids.guardian_angel_invite_submit_button);
		mRefreshButton = (ImageView) view.findViewById(AppResources.Ids.refresh_icon);
		mRefreshButton.setVisibility(View.VISIBLE);

		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spins the icon around its centre without end; RetrieveContactsTask removes the
				// animation once loading finishes.
				rotateAnim = new RotateAnimation(0f, 360f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnim.setInterpolator(new LinearInterpolator());
				rotateAnim.setDuration(2000);
				rotateAnim.setRepeatCount(Animation.INFINITE);

				mRefreshButton.startAnimation(rotateAnim);
				new RetrieveContactsTask(getActivity()).execute();
			}
		});

		mAngelsSelectedTv = (TextView) view.findViewById(AppResources.Ids.guardian_angel_invite_start_selecting_angels_tv);


		// On a first creation mContacts is still null, so this gives 0, and setContacts sets the
		// real count later; on a recreated view the existing contacts are used.
		alreadySelectedAngelsCount = getExistingInvitees().size();

		// From the dashboard the icon row is hidden and the two icon fields stay null, which
		// updateSelectedCount and resetAngelIcons check for.
		if(mFromDashboard){
			view.findViewById(AppResources.Ids.guardian_angel_invite_five_icons_ll).setVisibility(View.GONE);
		}else{
			ivAngelOne = (ImageView)view.findViewById(AppResources.Ids.guardian_angel_one);
			ivAngelTwo = (ImageView)view.findViewById(AppResources.Ids.guardian_angel_two);
		}



		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With 2 earlier invitees and 1 new pick, 3 - 2 = 1 > 0, so the invites are sent;
				// the request then carries all 3 selected contacts. The 1 passed to makeToast
				// equals Toast.LENGTH_LONG.
				if(selectedGuardians.size()-alreadySelectedAngelsCount > 0) {
					sendInvites();
				}
				else {
					makeToast(getString(AppResources.Strings.please_select_clovers), 1).show();
				}
			}
		});
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		return view;
	}

	private void addPendingInvitees(ArrayList<MyInviteesModel> pendingInvitees) {
		for(MyInviteesModel model :  pendingInvitees) {
			if(model.getAcceptStatus() == 0) {
				onInviteeAdded(model.getNomineeMobileNumber(), model.getNomineeName());
			}
		}
	}

	@Override
	public void onStart() {
		// Every branch except the background load hides the bar again at once through setContacts
		// or the last branch; the task hides it when it finishes.
		showProgress(true);
		// First start: cached contacts are used when there are any, otherwise they are loaded in
		// the background.
		if (mContacts == null) {
			ArrayList<Contact> contacts = ContactCache.getInstance().getContacts();
			if (contacts == null) {
				new RetrieveContactsTask(getActivity()).execute();
			} else {
				setContacts(contacts);
			}
		} else if(selectedGuardians.size() == 0 || mShowContactsAdapter == null){
			setContacts(mContacts);
		} else {
			mRecyclerView.setAdapter(mShowContactsAdapter);
			showProgress(false);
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
		if (context instanceof AngelInviteFragmentInteractionListener) {
			mListener = (AngelInviteFragmentInteractionListener) context;
		} else {
			// The host has to implement the listener, because sendInvites reports success through
			// it.
			throw new RuntimeException(context.toString() + " must implement AngelInviteFragmentInteractionListener");
		}
	}

	/**
	 * Runs on every setContacts call, so the listeners are registered again for each new adapter.
	 */
	private void setupSearch() {
		mSearchEditText.setIconifiedByDefault(false);
		mSearchEditText.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				if (mShowContactsAdapter != null) {
					mShowContactsAdapter.filterContacts(newText.toLowerCase(Locale.getDefault()));
				}
				return false;
			}
		});
		mSearchEditText.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// A null filter makes the adapter show every contact again.
				mShowContactsAdapter.filterContacts(null);
				return false;
			}
		});
	}

	@Override
	public void onDestroyView() {
		showProgress(false);
		// Requests carry TAG (see sendInvites), so this cancels invite calls still in flight and
		// Volley then delivers none of their callbacks.
		CloveApiClient.getInstance().cancelRequests(TAG);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Matches each stored invitee against each contact by phone number and builds a Contact from
	 * the invitee's id, name and number together with the contact's id. It returns an empty list
	 * when no contacts are loaded yet. An invitee whose number matches several contacts yields
	 * several entries.
	 */
	public ArrayList<Contact> getExistingInvitees() {
		ArrayList<Contact> existingInvitees = new ArrayList<>();
		if(mContacts != null && mContacts.size() != 0) {
			// check existing nominees
			mExistingUserInvitees = AppDataStore.getInvitees(getActivity());
			Contact k;
			for(MyInviteesModel nominee : mExistingUserInvitees) {
				for(Contact contact : mContacts) {
					String numberWithPrefix = contact.getPhoneNumber();
					// A contact number without "+91" has it prepended before
					// PhoneNumberUtils.compare, so a ten-digit local number can match a stored
					// number in international form.
					if (!contact.getPhoneNumber().startsWith("+91"))
						numberWithPrefix = "+91" + contact.getPhoneNumber();
					if (PhoneNumberUtils.compare(nominee.getNomineeMobileNumber(), numberWithPrefix))
					{
						k = new Contact(nominee.getId().toString(), nominee.getNomineeName(), nominee.nomineeMobileNumber,
								contact.getId());
						existingInvitees.add(k);
					}
				}
			}
		}
		return existingInvitees;
	}

	@Override
	public void onContactSelected(Contact contact) {

		AppLogger.debug("Robin", "Selected "+contact.toString());
		// Toggles by equals: an equal entry is removed, otherwise the contact is added. Unlike
		// onContactDeselected, this does not check existingClovers or the validity of the phone
		// number.
		if(selectedGuardians.contains(contact)) {
			selectedGuardians.remove(contact);
			showToast(String.format(getString(AppResources.Strings.contact_removed), contact.getName()));
		} else {
			addOrReplaceContact(selectedGuardians, contact, true);

		}


		updateSelectedCount();
		// Passes the updated list to the adapter so the rows redraw their marks.
		mShowContactsAdapter.setAngelContacts(selectedGuardians);
	}

	@Override
	public void onContactDeselected(Contact contact) {
		// Also toggles, like onContactSelected, but rejects invalid numbers first and blocks any
		// contact whose id matches an earlier invitee.
		if(CloveHelper.isValidPhoneNumber(contact.getPhoneNumber())) {
			for(Contact cont:existingClovers) {
				if (cont.getId() == contact.getId()) {
					makeToast(getString(AppResources.Strings.already_clover), 1).show();
					return;
				}
			}

			if(selectedGuardians.contains(contact)) {
				selectedGuardians.remove(contact);
				showToast(String.format(getString(AppResources.Strings.contact_removed), contact.getName()));
			} else {
				addOrReplaceContact(selectedGuardians, contact, true);

			}

			if(selectedGuardians.size() >= minNumberOfAngelsToSelect) {
			}

			updateSelectedCount();
			mShowContactsAdapter.setAngelContacts(selectedGuardians);


		} else {
			makeToast(String.format(getString(AppResources.Strings.invalid_phone_number), contact.getPhoneNumber()), 1).show();
		}
	}


	/**
	 * Adds the contact when no equal entry is in the list; when there is one, it is replaced so
	 * that the newer name is kept. Either way a toast is shown only if showToast is true.
	 */
	private void addOrReplaceContact(ArrayList<Contact> contacts, Contact contact, boolean showToast) {
		// First try to see if phone number matches then replace the entry with this one
		Contact matched = null;
		for (Contact contProcessed : contacts) {
			if (contact.equals(contProcessed)) {
				matched = contProcessed;
				break;
			}
		}
		if (matched == null) {
			contacts.add(contact);
			if (showToast)
				showToast(String.format(getString(AppResources.Strings.contact_added), contact.getName()));
		} else {
			contacts.remove(matched);
			contacts.add(contact);
			if (showToast)
				showToast(matched.getName() + "'s phone number matches " + contact.getName() + ". Name updated");
		}
	}

	/**
	 * The size includes earlier invitees. Only the first two icons reflect it, so with 3 or more
	 * only the text changes and the icons stay as they were set at 2.
	 */
	private void updateSelectedCount() {
		switch (selectedGuardians.size()) {
			case 0:
				resetAngelIcons();
				mAngelsSelectedTv.setText(getString(AppResources.Strings.start_selecting_angels));
				break;
			case 1:
				if (ivAngelOne != null && ivAngelTwo != null) {
					ivAngelOne.setImageResource(AppResources.drawable.selected_angel);
					ivAngelTwo.setImageResource(AppResources.drawable.non_selected_angel);
				}
				mAngelsSelectedTv.setText(String.format(getString(AppResources.Strings.angels_selected_with_number_msg), selectedGuardians.size()));
				break;
			case 2:
				if (ivAngelOne != null && ivAngelTwo != null) {
					ivAngelOne.setImageResource(AppResources.drawable.selected_angel);
					ivAngelTwo.setImageResource(AppResources.drawable.selected_angel);
				}
				mAngelsSelectedTv.setText(String.format(getString(AppResources.Strings.angels_selected_with_number_msg), selectedGuardians.size()));
				break;
			default:
				mAngelsSelectedTv.setText(String.format(getString(AppResources.Strings.angels_selected_with_number_msg), selectedGuardians.size()));
		}
	}

	private void resetAngelIcons() {
		// The angel icons are not set up when launched from the dashboard
		if (ivAngelOne == null || ivAngelTwo == null) {
			return;
		}
		ivAngelOne.setImageResource(AppResources.drawable.non_selected_angel);
		ivAngelTwo.setImageResource(AppResources.drawable.non_selected_angel);
	}

	/**
	 * mContacts must be set before getExistingInvitees runs, because that method matches against
	 * it. It is called twice so that the two lists are separate; removals from selectedGuardians
	 * do not affect existingClovers.
	 */
	private void setContacts(ArrayList<Contact> contacts) {
		this.mContacts = contacts;
		mShowContactsAdapter = new lanvivel.commons.safetycommons.ShowContactsAdapter(getActivity(), mContacts, this, false);
		mRecyclerView.setAdapter(mShowContactsAdapter);
		selectedGuardians = getExistingInvitees();

		existingClovers = getExistingInvitees();

		mShowContactsAdapter.setAngelContacts(selectedGuardians);
		showProgress(false);
		// Everything selected at this point came from stored invitees, so this becomes the
		// baseline that submitting must exceed.
		alreadySelectedAngelsCount = selectedGuardians.size();
		updateSelectedCount();
		setupSearch();
	}

	private void showProgress(boolean show) {
		if (show) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a short toast and cancels it after one second; any exception from showing or
	 * cancelling is ignored.
	 */
	private void showToast(String message) {
		final Toast toast = makeToast(message, Toast.LENGTH_SHORT);
		try {
			toast.show();
			// Cancel the toast after one second
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						toast.cancel();
					} catch (Exception e) {

					}
				}
			}, 1000);
		} catch (Exception e) {

		}
	}


	/**
	 * Does nothing when buildInviteInput returns null because of a bad number. Otherwise it POSTs
	 * the Gson-serialized selection to invitePeople/<user id>.
	 */
	private void sendInvites() {
		AngelInviteApiInput angelInviteInput = buildInviteInput();
		if (angelInviteInput != null) {
			showProgress(true);
			try {
				String url = CloveApiClient.getInstance().buildApiUrl("invitePeople/" + AppDataStore.getUserId(getActivity()));
				LoggingJsonRequest postRequest = new LoggingJsonRequest(Request.Method.POST, url,
						new JSONObject(gson.toJson(angelInviteInput)), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							showProgress(false);
							if (response != null) {
								// Now it is important to update the invitees into the datastore
								ApiResponse<ArrayList<MyInviteesModel>> apiResponse = gson.fromJson(response.toString(), new TypeToken<ApiResponse<List<MyInviteesModel>>>() {
								}.getType());
								// Only the status "OK" counts as success: the invitees service is
								// started, the returned invitees are saved, and the host is
								// notified.
								if (apiResponse.getStatus().equals("OK")) {
									AppDataStore.startInviteesService(getActivity());
									// Now save the nominees in the data store
									ArrayList<MyInviteesModel> inviteesList = apiResponse.getData();
									AppDataStore.saveInvitees(getActivity(), inviteesList);
									addPendingInvitees(inviteesList);
									showToast(getString(AppResources.Strings.angels_invited_success));
									mListener.onInvitesSent();
								} else {
									AppLogger.debug(TAG, "Error: " + apiResponse.getMessage());
									showToast(getString(AppResources.Strings.unexpected_error));
								}
							} else {
								showToast(getString(AppResources.Strings.unexpected_error));
							}
						} catch (Exception e) {
							showToast(getString(AppResources.Strings.unexpected_error));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showProgress(false);
						AppLogger.debug(TAG, "volley Error : " + error.toString());
						// Every Volley error, whatever its cause, shows the connection message.
						showToast(getString(AppResources.Strings.internet_connection));
					}
				});
				// Tagged so that onDestroyView can cancel it.
				postRequest.setTag(TAG);
				CloveApiClient.getInstance().addRequest(postRequest);
			} catch (Exception e) {
				showProgress(false);
				AppLogger.debug(TAG, "Exception saving nominees : " + e.toString());
			}
		}
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity.
	 */
	public interface AngelInviteFragmentInteractionListener {
		/**
		 * Called after the server accepts the invites and the returned invitees have been saved.
		 */
		public void onInvitesSent();
	}

	private void onInviteeAdded(String phone, String name) {
	}

	/**
	 * Converts each selected number to E.164. The first number that cannot be converted makes the
	 * result null and shows that number in a toast, so no partial request is built.
	 */
	private AngelInviteApiInput buildInviteInput() {
		AngelInviteApiInput input =  new AngelInviteApiInput();
		for(Contact contact : selectedGuardians) {
			String number = PhoneNumberHelper.toE164Number(getActivity(), contact.getPhoneNumber());
			if(number != null) {
				input.addContact(new Contact(contact.getContactKey(), contact.getName(), number, contact.getId()));
			} else {
				input = null;
				showToast(String.format(getString(AppResources.Strings.invalid_phone_number2), contact.getPhoneNumber()));
				break;
			}
		}
		return input;
	}

	/**
	 * Loads the contacts off the main thread, then caches them and applies them on the main
	 * thread.
	 */
	class RetrieveContactsTask extends AsyncTask<Void, Void, ArrayList<Contact>> {

		private final Context mContext;

		public RetrieveContactsTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// rotateAnim is set only after a refresh tap, so the progress bar appears on the first
			// load and the spinning icon stands in for it on refreshes.
			if (rotateAnim == null)
				showProgress(true);
		}

		@Override
		protected ArrayList<Contact> doInBackground(Void... v) {

			return CloveHelper.loadContacts(mContext);
		}

		@Override
		protected void onPostExecute(ArrayList<Contact> contacts) {
			try {
				// Caching the result lets a later onStart skip the background load.
				ContactCache.getInstance().saveContacts(contacts);
				setContacts(contacts);
				showProgress(false);
				// Removes the endless spin that the refresh button started.
				if (rotateAnim != null && rotateAnim.hasStarted()) {
					mRefreshButton.setAnimation(null);
				}

			} catch (Exception e) {
				AppLogger.debug(TAG, e.toString());
			}
		}
	}


}
