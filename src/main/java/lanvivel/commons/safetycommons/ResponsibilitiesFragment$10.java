package lanvivel.commons.safetycommons;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the dialog. If nothing is listed, the host activity is closed, since the screen would
 * be empty.
 */
class ResponsibilitiesFragment$10 implements View.OnClickListener {
    ResponsibilitiesFragment fragment;
    Dialog addGuardianDialog;

    @Override
    public void onClick(View v) {
        this.addGuardianDialog.dismiss();
        if (this.fragment.userClovers.size() == 0) {
            this.fragment.getActivity().finish();
        }
    }
}
