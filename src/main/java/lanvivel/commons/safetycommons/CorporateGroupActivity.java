/*
 * Shows one network's details and lets the user confirm joining or leaving it. onCreate takes the
 * network, a subscription status string and a list of selected networks from intent extras, then
 * fetches the network's HTML description and renders it in a WebView. Tapping OK returns
 * RESULT_OK. Tapping the subscription line opens a confirm dialog whose positive button calls
 * acceptNetworkInvite. That method sends one PUT with the ids of the selected networks and
 * finishes on any response. Both requests are tagged with TAG.
 */
package lanvivel.commons.safetycommons;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.model.server.AngelNetwork;
import lanvivel.commons.model.server.AngelNetworkAcceptRejectAPIInput;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.AppResources;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.HeaderStringRequest;
import unnamed.ImageLoader;
import unnamed.LoggingJsonRequest;

public class CorporateGroupActivity extends CloveBaseActivity implements View.OnClickListener {
    /**
     * Subscription status from the intent; "1" labels the action Subscribe, and any other value
     * labels it Unsubscribe.
     */
    String subscribeStatus;
    AngelNetwork network;
    String TAG = CorporateGroupActivity.class.getSimpleName();
    ImageView networkIcon;
    @Override
    public String getScreenName() {
        return TAG;
    }
    WebView orgDetails;
    /**
     * HTML settings for the detail WebView. onCreate fills them before loadOrgDetails is queued,
     * and the response callback reads them.
     */
    private String mimeType, encoding;
    TextView ok;
    LinearLayout subTxtLayout;
    /**
     * Replaced in onCreate by the intent's "network" extra, so it is null when that extra is
     * absent; acceptNetworkInvite then sends nothing.
     */
    ArrayList<AngelNetwork> mSelectedAngelNetworks = new ArrayList<>();
    private Toolbar mToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.activity_corporate_group);
        mToolbar = (Toolbar) findViewById(AppResources.Ids.toolbar);
        setupToolbar(AppResources.Strings.safety, AppResources.color.panic_toolbar_primary, AppResources.color.panic_toolbar_primary_dark);
        networkIcon = (ImageView) findViewById(AppResources.Ids.network_icon_iv);
        orgDetails = (WebView) findViewById(AppResources.Ids.org_details);
        ok = (TextView) findViewById(AppResources.Ids.ok);
        subTxtLayout = (LinearLayout) findViewById(AppResources.Ids.sub_layout);
        orgDetails.getSettings();
        orgDetails.setBackgroundColor(Color.WHITE);
        mimeType = "text/html";
        encoding = "UTF-8";
        // If the extra is absent, network stays null. That skips the title, icon and detail
        // request below and hides the subscription line.
        network = (AngelNetwork) getIntent().getSerializableExtra("nw");
        subscribeStatus = getIntent().getStringExtra("subscribe");
        // Unchecked cast of the serialized list; the result is null when the extra is missing.
        mSelectedAngelNetworks = (ArrayList<AngelNetwork>) getIntent().getSerializableExtra("network");
        AppLogger.debug("co-network", "value " + subscribeStatus);
        if (mSelectedAngelNetworks != null) {
            AppLogger.debug("co-network", "size " + mSelectedAngelNetworks.size());
        }
        final TextView title = (TextView) findViewById(AppResources.Ids.toolbar_title);
        if (network != null) {
            title.setText(network.getName());
            ImageLoader.load(this, networkIcon, network.getLogoUrl());
            loadOrgDetails(network.getId());
        }

        final ImageView backArrow = (ImageView) findViewById(AppResources.Ids.toolbar_back_iv);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ok.setOnClickListener(this);
        // Joining ("1") or leaving ("0") goes through the confirm dialog of the subscription line;
        // a restricted network ("-1") cannot be left from here.
        if (network != null && ("1".equals(subscribeStatus) || "0".equals(subscribeStatus))) {
            subTxtLayout.setOnClickListener(this);
        } else {
            subTxtLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the network's info page by id with GET; id 42 gives the path
     * "safety/upi_bubble/42/info". On success it shows the WebView with the returned HTML.
     */
    private void loadOrgDetails(long orgId) {
        String url = CloveApiClient.getInstance().buildApiUrl("safety/upi_bubble/" + orgId + "/info");

        HeaderStringRequest jsonObject = new HeaderStringRequest(Request.Method.GET, url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                orgDetails.setVisibility(View.VISIBLE);
                // The response body is loaded as an HTML string rather than fetched by URL, using
                // the mime type and encoding set in onCreate.
                orgDetails.loadDataWithBaseURL(null, response, mimeType, encoding, null);
                orgDetails.setBackgroundColor(Color.WHITE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only connectivity failures show a message; other errors leave the WebView as it
                // was.
                if (error instanceof NetworkError) {
                    CloveHelper.showToast(CorporateGroupActivity.this, getString(AppResources.Strings.checkyourinternet));
                }
            }
        });
        jsonObject.setTag(TAG);
        CloveApiClient.getInstance().addRequest(jsonObject);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case AppResources.Ids.ok:
                // Returns RESULT_OK without sending any request.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case AppResources.Ids.sub_layout:
                AcceptInviteClickListener accept = new AcceptInviteClickListener();
                accept.networkName = network.getName();
                // With status "0" and a network named "North", the dialog reads "Unsubscribe
                // North?", and the same label is later passed to acceptNetworkInvite.
                accept.status = "1".equals(subscribeStatus) ? "Subscribe" : "Unsubscribe";
                new AlertDialog.Builder(this).setMessage(accept.status + " " + network.getName() + "?")
                        .setPositiveButton(AppResources.Strings.ok, accept)
                        .setNegativeButton(AppResources.Strings.cancel, new CancelClickListener()).show();
                break;
        }

    }

    /**
     * Does nothing when no selected-network list was passed in, and the screen stays open.
     * Otherwise it joins the ids, wraps them with the stored user id in
     * AngelNetworkAcceptRejectAPIInput and sends the result as a PUT body.
     */
    final void acceptNetworkInvite(final String networkName, final String status) {
        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "send_safety_network_invite", "C19_SelectCloverNetwork_FTU", "fragment");
        Gson gson = new Gson();
        if (mSelectedAngelNetworks != null) {
            String orgids = "";
            // Distinct networks with ids 4, 9 and 12 give "4,9,12"; a comma is appended while the
            // element is not in the last position.
            for (AngelNetwork angelNetwork : mSelectedAngelNetworks) {
                orgids += angelNetwork.getId();
                if (mSelectedAngelNetworks.indexOf(angelNetwork) < mSelectedAngelNetworks.size() - 1) {
                    orgids = orgids + ",";
                }
            }
            AngelNetworkAcceptRejectAPIInput apiInput = new AngelNetworkAcceptRejectAPIInput(AppDataStore.getUserId(this), orgids, AngelNetworkAcceptRejectAPIInput.STATUS.ACCEPT);
            try {
                // Gson turns the input into a JSON string, which is parsed back into a JSONObject
                // for the body; any failure here reaches the outer catch and shows the generic
                // error.
                JSONObject jsonObject = new JSONObject(gson.toJson(apiInput));
                String url = CloveApiClient.getInstance().buildApiUrl("acceptRejectOrganization");
                LoggingJsonRequest jsonRequest = new LoggingJsonRequest(Request.Method.PUT, url, jsonObject, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                // Success requires a "status" field containing "OK". A missing
                                // field throws, and the generic error toast is shown instead.
                                if (response.getString("status").contains("OK")) {
                                    // The status label picks the success message and is compared
                                    // ignoring case.
                                    if (status.equalsIgnoreCase("Subscribe")) {
                                        CloveHelper.showToast(CorporateGroupActivity.this, "You have subscribed successfully to  " +networkName);



                                    } else if (status.equalsIgnoreCase("Unsubscribe")) {
                                        CloveHelper.showToast(CorporateGroupActivity.this, "You have unsubscribed successfully from " +networkName);
                                    }

                                }
                            } catch (Exception e) {
                                CloveHelper.showToast(CorporateGroupActivity.this, getString(AppResources.Strings.unexpected_error));
                            }
                        } else {
                            CloveHelper.showToast(CorporateGroupActivity.this, getString(AppResources.Strings.unexpected_error));
                        }
                        // Any response that reaches this listener ends with RESULT_OK and closes
                        // the screen, even one without "OK".
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request shows only a toast; the screen stays open, so the line
                        // can be tapped again.
                        AppLogger.debug(TAG, "volley Error : " + error.toString());
                        CloveHelper.showToast(CorporateGroupActivity.this, getString(AppResources.Strings.unexpected_error));
                    }
                });
                jsonRequest.setTag(TAG);
                CloveApiClient.getInstance().addRequest(jsonRequest);
            } catch (Exception e) {
                CloveHelper.showToast(this, getString(AppResources.Strings.unexpected_error));
            }
        }
    }

    /**
     * Carries the network name and action label chosen in onClick to the dialog's positive button.
     */
    private class AcceptInviteClickListener implements DialogInterface.OnClickListener {
        String networkName;
        String status;
        CorporateGroupActivity activity = CorporateGroupActivity.this;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.acceptNetworkInvite(networkName, status);
        }
    }

    /**
     * Holds no outer reference; it only cancels the dialog.
     */
    private static class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

}
