/*
 * Adapter for a searchable contact list that marks rows found in a separately supplied selected
 * list and shows each marked entry's acceptance status through the status text and background.
 * mContacts holds the full list; mFilteredContacts is the shown subset, which filterContacts
 * rebuilds and which bindContact and getItemCount index. setContacts and setSelectedContacts
 * replace their data and refresh every row. Rows are matched to selected entries by comparing
 * getId() values with ==. Resend taps go to the CloveResendInviteInterFace callback.
 */
package lanvivel.commons.angelsandguardian;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import lanvivel.commons.angelsui.CloveResendInviteInterFace;
import lanvivel.commons.angelsui.ShowContactsAdapter;
import lanvivel.commons.inbox.model.CloveCMNomineeAcceptStatus;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AppResources;
import unnamed.CodedEntry;
import unnamed.Contact;
import unnamed.CloveHelper;

public class ShowSelectedGuardianAdapter extends ShowContactsAdapter {

	private static final String TAG = ShowContactsAdapter.class.getSimpleName();
	private final Context mContext;
	ArrayList<CodedEntry> mContacts;
	ArrayList<CodedEntry> mFilteredContacts = new ArrayList<CodedEntry>();
	CloveResendInviteInterFace mContactClickInterface;
	private  ArrayList<CodedEntry> mSelectedContacts;

	public ShowSelectedGuardianAdapter(Context context, ArrayList<CodedEntry> contacts, CloveResendInviteInterFace contactClickInterface) {
		super(context);
		mContext = context;
		mContacts = contacts;
		mFilteredContacts.addAll(mContacts);
		this.mContactClickInterface = contactClickInterface;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return (ViewHolder) super.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void bindContact(final ViewHolder holder, final int position) {
		// position indexes the filtered list, not mContacts, so it stays valid only for the list
		// as last filtered.
		holder.contactNameTv.setText(mFilteredContacts.get(position).getName());
		holder.contactPhoneNumberTv.setText(mFilteredContacts.get(position).getPhoneNumber());
		CloveHelper.loadContactPhoto(mContext, holder.contactPhotoIv, mFilteredContacts.get(position).getPhotoUri());

		// Mark the contact if it is among the selected guardians
		if (mSelectedContacts != null) {
			// Hidden first because holders are recycled; without the reset, a row could keep the
			// marker of the contact it showed before.
			holder.guardianSelectedIv.setVisibility(View.GONE);
			for (Contact angel : mSelectedContacts)
				if (angel.getId() == mFilteredContacts.get(position).getId()) {
					holder.guardianSelectedIv.setVisibility(View.VISIBLE);
					break;
				}
		}
		// The click passes the matching selected entry, which carries the status code, not the
		// row's own entry; it does nothing when no selection is set or the row has no match.
		holder.btResend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectedContacts == null) return;
				for (CodedEntry angel : mSelectedContacts)
					if (angel.getId() == mFilteredContacts.get(position).getId()) {
						mContactClickInterface.onResendInvite(angel);
						break;
					}
			}
		});

		// Resets all status views and the background before matching, so that an unmatched
		// recycled row always shows the unselected look.
		if (mSelectedContacts != null) {
			holder.guardianSelectedIv.setVisibility(View.GONE);
			holder.llStatusLayout.setVisibility(View.GONE);
			holder.baseLayout.setBackgroundResource(AppResources.color.clove_non_selected_color);
			for (CodedEntry angel : mSelectedContacts)
				if (angel.getId() == mFilteredContacts.get(position).getId()) {

					holder.guardianSelectedIv.setVisibility(View.VISIBLE);
					holder.tvStatusText.setVisibility(View.VISIBLE);

					// An accepted entry gets the selected background and no status line;
					// NO_ACTION_YET and any code not listed here show the no-action text, and
					// REJECT shows the rejection text.
					if(angel.getCode()== CloveCMNomineeAcceptStatus.ACCEPT.getIntValue()){
						holder.llStatusLayout.setVisibility(View.GONE);
						holder.baseLayout.setBackgroundResource(AppResources.color.clove_selected_color);
					}

					else if(angel.getCode()== CloveCMNomineeAcceptStatus.NO_ACTION_YET.getIntValue()){
						holder.llStatusLayout.setVisibility(View.VISIBLE);
						holder.tvStatusText.setText("No action from user!  ");
						holder.baseLayout.setBackgroundResource(AppResources.color.clove_non_selected_color);
					}

					else if(angel.getCode()== CloveCMNomineeAcceptStatus.REJECT.getIntValue()){
						holder.llStatusLayout.setVisibility(View.VISIBLE);
						holder.tvStatusText.setText("User rejected request");
						holder.baseLayout.setBackgroundResource(AppResources.color.clove_non_selected_color);
					}

					else{
						holder.llStatusLayout.setVisibility(View.VISIBLE);
						holder.tvStatusText.setText("No action from user!  ");
						holder.baseLayout.setBackgroundResource(AppResources.color.clove_non_selected_color);
					}

					break;
				}
		}
	}

	@Override
	public int getItemCount() {
		return mFilteredContacts.size();
	}

	@Override
	public void filterContacts(String filter) {
		// A null or empty filter restores the full list.
		if (filter != null && filter.length() > 0) {
			// Both the query and each name are lowercased with the default locale, so the filter
			// "Ra" keeps both "Ravi" and "Kiran".
			final String query = filter.toLowerCase(Locale.getDefault());
			mFilteredContacts.clear();
			for (CodedEntry c : mContacts) {
				final String lowerCaseName = c.getName().toLowerCase(Locale.getDefault());
				if (lowerCaseName.contains(query)) {
					mFilteredContacts.add(c);
				}
			}
		} else {
			mFilteredContacts.clear();
			mFilteredContacts.addAll(mContacts);
		}
		notifyDataSetChanged();
	}

	public void setSelectedContacts(ArrayList<CodedEntry> selectedGuardians) {

		// Stores the caller's list reference; the adapter makes no copy of its own.
		this.mSelectedContacts = selectedGuardians;
		notifyDataSetChanged();
	}
	public void setContacts(ArrayList<CodedEntry> contactArrayList) {
		this.mContacts = contactArrayList;
		// The new list is shown unfiltered; any search text that is active is not applied again.
		this.mFilteredContacts.clear();
		this.mFilteredContacts.addAll(contactArrayList);
		notifyDataSetChanged();
	}
}
