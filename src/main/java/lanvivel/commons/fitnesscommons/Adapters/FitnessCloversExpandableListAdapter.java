/*
 * Drives a two-level list of fitness buddies: each group header is a title string, and its rows
 * are the FitnessCloverData entries stored under that same title in a map. getGroupView shows the
 * title, an expand arrow and a count of pending requests from countPendingRequests. getChildView
 * builds each row: it picks which side of a request to show, loads and caches a round profile
 * picture, and sets the two action buttons. Button taps are sent to the
 * FitnessManageCloversListInterface callback and logged to analytics. updateClovers swaps in new
 * headers and map together, so every header must stay a key of the map.
 */
package lanvivel.commons.fitnesscommons.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.analytics.Buddy;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.fitnesscommons.FitnessManageCloversListInterface;
import lanvivel.commons.fitnesscommons.model.FitnessCloverData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.CloveHelper;
import unnamed.ImageLoader;
import unnamed.ImageTarget;
import com.bumptech.glide.request.animation.GlideAnimation;

public class FitnessCloversExpandableListAdapter extends BaseExpandableListAdapter {
	private Context _context;
	private List<String> _listDataHeader; // header titles
	// child data keyed by header title
	private HashMap<String, List<FitnessCloverData>> myCloversModel;
	FitnessManageCloversListInterface mFitnessManageCloversListInterface;

	private final String TAG = FitnessCloversExpandableListAdapter.class.getSimpleName();

	/**
	 * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000, which still fits in an int.
	 */
	public static final int TWENTY_FOUR_HOURS = 1000 * 60 * 60 * 24;
	/**
	 * Read once in the constructor; it is compared as text with String.valueOf of the numeric user
	 * ids on each data item.
	 */
	private String mUserId;

	/**
	 * Holds the views of one child row; getChildView fills a new instance on each call, and the
	 * click listeners and image callback capture it.
	 */
	public static class ViewHolder {
		public RelativeLayout baseLayout;
		public ImageView photoView;
		public TextView nameView;
		public TextView numberView;
		public TextView acceptButton;
		public TextView deleteButton;
		public ImageView groupArrow;
	}

