/*
 * Shows a modal, opened from NewPanicHandlerActivity, that lets the user share the panic location
 * or call the police. A clickable span on the "Share Location" phrase calls back into the
 * activity. A slider must be dragged past 95 to dial, and releasing it short snaps it back to
 * zero. A completed slide also posts CALLED_POLICE to the activity so the guardian action log
 * records it.
 */
package lanvivel.commons.panichandlernew;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import unnamed.AppResources;
import unnamed.AppLogger;

public class CallPoliceInfoDialog {

    public static void showDialog(Context context){

        // The context must be a NewPanicHandlerActivity, because both listeners call back into it.
        NewPanicHandlerActivity newPanicHandlerActivity = (NewPanicHandlerActivity)context;
        final Dialog dialog = new Dialog(context, AppResources.Styles.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(AppResources.Layouts.call_police_dialog_layout);

        final TextView seconds_text = (TextView) dialog.findViewById(AppResources.Ids.panic_cancel_seconds_left_tv);
        String text = context.getString(AppResources.Strings.call_police_info);
        // call_police_info must contain "Share Location"; otherwise indexOf yields -1 and setSpan
        // rejects the range. The span covers the phrase's 14 characters.
        int i = text.indexOf("Share Location");
        int j = "Share Location".length();

        final SeekBar panicCancelSeekbar = (SeekBar) dialog.findViewById(AppResources.Ids.panic_cancel_seekbar);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                newPanicHandlerActivity.sharePanicDetails();
            }
        };

        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(clickableSpan, i, i+j, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        seconds_text.setText(spannableString);
        // LinkMovementMethod makes the TextView pass taps on to the ClickableSpan.
        seconds_text.setMovementMethod(LinkMovementMethod.getInstance());

        panicCancelSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reaching 96 or more dials. Resetting progress to 0 fires this listener again
                // with 0, which does nothing, so one slide places one call.
                if (progress>95){
                    // ACTION_CALL dials without a confirmation screen and needs the CALL_PHONE
                    // permission. The number is fixed in the URI.
                    Uri number = Uri.parse("tel://100");
                    Intent callIntent = new Intent(Intent.ACTION_CALL, number);
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(callIntent);
                    newPanicHandlerActivity.postGuardianAction(GuardianAction.CALLED_POLICE);
                    panicCancelSeekbar.setProgress(0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A slide released at 95 or less counts as aborted and snaps back to 0.
                if (seekBar.getProgress()<=95){
                    seekBar.setProgress(0);
                }
            }
        });

        AppLogger.debug("Alex11", "Showing dialog now....");
        dialog.show();

    }

}
