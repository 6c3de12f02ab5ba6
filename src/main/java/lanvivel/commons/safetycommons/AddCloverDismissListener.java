/*
 * Clears the fragment's add-clover dialog reference whenever that dialog is dismissed, by any
 * path.
 */
package lanvivel.commons.safetycommons;

import android.content.DialogInterface;

class AddCloverDismissListener implements DialogInterface.OnDismissListener {
    SelectedGuardianShowFragment fragment;

    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.addCloverDialog = null;
    }
}
