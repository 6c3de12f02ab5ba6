package lanvivel.commons.fitnesscommons;

import android.content.DialogInterface;

/**
 * Dismiss listener that deliberately does nothing.
 */
class FitnessManageBuddiesActivity$2 implements DialogInterface.OnDismissListener {
    FitnessManageBuddiesActivity activity;

    @Override
    public void onDismiss(DialogInterface dialog) {
        ;
    }
}
