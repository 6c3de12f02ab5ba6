/*
 * Runs phone-number verification in two modes picked by an intent extra: sign-up, which confirms
 * the number, sends an OTP, looks up the account and returns a result to the caller, and number
 * change, which sends the new number to the server and closes. The phone-entry and OTP fragments
 * call back into onPhoneNumberSubmitted, onOtpEntered and onResendRequested. Each network step
 * starts the next only from its success callback: requestOtp, then checkDndStatus, then the verify
 * screen; after the OTP, fetchInvitedUsers, then fetchExistingUser, then a dialog choice. The
 * fields phoneNumber and otpCode are shared across these steps and form the auth token. onStop and
 * onRestart cancel an in-flight lookup and start it again.
 */
package lanvivel.commons.phonevalid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.fitnesscommons.model.FitnessData;
import lanvivel.commons.model.entities.AppReferrerDataModel;
import lanvivel.commons.model.server.UserDataModel;
import lanvivel.commons.model.server.WhoInvitedMeModel;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppResources;
import unnamed.ApiResponse;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.HeadersJsonRequest;
import unnamed.ImageLoader;
import unnamed.AppLogger;
import unnamed.LoggingJsonRequest;
import unnamed.ObjectResult;
import unnamed.OtpVerificationFragment;
import unnamed.PhoneNumberModel;
import unnamed.PhoneValidationFragment;
import unnamed.PhoneVerificationListener;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.StatusResponse;
import unnamed.AppDataStore;

public class PhoneValidationActivity extends CloveBaseActivity implements PhoneVerificationListener {

