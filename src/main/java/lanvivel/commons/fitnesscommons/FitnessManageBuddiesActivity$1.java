package lanvivel.commons.fitnesscommons;

import android.content.DialogInterface;

/**
 * Dialog button listener that only dismisses the dialog.
 */
class FitnessManageBuddiesActivity$1 implements DialogInterface.OnClickListener {
    FitnessManageBuddiesActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
