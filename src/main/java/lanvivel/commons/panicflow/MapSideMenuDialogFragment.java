/*
 * Shows a full-screen card for a user picked on the panic map and lets the viewer call them,
 * forward the needy person's location to them, or open the relationship dialog. The caller passes
 * ids, names, coordinates and role flags as fragment arguments. onCreateDialog reads those
 * arguments, hides the rows that the user's role does not allow, and starts a GET request for the
 * selected user's profile. A progress dialog opened in onAttach covers that load and is cancelled
 * on the response, on an error, or on detach. Until showUserData sets isUserDataReceived, the
 * call, forward and relationship actions do not run. Forwarding posts to the server and also sends
 * a Base64-encoded SMS to the user's mobile number.
 */
package lanvivel.commons.panicflow;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.server.UserDataModel;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.CloveApiClient;
import unnamed.ImageLoader;
import unnamed.LoggingJsonRequest;

public class MapSideMenuDialogFragment extends DialogFragment implements
		OnClickListener {

	/**
	 * Bound to views from marker_info_dialog_layout in onCreateDialog; the call, forward and
	 * relationship views also get this fragment as their click listener.
	 */
	TextView mNameTextView, mCallView, mShareLocationTextView,
			mRelationShipTextView, mKmsFromNeedyTextView, mKmsMsgTextView;
	ImageView mUserPhotoImgView;
	/**
	 * Filled from the "userid", "username", "panic-username" and "panic-id" arguments; a null
	 * selected user id stops the profile load.
	 */
	String mUserIdOfSelectedUser = null, mUsernameOfSelectedUser = null,
			mNeedyName = null, mNeedyId = null;
	ProgressDialog mProgressDialog;

	/**
	 * Read with Bundle.getDouble, which gives 0.0 for a missing key; showUserData treats any 0
	 * coordinate as no known location.
	 */
	Double mUserLatitude, mUserLongitude, mNeedyLatitude, mNeedyLongitude;

	boolean isNeedy = false;
	private boolean isNominee, isTempNominee, isMe;

	UserDataModel userData;
	/**
	 * Set only by showUserData; it gates every click action and stops onAttach from opening
	 * another spinner.
	 */
	boolean isUserDataReceived = false;

	/**
	 * mUserId comes from "this-user-id" and is sent as callingUserId when placing a call.
	 */
	private String mPanicCode, mUserId;
	private TextView mUserType;

	/**
	 * Stays true from the start of forwardPanicTicket until its response or error callback runs,
	 * so a second forward tap is refused meanwhile.
	 */
	private boolean mForwardCallInProgress = false;

	protected static final String TAG = "CLOVE_NET";
	
	private final static Map<String,String> headers = new HashMap<String,String>();

	Dialog mDialog;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		mDialog = new Dialog(getActivity(),
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(AppResources.Layouts.marker_info_dialog_layout);

		mNameTextView = (TextView) mDialog
				.findViewById(AppResources.Ids.tv_mapDialog_name);
		mCallView = (TextView) mDialog
				.findViewById(AppResources.Ids.tv_mapDialog_call);
		mShareLocationTextView = (TextView) mDialog
				.findViewById(AppResources.Ids.tv_mapDialog_fwdTicket);
		mRelationShipTextView = (TextView) mDialog
				.findViewById(AppResources.Ids.tv_mapDialog_relationship);
		mKmsFromNeedyTextView = (TextView) mDialog
				.findViewById(AppResources.Ids.tv_mapDialog_kmsaway);
		mKmsMsgTextView = (TextView) mDialog
				.findViewById(AppResources.Ids.tv_mapDialog_kmsaway_msg);
		mUserPhotoImgView = (ImageView) mDialog
				.findViewById(AppResources.Ids.iv_mapDialog_image);
		mUserType = (TextView) mDialog
				.findViewById(AppResources.Ids.tv_userType);

		mCallView.setOnClickListener(this);
		mShareLocationTextView.setOnClickListener(this);
		mRelationShipTextView.setOnClickListener(this);

		// Reset on every dialog creation so that a recreated dialog starts with its actions locked
		// again.
		isUserDataReceived = false;

		mUserIdOfSelectedUser = null;

		// Without arguments mUserIdOfSelectedUser stays null, so no profile is loaded.
		if (getArguments() != null) {
			Bundle mArgs = getArguments();

			mUserIdOfSelectedUser = mArgs.getString("userid");
			mUsernameOfSelectedUser = mArgs.getString("username");
			mNeedyName = mArgs.getString("panic-username");
			mNeedyId = mArgs.getString("panic-id");
			mUserId = mArgs.getString("this-user-id");
			mPanicCode = mArgs.getString("panic-code");

			mUserLatitude = mArgs.getDouble("latitude-key");
			mUserLongitude = mArgs.getDouble("longitude-key");

			mNeedyLatitude = mArgs.getDouble("needy-latitude-key");
			mNeedyLongitude = mArgs.getDouble("needy-longitude-key");

			// The four role flags are checked one after another, so a later match overwrites
			// mUserType's text; for example, nominee and temp nominee both set leaves the
			// temporary label.
			if (mArgs.getBoolean("is-needy-key")) {
				isNeedy = true;
				mKmsFromNeedyTextView.setVisibility(View.GONE);
				mKmsMsgTextView.setVisibility(View.GONE);

				((View) mRelationShipTextView.getParent())
						.setVisibility(View.GONE);
				((View) mShareLocationTextView.getParent())
						.setVisibility(View.GONE);
				mUserType.setText("Need your Help !!");
			}

			if (mArgs.getBoolean("is-nominee-key")) {
				isNominee = true;
				mUserType.setText("Nominee of " + mNeedyName);
				((View) mRelationShipTextView.getParent())
						.setVisibility(View.GONE);
				((View) mShareLocationTextView.getParent())
						.setVisibility(View.GONE);
			}

			if (mArgs.getBoolean("is-temp-nominee-key")) {
				isTempNominee = true;
				mUserType.setText("Temporarily Nominated for " + mNeedyName);
				((View) mRelationShipTextView.getParent())
						.setVisibility(View.GONE);
				((View) mShareLocationTextView.getParent())
						.setVisibility(View.GONE);
			}
			// Only the self role also hides the call row; it leaves mUserType as it was.
			if (mArgs.getBoolean("is-me-key")) {
				isMe = true;
				((View) mRelationShipTextView.getParent())
						.setVisibility(View.GONE);
				((View) mShareLocationTextView.getParent())
						.setVisibility(View.GONE);
				((View) mCallView.getParent()).setVisibility(View.GONE);
			}
		}

		// With no selected user id, the spinner is cancelled and mDialog is returned without data.
		if (mUserIdOfSelectedUser == null) {
			// The spinner opened in onAttach would otherwise stay up, because no request will ever
			// cancel it.
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
			return mDialog;
		}

		loadUserData();

		return mDialog;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateDialog, so the username is read straight from the arguments
		// for the spinner text.
		if (!isUserDataReceived) {
			if (getArguments() != null) {
				mUsernameOfSelectedUser = getArguments().getString("username");
			}
			mProgressDialog = ProgressDialog.show(getActivity(),
					"Retrieving data from server...",
					"Retrieving detials about " + mUsernameOfSelectedUser);
		}
	}

	private void loadUserData() {
		// volley
		String loadUrl = CloveApiClient.getInstance().buildApiUrl(
				"users/" + mUserIdOfSelectedUser);
		LoggingJsonRequest jsObjRequest = new LoggingJsonRequest(
				Request.Method.GET, loadUrl, null

				, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						handleUserData(response);
					}

					public void handleUserData(JSONObject response) {

						// Cancelled first so that every outcome below, whether failure or success,
						// clears the spinner.
						if (mProgressDialog != null) {
							mProgressDialog.cancel();
						}
						if (response == null) {
							CloveBaseActivity.makeToast(getActivity(),
									"Error Retrieving data from server. Try again...",
									Toast.LENGTH_LONG).show();
							AppLogger
									.debug(TAG,
											"Exception parsing result for reterive userid data for userid:"
													+ mUserIdOfSelectedUser);
							mDialog.dismiss();

						} else {

							try {
								String pvtResponses = response
										.getString("status");
								// process further
								if (pvtResponses.contains("OK")) {
									Gson gson = new Gson();
									// The "data" value is read as a string and parsed by Gson into
									// the profile model kept in userData.
									userData = gson.fromJson(
											response.getString("data"),
											UserDataModel.class);
									showUserData(userData);
								} else {
									mDialog.dismiss();
									if (mProgressDialog != null)
										mProgressDialog.cancel();
									CloveBaseActivity.makeToast(getActivity(),
											"Could not retrieve user information ",
											Toast.LENGTH_LONG).show();

								}
							} catch (JSONException e) {
								if (e != null) {
									AppLogger.error(TAG, e.getMessage());
								}
								CloveBaseActivity.makeToast(getActivity(),
										"Error Retrieving data from server. Try again...",
										Toast.LENGTH_LONG).show();
								AppLogger
										.debug(TAG,
												"Exception parsing result for reterive userid data for userid:"
														+ mUserIdOfSelectedUser);

								mDialog.dismiss();

								if (mProgressDialog != null) {
									mProgressDialog.cancel();
								}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						CloveBaseActivity.makeToast(getActivity(),
								"Error Retrieving data from server. Try again...",
								Toast.LENGTH_LONG).show();
						AppLogger
								.debug(TAG,
										"Exception parsing result for reterive userid data for userid:"
												+ mUserIdOfSelectedUser);

						mDialog.dismiss();

						if (mProgressDialog != null) {
							mProgressDialog.cancel();
						}
					}
				});
		CloveApiClient.getInstance().addRequest(jsObjRequest);

	}



	protected void showUserData(UserDataModel userData) {
		// The " (YOU)" suffix marks the viewer's own marker.
		mNameTextView.setText(userData.getName() + (isMe ? " (YOU)" : ""));
		if (!isMe)
			mCallView.setText("Call " + userData.getName());
		if (!isNeedy) {
			// A needy or user coordinate of exactly 0 means no location, so the distance and labels
			// keep their layout defaults.
			if (mNeedyLatitude != 0 && mNeedyLongitude != 0 && mUserLatitude != 0
					&& mUserLongitude != 0) {
				float[] results = new float[1];
				Location.distanceBetween(mNeedyLatitude, mNeedyLongitude,
						mUserLatitude, mUserLongitude, results);

				// rough travel time estimate: 4 minutes per km
				int minutes = (int) ((results[0] / 1000.0) * 4.0);

				// Worked example: 2500 m gives 2.5 km, so (int)(2.5 × 4) = 10 and the text is "10
				// mins (2.50 kms)"; 1.1 km gives 4.4, which truncates to 4 mins.
				mKmsFromNeedyTextView.setText(String.format("%d mins (%.2f kms)",
						minutes, (results[0] / 1000.0)));
				mKmsMsgTextView.setText("away from " + mNeedyName);

				mShareLocationTextView.setText("Share " + mNeedyName
						+ "'s Location");

				mRelationShipTextView.setText("Relationship with "
						+ mNeedyName);
			}
		}

		// Set only after the labels are filled, which unlocks the click actions.
		isUserDataReceived = true;
		AppLogger.debug(TAG, "Photo url "
				+ CloveApiClient.getInstance().buildApiUrl(
						"user/" + userData.getId()));
		// The photo is fetched from the "user/" path for the selected id and drawn into the image
		// view.
		ImageLoader.load(getActivity(), mUserPhotoImgView, CloveApiClient
				.getInstance().buildApiUrl("user/" + mUserIdOfSelectedUser));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Pins the full-screen dialog's window to the top-left corner.
		getDialog().getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == AppResources.Ids.tv_mapDialog_call) {
			if (isUserDataReceived && userData != null) {
				if (userData.getMobileNumber() != null) {
					// The call goes through the server's phoneCall endpoint with both user ids;
					// the mobile number is only checked for presence.
					initiateCall(mUserId, mUserIdOfSelectedUser);
				}
			}
		} else if (v.getId() == AppResources.Ids.tv_mapDialog_fwdTicket) {
			if (mForwardCallInProgress) {
				CloveBaseActivity.makeToast(
						getActivity(),
						"Awaiting server response for earlier request....",
						Toast.LENGTH_LONG).show();
			} else if (!isUserDataReceived) {
				CloveBaseActivity
						.makeToast(
								getActivity(),
								"User data is being retrieved. Wait for a moment..",
								Toast.LENGTH_SHORT).show();
			} else {
				// The server forward starts here, and the SMS below is sent right away without
				// waiting for the server's answer.
				forwardPanicTicket();
				// For example, id "n7", name "Sam" and coordinates 12.5 and 77.25 with code "P1"
				// give "n7,Sam,12.5,77.25,P1", because the Doubles are printed through toString.
				String sms = String.format("%s,%s,%s,%s,%s", mNeedyId,
						mNeedyName, mNeedyLatitude, mNeedyLongitude, mPanicCode);

				try {
					// The payload is encoded from UTF-8 bytes; Base64.DEFAULT wraps long output
					// and ends it with a newline.
					String smstxt = Base64.encodeToString(sms.getBytes("UTF-8"),
							Base64.DEFAULT);
					if (userData != null) {
						if (userData.getMobileNumber() != null) {
							// The sent text is the fixed prefix, then a comma, then the encoded
							// payload.
							sendPanicSms(userData.getMobileNumber(),
									"CLOVE_d2hhdbmluZ29mdGhpcw," + smstxt);
						}
					}
				} catch (UnsupportedEncodingException e1) {
					// Reached only if the UTF-8 charset is refused; in that case no SMS is sent.
					CloveBaseActivity.makeToast(getActivity(),
							"Unable to send Panic details notification SMS to "
									+ mUsernameOfSelectedUser,
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (v.getId() == AppResources.Ids.tv_mapDialog_relationship) {
			if (!isUserDataReceived) {
				CloveBaseActivity
						.makeToast(
								getActivity(),
								"User data is being retrieved. Wait for a moment..",
								Toast.LENGTH_SHORT).show();
			} else {
				showRelationshipDialog();
			}
		}
	}

	private void initiateCall(String userId, String cliqueFriendId) {
		final JSONObject reqDes = new JSONObject();
		try {
			reqDes.put("callingUserId", userId);
			reqDes.put("receivingUserId", cliqueFriendId);
		} catch (Exception e) {

			AppLogger.error(TAG, e.getMessage());
			// If building the body fails, no call request is sent at all.
			return;
		}

		String signupUrl = CloveApiClient.getInstance().buildApiUrl(
				"phoneCall");
		LoggingJsonRequest jsObjRequest = new LoggingJsonRequest(
				Request.Method.POST, signupUrl, reqDes, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						handleCallResult(response);
					}

					public void handleCallResult(JSONObject response) {
						// A null success response is ignored and gives the user no feedback.
						if (response != null) {
							handleCallResponse(response);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppLogger.debug(TAG, "volley Error : "
								+ error.toString());
						// Guards against the fragment being detached before the error arrives.
						if (getActivity() != null) {
							showToast(getActivity().getString(
									AppResources.Strings.connect_call_error));
						}
					}
				});
		CloveApiClient.getInstance().addRequest(jsObjRequest);

	}

	private void handleCallResponse(JSONObject response) {
		// The response can arrive after the fragment has left its activity, and getString would
		// then fail.
		if (getActivity() == null) {
			return;
		}
		try {
			// get(...).toString accepts any JSON type; a missing "status" throws and falls into
			// the catch below, which shows the error toast.
			String pvtResponses = response.get("status").toString();

			// process further
			if (pvtResponses.contains("OK")) {
				showToast(getActivity().getString(
						AppResources.Strings.call_connect_init_msg));

			} else {
				showToast(getActivity().getString(
						AppResources.Strings.connect_call_error));
			}

		} catch (Exception e) {
			showToast(getActivity().getString(
					AppResources.Strings.connect_call_error));
		}
	}

	private void sendPanicSms(String phoneNumber, String panicSMS) {
		try {
			android.telephony.gsm.SmsManager smsManager = android.telephony.gsm.SmsManager
					.getDefault();
			// No sent or delivery intents are given, so only an exception thrown here reaches the
			// user, as a toast.
			smsManager.sendTextMessage(phoneNumber, null, panicSMS, null, null);
		} catch (Exception e) {
			CloveBaseActivity.makeToast(getActivity(),
					"Unable to send Panic details notification SMS to "
							+ mUsernameOfSelectedUser, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Skips the toast silently when the fragment has no activity.
	 */
	private void showToast(String message) {
		if (getActivity() != null) {
			CloveBaseActivity.makeToast(getActivity(), message,
					Toast.LENGTH_LONG).show();
		}
	}

	private void forwardPanicTicket() {
		mForwardCallInProgress = true;
		final JSONObject reqDes = new JSONObject();
		// The sender id comes from AppDataStore, not from the "this-user-id" argument held in
		// mUserId.
		String myUserId = AppDataStore
				.getUserId(getActivity().getApplicationContext());
		// This spinner is local and captured by both callbacks, which dismiss it.
		final ProgressDialog progressDialog = ProgressDialog.show(
				getActivity(), "Forwarding...",
				"Forwarding Location details to " + mUsernameOfSelectedUser);
		try {
			reqDes.put("panicCode", mPanicCode);
			reqDes.put("toUserID", mUserIdOfSelectedUser);
			reqDes.put("formUserID", myUserId);
		} catch (Exception e) {
			// Unlike initiateCall, this request is still sent even if building the body failed.
			AppLogger.error(TAG, e.getMessage());
		}
		// volley
		String notifyMessageUrl = CloveApiClient.getInstance().buildApiUrl(
				"forwardpanicticket");
		LoggingJsonRequest jsObjRequest = new LoggingJsonRequest(Request.Method.POST,
				notifyMessageUrl, reqDes
				, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						handleForwardResponse(response);
					}

					public void handleForwardResponse(JSONObject response) {
						mForwardCallInProgress = false;
						progressDialog.dismiss();
						// For a null response, only the flag reset and spinner dismissal above
						// happen.
						if (response != null) {
							try {
								String pvtResponses = response
										.getString("status");
								// process further
								if (pvtResponses.contentEquals("OK")) {
									CloveBaseActivity.makeToast(
											getActivity(),
											"Successfully forwarded Location to "
													+ mUsernameOfSelectedUser,
											Toast.LENGTH_LONG).show();

								} else {
									CloveBaseActivity.makeToast(getActivity(),
											"Error forwarding location to "
													+ mUsernameOfSelectedUser,
											Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								CloveBaseActivity.makeToast(getActivity(),
										"Error in call back from Server "
												+ mUsernameOfSelectedUser,
										Toast.LENGTH_LONG).show();
							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The error path resets state but shows no toast, only a debug log line.
						mForwardCallInProgress = false;
						progressDialog.dismiss();
						AppLogger.debug(TAG, "error : " + error.getMessage());
					}
				});
		CloveApiClient.getInstance().addRequest(jsObjRequest);
	}

	private void showRelationshipDialog() {
		try {
			// Receives four of this dialog's values (user id and name, needy name and id) under
			// the same argument keys.
			DialogFragment vf = new RelationshipWithNeedyDialogFragment();

			Bundle mArgs = new Bundle();
			mArgs.putString("userid", mUserIdOfSelectedUser);
			mArgs.putString("username", mUsernameOfSelectedUser);
			mArgs.putString("panic-username", mNeedyName);
			mArgs.putString("panic-id", mNeedyId);

			vf.setArguments(mArgs);
			// Any failure to show the dialog is only logged and never reaches the user.
			vf.show(getFragmentManager(), "relationship_dialog");
		} catch (Exception e) {
			AppLogger.debug(TAG,
					"Exception drawing relationship to needy dialog "
							+ e.toString());
		}
	}

}
