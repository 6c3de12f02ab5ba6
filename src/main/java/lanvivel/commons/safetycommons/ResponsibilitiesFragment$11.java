package lanvivel.commons.safetycommons;

import android.app.Dialog;
import android.view.View;

import unnamed.AppDataStore;
import unnamed.AppLogger;

/**
 * Works like the other dialog listener, but first logs the stored counts of responsibilities,
 * fitness clovers and invitees. If nothing is listed, the activity closes.
 */
class ResponsibilitiesFragment$11 implements View.OnClickListener {
    ResponsibilitiesFragment fragment;
    Dialog addGuardianDialog;

    @Override
    public void onClick(View v) {
        this.addGuardianDialog.dismiss();
        AppLogger.info("lz",  "res " + AppDataStore.getResponsibilities(this.fragment.getActivity()).size() + "myclovers " + AppDataStore.getFitnessClovers(this.fragment.getActivity()).size() + "invitees " + AppDataStore.getInvitees(this.fragment.getActivity()).size());
        if (this.fragment.userClovers.size() == 0) {
            this.fragment.getActivity().finish();
        }
    }
}
