/*
 * Hosts the invite fragment inside the wizard container. The fragment reports completion through
 * its listener callback, and the activity then finishes with RESULT_OK for its caller.
 */
package com.lanvivel.android.clovenet.ui.setupwizard.cloverssossetupwizard;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import lanvivel.commons.CloveBaseActivity;
import lanvivel.commons.angelsui.AngelInviteFragment;

import com.renvaria.android.covenet.R;

public class CloverSosSetUpWizardActivity extends CloveBaseActivity implements
        AngelInviteFragment.AngelInviteFragmentInteractionListener {

    FragmentManager fragmentManager;


    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clover_sos_set_up_wizard);

        fragmentManager = getSupportFragmentManager();

        // Uses replace, so the container holds this one fragment even when it already held
        // another.
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container_angle_sos_wizard, AngelInviteFragment
                        .newInstanceWithMinimum(false, 2))
                .commit();
    }

    @Override
    public void onInvitesSent() {
        // Runs only when the fragment reports that invites were sent; the caller sees RESULT_OK at
        // that point.
        setResult(Activity.RESULT_OK);
        finish();
    }

}
