/*
 * Runs a walkthrough after sign-in that settles the user's role from stored invite data, then
 * guides the user through a do-not-disturb check call. onCreate sends an authenticated
 * who-invited-me POST. handleWhoInvitedMeResponse does not parse that reply: it reads the
 * WhoInvitedMeModel already held by AppDataStore, stores notification counts, picks guardian,
 * angel, Fitness, TAU or a matching angel network in that order, and fills the pager. When
 * onDndStatusResolved is called through DndStatusListener, it advances a page, finishes, or opens
 * a rationale screen. An OK from that screen leads, once CALL_PHONE is granted, to startDndCall.
 * The end of that call, seen either by CallStateListener or by the delayed check in
 * onActivityResult, triggers checkDndStatus, whose answer shows a success or failure dialog.
 */
package com.lanvivel.android.clovenet.ui.setupwizard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.model.server.AngelNetwork;
import lanvivel.commons.model.server.AngelNetworkBelongsToModel;
import lanvivel.commons.model.server.WhoInvitedMeModel;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvaria.android.covenet.R;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.DndStatusListener;
import unnamed.HeadersJsonRequest;
import unnamed.InviteDetailPagerAdapter;
import unnamed.LoggingJsonRequest;
import unnamed.PermissionUtil;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.StatusResponse;
import unnamed.UserRoleManager;

public class HelpWalkThroughActivityNew extends CloveBaseActivity implements DndStatusListener {

    ViewPager pager;
    PagerAdapter adapter;

    CirclePageIndicator pageIndicator;
    private Context context;
    /**
     * These two codes tell the call and the rationale screen apart in onActivityResult, so they
     * must differ; permission requests use a separate code, 19.
     */
    int callRequestCode = 1010;
    int rationaleRequestCode = 1011;
    private final String logTag = HelpWalkThroughActivityNew.class.getSimpleName();
    /**
     * This single instance is the one ServiceReceiver registers and that onDestroy and the
     * call-end branch remove with LISTEN_NONE. A different instance would not be removed by those
     * calls.
     */
    CallStateListener callStateListener = new CallStateListener();
    ServiceReceiver phoneStateReceiver = new ServiceReceiver();
    /**
     * Reset by startDndCall for each call and set by whichever check path runs first.
     */
    boolean dndStatusCheckStarted = false;
    private ProgressBar progressBar;

    @Override
    public String getScreenName() {
        return HelpWalkThroughActivityNew.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_walk_through);
        TelephonyManager manger = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        CallStateListener phoneListener = new CallStateListener();


        pager = (ViewPager) findViewById(R.id.helpwalkthrough_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.circle_page_indication);
        context = this;
        progressBar = (ProgressBar) findViewById(R.id.contacts_progress_bar);

