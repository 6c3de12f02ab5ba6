/*
 * Handles the Later button on the add-first-safety-contact dialog. It closes the dialog held by
 * the shared fragment, logs the sizes of three cached lists, clears the fragment's dialog
 * reference and records an analytics tap. The fragment field must be set before any click arrives.
 */
package lanvivel.commons.safetycommons;

import android.view.View;

import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;

import unnamed.AppDataStore;
import unnamed.AppLogger;
import unnamed.CloveHelper;

class AddCloverDialogLaterListener implements View.OnClickListener {
    SelectedGuardianShowFragment fragment;

    @Override
    public void onClick(View v) {
        // dismiss() has to run before the reference is cleared, because clearing it first would
        // leave nothing to dismiss.
        fragment.addCloverDialog.dismiss();
        AppLogger.info("lz", "res " + AppDataStore.getResponsibilities(fragment.getActivity()).size() + "myclovers " + AppDataStore.getFitnessClovers(fragment.getActivity()).size() + "invitees " + AppDataStore.getInvitees(fragment.getActivity()).size());
        fragment.addCloverDialog = null;

        CloveHelper.logAnalyticsModel(
                Event.kh_tap.toString(),
                CloveAnalyticsModel.create()
                        .setScreenName(Screen.safety_net_add_first_safety_contact_dialog.toString())
                        .setUiElementName(UiElement.later_button.toString())
                        .setDescription(Description.dismiss_add_first_safety_contact.toString())
        );


    }
}
