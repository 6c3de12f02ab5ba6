/*
 * Shows the action panel of the panic dashboard for one panic message, with controls to alert
 * contacts, call police or security, drive to the person in distress, mark safe, report a false
 * alert, share live location and open the action log. newInstance packs a disable flag and the
 * PanicMessage into the arguments. onCreateView reads them, wires every view and listener, and
 * disables the controls when the flag is set. Clicks are forwarded to the host through
 * PanicHandlerActivityInterface, which onAttach requires and onDetach clears. The host later
 * pushes in an access key with setAccessKey and lists of guardian actions with
 * updateGuardianActions, which rewrite the titles and status text.
 */
package lanvivel.commons.panicflow;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.panichandlernew.GuardianAction;
import lanvivel.commons.panichandlernew.GuardianActionResponse;
import lanvivel.commons.panichandlernew.NewPanicHandlerActivity;
import lanvivel.commons.panichandlernew.PanicHandlerActivityInterface;
import lanvivel.commons.smsmodule.PanicMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import unnamed.AppResources;
import unnamed.CloveHelper;
import unnamed.AppLogger;
import unnamed.Navigator;
import unnamed.PermissionUtil;
import unnamed.AppDataStore;

public class PanicActionsFragment extends Fragment {

    /**
     * Used as the tag for every AppLogger call in this fragment.
     */
    private final String TAG = PanicActionsFragment.class.getSimpleName();

    /**
     * Argument keys for newInstance; PanicShowFragment reads the same "panic-message-key" string
     * literally, so renaming this value breaks that screen.
     */
    private static final String DISABLE_COMPONENTS_KEY = "disable-components-key";
    private static final String PANIC_MESSAGE_KEY = "panic-message-key";

    private Button                      alertButton;
    private Button                      policeButton;
    private Button                      securityButton;
    private Button                      driveButton;
    private Button                      cancelSosButton;
    private Button                      shareLiveLocationBtn;
    private Button                      falseAlert;
    private ImageView                   logsIv;

    private TextView                    alertTitle;
    private TextView                    driveTitle;
    private TextView                    guardianActionTv;
    private TextView                    getGuardianActionTimeTv;

    /**
     * Restored from the arguments in onCreateView; when it is null, initViews never runs and every
     * view field below stays null.
     */
    PanicMessage                        mPanicMessage;
    /**
     * Stays null until the host calls setAccessKey; the share button checks it at click time and
     * shows a toast while it is null.
     */
    private String                      mAccessKey;
    /**
     * Holds a value only between onAttach and onDetach; every click listener calls through it.
     */
    private PanicHandlerActivityInterface mActivityListener;

    @Override
    public void onAttach(Context context) {
        // Fails at attach time, before super.onAttach, so a wrong host surfaces immediately
        // instead of on the first click.
        if (!(context instanceof PanicHandlerActivityInterface)) {
            throw new RuntimeException(PanicActionsFragment.class.getSimpleName() + " must implement interface " +
                    PanicHandlerActivityInterface.class.getSimpleName());
        }

        mActivityListener = (PanicHandlerActivityInterface) context;

        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        mActivityListener = null;
        super.onDetach();
    }

    /**
     * The message is stored as a Serializable argument, so it comes back from the Bundle when the
     * fragment is recreated.
     */
    public static PanicActionsFragment newInstance(boolean disableComponents, PanicMessage panicMessage) {
        PanicActionsFragment fragment = new PanicActionsFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean(DISABLE_COMPONENTS_KEY, disableComponents);
        arguments.putSerializable(PANIC_MESSAGE_KEY, panicMessage);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout and assign it to the view.
        View view = inflater.inflate(AppResources.Layouts.fragment_panic_actions_layout, container, false);
        // Read from the arguments rather than from a field, so recreation by the system still
        // finds the message.
        mPanicMessage = (PanicMessage) getArguments().getSerializable(PANIC_MESSAGE_KEY);

        // Without a message the bare layout is returned: no listeners are set, and updateTexts,
        // updateGuardianActions and showCallSecurity must not be called.
        if (mPanicMessage == null) {
            // This should never happen.
            AppLogger.debug(TAG, "Panic Action Fragment called without Panic Message !!");
        } else {
            initViews(view);

            // Must come after initViews, since it writes to the title and button views found
            // there.
            updateTexts();

            // A missing flag counts as false, so instances built without newInstance stay enabled.
            if (getArguments().getBoolean(DISABLE_COMPONENTS_KEY, false)) {
                // Each control is disabled on its own as well, because disabling a ViewGroup does
                // not disable its children.
                view.findViewById(AppResources.Ids.panic_actions_container_ll).setEnabled(false);
                alertButton.setEnabled(false);
                policeButton.setEnabled(false);
                securityButton.setEnabled(false);
                driveButton.setEnabled(false);
                cancelSosButton.setEnabled(false);
                shareLiveLocationBtn.setEnabled(false);
                falseAlert.setEnabled(false);
                logsIv.setEnabled(false);
            }
        }

        return view;
    }

