/*
 * Asks the server, on creation, which users depend on this phone number, and uses the answer to
 * choose the user's role and the walkthrough pages. loadDependentUsers posts the phone number
 * while a progress dialog shows. A successful reply goes to handleDependentUsersResponse, which
 * parses it with Gson and picks guardian when the status is OK with at least one entry, or angel
 * otherwise. It then stores that role through UserRoleManager and gives the pager a
 * HelpPagerAdapter. A request error shows a toast and closes the screen. The request and the
 * dialog are kept in fields so onDestroy can cancel and dismiss them if the screen goes away
 * before the reply arrives.
 */
package com.lanvivel.android.clovenet.ui.setupwizard;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.model.server.GetResponsibleForApiResponse;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvaria.android.covenet.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import unnamed.ApiResponse2;
import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.HelpPagerAdapter;
import unnamed.LoggingJsonRequest;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.UserRoleManager;

public class HelpWalkThroughActivity extends CloveBaseActivity {

    /**
     * Empty until handleDependentUsersResponse sets its adapter.
     */
    ViewPager pager;
    PagerAdapter adapter;

    private LoggingJsonRequest dependentUsersRequest;
    private ProgressDialog dependentUsersProgressDialog;

    /**
     * Used both as the log tag and as the Volley request tag.
     */
    private final String logTag = HelpWalkThroughActivity.class.getSimpleName();

    @Override
    public String getScreenName() {
        return HelpWalkThroughActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_walk_through);

        pager = (ViewPager) findViewById(R.id.helpwalkthrough_pager);
        loadDependentUsers();


    }


    /**
     * Back is swallowed, so this screen ends only through closeActivity or another call to finish.
     */
    @Override
    public void onBackPressed() {
        // do nothing.
    }

    public void closeActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Volley does not deliver a response for a cancelled request, so
        // handleDependentUsersResponse cannot run against a destroyed activity.
        if (dependentUsersRequest != null) {
            dependentUsersRequest.cancel();
        }
        if (dependentUsersProgressDialog != null && dependentUsersProgressDialog.isShowing()) {
            dependentUsersProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * This method fetches dependent user api.
     */
    private void loadDependentUsers() {

        // The field lets onDestroy dismiss the dialog, while both callbacks cancel it through this
        // final local.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Connecting...", "Retrieving Dependent User ");
        dependentUsersProgressDialog = progressDialog;

        String apiUrl = CloveApiClient.getInstance().buildApiUrl("getAllDependentCloveUser");

        JSONObject requestParameters = new JSONObject();
        try {
            // The request body is a JSON object with a single phoneNo field.
            requestParameters.put("phoneNo", AppDataStore.getUserPhoneNumber(this));

            LoggingJsonRequest loggingJsonRequest = new LoggingJsonRequest(Request.Method.POST, apiUrl, requestParameters, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.cancel();
                    handleDependentUsersResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.cancel();
                    AppLogger.debug(logTag, "Volley Error for Dependent user retrieval : " + error);
                    CloveHelper.showToast(HelpWalkThroughActivity.this, "Something went wrong. Please try Again!");
                    closeActivity();
                }
            });

            // The tag groups this request under the screen's name in the shared client queue.
            loggingJsonRequest.setTag(logTag);
            dependentUsersRequest = loggingJsonRequest;
            CloveApiClient.getInstance().addRequest(loggingJsonRequest);
        } catch (Exception e) {

        }

    }

    /**
     * This method handles dependent users response
     *
     * @param response : Json response
     */
    private void handleDependentUsersResponse(JSONObject response) {

        Gson gson = new Gson();
        // The TypeToken keeps the full generic type, which Gson needs to build the entries of
        // getData() as GetResponsibleForApiResponse objects rather than plain maps.
        ApiResponse2<GetResponsibleForApiResponse> dependentResponse = gson.fromJson(response.toString(), new TypeToken<ApiResponse2<GetResponsibleForApiResponse>>() {
        }.getType());

        System.out.println("response :" + dependentResponse.toString());
        boolean hasValidResponse = false;


        try {
            // Guardian requires a case-insensitive OK status, non-null data and at least one
            // entry. If the status is null, the exception is caught here, hasValidResponse stays
            // false, and the reply is handled as angel.
            if (dependentResponse.getStatus().equalsIgnoreCase("OK")
                    && dependentResponse.getData() != null && dependentResponse
                    .getData().size() > 0) {
                hasValidResponse = true;
            } else {
                hasValidResponse = false;
            }
        } catch (Exception e) {

        }


        if (hasValidResponse) {
            Context context = getApplicationContext();
            // store the user responsibility id.
            PreferenceUtil.put(context, PrefKey.USER_RESPONSBILITY_ID, dependentResponse.getData().get(0).getCreator().getId().toString());
            // The guardian adapter receives the whole dependent list, while the angel adapter gets
            // null.
            adapter = new HelpPagerAdapter(HelpWalkThroughActivity.this, getResources().getString(R.string.guardian), dependentResponse.getData());
            UserRoleManager.setUserRole(HelpWalkThroughActivity.this, getResources().getString(R.string.guardian));


        } else {
            adapter = new HelpPagerAdapter(HelpWalkThroughActivity.this, getResources().getString(R.string.angel), null);
            UserRoleManager.setUserRole(HelpWalkThroughActivity.this, getResources().getString(R.string.angel));
        }

        // On a request error the adapter is never set; the toast appears and the screen closes.
        pager.setAdapter(adapter);
    }
}
