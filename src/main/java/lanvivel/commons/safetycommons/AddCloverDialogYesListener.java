package lanvivel.commons.safetycommons;

import android.view.View;

import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;

import unnamed.CloveHelper;

/**
 * Handles the "Add" button of the first-safety-contact dialog: it closes the dialog, then asks the
 * host to open the add flow.
 */
class AddCloverDialogYesListener implements View.OnClickListener {
    SelectedGuardianShowFragment fragment;

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // dismiss() closes the dialog window; the field is also cleared by hand on the
        // next line.
        fragment.addCloverDialog.dismiss();
        fragment.addCloverDialog = null;
        fragment.mListener.onAddRequested();

        CloveHelper.logAnalyticsModel(
                Event.kh_tap.toString(),
                CloveAnalyticsModel.create()
                        .setScreenName(Screen.safety_net_add_first_safety_contact_dialog.toString())
                        .setUiElementName(UiElement.add_button.toString())
                        .setDescription(Description.open_safety_net_contact_invite.toString())
        );
    }
}
