/*
 * Click handler that confirms a recipient change. It sets the stored flag, shows the activity's
 * progress bar, logs the tap, sends the contact through the activity and closes the dialog. All
 * three fields must be set before a click.
 */
package lanvivel.commons.thinkingaboutyou;

import android.app.Dialog;
import android.view.View;

import lanvivel.commons.analytics.CloveAnalyticsEvent;

import unnamed.AppDataStore;
import unnamed.Contact;
import unnamed.CloveHelper;

class ConfirmRecipientChangeListener implements View.OnClickListener {

  ChooseContactsForThinkingAboutYou activity;
  Contact contact;
  Dialog dialog;

  @Override public void onClick(View v) {

    AppDataStore.setThinkingAboutYou(activity, true);
    activity.setProgressVisible(true);
    CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "Confirm_TAY_Recipient_Change",
        "C40_Select_TAY_Recipient", "dialog");
    activity.sendTauConfig(contact);
    dialog.dismiss();
  }
}
