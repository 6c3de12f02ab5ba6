/*
 * Runs a first-time setup flow inside a single fragment area. On creation it reads the stored user
 * role and, unless a fragment already occupies the area, shows either the guardian help fragment
 * or a modal invite dialog. A guardian reaches that same dialog once HelpSetupFragment reports
 * acceptance through onAcceptClicked. The dialog's only button swaps in AngelInviteFragment. When
 * that fragment reports that invites were sent, the activity returns RESULT_OK and finishes.
 */
package com.lanvivel.android.clovenet.ui.setupwizard;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.angelsui.AngelInviteFragment;

import com.renvaria.android.covenet.R;

import unnamed.HelpSetupFragment;
import unnamed.UserRoleManager;

public class FirstTimeUserSetupActivity extends CloveBaseActivity implements AngelInviteFragment.AngelInviteFragmentInteractionListener,HelpSetupFragment.WizardCallback {

    /**
     * Assigned in onCreate before any transaction. Both replace calls target
     * wizard_fragment_area_rl, so only one wizard fragment is shown at a time.
     */
    private FragmentManager fragmentManager;
    RelativeLayout wizardFragmentArea;
    String userRole;

    @Override
    public String getScreenName() {
        return FirstTimeUserSetupActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_time_setup_wizard);
        fragmentManager = getSupportFragmentManager();
        wizardFragmentArea = (RelativeLayout)findViewById(R.id.wizard_fragment_area_rl);
        userRole = UserRoleManager.getUserRole(FirstTimeUserSetupActivity.this);

            // A fragment already in the area, as the fragment manager restores it when the
            // activity is recreated, is kept as is instead of a second one being added over it.
            if(fragmentManager.findFragmentById(R.id.wizard_fragment_area_rl) != null){
                return;
            }
            // The role is compared case-insensitively with the guardian string; any other role
            // goes straight to the invite dialog without the help fragment.
            if(userRole.equalsIgnoreCase(getResources().getString(R.string.guardian))){
                showGuardianWizard();
            }else{
                showInviteAngelDialog();
            }

    }

    private void showGuardianWizard() {
        fragmentManager.beginTransaction().replace(R.id.wizard_fragment_area_rl, HelpSetupFragment.newInstance()).commit();
    }


    @Override
    public void onAcceptClicked() {
        showInviteAngelDialog();
    }

    /**
     * Shared by the angel-role start and the guardian path after acceptance. The dialog is not
     * cancelable, so its button is the only way out of it.
     */
    public void showInviteAngelDialog() {

        final Dialog  dialog = new Dialog(FirstTimeUserSetupActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.generic_dialog_with_okbutton);

        LinearLayout angelLayout=(LinearLayout)dialog.findViewById(R.id.llAngelLayout);
        // The generic OK-button layout carries an angel section that this prompt does not use, so
        // it is hidden.
        angelLayout.setVisibility(View.GONE);
        Button okButton = (Button)dialog.findViewById(R.id.btDialogOk);
        TextView titleTextView=(TextView)dialog.findViewById(R.id.tvDialogTitle);
        TextView messageTextView=(TextView)dialog.findViewById(R.id.tvDialogMessage);

        titleTextView.setText(getResources().getString(R.string.help_network_title));
        messageTextView.setText(getResources().getString(R.string.help_network_message));
        okButton.setText(R.string.invite_angel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The invite fragment is put in place before the dialog is dismissed, so the
                // wizard area is filled as soon as the dialog closes.
                showAngelInviteFragment();
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    private void showAngelInviteFragment() {
        fragmentManager.beginTransaction().replace(R.id.wizard_fragment_area_rl, AngelInviteFragment.newInstance(false)).commit();
    }


    /**
     * Called by AngelInviteFragment once invites are sent. RESULT_OK tells the caller that setup
     * completed.
     */
    @Override
    public void onInvitesSent() {
        setResult(RESULT_OK);
        finish();
    }
}