    private void initViews(View view) {
        alertTitle = (TextView) view.findViewById(AppResources.Ids.panic_state_alertTitle);
        alertButton = (Button) view.findViewById(AppResources.Ids.panic_state_alertButton);

        driveTitle = (TextView) view.findViewById(AppResources.Ids.panic_state_driveTitle);
        driveButton = (Button) view.findViewById(AppResources.Ids.panic_state_driveButton);

        policeButton = (Button) view.findViewById(AppResources.Ids.panic_state_policeButton);
        securityButton = (Button) view.findViewById(AppResources.Ids.panic_state_secureButton);
        // Starts hidden; showCallSecurity makes it visible again.
        securityButton.setVisibility(View.GONE);
        cancelSosButton = (Button) view.findViewById(AppResources.Ids.panic_state_cancel_sos);
        shareLiveLocationBtn = (Button) view.findViewById(AppResources.Ids.share_live_location);
        falseAlert = (Button) view.findViewById(AppResources.Ids.false_alert);
        // Forced visible whatever the layout sets.
        falseAlert.setVisibility(View.VISIBLE);
        logsIv= (ImageView) view.findViewById(AppResources.Ids.logs);

        guardianActionTv= (TextView)view.findViewById(AppResources.Ids.guardianActions);
        getGuardianActionTimeTv=(TextView)view.findViewById(AppResources.Ids.guardinActionTime);

        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.debug(TAG, "Alert button clicked");
                mActivityListener.showAlertSafetyContactsDialog();
            }
        });

        policeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.debug(TAG, "Police button clicked");
                // Three outcomes: CALL_PHONE missing leads to a rationale dialog or a permission
                // request, granted in live mode places the call and logs analytics, and granted in
                // test mode only shows a toast.
                String[] missingPermissions = PermissionUtil.getMissingPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE});
                if (missingPermissions.length > 0) {

                    // Check if any permission is to be shown rationale for.
                    boolean showRationale = false;
                    // Sets the flag if any missing permission needs a rationale; only CALL_PHONE
                    // is asked for, so the array has at most one entry.
                    for (int i = 0; i < missingPermissions.length; i++) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), missingPermissions[i])) {
                            showRationale = true;
                        }
                    }

                    // With a rationale, the OK button opens this app's system settings page
                    // through a "package:<name>" URI instead of asking again.
                    if (showRationale) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                        alertDialog.setTitle(getResources().getString(AppResources.Strings.permission_location_title_new));
                        alertDialog.setMessage(getResources().getString(AppResources.Strings.call_permisssion));
                        alertDialog.setPositiveButton(getResources().getString(AppResources.Strings.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);

                            }
                        });
                        // Avoids showing a dialog for an activity that is already going away.
                        if (!getActivity().isFinishing()) {
                            alertDialog.show();
                        }
                    } else {
                        // The result for request code 19 goes to the host activity's
                        // onRequestPermissionsResult, not to this fragment.
                        ActivityCompat.requestPermissions(getActivity(), missingPermissions, 19);
                    }
                } else if (!mPanicMessage.isTestMode()) {
                    // The analytics event is logged only after the call is handed to the host.
                    mActivityListener.callPolice();
                    CloveHelper.logAnalyticsModel(Event.kh_tap.toString(),
                            CloveAnalyticsModel.create()
                                    .setScreenName(Screen.panic_dashboard_screen.toString())
                                    .setUiElementName(UiElement.call_police_button.toString())
                                    .setDescription(Description.open_call_intent.toString()));


                } else {
                    // Test mode never places a real call.
                    CloveBaseActivity.makeToast(getActivity(), getString(AppResources.Strings.cannot_call_police_mock_mode), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The cast fails for any host other than NewPanicHandlerActivity. The catch lets the
        // remaining view setup continue in that case. When hidden, the row holding the button is
        // hidden via its grandparent; an agency list that arrives later shows it (showCallSecurity).
        try {
            // Hide the security contact when the activity asks for it.
            if (((NewPanicHandlerActivity) getActivity()).hideCallSecurity) {
                ((View) securityButton.getParent().getParent()).setVisibility(View.GONE);
            } else {
                showCallSecurity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        securityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.debug(TAG, "Security button clicked");

                // The host decides which agency to call and shows the dialog.
                mActivityListener.showCallSecurityDialog();

            }
        });

        driveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.debug(TAG, "Drive button clicked");
                mActivityListener.startNavigation();

                CloveHelper.logAnalyticsModel(Event.kh_tap.toString(),
                        CloveAnalyticsModel.create()
                                .setScreenName(Screen.panic_dashboard_screen.toString())
                                .setUiElementName(UiElement.drive_me_to_button.toString())
                                .setDescription(Description.open_maps_navigation_intent.toString()));
            }
        });

        cancelSosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.debug(TAG, "Cancel SOS Clicked");
                mActivityListener.showMarkSafeDialog();
            }
        });

        falseAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivityListener.showFalseAlertDialog();
            }
        });


        shareLiveLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an access key the location link cannot be built, so the click only shows
                // a toast.
                if (mAccessKey != null) {
                    // Sharing uses the host activity's panic message when the host is a
                    // NewPanicHandlerActivity, otherwise this fragment's argument.
                    PanicMessage panicMessage = getActivity() instanceof NewPanicHandlerActivity
                            ? ((NewPanicHandlerActivity) getActivity()).getPanicMessage() : mPanicMessage;
                    Navigator.openShareLocationSms(getActivity(), mAccessKey, panicMessage);

                    CloveHelper.logAnalyticsModel(Event.kh_tap.toString(),
                            CloveAnalyticsModel.create()
                                    .setScreenName(Screen.panic_dashboard_screen.toString())
                                    .setUiElementName(UiElement.share_location_button.toString())
                                    .setDescription(Description.open_share_location_sms_intent.toString()));

                } else {
                    CloveBaseActivity.makeToast(getActivity(), getString(AppResources.Strings.access_key_not_available),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        logsIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the full needy name, which PanicLogActivity gives to its adapter as
                // driverName.
                getActivity().startActivity(new Intent(getActivity(),PanicLogActivity.class)
                .putExtra("PanicUserName",mPanicMessage.getNeedyName()));
            }
        });

    }

    private void updateTexts() {
        // Keeps only the first space-separated word, for example "  Ann Marie Lee " trims to "Ann
        // Marie Lee" and becomes "Ann"; other whitespace such as tabs does not split.
        String needyName = mPanicMessage.getNeedyName().trim().replaceAll(" .*", "");
        // Each string resource carries one format placeholder, which receives the first name.
        String panicAlertTitle = String.format(getString(AppResources.Strings.panic_state_alert_title), needyName);
        String panicDriveTitle = String.format(getString(AppResources.Strings.panic_state_drive_title), needyName);
        String panicDriveButton = String.format(getString(AppResources.Strings.panic_state_drive_button), needyName);
        String panicAlertButton = String.format(getString(AppResources.Strings.panic_state_alert_button), needyName);

        alertTitle.setText(panicAlertTitle);
        driveTitle.setText(panicDriveTitle);
        driveButton.setText(panicDriveButton);
        alertButton.setText(panicAlertButton);
    }

    /**
     * Public entry for the host; the views must already exist, so it needs onCreateView to have
     * run with a message.
     */
    public void updateGuardianActions(List<GuardianActionResponse> mGuardianActions) {
        showGuardianActions(mGuardianActions);
    }

    private void showGuardianActions(List<GuardianActionResponse> panicGuardianActions) {
        // Every response writes into the same two text views, so after the loop they show the last
        // response that matched a branch; an empty list changes nothing.
        for(GuardianActionResponse response : panicGuardianActions) {
            //Date - Time format
            try {
                TimeZone utcZone = TimeZone.getTimeZone("UTC");
                // Expects UTC timestamps with milliseconds and a literal Z.
                SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                SimpleDateFormat todayFormat = new SimpleDateFormat("hh:mm a");
                utcFormat.setTimeZone(utcZone);
                todayFormat.setTimeZone(utcZone);
                // The final zone is the device default, so a parsed UTC instant is shown in local
                // 12-hour time; for example, 14:05 UTC shows as "03:05 PM" on a device at UTC+1.
                todayFormat.setTimeZone(TimeZone.getDefault());

                String today = todayFormat.format(utcFormat.parse(response.getActionTakenOn()));
                getGuardianActionTimeTv.setText(todayFormat.format(utcFormat.parse(response.getActionTakenOn())));

            } catch (ParseException e) {
                // An unparseable time leaves the previous time text in place and still updates the
                // action text below.
                e.printStackTrace();
            }

            // Alerted Contacts Text
            if(response.getActionTaken().equals(GuardianAction.ALERTED_ANGELS.toString())) {
                // The alert title uses the responder's name even when the responder is the current
                // user.
                alertTitle.setText(String.format(getString(AppResources.Strings.panic_alert_contacts_title),response.getName()));
                // Compares the stored user's id with the responder's id to choose the "You"
                // wording.
                if (AppDataStore.getUserData(getActivity()).getUserId().equals(response.getUserId())) {
                    String marked = String.format("%1$s have alerted all Safety Contacts in the Safety Network.", "You");
                    guardianActionTv.setText(marked);
                }
                else {
                    guardianActionTv.setText
                            (String.format(getString(AppResources.Strings.panic_alert_contacts_title),response.getName()));
                }
            }
            else if(response.getActionTaken().equals(GuardianAction.CALLED_POLICE.toString())){
                if (AppDataStore.getUserData(getActivity()).getUserId().equals(response.getUserId())) {
                    guardianActionTv.setText(String.format("%s have called Police", "You"));
                }
                else {
                    guardianActionTv.setText(String.format("%s has called Police",response.getName()));
                }
            }

            if(response.getActionTaken().equals(GuardianAction.CALLED_SECURITY.toString())){
                if (AppDataStore.getUserData(getActivity()).getUserId().equals(response.getUserId())) {
                    guardianActionTv.setText(String.format("%s have alerted Security","You"));
                }
                else {
                    guardianActionTv.setText(String.format("%s has alerted Security",response.getName()));
                }
            }

            // Is driving to
            if(response.getActionTaken().equals(GuardianAction.IS_DRIVING_TO_NEEDY.toString())){
                // Uses the full needy name, unlike updateTexts, which shows only the first word.
                driveTitle.setText(String.format("%s is driving to %s",response.getName(),mPanicMessage.getNeedyName()));

                if (AppDataStore.getUserData(getActivity()).getUserId().equals(response.getUserId())) {
                    guardianActionTv.setText(String.format("%s are driving to %s",
                            "You",mPanicMessage.getNeedyName()) );
                }
                else {
                    guardianActionTv.setText(String.format("%s is driving to %s"
                            ,response.getName(),mPanicMessage.getNeedyName()));
                }
                // Fades from transparent to opaque over 500 ms and reverses without end, so one
                // blink cycle takes one second; each driving response starts the animation again.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setRepeatCount(Animation.INFINITE);
                alphaAnimation.setRepeatMode(Animation.REVERSE);
                alphaAnimation.setDuration(500);
                driveTitle.setTextColor(ContextCompat.getColor(getActivity(),AppResources.color.green_color));
                driveTitle.startAnimation(alphaAnimation);

            }

        }

    }

    /**
     * Shows the Call Security row and its button; the host calls it once it knows of a security
     * agency for this panic. Needs the view.
     */
    public void showCallSecurity() {
        // Making the grandparent visible undoes the row hiding done in initViews when the host set
        // hideCallSecurity.
        securityButton.setVisibility(View.VISIBLE);
        ((View) securityButton.getParent().getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * Can be called before or after the view exists, since the value is read only when the share
     * button is clicked.
     */
    public void setAccessKey(String accessKey) {
        mAccessKey = accessKey;
    }
}
