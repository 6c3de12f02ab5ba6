/*
 * Click handler for a dialog's cancel button. It logs a tap analytics event and then dismisses the
 * dialog, leaving the current recipient unchanged.
 */
package lanvivel.commons.thinkingaboutyou;

import android.app.Dialog;
import android.view.View;

import lanvivel.commons.analytics.CloveAnalyticsEvent;

import unnamed.CloveHelper;

class CancelRecipientChangeListener implements View.OnClickListener {

  Dialog dialog;
  ChooseContactsForThinkingAboutYou activity;

  @Override public void onClick(View v) {

    CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "Cancel_TAY_Recipient_Change",
        "C40_Select_TAY_Recipient", "dialog");
    dialog.dismiss();
  }
}
