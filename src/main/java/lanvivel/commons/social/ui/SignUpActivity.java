/*
 * Hosts the profile sign-up and edit screen. It reads the sign-up mode and onboarding extras from
 * the launching Intent, passes them to a SignUpFragment, and takes that fragment's loading,
 * success and error callbacks. On a successful sign-up it stores the returned user data, then
 * after a short delay posts height, weight and stride length to the fitness config endpoint. A
 * successful config reply either creates a daily fitness goal or updates the saved one, and a
 * successful goal reply starts a set of background data services. In CloveNet builds the activity
 * then waits for an invitees refresh on the event bus, which reaches it only between onStart and
 * onStop; other builds finish at once with RESULT_OK.
 */
package lanvivel.commons.social.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.fitnesscommons.model.FitnessData;
import lanvivel.commons.model.entities.UpdateFitnessEvent;
import lanvivel.commons.model.server.MyInviteesContainer;
import lanvivel.commons.social.SocialUtils;
import lanvivel.commons.social.server.SignUpResponse;
import lanvivel.commons.social.server.SignUpType;
import lanvivel.commons.social.server.SignUpValidationCallBacks;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.BusProvider;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.HeadersJsonRequest;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import com.squareup.otto.Subscribe;

/**
 * Implements SignUpValidationCallBacks so the fragment can report loading, success and errors
 * here. The Intent values kept in fields are read later by network callbacks, which use them to
 * choose between creating and updating a goal.
 */