        // The indicator's filled dot uses the app's dark magenta color.
        pageIndicator.setFillColor(getResources().getColor(R.color.dark_megenta));
        loadWhoInvitedMe();


    }


    @Override
    public void onBackPressed() {
        // do nothing.
    }

    @Override
    protected void onDestroy() {
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        // Removing the receiver throws IllegalArgumentException when it is not registered, which
        // happens when no call was started or when CallStateListener already removed it at the end
        // of a call.
        try {
            unregisterReceiver(phoneStateReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        super.onDestroy();
    }


    /**
     * This method fetches who invited the user.
     */
    private void loadWhoInvitedMe() {

        // Unlike the older walkthrough, this dialog is not kept in a field; only the two callbacks
        // cancel it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Connecting...", "Retrieving Dependent User ");

        String apiUrl = CloveApiClient.getInstance().buildApiUrl("getWhoAllInvitedMe");

        JSONObject requestParameters = new JSONObject();
        try {
            requestParameters.put("phoneNo", AppDataStore.getUserPhoneNumber(this));
            HashMap<String, String> headers = new HashMap<String, String>();
            // The auth token travels as a request header, passed to HeadersJsonRequest through
            // this map.
            headers.put("x-clove-auth-token", AppDataStore.getAuthToken(this));

            HeadersJsonRequest loggingJsonRequest = new HeadersJsonRequest(Request.Method.POST, apiUrl, requestParameters, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.cancel();
                    // The reply object is handed over, but the handler works from the model stored
                    // in AppDataStore.
                    handleWhoInvitedMeResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.cancel();
                    AppLogger.debug(logTag, "Volley Error for Dependent user retrieval : " + error);
                    // An error ends the screen with RESULT_OK, the same result finishWithResult
                    // gives, so the caller moves past the walkthrough.
                    finishActivity();

                }
            }, headers);

            loggingJsonRequest.setTag(logTag);
            CloveApiClient.getInstance().addRequest(loggingJsonRequest);
        } catch (Exception e) {

        }

    }

    private void finishActivity() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * This method handles the who-invited-me response
     *
     * @param response : Json response
     */
    private void handleWhoInvitedMeResponse(JSONObject response) {


        Gson gson = new Gson();
        // The stored model, not the fresh reply, decides everything below.
        WhoInvitedMeModel allGuardianInviteDetails = AppDataStore.getDependentUser(this);
        System.out.println("response :" + allGuardianInviteDetails.toString());
        boolean hasValidResponse = false;
        boolean hasAngelsResponse = false;
        boolean hasFitnessResponse = false;
        boolean hasTauValidResponse = false;

        // Each flag needs a case-insensitive OK status, non-null data and a non-empty list. A null
        // list throws to the outer catch, which skips the later checks and every count write. For
        // example, if getGuardians() is null, the clover, TAU and fitness flags all stay false.
        try {
            if (allGuardianInviteDetails.getStatus().equalsIgnoreCase("OK")
                    && allGuardianInviteDetails.getData() != null && allGuardianInviteDetails.getData().getGuardians()
                    .size() > 0) {
                hasValidResponse = true;
            } else {
                hasValidResponse = false;
            }

            if (allGuardianInviteDetails.getStatus().equalsIgnoreCase("OK")
                    && allGuardianInviteDetails.getData() != null && allGuardianInviteDetails.getData().getClovers()
                    .size() > 0) {
                hasAngelsResponse = true;
            } else {
                hasAngelsResponse = false;
            }
            if (allGuardianInviteDetails.getStatus().equalsIgnoreCase("OK") && allGuardianInviteDetails.getData() != null &&
                    allGuardianInviteDetails.getData().getThinkingAboutYou().size() > 0) {
                hasTauValidResponse = true;
            } else {
                hasTauValidResponse = false;
            }

            if (allGuardianInviteDetails.getStatus().equalsIgnoreCase("OK")
                    && allGuardianInviteDetails.getData() != null && allGuardianInviteDetails.getData().getFitness()
                    .size() > 0) {
                hasFitnessResponse = true;
            } else {
                hasFitnessResponse = false;
            }

            // Guardians and clovers share the same safety count, and clovers write second, adding
            // the guardian count. With 2 guardians and 3 clovers the stored count is 5.
            try {
                if (hasValidResponse) {

                    AppDataStore.setSafetyCloverToNotificationCount(this, allGuardianInviteDetails.getData().getGuardians().size());
                }
                if (hasAngelsResponse) {

                    AppDataStore.setSafetyCloverToNotificationCount(this, allGuardianInviteDetails.getData().getClovers().size()
                            + (hasValidResponse ? allGuardianInviteDetails.getData().getGuardians().size() : 0));
                }
                // Fitness and TAU counts are stored separately from the safety count.
                if (hasFitnessResponse) {

                    AppDataStore.setFitnessNotificationCount(this, allGuardianInviteDetails.getData().getFitness().size());
                }
                if (hasTauValidResponse) {

                    AppDataStore.setTauAcceptRejectCount(this, allGuardianInviteDetails.getData().getThinkingAboutYou().size());
                }
            } catch (Exception e) {

            }

        } catch (Exception e) {

        }


        // Only the first match in this order is used: guardian, angel, Fitness, TAU, then a
        // matching angel network. Only the first entry of the chosen list reaches the adapter.
        if (hasValidResponse) {
            Context context = getApplicationContext();
            // store the user responsibility id.
            PreferenceUtil.put(context, PrefKey.USER_RESPONSBILITY_ID, allGuardianInviteDetails.getData().getGuardians().get(0).getCreatedBy() + "");
            adapter = new InviteDetailPagerAdapter(getSupportFragmentManager(), this, getResources().getString(R.string.guardian), allGuardianInviteDetails.getData().getGuardians().get(0), allGuardianInviteDetails.getData().getUserName());
            UserRoleManager.setUserRole(HelpWalkThroughActivityNew.this, getResources().getString(R.string.guardian));
        } else if (hasAngelsResponse) {
            adapter = new InviteDetailPagerAdapter(getSupportFragmentManager(), this, getResources().getString(R.string.angel), allGuardianInviteDetails.getData().getClovers().get(0), allGuardianInviteDetails.getData().getUserName());
            UserRoleManager.setUserRole(HelpWalkThroughActivityNew.this, getResources().getString(R.string.angel));

        } else if (hasFitnessResponse) {
            adapter = new InviteDetailPagerAdapter(getSupportFragmentManager(), this, "Fitness", allGuardianInviteDetails.getData().getFitness().get(0), allGuardianInviteDetails.getData().getUserName());
            UserRoleManager.setUserRole(HelpWalkThroughActivityNew.this, "Fitness");
        } else if (hasTauValidResponse) {
            adapter = new InviteDetailPagerAdapter(getSupportFragmentManager(), this, "TAU", allGuardianInviteDetails.getData().getThinkingAboutYou().get(0), allGuardianInviteDetails.getData().getUserName());
            UserRoleManager.setUserRole(HelpWalkThroughActivityNew.this, "TAU");

        } else {
            // Reached when all four lists are empty or a check failed. With no matching network,
            // the activity finishes without setting a result, which Android reports as
            // RESULT_CANCELED, and the pager gets no adapter.
            AngelNetwork angelNetwork = findMatchingNetwork();
            if (angelNetwork == null) {
                finish();
                return;
            } else {
                // This path gives the adapter the whole data object and an empty role label, yet
                // stores the angel role. The network that was found is not passed on.
                adapter = new InviteDetailPagerAdapter(getSupportFragmentManager(), this, "", allGuardianInviteDetails.getData(), allGuardianInviteDetails.getData().getUserName());
                UserRoleManager.setUserRole(HelpWalkThroughActivityNew.this, getResources().getString(R.string.angel));

            }

        }
        pager.setAdapter(adapter);
        // Only a page selection matters here: each selection logs a swipe analytics event.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.SWIPE, "HELP WALK THROUGH", "", "activity");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Bound after the adapter is set so the indicator counts the actual pages.
        pageIndicator.setViewPager(pager);

    }

    /**
     * Returns the first network whose id equals an organization id in the user's belongs-to list,
     * scanning the belongs-to entries in order and all networks for each. For example, with
     * belongs-to ids [7, 3] and network ids [3, 7], i=0 finds id 7 at j=1 and returns that
     * network. Missing user data or a missing belongs-to list gives null, and any exception is
     * printed and also gives null.
     */
    public AngelNetwork findMatchingNetwork() {

        if (AppDataStore.getUserData(HelpWalkThroughActivityNew.this) == null) {
            return null;
        } else {

            try {
                ArrayList<String> angelNames = new ArrayList<>();
                ArrayList<String> angelNetworkNames = new ArrayList<>();
                ArrayList<AngelNetworkBelongsToModel> cloverBelongsToList = AppDataStore.getUserData(HelpWalkThroughActivityNew.this).getOrganizationBelongsTo();
                ArrayList<String> cloverBelongsToName = new ArrayList<>();
                ArrayList<Integer> cloverBelongsToId = new ArrayList<>();
                ArrayList<AngelNetwork> angelNetworks = AppDataStore.getAngelNetworks(HelpWalkThroughActivityNew.this);
                if (cloverBelongsToList != null) {

                    for (int i = 0; i < cloverBelongsToList.size(); i++) {
                        for (int j = 0; j < angelNetworks.size(); j++) {

                            if (cloverBelongsToList.get(i).getOrganizationId() == angelNetworks.get(j).getId()) {
                                return angelNetworks.get(j);
                            } else {
                                continue;
                            }
                        }
                    }

                } else {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onDndStatusResolved(boolean hasParsedResponse) {
        // When the DND reply could not be parsed, the flow just moves to the next page and no call
        // is attempted.
        if (!hasParsedResponse) { // if response cannot be parsed.
            // show next screen
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else { // if response parsed successfully , check the status.
            // The default of true means a missing preference is treated as DND still active.
            if (PreferenceUtil.get(this, PrefKey.IS_DND_ACTIVE_FOR_THE_USER, true)) { // if DND has been activated
                // for the
                // user.
                // Initiate a rationale. with guardian/lover name passed.
                WhoInvitedMeModel allGuardianInviteDetails = AppDataStore.getDependentUser(this);

                boolean hasValidResponse = false;
                boolean hasAngelsResponse = false;
                if (allGuardianInviteDetails.getStatus().equalsIgnoreCase("OK")
                        && allGuardianInviteDetails.getData() != null && allGuardianInviteDetails.getData()
                        .getGuardians().size() > 0) {
                    hasValidResponse = true;
                } else {
                    hasValidResponse = false;
                }
                if (allGuardianInviteDetails.getStatus().equalsIgnoreCase("OK")
                        && allGuardianInviteDetails.getData() != null && allGuardianInviteDetails.getData()
                        .getClovers().size() > 0) {
                    hasAngelsResponse = true;
                } else {
                    hasAngelsResponse = false;
                }


                // With neither guardians nor clovers, there is no one to name in the rationale, so
                // the step counts as done.
                if (!hasValidResponse && !hasAngelsResponse) {
                    // no guardians map areas. so finish the activity.
                    // consider this action as success.
                    finishWithResult();
                } else {
                    // The rationale gets the first guardian's creator name when guardians exist,
                    // otherwise the first clover's, and isGuardian tells it which case applies.
                    startDndRationale(
                            hasValidResponse ? allGuardianInviteDetails.getData().getGuardians().get(0).getCreatorName() : allGuardianInviteDetails.getData().getClovers().get(0).getCreatorName(),
                            hasValidResponse);
                }
            } else {
                finishWithResult();
                // DND has been deactivated already.

            }
        }
    }

    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Starts the DND call.
     */
    private void startDndCall() {

        makeToast(this, getResources().getString(R.string.initiating_dnd_call), Toast.LENGTH_LONG).show();
        // The receiver is registered before the call starts so the call's state changes are
        // observed. It is unregistered when CallStateListener sees this call end or the activity
        // is destroyed.
        dndStatusCheckStarted = false;
        registerReceiver(phoneStateReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
        // CallStateListener compares against this same literal when the call ends, so both must
        // change together.
        String number = "+915550100100";
        number = number.trim();
        String uri = "tel:" + number;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        // ACTION_CALL dials without user confirmation and needs CALL_PHONE. Both callers check
        // that permission before reaching here.
        startActivityForResult(intent, callRequestCode);
    }

    /**
     * Starts the DND call rationale activity.
     */
    private void startDndRationale(String lover, boolean isGuardian) {
        // Opened by the custom action string, with the caller's name and the guardian flag as
        // extras.
        Intent rationaleIntent = new Intent("DNDCallRationaleIntent");
        rationaleIntent.putExtra("name", lover);
        rationaleIntent.putExtra("isGuardian", isGuardian);
        startActivityForResult(rationaleIntent, rationaleRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the rationale continues. A cancel or any other code leaves the user
        // on the pager.
        if (requestCode == rationaleRequestCode) {
            if (resultCode != Activity.RESULT_CANCELED) {
                if (resultCode == Activity.RESULT_OK) {

                    String[] permissions = PermissionUtil
                            .getMissingPermissions(this, new String[]{Manifest.permission.CALL_PHONE});
                    if (permissions.length > 0) {
                        boolean permWithRationale = false;
                        for (int i = 0; i < permissions.length; i++) {
                            // Accumulates an OR over all missing permissions, so a single
                            // permission needing a rationale is enough.
                            permWithRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    permissions[i])
                                    || permWithRationale;
                        }
                        // When a rationale is due, the user is sent to this app's settings page
                        // instead of the system prompt; otherwise the system prompt is requested
                        // with code 19.
                        if (permWithRationale) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getResources().getString(R.string.permission_location_title_new));
                            builder.setMessage(getResources().getString(R.string.call_permisssion));
                            builder.setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.cancel();
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    });
                            if (!isFinishing()) {
                                builder.show();
                            }

                        } else {
                            ActivityCompat.requestPermissions(this, permissions, 19);
                        }
                    } else {
                        // Handle permission granted situation
                        startDndCall();
                    }
                }

            }
        }
        // When the call screen returns, the status is checked 6000 ms (6 s) later.
        // CallStateListener may also start a check when the call ends; only the first of the two
        // runs for one call.
        if (requestCode == callRequestCode) {
            // The spinner stays visible until showDndResultDialog hides it.
            progressBar.setVisibility(View.VISIBLE);
            // Created on the main thread, this Handler posts the delayed check back onto that
            // thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!dndStatusCheckStarted) {
                        dndStatusCheckStarted = true;
                        checkDndStatus(AppDataStore.getUserPhoneNumber(HelpWalkThroughActivityNew.this));
                    }

                }
            }, 6000);
        }
    }

    /**
     * Both layouts finish with RESULT_OK through set_up_profile. The failure layout adds
     * try_profile, which repeats the permission check and call. The dialog cannot be cancelled, so
     * one of its buttons must be pressed.
     */
    private void showDndResultDialog(boolean success) {
        progressBar.setVisibility(View.GONE);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (success) {

            dialog.setContentView(R.layout.dnd_success_ialog);

            dialog.findViewById(R.id.set_up_profile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finishWithResult();
                    dialog.dismiss();
                }
            });

        } else {

            dialog.setContentView(R.layout.dnd_failure_ialog);

            dialog.findViewById(R.id.set_up_profile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finishWithResult();
                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.try_profile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String[] permissions = PermissionUtil.getMissingPermissions(HelpWalkThroughActivityNew.this, new
                            String[]{
                            Manifest.permission.CALL_PHONE});
                    if (permissions.length > 0) {
                        boolean permWithRationale = false;
                        for (int i = 0; i < permissions.length; i++) {
                            permWithRationale = ActivityCompat.shouldShowRequestPermissionRationale
                                    (HelpWalkThroughActivityNew.this,
                                            permissions[i])
                                    || permWithRationale;
                        }
                        if (permWithRationale) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(HelpWalkThroughActivityNew
                                    .this);
                            builder.setTitle(getResources().getString(R.string.permission_location_title_new));
                            builder.setMessage(getResources().getString(R.string.call_permisssion));
                            builder.setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface
                                            .OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.cancel();
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    });
                            if (!isFinishing()) {
                                builder.show();
                            }

                        } else {
                            ActivityCompat.requestPermissions(HelpWalkThroughActivityNew.this,
                                    permissions, 19);
                        }
                    } else {
                        // Handle permission granted situation
                        startDndCall();
                    }
                    // The dialog is dismissed after the retry starts, whichever permission branch
                    // ran.
                    dialog.dismiss();
                }
            });

        }

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Checks the DND status of the given phone number.
     */
    private void checkDndStatus(String phoneNumber) {

        String apiURL = "https://api.service.example/telephone/dnd" + '/' + phoneNumber + "/status";

        // A GET with no body; the phone number is part of the path.
        LoggingJsonRequest storeDeviceRequest = new LoggingJsonRequest(Request
                .Method
                .GET,
                apiURL, null, new Response
                .Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                StatusResponse statusResponse = new Gson().fromJson(response.toString(), StatusResponse.class);
                if (statusResponse != null) {
                    AppLogger.debug(logTag, "Server: Phone verification initiated");
                    if (statusResponse.getData() != null) {
                        // Only a case-insensitive WHITELIST status counts as success and clears
                        // IS_DND_ACTIVE_FOR_THE_USER; any other status shows the failure dialog.
                        // When data is null, no dialog appears and the spinner stays visible.
                        if (statusResponse.getData().getStatus().equalsIgnoreCase("WHITELIST")) {
                            PreferenceUtil.put(HelpWalkThroughActivityNew.this, PrefKey.IS_DND_ACTIVE_FOR_THE_USER, Boolean.valueOf(false));
                            showDndResultDialog(true);
                        } else {
                            showDndResultDialog(false);
                        }
                    }
                } else {
                    AppLogger.debug(logTag, "On successful , but no data to process");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.debug(logTag, "On Error Response : " + error.getMessage());
                // Only a missing connection gets a toast, but every error logs an analytics event.
                // No dialog is shown and the spinner stays visible.
                if (error.getClass().equals(NoConnectionError.class)) {
                    CloveBaseActivity.makeToast(HelpWalkThroughActivityNew.this, R.string.checkyourinternet, Toast
                            .LENGTH_LONG).show();
                }
                CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "phoneNoVerification" +
                        "/", "C2_EnterPhone", "activity");
            }
        });
        storeDeviceRequest.setTag(logTag);

        CloveApiClient.getInstance().addRequest(storeDeviceRequest);
    }


    /**
     * Each PHONE_STATE broadcast calls listen again with the shared callStateListener, so
     * call-state callbacks start once the dialed call raises its first broadcast.
     */
    public class ServiceReceiver extends BroadcastReceiver {

        TelephonyManager tm;

        @Override
        public void onReceive(Context context, Intent intent) {
            tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
            tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    class CallStateListener extends PhoneStateListener {

        /**
         * Makes an IDLE count only after an OFFHOOK, so an IDLE delivered before the call connects
         * is ignored.
         */
        boolean callInProgress = false;

        @Override
        public void onCallStateChanged(int phoneState, String phoneNumber) {


            if (TelephonyManager.CALL_STATE_RINGING == phoneState) {
                // phone ringing...
                AppLogger.info("EndCallListener", "RINGING, number: " + phoneNumber);
            }

            if (TelephonyManager.CALL_STATE_OFFHOOK == phoneState) {
                // call answered
                callInProgress = true;
                AppLogger.info("EndCallListener", "OFFHOOK");
            }

            if (TelephonyManager.CALL_STATE_IDLE == phoneState) {
                // CALL_STATE_IDLE;

                AppLogger.info("EndCallListener", "IDLE");
                // The call's end is recognized only for the dialed literal, compared
                // case-insensitively.
                if (callInProgress && phoneNumber.equalsIgnoreCase("+915550100100")) {
                    // Call terminated.
                    callInProgress = false;
                    progressBar.setVisibility(View.VISIBLE);
                    if (!dndStatusCheckStarted) {
                        dndStatusCheckStarted = true;
                        checkDndStatus(AppDataStore.getUserPhoneNumber(HelpWalkThroughActivityNew.this));
                    }
                    // Both hooks are removed here so later calls do not trigger another check. The
                    // catch in onDestroy covers the receiver already being gone.
                    unregisterReceiver(phoneStateReceiver);
                    ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
                }
            }
        }

    }
}
