package lanvivel.commons.safetycommons;

import android.content.DialogInterface;

/**
 * Dialog button that passes its stored network name and status to acceptNetworkInvite.
 */
class CorporateGroupActivity$4 implements DialogInterface.OnClickListener {
    String networkName;
    String status;
    CorporateGroupActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.acceptNetworkInvite(networkName, status);
    }
}
