package lanvivel.commons.phonevalid.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renvaria.android.covenet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import lanvivel.commons.commonsplash.SplashActivity;
import unnamed.CloveApiClient;

import static covenet.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone sign-in, opened by the launcher, against the replacement server: the number typed on the phone screen gets an OTP by SMS, the
 * app shows the verify screen, and the OTP typed there is accepted by the server (the auth token built from it
 * passes), which finds no account for the number, so the screen finishes as a new user.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneValidationServerTest {

    private static final String PHONE = "+919876543210";

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        server.start(0);
        CloveApiClient.setBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void numberGetsAnOtpThatTheServerAccepts() throws Exception {
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent opened = shadowOf(launcher).getNextStartedActivityForResult().intent;
        final Activity activity = Robolectric.buildActivity(PhoneValidationActivity.class, opened).setup().get();
        ((EditText) activity.findViewById(R.id.phone_valid_isdcode)).setText("91");
        ((EditText) activity.findViewById(R.id.phone_valid_editText)).setText("9876543210");
        ((CheckBox) activity.findViewById(R.id.checkbox_terms)).setChecked(true);
        activity.findViewById(R.id.phone_valid_submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_yes_button).performClick();

        waitFor(new Condition() {
            public boolean met() {
                return activity.findViewById(R.id.phone_verify_code) != null;
            }
        });
        String otp = server.lastOtp(PHONE);
        assertNotNull(otp);
        List<String> sms = server.takeSms(PHONE);
        assertEquals(1, sms.size());
        assertTrue(sms.get(0).contains(otp));

        ((EditText) activity.findViewById(R.id.phone_verify_code)).setText(otp);
        activity.findViewById(R.id.phone_verification_submit).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return activity.isFinishing();
            }
        });
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(otp, result.getStringExtra("phone-verification-code-key"));
        assertFalse(result.getBooleanExtra("is-existing-user-key", true));
    }
}