	public FitnessCloversExpandableListAdapter(Context context, List<String> listDataHeader,
                                               HashMap<String, List<FitnessCloverData>> myCloversModel, FitnessManageCloversListInterface mFitnessManageCloversListInterface) {
		mUserId = AppDataStore.getUserData(context).getId();
		this._context = context;
		this._listDataHeader = listDataHeader;
		this.myCloversModel = myCloversModel;
		this.mFitnessManageCloversListInterface = mFitnessManageCloversListInterface;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Resolves the group title first, then indexes the list stored under that title; both
		// positions must be in range.
		return this.myCloversModel.get(this._listDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, so they shift when data changes, which is why hasStableIds
		// returns false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
	                         ViewGroup parent) {

		final FitnessCloverData buddies = (FitnessCloverData) getChild(groupPosition, childPosition);
		final ViewHolder finalHolder = new ViewHolder();
		LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, so nothing set on an earlier row carries over to
		// this one.
		convertView = infalInflater.inflate(AppResources.Layouts.fitness_list_item, null);
		finalHolder.baseLayout = convertView.findViewById(AppResources.Ids.clover_base_rl);
		finalHolder.photoView = convertView.findViewById(AppResources.Ids.clover_photo_iv);
		finalHolder.nameView = convertView.findViewById(AppResources.Ids.clover_name_tv);
		finalHolder.numberView = convertView.findViewById(AppResources.Ids.clover_number_tv);
		finalHolder.acceptButton = convertView.findViewById(AppResources.Ids.accept_button);
		finalHolder.deleteButton = convertView.findViewById(AppResources.Ids.delete_button);
		String url = null;
		String profilePicName = null;
		// The default icon is shown first and stays there unless a picture URL is found below.
		finalHolder.photoView.setImageResource(AppResources.drawable.profile_icon);
		if (buddies != null) {
			// Both buttons carry the data item as their tag, and the click handlers read it back
			// from the tapped view.
			finalHolder.acceptButton.setTag(buddies);
			finalHolder.deleteButton.setTag(buddies);
			AppLogger.debug(TAG, "id" + buddies.getId());
			// An id of 0 marks an entry that is still a request; a nonzero id takes the else
			// branch and uses the entry's own name and picture fields.
			if (buddies.getId() == 0) {
				// With no receiving user id, only the recipient's name and number are set and url
				// stays null, so the default icon remains.
				if (buddies.getToUserId() == 0) {
					finalHolder.nameView.setText(buddies.getToCloverName());
					finalHolder.numberView.setText(buddies.getToUserMobileNumber());
				} else {
					// When the current user sent the request the row shows the recipient;
					// otherwise it shows the sender.
					if (mUserId.equals(String.valueOf(buddies.getFromUserId()))) {
						finalHolder.nameView.setText(buddies.getToCloverName());
						finalHolder.numberView.setText(buddies.getToUserMobileNumber());
						url = buddies.getToUserDpUrl();
						profilePicName = buddies.getToUserProfilePictureName();
					} else {
						finalHolder.nameView.setText(buddies.getFromUserName());
						finalHolder.numberView.setText(buddies.getFromUserMobileNumber());
						url = buddies.getFromUserDpUrl();
						profilePicName = buddies.getFromUserProfilePictureName();
					}
				}

			} else {
				finalHolder.nameView.setText(buddies.getName());
				finalHolder.numberView.setText(buddies.getToUserMobileNumber());
				url = buddies.getDpUrl();
				profilePicName = buddies.getProfilePictureName();
			}
			if (url == null) {
				finalHolder.photoView.setImageResource(AppResources.drawable.profile_icon);
			} else {
				// The round bitmap is cached on the data item, so later binds of the same entry
				// set it directly instead of loading again.
				if (buddies.userProfilePicture == null) {
					ImageLoader.load(_context, new ImageTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            finalHolder.photoView.setImageBitmap(CloveHelper.toCircleBitmap(resource));
                            // Stores the round bitmap on the item so later binds can reuse it
                            // without a new load.
                            buddies.userProfilePicture = CloveHelper.toCircleBitmap(resource);

                        }
                    }, url, profilePicName);
				}
				else
					finalHolder.photoView.setImageBitmap(buddies.userProfilePicture);

			}

			long millisecondsTime24HrsLater;

			if (buddies.getId() == 0) {
				java.util.Date date = new java.util.Date();
				long value = date.getTime();

				String dateInString = buddies.getLastInvitedDate().split("T")[0];
				String timeInString = buddies.getLastInvitedDate().split("T")[1];

				SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat formatterTime = new SimpleDateFormat("hh:mm:ss");

				try {
					Date dateRepresentation = formatterDate.parse(dateInString);
					Date timeRepresentation = formatterTime.parse(timeInString);
					long mydate = dateRepresentation.getTime();
					long mytime = timeRepresentation.getTime();
					Calendar cal = Calendar.getInstance();
					TimeZone tz = cal.getTimeZone();

					/* time zone offset in milliseconds */
					int offset = tz.getOffset(cal.getTimeInMillis());
					millisecondsTime24HrsLater = mydate + mytime + offset;
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// The button labels depend on who sent a PENDING request: the sender gets Reinvite
				// and Delete, the receiver gets Accept and Reject. For any other status the labels
				// are left as the layout defines them.
				if (String.valueOf(buddies.getFromUserId()).equals(mUserId) && buddies.getRequestStatus().equals("PENDING")) {

					finalHolder.acceptButton.setText(_context.getString(AppResources.Strings.fitness_reinvite));
					finalHolder.acceptButton.setVisibility(View.VISIBLE);
					finalHolder.deleteButton.setText(_context.getString(AppResources.Strings.fitness_delete));
					finalHolder.deleteButton.setVisibility(View.VISIBLE);

				} else if (!String.valueOf(buddies.getFromUserId()).equals(mUserId) && buddies.getRequestStatus().equals("PENDING")) {

					finalHolder.acceptButton.setText(_context.getString(AppResources.Strings.fitness_accept));
					finalHolder.acceptButton.setVisibility(View.VISIBLE);
					finalHolder.deleteButton.setText(_context.getString(AppResources.Strings.fitness_reject));
					finalHolder.deleteButton.setVisibility(View.VISIBLE);
				}
			} else {
				// Non-request entries have no accept action; the second button becomes Unfriend.
				finalHolder.acceptButton.setVisibility(View.GONE);
				finalHolder.deleteButton.setText(_context.getString(AppResources.Strings.fitness_unfriend));
				finalHolder.deleteButton.setVisibility(View.VISIBLE);
			}

			finalHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FitnessCloverData fitClickData = (FitnessCloverData) v.getTag();
					// The action is chosen by the visible label, compared case-insensitively with
					// the accept string, so any other label, such as Reinvite, takes the reinvite
					// path.
					String buttontext = ((TextView) v).getText().toString().toLowerCase();
					AppLogger.debug(TAG, "button text" + buttontext);
					if (buttontext.equals(_context.getString(AppResources.Strings.fitness_accept).toLowerCase())) {

						// Accept passes the receiving user id, while reinvite below passes the
						// sending user id.
						mFitnessManageCloversListInterface.onCloverChanged(fitClickData.getToUserId(), fitClickData.getRequestId(), "accept", fitClickData);

						CloveHelper.logAnalyticsModel(Event.kh_tap.toString(),
								CloveAnalyticsModel.create()
										.setScreenName(Screen.fit_social_manage_buddy.toString())
										.setUiElementName(UiElement.accept_request_button.toString())
										.setDescription(Description.accept_request.toString())
										.addEntry(Buddy.buddy_mobile_number.toString(), fitClickData.getToUserMobileNumber()));
					} else {
						mFitnessManageCloversListInterface.onCloverChanged(fitClickData.getFromUserId(), fitClickData.getRequestId(), "reinvite", fitClickData);

						CloveHelper.logAnalyticsModel(Event.kh_tap.toString(),
								CloveAnalyticsModel.create()
										.setScreenName(Screen.fit_social_manage_buddy.toString())
										.setUiElementName(UiElement.reinvite_request_button.toString())
										.setDescription(Description.reinvite_request.toString())
										.addEntry(Buddy.buddy_mobile_number.toString(), fitClickData.getToUserMobileNumber()));
					}

				}
			});

			finalHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FitnessCloverData fitClickData = (FitnessCloverData) v.getTag();
					// The toast is shown before the callback runs, whichever branch is taken.
					CloveBaseActivity.makeToast(_context, _context.getString(AppResources.Strings.deleting), Toast.LENGTH_SHORT).show();
					if (fitClickData.getId() == 0) {
						if (String.valueOf(fitClickData.getFromUserId()).equals(mUserId) && fitClickData.getRequestStatus().equals("PENDING")) {
							// A sender deleting their own pending request passes the row position
							// within its group and the request id; the group position is not
							// passed.
							mFitnessManageCloversListInterface.onCloverRangeChanged(childPosition, fitClickData.getRequestId());

							CloveHelper.logAnalyticsModel(Event.kh_tap.toString(),
									CloveAnalyticsModel.create()
											.setScreenName(Screen.fit_social_manage_buddy.toString())
											.setUiElementName(UiElement.delete_sent_request_button.toString())
											.setDescription(Description.delete_sent_request.toString())
											.addEntry(Buddy.buddy_mobile_number.toString(), fitClickData.getToUserMobileNumber()));
						} else {
							// mUserId is parsed to an int here, so a non-numeric id would throw a
							// NumberFormatException.
							mFitnessManageCloversListInterface.onCloverChanged(Integer.parseInt(mUserId), fitClickData.getRequestId(), "reject", fitClickData);

							CloveHelper.logAnalyticsModel(Event.kh_tap.toString(),
									CloveAnalyticsModel.create()
											.setScreenName(Screen.fit_social_manage_buddy.toString())
											.setUiElementName(UiElement.reject_request_button.toString())
											.setDescription(Description.reject_request.toString())
											.addEntry(Buddy.buddy_mobile_number.toString(), fitClickData.getToUserMobileNumber()));
						}
					} else {
						// Unfriending passes the position within the group, captured when the row
						// was bound, together with the buddy entry id.
						mFitnessManageCloversListInterface.onCloverMoved(childPosition, fitClickData.getId());

						CloveHelper.logAnalyticsModel(Event.kh_tap.toString(),
								CloveAnalyticsModel.create()
										.setScreenName(Screen.fit_social_manage_buddy.toString())
										.setUiElementName(UiElement.unfriend_buddy_button.toString())
										.setDescription(Description.unfriend_buddy.toString())
										.addEntry(Buddy.buddy_mobile_number.toString(), fitClickData.getToUserMobileNumber()));
					}

				}
			});
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.myCloversModel.get(this._listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		// The count is worked out again each time the header is drawn, by scanning the whole map.
		int pendingRequestCount = countPendingRequests(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(AppResources.Layouts.fitness_list_group, null);
		}

		TextView lblListHeader = (TextView) convertView
				.findViewById(AppResources.Ids.lblListHeader);
		TextView userCount = (TextView) convertView
				.findViewById(AppResources.Ids.list_count);
		ImageView arrow = convertView.findViewById(AppResources.Ids.group_up);
		lblListHeader.setTypeface(null, Typeface.NORMAL);
		lblListHeader.setText(headerTitle);
		userCount.setVisibility(View.VISIBLE);
		userCount.setText(String.valueOf(pendingRequestCount));
		// The badge shows only for a positive count, for example "3" for three pending rows; at
		// zero it is hidden.
		if (pendingRequestCount > 0) {
			userCount.setText(String.valueOf(pendingRequestCount));
		}

		else {
			userCount.setVisibility(View.GONE);
		}
		userCount.setTextColor(Color.parseColor("#25bacd"));
		// The arrow points up while the group is expanded and down while it is collapsed.
		if (isExpanded) {
			arrow.setImageResource(AppResources.drawable.arrow_up);


		} else {
			arrow.setImageResource(AppResources.drawable.arrow_down);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Replaces both references and then redraws, so the new header list and map must match each
	 * other when they are passed in.
	 */
	public void updateClovers(List<String> listDataHeader, HashMap<String, List<FitnessCloverData>> myCloversModel) {

		this._listDataHeader = listDataHeader;
		this.myCloversModel = myCloversModel;
		this.notifyDataSetChanged();
	}

	// Counts the entries of the given group whose request status is pending.
	public int countPendingRequests(int groupPosition) {
		// Looks at every map entry and counts only those whose key matches the group title
		// ignoring case, so keys that differ only in case all add to the total. Items whose status
		// is null or empty are skipped before the PENDING check.
		int counter = 0;
		String group = this._listDataHeader.get(groupPosition);
		Iterator it = myCloversModel.entrySet().iterator();
		if (it != null) {
			while (it.hasNext()) {
				Map.Entry<String, List<FitnessCloverData>> pairs = (Map.Entry) it.next();
				if (pairs.getKey().equalsIgnoreCase(group)) {
					List<FitnessCloverData> list = pairs.getValue();
					for (FitnessCloverData value : list) {
						if (!CloveHelper.isNullOrEmpty(value.getRequestStatus()) && value.getRequestStatus().equalsIgnoreCase("PENDING")) {
							counter++;
						}

					}
				}
			}
		}

		return counter;
	}


}
