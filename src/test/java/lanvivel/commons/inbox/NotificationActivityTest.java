/*
 * A Robolectric test starts NotificationActivity with a title, a message and a navigation intent
 * in its extras, then checks the alert dialog it shows. One test covers both cases. The first
 * launch shows the title upper-cased, and Continue starts the wrapped intent with only
 * FLAG_ACTIVITY_NEW_TASK set and finishes the screen. A second launch titled "Cove" hides the
 * title view.
 */
package lanvivel.commons.inbox;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.renvaria.android.covenet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notification dialog: title and message, Continue opens the screen it was given, and the dialog screen
 * closes with it; a "cove" title is not shown.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /**
     * Builds the launch intent with the three extra keys the activity reads, wrapping an
     * action-only intent as the screen Continue should open; setup() drives create, start and
     * resume, so the dialog is already showing when this returns.
     */
    private static NotificationActivity open(String title) {
        Intent intent = new Intent()
                .putExtra("notification_title", title)
                .putExtra("notification_message", "Ravi invited you to their safety net")
                .putExtra("navigation_intent", new Intent("SafetyDashboard"));
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    @Test
    public void continueOpensTheGivenScreen() {
        NotificationActivity screen = open("Safety net invitation");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("SAFETY NET INVITATION", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Ravi invited you to their safety net", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work from the click may be posted to the main looper, so idling it runs that work before
        // the started activity is read.
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("SafetyDashboard", next.getAction());
        // Comparing the whole flag word means no flag other than NEW_TASK may be set on the
        // started intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(screen.isFinishing());

        // Second activity instance; from here getLatestDialog returns its dialog, not the first
        // one.
        open("Cove");
        AlertDialog plain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, plain.findViewById(R.id.title).getVisibility());
    }
}
