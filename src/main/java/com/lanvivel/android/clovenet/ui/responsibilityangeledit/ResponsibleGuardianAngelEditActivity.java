/*
 * Hosts the safety-contacts screen: a tab pager of safety fragments, a wizard area for invite
 * fragments, and a full-screen invite panel. The activity listens for fragment callbacks and
 * switches which of these three is visible. onBackPressed reads that visibility to decide which
 * step to undo. On resume it may query the user's phone-number DND status over the network and
 * show a banner. The banner's link places a call to a fixed support number, gated by the
 * CALL_PHONE permission. Entry is a scale-in animation centred on the launching view's rectangle,
 * passed as intent extras.
 */
package com.lanvivel.android.clovenet.ui.responsibilityangeledit;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.angelsui.AngelInviteFragment;
import lanvivel.commons.angelsui.SelectedAngelShowFragment;
import lanvivel.commons.model.entities.WhatsAppOverlayType;
import lanvivel.commons.safetycommons.GuardianInviteFragment;
import lanvivel.commons.safetycommons.SafetyFragment;
import lanvivel.commons.safetycommons.SelectedGuardianShowFragment;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renvaria.android.covenet.R;
import com.google.gson.Gson;

import org.json.JSONObject;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.CloveApiClient;
import unnamed.CloveHelper;
import unnamed.LoggingJsonRequest;
import unnamed.PermissionUtil;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.SafetyPagerAdapter;
import unnamed.StatusResponse;
import unnamed.WhatsAppInviteFragment;

