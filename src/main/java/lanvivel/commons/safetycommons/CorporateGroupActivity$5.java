package lanvivel.commons.safetycommons;

import android.content.DialogInterface;

/**
 * Dialog button that cancels the dialog without sending anything.
 */
class CorporateGroupActivity$5 implements DialogInterface.OnClickListener {
    CorporateGroupActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