public class SignUpActivity extends CloveBaseActivity implements
        SignUpValidationCallBacks {
    /**
     * Created once in setupSignUpFragment; onActivityResult and onBackPressed both dereference it
     * and its containers, so they rely on onCreate having run first.
     */
    SignUpFragment signUpFragment;
    ImageView mEditProfilePic;
    private long mBackPressed;
    private final int BACK_TIME_INTERVAL = 3000;
    private final String TAG = SignUpActivity.class.getSimpleName();
    /**
     * Starts as NEW_PROFILE but is overwritten from the Intent in setupSignUpFragment. The
     * goal-choice code in the config callback reads this field, not any method parameter.
     */
    private SignUpType signUpType = SignUpType.NEW_PROFILE;
    private String mVerificationCode;
    private boolean mIsCloveUser;
    private String mBleDeviceAddress;
    /**
     * Read from the "is-existing-user-key" extra. Together with signUpType it picks the update
     * path over goal creation, and it lets the back button leave directly.
     */
    private boolean mIsExistingUser;
    /**
     * Switched between VISIBLE and GONE by onLoadingChanged; the goal callbacks hide it just
     * before finishing.
     */
    private LinearLayout progressContainer;

    @Override
    public String getScreenName() {
        // Also passed as the screen argument of the API-error analytics event in
        // updateFitnessTarget.
        return Screen.onboarding_profile_screen.toString();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.activity_sign_up);
        mEditProfilePic = (ImageView) findViewById(AppResources.Ids.refresh);
        // Bound before the fragment is attached, so a loading callback from the fragment finds the
        // view.
        progressContainer = (LinearLayout) findViewById(AppResources.Ids.sign_in_progressContainer);
        SocialUtils.logKeyHashes();
        setupSignUpFragment();
        if (mIsExistingUser) {
        }
    }

    private void setupSignUpFragment() {
        setupToolbar(AppResources.Strings.profile, AppResources.color.myprofile,
                AppResources.color.myprofile_dark);
        // The extras below are read under the same string keys that are then forwarded to the
        // fragment's arguments.
        signUpType = SignUpType.fromIntent(getIntent());
        mVerificationCode = getIntent().getStringExtra(
                "phone-verification-code-key");
        mIsCloveUser = getIntent().getBooleanExtra(
                "is-clove-user", false);
        mBleDeviceAddress = getIntent().getStringExtra(
                "ble-device-address");
        mIsExistingUser = getIntent().getBooleanExtra(
                "is-existing-user-key", false);
        // Starts the asynchronous summary request before the fragment exists. Its reply overwrites
        // the weight, height and stride preferences that the config request reads after sign-up.
        fetchFitnessSummary();
        signUpFragment = new SignUpFragment();
        Bundle args = new Bundle();
        // If the type matches neither case, no arguments are set and no fragment is added to the
        // container.
        switch (signUpType) {
            case NEW_PROFILE:
                // The new-profile branch forwards the verification code and the Intent's
                // existing-user flag unchanged.
                args.putSerializable("CloveAppSignUpType", signUpType);
                args.putString("phone-verification-code-key",
                        mVerificationCode);
                args.putBoolean("is-clove-user",
                        mIsCloveUser);
                args.putString("ble-device-address",
                        mBleDeviceAddress);
                args.putBoolean("is-existing-user-key",
                        mIsExistingUser);
                signUpFragment.setArguments(args);
                // commitAllowingStateLoss lets the replace run even after the activity has saved
                // its state, at the cost that the change may be lost if that state is restored.
                getFragmentManager().beginTransaction()
                        .replace(AppResources.Ids.sign_in_container, signUpFragment)
                        .commitAllowingStateLoss();
                break;

            case EDIT_PROFILE:
                // The edit branch sends no verification code and always marks the user as
                // existing, whatever the Intent said. The mIsExistingUser field is not changed,
                // but signUpType being EDIT_PROFILE sends later code down the same update path.
                args.putSerializable("CloveAppSignUpType",
                        SignUpType.EDIT_PROFILE);
                args.putBoolean("is-existing-user-key", true);
                args.putBoolean("is-clove-user",
                        mIsCloveUser);
                args.putString("ble-device-address",
                        mBleDeviceAddress);
                signUpFragment.setArguments(args);
                getFragmentManager().beginTransaction()
                        .replace(AppResources.Ids.sign_in_container, signUpFragment)
                        .commitAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onLoadingChanged(final boolean isLoading) {
        // GONE rather than INVISIBLE, so the hidden container takes no layout space.
        if (isLoading) {
            progressContainer.setVisibility(View.VISIBLE);
        } else {
            progressContainer.setVisibility(View.GONE);
        }
    }

    // sign up response by web server
    @Override
    public void onSignUpSuccess(final SignUpType signUpType,
                                final SignUpResponse signUpResponse) {
        AppLogger.debug(TAG, "Sign Up of User is done ");
        // The save must come before the delayed task, because updateFitnessConfig sends nothing
        // unless getUserData returns a value.
        AppDataStore.saveUserData(this, signUpResponse.getUserData());
        CloveApiClient.resetInstance();
        // Weight and height are read inside the task 500 ms later, so the values sent are whatever
        // the preferences hold at that moment, possibly filled by the summary fetch. If nothing
        // has set them, empty strings are sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String weight = PreferenceUtil.get(SignUpActivity.this,
                        PrefKey.USER_WEIGHT, "");
                String height = PreferenceUtil.get(SignUpActivity.this,
                        PrefKey.USER_HEIGHT, "");
                updateFitnessConfig(height, weight);
            }
        }, 500);
    }

    /**
     * Posts the body profile to fitness/config with the user id header. Example: stored height
     * "170", weight "65" and no stored stride give
     * {"height":"170","weight":"65","walkingStrideLength":"70"}. An "ok" status writes those three
     * values back to preferences and continues with the goal step. Network failures show a toast,
     * and a config rejection simply stops the flow.
     */
    private void updateFitnessConfig(String height, String weight) {
        HashMap<String, String> headers = new HashMap<>();
        // With no saved user data, no request is built, so no goal is created or updated on this
        // sign-up.
        if (AppDataStore.getUserData(this) != null) {
            headers.put("x-clove-user-id", AppDataStore
                    .getUserData(this).getUserId());
            try {
                JSONObject configData = new JSONObject();
                configData.put("height", height);
                configData.put("weight", weight);
                String strideLength = PreferenceUtil.get(SignUpActivity.this,
                        PrefKey.STRIDE_LENGTH, "70");
                // The stride default applies only to this request body. It is written to
                // preferences only if the server answers ok.
                configData.put("walkingStrideLength", strideLength);
                AppLogger.debug(TAG, "config data" + configData);
                String url = CloveApiClient.getInstance().buildProdUrl(
                        "fitness/config");
                HeadersJsonRequest configRequest = new HeadersJsonRequest(
                        Request.Method.POST, url, configData,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {
                                handleResponse(response);
                            }

                            public void handleResponse(JSONObject response) {
                                AppLogger.debug(TAG, response.toString());
                                if (response != null) {
                                    try {
                                        // The status must equal the app's ok string exactly. Any
                                        // other status skips both the preference writes and the
                                        // goal call.
                                        if (response.getString("status").equals(getResources().getString(AppResources.Strings.ok))) {
                                            AppLogger.debug(TAG, "successful update config");
                                            PreferenceUtil.put(getApplicationContext(),
                                                    PrefKey.USER_WEIGHT, "" + weight);
                                            PreferenceUtil.put(getApplicationContext(),
                                                    PrefKey.USER_HEIGHT, "" + height);
                                            PreferenceUtil.put(getApplicationContext(),
                                                    PrefKey.STRIDE_LENGTH, strideLength);
                                            Handler main = new Handler(getMainLooper());
                                            // The target comes from FITNESS_TARGET_SET_USER,
                                            // defaulting to "10000". A non-numeric stored value
                                            // throws NumberFormatException, which the catch below
                                            // swallows, so no goal request is sent.
                                            int Target = Integer.parseInt(PreferenceUtil.get(getApplicationContext(),
                                                    PrefKey.FITNESS_TARGET_SET_USER, "10000"));
                                            // New users get a goal created, existing ones get theirs updated
                                            if (!mIsExistingUser && signUpType != SignUpType.EDIT_PROFILE) {
                                                // This test reads the activity's signUpType field,
                                                // because updateFitnessConfig has no parameter of
                                                // that name.
                                                createFitnessGoal(Target);
                                            } else {
                                                updateFitnessTarget(Target);

                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        String errorMessage = "";
                        if (error instanceof NetworkError) {
                            errorMessage = getString(AppResources.Strings.checkyourinternet);
                        } else if (error instanceof ServerError) {
                            errorMessage = getString(AppResources.Strings.server_udpate_error_msg);
                        } else if (error instanceof AuthFailureError) {
                            errorMessage = getString(AppResources.Strings.inavlid_otp);
                        } else if (error instanceof NoConnectionError) {
                            errorMessage = getString(AppResources.Strings.checkyourinternet);
                        } else if (error instanceof TimeoutError) {
                            errorMessage = getString(AppResources.Strings.checkyourinternet);
                        }
                        if (!errorMessage.equals("")) {
                            CloveHelper.showToast(SignUpActivity.this,
                                    errorMessage);
                        }
                    }
                }, headers);
                configRequest.setRetryPolicy(CloveApiClient.shortRetryPolicy);
                CloveApiClient.getInstance().addRequest(configRequest);
            } catch (Exception jsonException) {
                AppLogger.debug(TAG, "Exception : " + jsonException.toString());
            }
        }
    }

    @Override
    protected void onStart() {
        // Registered before super.onStart; invitee events are delivered only while the activity is
        // started.
        BusProvider.getInstance().getBus().register(this);
        super.onStart();
    }

    /**
     * With a saved goal id above zero, it PUTs only targetedDays and target to fitness/goal/<id>;
     * for id 42 the URL ends in fitness/goal/42. With no saved id, it falls back to
     * createFitnessGoal, so a missing id still produces a goal.
     */
    public void updateFitnessTarget(final int target) {
        // The default of 0 stands for no goal saved by createFitnessGoal.
        Integer Goalid = PreferenceUtil.get(getApplicationContext(),
                PrefKey.FITNESS_SAVED_GOAL_ID, 0);
        if (Goalid > 0) {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("x-clove-user-id", AppDataStore.getUserData(this)
                    .getUserId());
            try {
                JSONObject goalData = new JSONObject();
                goalData.put("targetedDays", 1);
                goalData.put("target", target);
                AppLogger.debug("jordan", "json goal" + goalData);
                String Url = CloveApiClient.getInstance().buildProdUrl(
                        "fitness/goal")
                        + "/" + Goalid;
                HeadersJsonRequest targetRequest = new HeadersJsonRequest(
                        Request.Method.PUT, Url, goalData,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject response) {
                                handleResponse(response);
                            }

                            public void handleResponse(JSONObject response) {
                                if (response != null) {
                                    try {
                                        ApiResponse<FitnessData> fitnessGoalData = new Gson()
                                                .fromJson(response.toString(),
                                                        new TypeToken<ApiResponse<FitnessData>>() {
                                                        }.getType());
                                        // The test is a substring check for "OK", unlike the
                                        // config callback, which compares with the app's ok string
                                        // for equality.
                                        if (response.getString("status")
                                                .contains("OK")) {
                                            FitnessData data = fitnessGoalData
                                                    .getData();
                                            AppLogger
                                                    .debug(TAG,
                                                            "Successful updating target data"
                                                                    + data.getTarget());
                                            // The target is stored as a string here. The create
                                            // path stores data.getTarget() directly.
                                            PreferenceUtil.put(
                                                    getApplicationContext(),
                                                    PrefKey.FITNESS_TARGET_SET,
                                                    "" + data.getTarget());
                                            // These services start only after the goal has been
                                            // saved on the server. The same sequence appears in
                                            // createFitnessGoal.
                                            AppDataStore.startNomineesService(getApplicationContext());
                                            AppDataStore.startResponsibilitiesService(SignUpActivity.this);
                                            AppDataStore.startConnectionListService(getApplicationContext());
                                            AppDataStore.startTauLogService(getApplicationContext());
                                            AppDataStore.startFitnessService(SignUpActivity.this);
                                            AppDataStore.startFitnessCloversService(SignUpActivity.this);
                                            AppDataStore.startAngelNetworkService(SignUpActivity.this);
                                            // CloveNet stays open after starting the invitees
                                            // service and finishes in onInviteesFetchDataRefreshed
                                            // when the bus delivers the result. Other app types
                                            // hide progress and finish at once with RESULT_OK.
                                            if (SplashActivity.getApplicationType(getApplication()) == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET) {
                                                AppDataStore.startInviteesService(getApplication());
                                            } else {
                                                AppDataStore.startInviteesService(getApplication());
                                                onLoadingChanged(false);
                                                setResult(Activity.RESULT_OK);
                                                finish();
                                            }
                                        } else {
                                            // A non-OK status, a parse exception and a Volley
                                            // error all end in the same generic toast through
                                            // onSignUpError.
                                            onSignUpError(
                                                    SignUpType.EDIT_PROFILE,
                                                    "Some thing went wrong, Please try again");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        onSignUpError(SignUpType.EDIT_PROFILE,
                                                "Some thing went wrong, Please try again");
                                    }
                                } else {
                                    AppLogger.debug(TAG,
                                            "Error in updating goal ");
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLogger.debug(TAG, "volley Error : "
                                + error.toString());
                        // Logs an API_ERROR analytics event labelled "Update Fitness Goal" before
                        // the toast.
                        logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "Update Fitness Goal", getScreenName(), "fragment");
                        onSignUpError(SignUpType.EDIT_PROFILE,
                                "Some thing went wrong, Please try again");
                    }
                }, headers);
                // This request is tagged with TAG, unlike the others here, so it can be matched by
                // tag in Volley's request queue. It also keeps the default retry policy.
                targetRequest.setTag(TAG);
                CloveApiClient.getInstance().addRequest(targetRequest);
            } catch (Exception e) {
                AppLogger.debug(TAG, "Exception saving target set : "
                        + e.toString());
            }
        } else {
            createFitnessGoal(target);
        }
    }

    /**
     * POSTs a WALK goal counted in STEPS that starts today; targetedDays goes as the string "1",
     * whereas the update path sends the number 1. An OK reply saves the goal data and its id, then
     * starts the same services as the update path. A Volley error is only logged.
     */
    private void createFitnessGoal(final int target) {
        HashMap<String, String> headers = new HashMap<String, String>();
        // The user id comes from AppDataStore.getUserId, where the other requests here use
        // getUserData().getUserId().
        headers.put("x-clove-user-id", AppDataStore.getUserId(this));
        try {
            JSONObject goalData = new JSONObject();
            goalData.put("activityType", "WALK");
            goalData.put("activityBaseUnit", "STEPS");
            goalData.put("targetedDays", "1");
            goalData.put("target", target);
            goalData.put("startDate", CloveHelper.todayDateString());
            AppLogger.debug(TAG, "goal data" + goalData);
            String Url = CloveApiClient.getInstance().buildProdUrl(
                    "fitness/goal");
            HeadersJsonRequest goalRequest = new HeadersJsonRequest(
                    Request.Method.POST, Url, goalData,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject response) {
                            handleResponse(response);
                        }

                        public void handleResponse(JSONObject response) {
                            AppLogger.debug(TAG, response.toString());

                            try {

                                if (response != null) {
                                    ApiResponse<FitnessData> fitnessGoalData = new Gson()
                                            .fromJson(response.toString(),
                                                    new TypeToken<ApiResponse<FitnessData>>() {
                                                    }.getType());

                                    if (response.getString("status").contains(
                                            "OK")) {
                                        FitnessData data = fitnessGoalData
                                                .getData();
                                        AppDataStore
                                                .saveFitnessGoalData(
                                                        getApplicationContext(),
                                                        data);
                                        // Saving the goal id under FITNESS_SAVED_GOAL_ID lets a
                                        // later updateFitnessTarget call take its PUT path when
                                        // the id is above zero.
                                        PreferenceUtil.put(
                                                getApplicationContext(),
                                                PrefKey.FITNESS_SAVED_GOAL_ID,
                                                data.getGoalIdNumber());
                                        PreferenceUtil.put(
                                                getApplicationContext(),
                                                PrefKey.FITNESS_TARGET_SET,
                                                data.getTarget());
                                        AppDataStore.startNomineesService(getApplicationContext());
                                        AppDataStore.startResponsibilitiesService(SignUpActivity.this);
                                        AppDataStore.startConnectionListService(getApplicationContext());
                                        AppDataStore.startTauLogService(getApplicationContext());
                                        AppDataStore.startFitnessService(SignUpActivity.this);
                                        AppDataStore.startFitnessCloversService(SignUpActivity.this);
                                        AppDataStore.startAngelNetworkService(SignUpActivity.this);
                                        // Same split as in updateFitnessTarget: CloveNet waits for
                                        // the invitees bus event, and other types finish here with
                                        // RESULT_OK.
                                        if (SplashActivity.getApplicationType(getApplication()) == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET) {
                                            AppDataStore.startInviteesService(getApplication());
                                        } else {
                                            AppDataStore.startInviteesService(getApplication());
                                            onLoadingChanged(false);
                                            setResult(Activity.RESULT_OK);
                                            finish();
                                        }
                                        AppLogger.debug(TAG,
                                                "fitness goal log :" + data);
                                    }
                                }
                            } catch (Exception jsonException) {
                                jsonException.printStackTrace();

                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(final VolleyError error) {
                    AppLogger.debug(TAG, "Server returned null as response");
                }
            }, headers);
            goalRequest.setRetryPolicy(CloveApiClient.shortRetryPolicy);
            CloveApiClient.getInstance().addRequest(goalRequest);
        } catch (Exception jsonException) {
            AppLogger.debug(TAG, "Exception : " + jsonException.toString());
        }
    }

    @Override
    protected void onStop() {
        // Unregistering here mirrors onStart, so events posted while the activity is stopped do
        // not reach this subscriber.
        BusProvider.getInstance().getBus().unregister(this);
        super.onStop();
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.debug(TAG, "On Activity result called");
        // Every result is passed to the fragment, whatever the request code.
        signUpFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSignUpError(final SignUpType signUpType, final String error) {
        // A null or empty error falls back to the facebook_login_failed string, shown as a short
        // toast.
        makeToast(
                this,
                (CloveHelper.isNullOrEmpty(error) ? getResources().getString(
                        AppResources.Strings.facebook_login_failed) : error),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {

        // From the manual form of a new sign-up, go back to the social options instead of leaving
        if (signUpFragment.mSocialSignupContainer
                .getVisibility() == View.VISIBLE || mIsExistingUser || signUpType == SignUpType.EDIT_PROFILE) {
            // Leaves when the social options already show, for existing users, or in edit mode. In
            // a new sign-up with the manual form showing, the first press swaps back to the social
            // options and a second press leaves.
            super.onBackPressed();
        } else {
            signUpFragment.mManualSignupContainer.setVisibility(View.GONE);
            signUpFragment.mSocialSignupContainer.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onInviteesFetchDataRefreshed(final MyInviteesContainer myInviteesContainer) {
        if (SplashActivity.getApplicationType(getApplication()) == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET) {
            if (myInviteesContainer.getMyInvitees() != null && myInviteesContainer.getMyInvitees().size() > 0) {
                AppDataStore.setSosWizardDone(getApplicationContext(), true);
            }
            onLoadingChanged(false);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * GETs fitness/summary with the auth token header rather than a user id. An OK reply saves the
     * summary, copies weight, height and stride into the preferences the config step reads, and
     * posts UpdateFitnessEvent. It runs on every creation, before sign-up.
     */
    public void fetchFitnessSummary() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("x-clove-auth-token", AppDataStore.getAuthToken(this));
        try {
            String Url = CloveApiClient.getInstance().buildProdUrl(
                    "fitness/summary");
            HeadersJsonRequest summaryRequest = new HeadersJsonRequest(
                    Request.Method.GET, Url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            handleResponse(response);
                        }

                        public void handleResponse(JSONObject response) {
                            if (response != null) {
                                try {
                                    ApiResponse<FitnessData> fitnessSummary = new Gson()
                                            .fromJson(response.toString(),
                                                    new TypeToken<ApiResponse<FitnessData>>() {
                                                    }.getType());

                                    if (response.getString("status").contains(
                                            "OK")) {
                                        FitnessData data = fitnessSummary
                                                .getData();
                                        // The summary is saved before the preference writes, so by
                                        // the time the event below is posted the store and the
                                        // preferences both hold the new values.
                                        AppDataStore.saveFitnessSummary(
                                                getApplicationContext(), data);
                                        PreferenceUtil.put(SignUpActivity.this,
                                                PrefKey.USER_WEIGHT,
                                                data.getWeight());
                                        PreferenceUtil.put(SignUpActivity.this,
                                                PrefKey.USER_HEIGHT,
                                                data.getHeight());
                                        PreferenceUtil
                                                .put(SignUpActivity.this,
                                                        PrefKey.STRIDE_LENGTH,
                                                        data.getWalkingStrideLength());
                                        // This activity has no subscriber for UpdateFitnessEvent,
                                        // so the event serves other bus subscribers.
                                        BusProvider.getInstance().getBus().post(new UpdateFitnessEvent());

                                        AppLogger.debug(TAG,
                                                "Successful fetch fitness summary"
                                                        + data.getHeight()
                                                        + ":"
                                                        + data.getWeight());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String errorMessage = "";
                    if (error instanceof NetworkError) {
                        errorMessage = getString(AppResources.Strings.checkyourinternet);
                    } else if (error instanceof ServerError) {
                        errorMessage = getString(AppResources.Strings.server_udpate_error_msg);
                    } else if (error instanceof AuthFailureError) {
                        errorMessage = getString(AppResources.Strings.inavlid_otp);
                    } else if (error instanceof NoConnectionError) {
                        errorMessage = getString(AppResources.Strings.checkyourinternet);
                    } else if (error instanceof TimeoutError) {
                        errorMessage = getString(AppResources.Strings.checkyourinternet);
                    }
                    if (!errorMessage.equals("")) {
                    }
                    // Whatever its type, every error ends in this debug log.
                    AppLogger.debug(TAG, "volley Error : " + error.toString());

                }
            }, headers);
            // Uses the short retry policy, like the config and create requests.
            summaryRequest.setRetryPolicy(CloveApiClient.shortRetryPolicy);
            CloveApiClient.getInstance().addRequest(summaryRequest);
        } catch (Exception e) {
            AppLogger.debug(TAG, "Exception saving target set : " + e.toString());
        }
    }
}