public class ResponsibleGuardianAngelEditActivity extends CloveBaseActivity implements
        AngelInviteFragment.AngelInviteFragmentInteractionListener,
        SelectedAngelShowFragment.SelectedAngelShowFragmentListener,
        GuardianInviteFragment.GuardianInviteFragmentInteractionListener,
        SafetyFragment.SelectedGuardianInviteFragmentInteractionListener,
        SelectedGuardianShowFragment.SelectedGuardianInviteFragmentInteractionListener {

    private static final String TAG = ResponsibleGuardianAngelEditActivity.class.getSimpleName();
    @Override
    public String getScreenName() {
        return Screen.safety_net_my_safety_contact_screen.toString();
    }

    private ViewPager viewPager;
    private SafetyPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;
    private View wizardFragmentArea;
    Toolbar toolbar;
    private LinearLayout dndWhitelistLayout;
    /**
     * Screen rectangle of the view that launched this screen; missing extras default to 0. The
     * scale-in centre is x plus half the width, e.g. x=100 and width=200 give 200.
     */
    private int originX, originY;
    private int originWidth, originHeight;
    private View safetyContainer;
    private RelativeLayout whatsAppInviteLayout;

    /**
     * True while the invite panel is showing; onResume uses it to close the panel when the user
     * comes back to the activity.
     */
    private boolean inviteShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responsible_for_angel_edit);
        dndWhitelistLayout = (LinearLayout) findViewById(R.id.linear_layout_dnd_whitelist);
        originX = getIntent().getIntExtra("orig_x", 0);
        originY = getIntent().getIntExtra("orig_y", 0);
        originWidth = getIntent().getIntExtra("orig_width", 0);
        originHeight = getIntent().getIntExtra("orig_height", 0);
        // Turns off the default window transition so the scale-in below is the only entry effect.
        overridePendingTransition(0, 0);

        safetyContainer = findViewById(R.id.safety_container);
        CloveHelper.animateScaleIn(safetyContainer, 500L, originX + originWidth / 2, originY + originHeight / 2);
        fragmentManager = getSupportFragmentManager();
        wizardFragmentArea = findViewById(R.id.wizard_fragment_area_rl);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(R.string.safety, R.color.safety_bubble_start_color, R.color.safety_primary_dark);

        viewPager = (ViewPager) findViewById(R.id.responsibility_angel_edit_fragment_pager);
        pagerAdapter = new SafetyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        whatsAppInviteLayout = (RelativeLayout) findViewById(R.id.invite_fragment_whatsapp);
        whatsAppInviteLayout.setVisibility(View.GONE);
        TextView dndWhitelist = (TextView) findViewById(R.id.tv_dnd_whitelist);
        String text = getResources().getString(R.string.phone_no_not_whitelisted_dnd);
        SpannableString ss = new SpannableString(text);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#63abf4"));
        // The span runs from "Register Now!" to the end of the string, so the string resource must
        // contain that exact phrase. Without it indexOf returns -1, and setSpan rejects a negative
        // start.
        ss.setSpan(fcs, text.indexOf("Register Now!"), text.length(), 0);
        StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
        ss.setSpan(bss, text.indexOf("Register Now!"), text.length(), 0);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Forwards the link tap to the banner's click listener. That listener is set only
                // after a DND response with a non-WHITELIST status.
                dndWhitelistLayout.performClick();
            }
        };
        ss.setSpan(clickableSpan, text.indexOf("Register Now!"), text.length(), 0);
        // Without LinkMovementMethod, a TextView does not deliver taps to a ClickableSpan.
        dndWhitelist.setMovementMethod(LinkMovementMethod.getInstance());
        dndWhitelist.setText(ss);
        viewPager.setCurrentItem(0);
        // A page limit equal to the page count keeps every tab's fragment attached instead of
        // destroying off-screen pages.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());


        if (getIntent() != null) {
            // A -1 default means no tab was requested, and the pager stays on the first page.
            int tabToOpen = getIntent().getIntExtra("which-tab-to-open", -1);
            if (tabToOpen != -1 && tabToOpen >= 0 && tabToOpen <= pagerAdapter.getCount()) {
                viewPager.setCurrentItem(tabToOpen);
            }
        }
    }

    @Override
    public void onInvitesSent() {
        // Closes the wizard if it is open, so back-navigation state is reset. Then the pager,
        // toolbar and banner are hidden, and the invite panel fills the screen.
        if (wizardFragmentArea.getVisibility() == View.VISIBLE) {
            hideWizard();
        }
        WhatsAppInviteFragment whatsAppInviteFragment = WhatsAppInviteFragment.newInstance();
        Bundle bundle = new Bundle();
        viewPager.setVisibility(View.GONE);
        whatsAppInviteLayout.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.GONE);
        dndWhitelistLayout.setVisibility(View.GONE);
        // Tells the invite fragment which screen opened it.
        bundle.putSerializable("inviteFromScreen", WhatsAppOverlayType.SAFETY_CONTACTS);
        whatsAppInviteFragment.setArguments(bundle);
        inviteShown = true;
        fragmentManager.beginTransaction().replace(R.id.invite_fragment_whatsapp, whatsAppInviteFragment).commit();
    }

    @Override
    public void onInviteMore() {
        showWizard();
        // Same flow as onAddCloversRequested: the wizard area replaces the pager and shows the
        // angel invite fragment.
        fragmentManager.beginTransaction().replace(R.id.wizard_fragment_area_rl, AngelInviteFragment.newInstance(true)).commit();
    }

    private void showWizard() {
        wizardFragmentArea.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
    }

    /**
     * Undoes showWizard. The toolbar is looked up again and setupToolbar reapplies title and
     * colours before the toolbar and pager are shown.
     */
    private void hideWizard() {
        wizardFragmentArea.setVisibility(View.GONE);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(R.string.safety, R.color.safety_bubble_start_color, R.color.safety_primary_dark);
        toolbar.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        setupToolbar(R.string.safety, R.color.safety_bubble_start_color, R.color.safety_primary_dark);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the activity while the invite panel is up runs the same steps as a back
        // press, which restores the pager and refreshes the first tab.
        if(inviteShown) {
            onBackPressed();
        }
        // The preference defaults to true, so the check runs until a WHITELIST response stores
        // false. In both branches the banner starts hidden; only a non-WHITELIST response shows
        // it.
        if (PreferenceUtil.getBoolean(this, PrefKey.IS_DND_ACTIVE_FOR_THE_USER, true)) {
            dndWhitelistLayout.setVisibility(View.GONE);
            checkDndStatus(AppDataStore.getUserPhoneNumber(this));
        } else {
            dndWhitelistLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in three levels: close the wizard, else close the invite panel, else
        // leave the screen.
        if (wizardFragmentArea.getVisibility() == View.VISIBLE) {
            hideWizard();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
        else if(whatsAppInviteLayout.getVisibility() == View.VISIBLE){
            whatsAppInviteLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            inviteShown = false;
            // Repeats the DND check from onResume, because the banner was hidden while the invite
            // panel was up.
            if (PreferenceUtil.getBoolean(this, PrefKey.IS_DND_ACTIVE_FOR_THE_USER, true)) {
                dndWhitelistLayout.setVisibility(View.GONE);
                checkDndStatus(AppDataStore.getUserPhoneNumber(this));
            } else {
                dndWhitelistLayout.setVisibility(View.GONE);
            }

            // The cast assumes the adapter's first page is a SafetyFragment; refresh asks it to
            // reload after invites were sent.
            SafetyFragment fragment = ((SafetyFragment)pagerAdapter.getItem(0));
            fragment.refresh();
        }
        else {
            // Stops the scale-in if it is still running before the shrink exit animation plays.
            safetyContainer.clearAnimation();
            finish();
            overridePendingTransition(0, R.anim.shrink_alpha);
        }
    }

    @Override
    public void onAddCloversRequested() {
        showWizard();
        fragmentManager.beginTransaction().replace(R.id.wizard_fragment_area_rl, AngelInviteFragment.newInstance(true)).commit();
    }

    /**
     * Asked for by the safety lists when guardians are to be added, for example instead of removing
     * the last one: the guardian invite opens in the wizard area.
     */
    @Override
    public void onAddRequested() {
        showWizard();
        fragmentManager.beginTransaction().replace(R.id.wizard_fragment_area_rl, new GuardianInviteFragment()).commit();
    }

    @Override
    public void onGuardiansInvited() {
        if (wizardFragmentArea.getVisibility() == View.VISIBLE) {
            hideWizard();
        }
    }

    private void checkDndStatus(String phoneNumber) {
        // The phone number is joined into the path as is, with no URL encoding.
        String url = "https://api.example/telephone/dnd/" + phoneNumber + "/status";
        LoggingJsonRequest request = new LoggingJsonRequest(Request.Method.GET, url, null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // The listener is the raw type, so the response arrives as Object and is
                        // cast to JSONObject.
                        handleDndResponse((JSONObject) response);
                    }

                    public void handleDndResponse(JSONObject response) {
                        Gson gson = new Gson();
                        StatusResponse statusResponse = gson.fromJson(response.toString(), StatusResponse.class);
                        if (statusResponse != null) {
                            AppLogger.debug(TAG, "Server: Phone verification initiated");
                            if (statusResponse.getData() != null) {
                                // The status is compared to WHITELIST ignoring case. Any other
                                // value shows the banner and arms its click listener.
                                if (statusResponse.getData().getStatus().equalsIgnoreCase("WHITELIST")) {
                                    // Storing false here stops later resumes and back presses from
                                    // repeating the network check.
                                    PreferenceUtil.putBoolean(ResponsibleGuardianAngelEditActivity.this, PrefKey.IS_DND_ACTIVE_FOR_THE_USER, false);                                  //When whitelist self do not show the layout.
                                    dndWhitelistLayout.setVisibility(View.GONE);
                                } else {
                                    dndWhitelistLayout.setVisibility(View.VISIBLE);
                                    dndWhitelistLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Returns the entries of the given array that are not
                                            // granted. An empty result means the call can be
                                            // placed at once.
                                            String[] permissions = PermissionUtil.getMissingPermissions(ResponsibleGuardianAngelEditActivity.this, new String[]{Manifest.permission.CALL_PHONE});
                                            if (permissions.length > 0) {
                                                boolean shouldShowRationale = false;
                                                for (int i = 0; i < permissions.length; i++) {
                                                    // Rationale is due when the user denied before
                                                    // without choosing not to be asked again. In that
                                                    // case the settings dialog is shown instead of the
                                                    // system prompt.
                                                    if (ActivityCompat.shouldShowRequestPermissionRationale(ResponsibleGuardianAngelEditActivity.this, permissions[i])) {
                                                        shouldShowRationale = true;
                                                    }
                                                }

                                                if (!shouldShowRationale) {
                                                    // Request code 19 is the one
                                                    // onRequestPermissionsResult checks.
                                                    ActivityCompat.requestPermissions(ResponsibleGuardianAngelEditActivity.this, permissions, 19);
                                                } else {

                                                    AlertDialog.Builder builder = new AlertDialog.Builder(ResponsibleGuardianAngelEditActivity.this);

                                                    builder.setTitle(getResources().getString(R.string.permission_location_title_new));

                                                    builder.setMessage(getResources().getString(R.string.call_permisssion));

                                                    builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                            Intent intent = new Intent();
                                                            // Opens this app's details page in system settings,
                                                            // where the user can grant the permission by hand.
                                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                            intent.setData(uri);
                                                            startActivity(intent);
                                                        }
                                                    });

                                                    // Avoids showing a dialog on an activity that is
                                                    // already closing, since the response can arrive
                                                    // late.
                                                    if (!isFinishing()) builder.show();

                                                }
                                            } else {
                                                callCustomerSupport();
                                            }
                                        }
                                    });

                                }
                            }

                        } else {
                            AppLogger.debug(TAG, "On successful , but no data to process");
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLogger.debug(TAG, "On Error Response : " + error.getMessage());
                        // An exact class match, so only a NoConnectionError itself, not a
                        // subclass, shows the connection toast. The analytics event below is
                        // logged for every error.
                        if (error.getClass().equals(NoConnectionError.class)) {
                            Toast t = makeToast(ResponsibleGuardianAngelEditActivity.this, R.string.checkyourinternet, Toast.LENGTH_LONG);
                            t.show();
                        }
                        CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.API_ERROR, "phoneNoVerification/", "C2_EnterPhone", "activity");
                    }
                });

        // Tags the request with this class's name so requests from this screen can be recognised
        // in the shared queue.
        request.setTag(TAG);
        CloveApiClient.getInstance().addRequest(request);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial with no rationale due means the system dialog will not be shown again, so the
        // app settings page is offered instead.
        if (requestCode == 19 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            showCallPermissionSettingsDialog();
        }
    }

    /**
     * Same dialog as the rationale branch of the banner listener. Here it runs after a denial that
     * the system will no longer prompt for.
     */
    private void showCallPermissionSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.permission_location_title_new));
        builder.setMessage(getResources().getString(R.string.call_permisssion));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        if (!isFinishing()) builder.show();
    }

    private void callCustomerSupport() {

        String phoneNumber = "+910000000000";
        phoneNumber = phoneNumber.trim();
        String uri = "tel:" + phoneNumber;
        // ACTION_CALL places the call without the dialer's confirmation and needs CALL_PHONE. The
        // banner listener reaches this only when no permission is missing.
        Intent dial = new Intent(Intent.ACTION_CALL);
        dial.setData(Uri.parse(uri));
        startActivityForResult(dial, 101);
    }
}