    /**
     * Used as the log tag and as the tag on the lookup, OTP, removal and update requests, so
     * onStop can cancel them together; the two fitness requests set no tag.
     */
    private final String TAG = PhoneValidationActivity.class.getSimpleName();
    private Context context;
    /**
     * Number the OTP was sent to. It stays null until the verify screen is shown, and it later
     * feeds the auth token, the lookup URL and the dialog text.
     */
    private String phoneNumber;
    private ProgressBar progressBar;
    /**
     * Time of the last back press that only showed the quit toast; starts at zero, so the first
     * press in sign-up mode never exits.
     */
    private long lastBackPressTime;
    /**
     * Window for the second back press. Example: a first press at 10,000 ms gives 13,000 > 11,500,
     * so a press at 11,500 exits; a press at 14,000 only toasts again.
     */
    private final int timeoutMillis = 3000;
    /**
     * Last model passed from the phone fragment. When non-null, showPhoneFragment hands it to the
     * new fragment instance.
     */
    PhoneNumberModel pendingData = null;
    /**
     * True when the caller asked to change an existing number; it selects the update path in
     * onOtpEntered and the plain back behaviour.
     */
    private boolean isModifyScenario;
    /**
     * Set to the entered OTP and cleared when an empty one is entered; it goes into the auth token
     * and into the result intent.
     */
    private String otpCode;
    private PhoneValidationFragment phoneFragment;
    /**
     * Holds whichever lookup dialog, invited-users or existing-user, was shown last, so onStop can
     * tell whether a lookup is still in flight.
     */
    private ProgressDialog lookupProgress;
    /**
     * Set by onStop when it dismissed a showing lookup dialog; read and cleared by onRestart.
     */
    private boolean lookupStopped;


    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before findViewById below, or the progress bar lookup returns
        // null.
        setContentView(AppResources.Layouts.activity_phone_valid);
        context = this;
        progressBar = (ProgressBar) findViewById(AppResources.Ids.progress_bar);
        // Defaults to false, so an intent without the extra runs the sign-up path.
        isModifyScenario = getIntent().getBooleanExtra("is-modify-phone-number-scenario-key", false);
        // Sets phoneFragment, which onActivityResult forwards to.
        showPhoneFragment();

    }

    /**
     * Also runs on resend and after generic errors, so it resets the toolbar title and replaces
     * whatever fragment is in the container.
     */
    private void showPhoneFragment() {
        if (isModifyScenario) {
            setToolbarTitle(AppResources.Strings.update_number);
        } else {
            setToolbarTitle(AppResources.Strings.sign_up);
        }

        hideToolbarBack();
        showToolbarDivider();

        // Both branches replace the same container; they differ only in whether the earlier
        // submission is passed along.
        if(pendingData != null) {
            phoneFragment = PhoneValidationFragment.newInstance(pendingData,isModifyScenario);
            getSupportFragmentManager().beginTransaction()
                    .replace(AppResources.Ids.phone_valid_container, phoneFragment)
                    .commit();
        }
        else {
            phoneFragment = PhoneValidationFragment.newInstance(isModifyScenario);
            getSupportFragmentManager().beginTransaction()
                    .replace(AppResources.Ids.phone_valid_container, phoneFragment)
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1010 is forwarded to the phone fragment; other results stop at the
        // base class.
        if (requestCode == 1010) {
            phoneFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Swaps in the OTP screen and passes the number it was sent to under a bundle key the fragment
     * reads.
     */
    private void showVerifyFragment(String heading) {
        setToolbarTitle(AppResources.Strings.verify);
        hideToolbarBack();

        OtpVerificationFragment fragment = OtpVerificationFragment.newInstance();

        Bundle bundle = new Bundle();
        bundle.putString("CLoveAppValidPhoneNo", heading);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(AppResources.Ids.phone_valid_container, fragment)
                .commit();
    }



    @Override
    public void onPhoneNumberSubmitted(String phoneNumber, PhoneNumberModel phoneNumberInfo) {
        // Saved before confirming, so a later showPhoneFragment can rebuild the phone screen with
        // this submission.
        pendingData = phoneNumberInfo;
        // Each submission resets the help-walkthrough flag to not done.
        AppDataStore.setHelpWalkthroughDone(getApplicationContext(), false);
        confirmPhoneNumber(phoneNumber);


    }

    private void confirmPhoneNumber(final String numberToConfirm) {
        // In change mode, entering the number already stored ends here with a toast: no dialog, no
        // OTP.
        if(isModifyScenario && numberToConfirm.equals(AppDataStore.getUserPhoneNumber(this))) {
            makeToast(this,"Entered phone number is same as existing one. No Change required",Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppResources.Layouts.generic_yes_no_dialog_layout);
        Button yesButton = (Button) dialog
                .findViewById(AppResources.Ids.dialog_yes_button);
        Button noButton = (Button) dialog
                .findViewById(AppResources.Ids.dialog_no_button);
        TextView messageField = (TextView) dialog.findViewById(AppResources.Ids.dialog_message_tv);

        yesButton.setText(AppResources.Strings.ok);
        noButton.setText(AppResources.Strings.cancel);
        // The localized template takes the number as its one format argument and is rendered as
        // HTML.
        messageField.setText(Html.fromHtml(String.format(
                getString(AppResources.Strings.mobile_number_confirmation_text),
                numberToConfirm)));
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The OTP request starts before the dialog closes; cancelling only dismisses it.
                onNumberConfirmed(numberToConfirm);
                dialog.dismiss();

                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                        .setScreenName(Screen.mobile_number_confirmation_dialog.toString())
                        .setUiElementName(UiElement.ok_button.toString())
                        .setDescription(Description.open_mobile_otp_verification_screen.toString()));
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                        .setScreenName(Screen.mobile_number_confirmation_dialog.toString())
                        .setUiElementName(UiElement.cancel_button.toString())
                        .setDescription(Description.dismiss_mobile_number_confirmation_dialog.toString()));
            }
        });
        dialog.show();
    }

    private void onNumberConfirmed(String number) {
        requestOtp(number);


    }

    @Override
    public void onOtpEntered(String otp) {
        // A null or empty OTP goes to the else branch, which treats it as a failed verification.
        if (!CloveHelper.isNullOrEmpty(otp)) {
            AppDataStore.saveUserOtp(this, otp);
            otpCode = otp;

            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.OTP_VERIFIED, "", "C3_verifyPhone", "activity");

            if (!isModifyScenario) {
                // This must come before fetchInvitedUsers, which reads the number from AppDataStore
                // rather than from the field. phoneNumber is set only in checkDndStatus after a
                // successful response.
                AppDataStore.saveUserPhoneNumber(this, phoneNumber);


                fetchInvitedUsers();

                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                        .setScreenName(Screen.onboarding_mobile_verification.toString())
                        .setUiElementName(UiElement.verify_button.toString())
                        .setDescription(Description.open_profile_exist_dialog.toString()));
            }
            else {
                // Change mode skips the account lookup and sends the new number straight to the
                // server.
                verifyAndUpdatePhone();

                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                        .setScreenName(Screen.onboarding_mobile_verification.toString())
                        .setUiElementName(UiElement.verify_button.toString())
                        .setDescription(Description.open_onboarding_profile_screen.toString()));
            }


            Gson gson = new Gson();
            String jsonDataResponse = AppDataStore.getAppReferrerDataResponse(this);
            // Runs in both modes; the referral request is sent only when the stored referrer JSON
            // parses to a model, using that model's log id with the verified number and OTP.
            AppReferrerDataModel appReferrerDataModel = gson.fromJson(jsonDataResponse, AppReferrerDataModel.class);
            if (appReferrerDataModel != null) {
                String referralCode = appReferrerDataModel.getData().getLogId();
                AppDataStore.sendAuthenticatedReferralRequest(this, referralCode, phoneNumber, otpCode);
            }


        } else {
            // Clearing the code means a later result or token will not carry a stale OTP.
            otpCode = null;

            CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.OTP_REJECTED, "", "C3_verifyPhone", "activity");

            makeToast(this, AppResources.Strings.phone_verification_error, Toast.LENGTH_LONG).show();
            // Sends the user back to the phone screen to enter or resend a number.
            onResendRequested();
        }
    }

    /**
     * First sign-up lookup: posts the stored number, and only its success callback moves on to the
     * existing-user lookup.
     */
    private void fetchInvitedUsers() {
        // This modal dialog is the only progress shown during the lookup; both callbacks cancel
        // it.
        final ProgressDialog progress = ProgressDialog.show(PhoneValidationActivity.this, "Connecting...",
                "Retrieving Information");
        lookupProgress = progress;

        CloveApiClient manager = CloveApiClient.getInstance();
        String route = "getWhoAllInvitedMe";
        String apiUrl = manager.buildApiUrl(route);

        String authToken = "";
        try {
            // The token is Base64 of number, colon, OTP; for example a number and the code 123456
            // encode the string "number:123456". trim drops the newline that Base64.DEFAULT
            // appends.
            authToken = Base64.encodeToString((phoneNumber + ":" + otpCode).getBytes("UTF-8"), Base64.DEFAULT).trim();
            // The token is saved before the header is built, because the header reads it back from
            // AppDataStore. If encoding fails, the token saved earlier is used.
            AppDataStore.saveAuthToken(this, authToken);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JSONObject params = new JSONObject();

        try {

            String phoneNumber = AppDataStore.getUserPhoneNumber(this);
            params.put("phoneNo", phoneNumber);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-clove-auth-token", AppDataStore.getAuthToken(this));

            // POST whose JSON body has one key, phoneNo, with the token sent as a header.
            HeadersJsonRequest request = new HeadersJsonRequest(Request.Method.POST, apiUrl, params, new Response.Listener<JSONObject>() {


                @Override
                public void onResponse(JSONObject response) {


                    handleResponse(response);

                }



                public void handleResponse(JSONObject response) {
                    progress.cancel();


                    onWhoInvitedMeLoaded(response);


                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.cancel();

                    AppLogger.debug(TAG, "Volley Error for Dependent user retrieval : " + error);
                    // Compares exact classes, so a subclass of NoConnectionError or
                    // AuthFailureError falls through to the generic branch.
                    if (error.getClass().equals(NoConnectionError.class)) {
                        PhoneValidationActivity.makeToast(PhoneValidationActivity.this, AppResources.Strings.checkyourinternet, Toast.LENGTH_LONG).show();
                    } else if (error.getClass().equals(AuthFailureError.class)) {
                        // An auth failure with no response body shows nothing; the progress dialog
                        // is already cancelled.
                        if (error.networkResponse != null && error.networkResponse.data.length > 0) {
                            String errResponse = new String(error.networkResponse.data);
                            try {
                                // the invalid-OTP message is shown only for a JSON error body
                                JSONObject jsonErr = new JSONObject(errResponse);
                                PhoneValidationActivity.makeToast(PhoneValidationActivity.this, getString(AppResources.Strings.inavlid_otp), Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Any other error shows the verification error and returns to the phone
                        // screen.
                        showGenericError();
                    }

                }

            }, headers);

            request.setTag(TAG);
            CloveApiClient.getInstance().addRequest(request);
        } catch (Exception ex) {

        }

    }

    private void onWhoInvitedMeLoaded(JSONObject response) {
        // The whole response body is mapped onto the model and stored before the next lookup
        // starts.
        WhoInvitedMeModel whoInvitedMeModelResponse = new Gson().fromJson(response.toString(), WhoInvitedMeModel.class);
        AppDataStore.saveDependentUser(this, whoInvitedMeModelResponse);
        // The existing-user lookup starts only after this one succeeds; an error above ends the
        // chain.
        fetchExistingUser();

        System.out.println("response :" + whoInvitedMeModelResponse.toString());
    }

    /**
     * Second sign-up lookup: fetches the account for the verified number and decides between new
     * and existing user.
     */
    private void fetchExistingUser() {
        final ProgressDialog progress = ProgressDialog.show(PhoneValidationActivity.this, "Connecting...",
                "Retrieving data for phone number " + phoneNumber);
        lookupProgress = progress;

        CloveApiClient manager = CloveApiClient.getInstance();
        // The number goes into the URL path rather than a body; a GET here sends none.
        String route = "userbymobile/" + phoneNumber;
        String apiUrl = manager.buildApiUrl(route);


        HashMap<String, String> headers = new HashMap<>();
        String authToken = "";
        try {
            // Rebuilt from the same number and OTP, so it matches the token stored by
            // fetchInvitedUsers; this header uses the local value instead of reading it back.
            authToken = Base64.encodeToString((phoneNumber + ":" + otpCode).getBytes("UTF-8"), Base64.DEFAULT).trim();
            AppDataStore.saveAuthToken(this, authToken);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        headers.put("x-clove-auth-token", authToken);

        HeadersJsonRequest request = new HeadersJsonRequest(Request.Method.GET, apiUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                progress.cancel();

                handleUserLookup(response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progress.cancel();

                // Handles errors the same way as the invited-users lookup, logging after the
                // toast.
                if (error.getClass().equals(NoConnectionError.class)) {
                    PhoneValidationActivity.makeToast(PhoneValidationActivity.this, AppResources.Strings.checkyourinternet, Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(AuthFailureError.class)) {
                    if (error.networkResponse != null && error.networkResponse.data.length > 0) {
                        String errResponse = new String(error.networkResponse.data);
                        try {
                            JSONObject jsonErr = new JSONObject(errResponse);
                            PhoneValidationActivity.makeToast(PhoneValidationActivity.this, getString(AppResources.Strings.inavlid_otp), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    showGenericError();
                }
                AppLogger.debug(TAG, "Volley Error for existing user retrieval : " + error);

            }

        }, headers);
        request.setTag(TAG);
        CloveApiClient.getInstance().addRequest(request);

    }


    /**
     * Parses the generic wrapper with a TypeToken so the data field becomes a UserDataModel.
     */
    private void handleUserLookup(JSONObject jsonResponse) {
        java.lang.reflect.Type type = new TypeToken<ApiResponse<UserDataModel>>() {
        }.getType();
        ApiResponse<UserDataModel> responseData = new Gson().fromJson(jsonResponse.toString(), type);
        // ERROR is read as no account for this number, so the activity returns with the
        // existing-user flag false. Any status other than ERROR or OK leaves the screen as it is.
        if (responseData.getStatus().equals("ERROR")) {
            finishWithResult(false);
        } else if (responseData.getStatus().equals("OK")) {
            AppLogger.debug(TAG, "Phone number " + phoneNumber + " exists!");
            UserDataModel userData = responseData.getData();
            handleExistingUser(userData);
        }

    }

    /**
     * Picks the dialog by app type and the account flag: the first type always gets the
     * existing-user prompt; the second type gets a downgrade prompt first when the flag is "1",
     * otherwise the existing-user prompt; an unsupported type gets no dialog.
     */
    private void handleExistingUser(final UserDataModel userData) {
        String isExistingUser = userData.getIsCloveUser();
        AppLogger.debug("Tag isExistingUser", isExistingUser);
        if(getApplicationType() == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVE) {
            showExistingUserDialog(userData);
        } else if (isExistingUser.equalsIgnoreCase("1") && getApplicationType() == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET) {
            showDowngradeDialog(userData);
        } else if (!isExistingUser.equalsIgnoreCase("1")
                && getApplicationType() == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET) {
            showExistingUserDialog(userData);
        }


    }

    /**
     * Asked before reusing an account that carries the "1" flag; yes continues to the
     * existing-user prompt.
     */
    private void showDowngradeDialog(final UserDataModel userData) {
        final Dialog dialog = new Dialog(PhoneValidationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppResources.Layouts.generic_yes_no_dialog_layout);
        Button yesButton = (Button) dialog
                .findViewById(AppResources.Ids.dialog_yes_button);
        Button noButton = (Button) dialog
                .findViewById(AppResources.Ids.dialog_no_button);
        TextView messageField = (TextView) dialog.findViewById(AppResources.Ids.dialog_message_tv);
        yesButton.setText(AppResources.Strings.yes);
        noButton.setText(AppResources.Strings.no);
        CloveHelper.setHtmlText(messageField, getString(AppResources.Strings.downgrade_user_prompt_text));
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The downgrade dialog is dismissed before the existing-user dialog opens.
                dialog.dismiss();
                showExistingUserDialog(userData);
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining finishes without setResult, so the caller receives the default
                // cancelled result.
                closeActivity();
            }
        });
        // Skipped when the activity is already finishing, so no dialog is attached to a closing
        // window.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Offers to reuse the found profile, showing its picture, the number and the name.
     */
    private void showExistingUserDialog(final UserDataModel userData) {
        final Dialog dialog = new Dialog(PhoneValidationActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppResources.Layouts.existing_user_yes_no_dialog);
        Button yesButton = (Button) dialog
                .findViewById(AppResources.Ids.dialog_yes_button);
        Button noButton = (Button) dialog
                .findViewById(AppResources.Ids.dialog_no_button);
        TextView messageField = (TextView) dialog.findViewById(AppResources.Ids.dialog_message_tv);

        ImageView imageView = (ImageView) dialog.findViewById(AppResources.Ids.existing_user_dialog_user_pic_iv);
        ImageLoader.load(this, imageView, userData
                .getDpUrl());
        yesButton.setText(AppResources.Strings.yes);
        noButton.setText(AppResources.Strings.no);

        // The template takes two arguments in this order: the verified number, then the profile
        // name.
        CloveHelper.setHtmlText(messageField, String.format(getString(AppResources.Strings.existing_user_prompt_text),
                phoneNumber, userData.getName()));


        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile is saved before the fitness fetches start, because they read the
                // user id from AppDataStore.
                AppDataStore.saveUserData(getApplicationContext(), userData);
                // Both fitness requests start together and are not waited on; their callbacks use
                // the application context, so they can still save data after this activity
                // finishes.
                fetchFitnessSummary();
                fetchFitnessGoal();
                dialog.dismiss();

                // The result is sent 2000 ms later whether or not the fitness requests have
                // returned.
                int finishActivitydelay = 2000;
                Handler handler = new Handler(getMainLooper());

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Returns RESULT_OK with the existing-user flag true and the OTP.
                        finishWithResult(true);
                    }
                }, finishActivitydelay);


                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                        .setScreenName(Screen.open_profile_exist_dialog.toString())
                        .setUiElementName(UiElement.yes_button.toString())
                        .setDescription(Description.open_profile_details_screen.toString()));
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining moves on to the removal confirmation for this profile's id and number.
                confirmRemoveUser(userData.getId(), userData.getMobileNumber());

                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                        .setScreenName(Screen.open_profile_exist_dialog.toString())
                        .setUiElementName(UiElement.no_button.toString())
                        .setDescription(Description.open_profile_removal_dialog.toString()));
            }
        });
        dialog.show();
    }

    /**
     * Fetches the user's fitness summary and stores it; errors are only logged, so sign-up carries
     * on without it.
     */
    public void fetchFitnessSummary() {
        HashMap<String, String> headers = new HashMap<>();

        // Both headers are read from AppDataStore, so saveUserData and a saved token must come
        // first.
        headers.put("x-clove-auth-token", AppDataStore.getAuthToken(this));
        headers.put("x-clove-user-id", AppDataStore.getUserId(this));

        try {
            // Built with buildProdUrl, not the buildApiUrl used by the account calls.
            String apiUrl = CloveApiClient.getInstance().buildProdUrl("fitness/summary");


            HeadersJsonRequest request = new HeadersJsonRequest(Request.Method.GET, apiUrl, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response);

                }

                public void handleResponse(JSONObject response) {

                    if (response != null) {
                        try {

                            Type type = new TypeToken<ApiResponse<FitnessData>>() {
                            }.getType();
                            ApiResponse<FitnessData> responseData = new Gson().fromJson(response.toString(), type);
                            // Status is read from the raw JSON and matched with contains, so any
                            // status string holding OK counts as success; a missing key throws and
                            // shows the error toast.
                            String status = response.getString("status");
                            if (status.contains("OK")) {
                                FitnessData fitnessData = responseData.getData();
                                AppDataStore.saveFitnessSummary(getApplicationContext(), fitnessData);
                                AppLogger.debug(TAG, "Successful fetch fitness summary" + fitnessData);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            CloveHelper.showToast(getApplicationContext(), getString(AppResources.Strings.unexpected_error));
                        }
                    }
                    else
                    {
                        CloveHelper.showToast(getApplicationContext(), getString(AppResources.Strings.unexpected_error));
                    }

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLogger.debug(TAG, "volley Error : " + error.toString());

                }

            }, headers);

            // Uses the client's short retry policy, unlike the account requests, which keep
            // Volley's default.
            request.setRetryPolicy(CloveApiClient.shortRetryPolicy);
            CloveApiClient.getInstance().addRequest(request);
        } catch (Exception ex) {
            AppLogger.debug(TAG, "Exception saving target set : " + ex.toString());
        }
    }


    /**
     * Fetches the walking goals and stores the list, then copies the first goal's id and target
     * into preferences.
     */
    private void fetchFitnessGoal() {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-clove-user-id", AppDataStore.getUserId(this));
        headers.put("x-clove-auth-token", AppDataStore.getAuthToken(this));
        try {
            // The activity type is fixed to WALK in the query string.
            String apiUrl = CloveApiClient.getInstance().buildProdUrl("fitness/goal?activityTypes=WALK");
            HeadersJsonRequest request = new HeadersJsonRequest(Request.Method.GET, apiUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response);
                }

                public void handleResponse(JSONObject response) {

                    if (response != null) {
                        try {

                            Type type = new TypeToken<ApiResponse<ArrayList<FitnessData>>>() {
                            }.getType();
                            ApiResponse<ArrayList<FitnessData>> responseData = new Gson().fromJson(response.toString(), type);
                            String status = response.getString("status");
                            // Same contains check as the summary; other statuses store nothing.
                            if (status.contains("OK")) {
                                ArrayList<FitnessData> fitnessGoalData = responseData.getData();
                                AppDataStore.saveFitnessGoalList(getApplicationContext(), fitnessGoalData);
                                // The whole list is saved before this line; with an empty list
                                // get(0) throws, the catch prints it, and neither preference is
                                // written.
                                int savedGoalId = fitnessGoalData.get(0).getGoalIdNumber();
                                PreferenceUtil.put(getApplicationContext(), PrefKey.FITNESS_SAVED_GOAL_ID, fitnessGoalData.get(0).getGoalIdNumber());
                                PreferenceUtil.put(getApplicationContext(), PrefKey.FITNESS_TARGET_SET, fitnessGoalData.get(0).getTarget());
                                AppLogger.debug(TAG, "Successful fetching fitness goal list");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    else
                    {
                        CloveHelper.showToast(getApplicationContext(), getString(AppResources.Strings.unexpected_error));
                    }

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLogger.debug(TAG, "volley Error : " + error.toString());

                }

            }, headers);

            request.setRetryPolicy(CloveApiClient.shortRetryPolicy);
            CloveApiClient.getInstance().addRequest(request);
        } catch (Exception ex) {
            AppLogger.debug(TAG, "Exception saving target set : " + ex.toString());
        }
    }

    /**
     * Maps the application's own type onto the two supported values and returns UNSUPPORTED
     * otherwise, including when the application class does not extend CloveCommonApplication.
     */
    public CloveCommonApplication.ApplicationType getApplicationType()
    {
        CloveCommonApplication.ApplicationType type = CloveCommonApplication.ApplicationType.UNSUPPORTED;
        try {
            if (((CloveCommonApplication)getApplication()).getApplicationType() == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVE) {
                type = CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVE;
            } else if (((CloveCommonApplication)getApplication()).getApplicationType() == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET) {
                type = CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET;
            } else {
                AppLogger.debug(TAG, "Type : " + ((CloveCommonApplication)getApplication()).getApplicationType() + " not supported yet");
            }
        } catch (ClassCastException cce) {
            AppLogger.debug(TAG, "Application class using CloveCommon module must extend CloveCommonApplication");
        }
        return type;
    }


    /**
     * Asks before deleting the found account so the number can be registered afresh.
     */
    private void confirmRemoveUser(final String cloveNetId, final String mobileNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(AppResources.Strings.removing_user));
        builder.setMessage(getString(AppResources.Strings.removing_user_msg));

        builder.setPositiveButton(getString(AppResources.Strings.continue_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                showProgress(true);
                AppLogger.debug(TAG, "Removing user " + mobileNumber);
                HashMap<String, String> headers = new HashMap<>();
                String authToken = AppDataStore.getAuthToken(PhoneValidationActivity.this);
                // The DELETE carries no body; the account id, number and token all travel as
                // headers.
                headers.put("x-clovenet-id", cloveNetId);
                headers.put("x-clovenet-mobileNumber", mobileNumber);
                headers.put("x-clove-auth-token", authToken);

                String apiUrl = CloveApiClient.getInstance().buildApiUrl("removeUser");
                HeadersJsonRequest request = new HeadersJsonRequest(Request.Method.DELETE, apiUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }

                    public void handleResponse(JSONObject response) {
                        showProgress(false);
                        // Progress is hidden first, whatever the outcome.
                        onUserRemoved(response);

                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showProgress(false);
                        if (error.getClass().equals(NoConnectionError.class)) {
                            PhoneValidationActivity.makeToast(PhoneValidationActivity.this, AppResources.Strings.checkyourinternet, Toast.LENGTH_LONG).show();
                        } else {
                            // Unlike the lookups, every non-connection error here goes to the
                            // generic error and back to the phone screen.
                            showGenericError();
                        }
                        AppLogger.debug(TAG, "Volley Error for removing user : " + error);

                    }

                }, headers);

                request.setTag(TAG);
                CloveApiClient.getInstance().addRequest(request);

                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                        .setScreenName(Screen.open_profile_removal_dialog.toString())
                        .setUiElementName(UiElement.continue_button.toString())
                        .setDescription(Description.open_onboarding_profile_screen.toString()));


            }
        });

        builder.setNegativeButton(getString(AppResources.Strings.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Cancelling closes only this dialog; the activity stays on the current screen
                // with no dialog open.
                dialog.dismiss();


                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create()
                        .setScreenName(Screen.open_profile_removal_dialog.toString())
                        .setUiElementName(UiElement.cancel_button.toString())
                        .setDescription(Description.onboarding_mobile_verification.toString()));

            }
        });

        Dialog alertDialog = builder.create();
        // Touching outside does not close it, so one of the two buttons must be chosen.
        alertDialog.setCanceledOnTouchOutside(false);
        if (!isFinishing())
            alertDialog.show();
    }

    /**
     * After a removal whose status contains OK, the number counts as new, so the result flag is
     * false.
     */
    private void onUserRemoved(JSONObject response) {
        if (response != null) {
            try {
                String status = response.getString("status");
                // A status without OK shows nothing; a missing status key throws and shows the
                // error toast.
                if (status.contains("OK")) {
                    AppLogger.debug(TAG, "User removal successful");
                    finishWithResult(false);
                }
            } catch (Exception ex) {
                showErrorToast(AppResources.Strings.unexpected_error);
            }
        } else {
            showErrorToast(AppResources.Strings.unexpected_error);
        }
    }

    /**
     * Takes a string resource id; any exception while showing the toast is swallowed.
     */
    private void showErrorToast(int errorMessage) {
        try {
            makeToast(PhoneValidationActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {

        }
    }

    /**
     * Every call returns RESULT_OK; the caller tells new from existing users by the boolean extra
     * and gets the OTP, which may be null.
     */
    private void finishWithResult(boolean isExistingUser) {
        Intent data = new Intent();
        data.putExtra("phone-verification-code-key", otpCode);
        data.putExtra("is-existing-user-key", isExistingUser);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Finishes without setting a result, which is how the downgrade refusal and change mode end.
     */
    private void closeActivity() {
        finish();
    }

    @Override
    public void onResendRequested() {

        // Rebuilds the phone screen, passing pendingData when it is set.
        showPhoneFragment();
    }

    @Override
    public void onBackPressed() {
        // In change mode one press leaves; sign-up needs two presses within timeoutMillis.
        if (isModifyScenario) {
            super.onBackPressed();
        } else {
            if ((lastBackPressTime + timeoutMillis) > System.currentTimeMillis()) {
                // Hides the inline progress bar before leaving.
                showProgress(false);
                super.onBackPressed();
            } else {
                makeToast(PhoneValidationActivity.this, AppResources.Strings.quit_setup_toast_message, Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            }
        }

    }

    @Override
    public String getScreenName() {
        return Screen.onboarding_registration.toString();
    }

    /**
     * Shows the verification error, then sends the user back to the phone screen; any exception is
     * ignored.
     */
    private void showGenericError() {
        try {
            PhoneValidationActivity.makeToast(PhoneValidationActivity.this, AppResources.Strings.phone_verification_error, Toast.LENGTH_SHORT).show();
            onResendRequested();

        } catch (Exception e) {
            //ignore
        }
    }


    /**
     * Asks the server to send a code to the number, then runs the status check on success.
     */
    private void requestOtp(final String number) {

        showProgress(true);
        JSONObject params = new JSONObject();
        try {
            params.put("mobileNumber", number);
            // Requests a six-digit code.
            params.put("otpLength", 6);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The full endpoint is fixed here rather than built through buildApiUrl.
        String url = "https://prod.service.example/auth/otp";

        LoggingJsonRequest mRequest = new LoggingJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                showProgress(false);
                ObjectResult result = new Gson().fromJson(
                        response.toString(), ObjectResult.class);
                // Any response that parses to an object continues; the body's contents are not
                // checked.
                if (result != null) {
                    AppLogger.debug(TAG, "Server: Phone verification initiated");
                    checkDndStatus(number);
                } else {
                    AppLogger.debug(TAG, "On successful , but no data to process");
                    showGenericError();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                AppLogger.debug(TAG, "On Error Response : " + error.getMessage());
                if (error.getClass().equals(NoConnectionError.class)) {
                    PhoneValidationActivity.makeToast(PhoneValidationActivity.this, AppResources.Strings.checkyourinternet, Toast.LENGTH_LONG).show();
                } else {
                    showGenericError();
                }
                CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "phoneNoVerification/", "C2_EnterPhone", "activity");

            }

        });
        mRequest.setTag(TAG);
        CloveApiClient.getInstance().addRequest(mRequest);
    }

    private void checkDndStatus(final String number) {
        // Queries the do-not-disturb status for this number through its URL path.
        String url = "https://prod.service.example/telephone/dnd/" + number + "/status";

        LoggingJsonRequest mRequest = new LoggingJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                showProgress(false);
                StatusResponse statusResponse = new Gson().fromJson(response.toString(), StatusResponse.class);
                if (statusResponse != null) {
                    AppLogger.debug(TAG, "Server: Phone verification initiated");
                    // The field is set only here, once both OTP calls have succeeded.
                    phoneNumber = number;
                    // Only a WHITELIST status writes the preference, as false; other statuses
                    // leave it unchanged.
                    if (statusResponse.getData() != null && statusResponse.getData().getStatus().equalsIgnoreCase("WHITELIST")) {
                        PreferenceUtil.put(PhoneValidationActivity.this, PrefKey.IS_DND_ACTIVE_FOR_THE_USER, false);
                    }

                    CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.OTP_SENT, "", "C2_EnterPhone", "activity");
                    // The verify screen opens whatever the status was.
                    showVerifyFragment(number);
                } else {
                    AppLogger.debug(TAG, "On successful , but no data to process");
                    showGenericError();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                AppLogger.debug(TAG, "On Error Response : " + error.getMessage());
                if (error.getClass().equals(NoConnectionError.class)) {
                    PhoneValidationActivity.makeToast(PhoneValidationActivity.this, AppResources.Strings.checkyourinternet, Toast.LENGTH_LONG).show();
                } else {
                    showGenericError();
                }
                // Logged with the same endpoint and step labels as requestOtp's error.
                CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "phoneNoVerification/", "C2_EnterPhone", "activity");

            }

        });
        mRequest.setTag(TAG);
        CloveApiClient.getInstance().addRequest(mRequest);

    }

    /**
     * Toggles the inline bar; the lookups use modal ProgressDialogs instead.
     */
    private void showProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void verifyAndUpdatePhone() {
        // Read before the update, so the stored number is still the old one.
        String oldNumber = AppDataStore.getUserPhoneNumber(getApplicationContext());
        String enteredNumber = phoneNumber;
        try {
            // Same token format as the lookups, built from the new number and the OTP, and stored
            // for the header below.
            String authToken = Base64.encodeToString((phoneNumber + ":" + otpCode).getBytes("UTF-8"), Base64.DEFAULT).trim();
            AppDataStore.saveAuthToken(this, authToken);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        updatePhoneOnServer(oldNumber, enteredNumber);

    }

    private void updatePhoneOnServer(String oldNumber, String newNumber) {

        // The toast is informational; execution continues to the request either way.
        if (oldNumber.equals(newNumber)) {
            makeToast(PhoneValidationActivity.this, "New phone number is same as existing one", Toast.LENGTH_SHORT).show();
        }
        String apiUrl = CloveApiClient.getInstance().buildApiUrl("updateUserPhoneNo");

        try {

            JSONObject params = new JSONObject();
            String userId = AppDataStore.getUserId(this);
            // Body fields: stored user id, new number and the OTP as verification code.
            params.put("userId", userId);
            params.put("mobileNumber", newNumber);
            params.put("verificationCode", otpCode);
            showProgress(true);

            // Final copy so the callback can pass the new number on.
            final String newPhoneNumber = newNumber;

            HashMap<String, String> headers = new HashMap<>();
            headers.put("x-clove-auth-token", AppDataStore.getAuthToken(this));
            HeadersJsonRequest request = new HeadersJsonRequest(Request.Method.PUT, apiUrl, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response);
                }

                public void handleResponse(JSONObject response) {
                    showProgress(false);
                    try {
                        if (response != null && response.has("status")) {
                            Object status = response.get("status");
                            // Compared as an Object, so only a String equal to OK succeeds; other
                            // values show the unexpected-error toast.
                            if (status.equals("OK")) {
                                AppLogger.debug(TAG, "Phone number udpate successful");
                                onPhoneUpdated(newPhoneNumber);
                            } else {
                                AppLogger.debug(TAG, "Server returned ERROR as response " + response.get("message"));
                                makeToast(PhoneValidationActivity.this, getString(AppResources.Strings.unexpected_error), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            AppLogger.debug(TAG, "Server returned null");
                            makeToast(PhoneValidationActivity.this, getString(AppResources.Strings.unexpected_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        AppLogger.debug(TAG, e.toString());
                        makeToast(PhoneValidationActivity.this, getString(AppResources.Strings.unexpected_error), Toast.LENGTH_SHORT).show();
                    }

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    showProgress(false);

                    AppLogger.debug(TAG, "On Error Response : " + error.getMessage());
                    // A connection error shows the internet toast and then also the generic error,
                    // which returns to the phone screen.
                    if (error.getClass().equals(NoConnectionError.class)) {
                        makeToast(PhoneValidationActivity.this, getString(AppResources.Strings.checkyourinternet), Toast.LENGTH_SHORT).show();
                    }
                    showGenericError();
                }

            }, headers);

            request.setTag(TAG);
            CloveApiClient.getInstance().addRequest(request);
        } catch (Exception e) {
            AppLogger.debug(TAG, e.toString());
        }
    }

    private void onPhoneUpdated(String newNumber) {
        try {
            makeToast(PhoneValidationActivity.this, "Phone number updated to " + newNumber, Toast.LENGTH_SHORT).show();
            // Stored profile and stored number are both updated to keep them in line.
            UserDataModel userData = AppDataStore.getUserData(this);
            userData.setMobileNumber(newNumber);
            AppDataStore.saveUserData(this, userData);
            AppDataStore.saveUserPhoneNumber(this, newNumber);
        } catch (Exception e) {
            AppLogger.debug(TAG, e.toString());
        } finally {
            // The activity closes without a result even if updating the stored data throws.
            closeActivity();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A lookup that onStop cancelled runs again.
        if (lookupStopped) {
            lookupStopped = false;
            // Starts again from the invited-users lookup even if the existing-user lookup was the
            // one stopped, and the chain then continues to it.
            fetchInvitedUsers();
        }
    }

    @Override
    protected void onStop() {
        // Cancels every request tagged with TAG before the lookup dialog is dismissed.
        CloveApiClient.getInstance().cancelRequests(TAG);
        // A cancelled dialog no longer shows, so the flag is set only while a lookup is still in
        // flight.
        if (lookupProgress != null && lookupProgress.isShowing()) {
            lookupProgress.dismiss();
            lookupStopped = true;
        }
        super.onStop();
    }
}
