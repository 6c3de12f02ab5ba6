/*
 * A Robolectric test exercises DoNotPanicActivity, the SOS screen opened with a PanicMessage
 * extra. The single test presses "tell me what" twice. Without ACCESS_COARSE_LOCATION the screen
 * requests that permission and stays open. After the permission is granted, the same press starts
 * NewPanicHandlerActivity with the same PanicMessage and finishes the SOS screen.
 */
package lanvivel.commons.panicflow;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.renvaria.android.covenet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import lanvivel.commons.panichandlernew.NewPanicHandlerActivity;
import lanvivel.commons.smsmodule.PanicMessage;

import static covenet.testing.PanicTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SOS alert screen moves on to the panic dashboard only once the app may read the phone's location; until
 * then "tell me what" asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class DoNotPanicActivityTest {

    @Test
    public void tellMeWhatNeedsTheLocationPermissionFirst() {
        // The constructor arguments are positional; the test relies only on the panic code "PNC-1"
        // and on the name "Asha Rao" that the heading shows.
        PanicMessage alert = new PanicMessage("12.9716", "77.5946", "PNC-1", "2", "Asha Rao", false, 1L, "");
        Activity sos = Robolectric.buildActivity(DoNotPanicActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DoNotPanicActivity.class).putExtra("panic-message-key", alert)).setup().get();
        assertTrue(texts(sos.findViewById(R.id.fragment_sos_main_rl)).contains("Asha Rao needs help!"));

        sos.findViewById(R.id.fragment_sos_tellme_button).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(sos).getLastRequestedPermission();
        // The request code is checked against the value the activity passes with its permission
        // request.
        assertEquals(19, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
        // Robolectric records a permission request as a started activity with this action, so it
        // is consumed here and the next getNextStartedActivity call returns the dashboard.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(sos).getNextStartedActivity().getAction());
        assertTrue(!sos.isFinishing());

        // Granting on the application shadow changes what permission checks report for the
        // activity that is already open, so no restart is needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        sos.findViewById(R.id.fragment_sos_tellme_button).performClick();
        Intent dashboard = shadowOf(sos).getNextStartedActivity();
        assertEquals(NewPanicHandlerActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("PNC-1", ((PanicMessage) dashboard.getSerializableExtra("panic-message-key")).getPanicCode());
        assertTrue(sos.isFinishing());
    }
}
