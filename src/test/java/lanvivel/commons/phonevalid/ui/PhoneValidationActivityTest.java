/*
 * Tests the phone screen against a local AppServer that is started fresh for each test, building
 * each screen from the intent the splash screen starts for a result. One test covers a number that
 * already has a profile, answered yes for one number and no for another. One covers the input
 * checks and OTP entry, including a wrong code and the code delivered on the bus as an SMS
 * message. One covers the existing-profile lookup being interrupted by stopping the activity and
 * shown again after restarting it. existingProfileDialog and finished poll until later outcomes
 * appear, because the server replies do not arrive at once.
 */
package lanvivel.commons.phonevalid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renvaria.android.covenet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.smsmodule.SMSOtpMessage;
import unnamed.AppDataStore;
import unnamed.BusProvider;
import unnamed.CloveApiClient;

import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.OnboardingSteps.lastToast;
import static covenet.testing.OnboardingSteps.runFor;
import static covenet.testing.OnboardingSteps.verifyPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1's rules: a number already registered is offered as the user's profile (yes restores it, no removes it on
 * the server), a wrong OTP is refused while the OTP read from the SMS gets through, and bad numbers, a missing ISD
 * code and unaccepted terms never reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneValidationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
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

    /**
     * Each call builds a new splash screen, so every phone screen gets its own launch intent.
     */
    private static Intent phoneScreen() {
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return shadowOf(launcher).getNextStartedActivityForResult().intent;
    }

    private static Dialog existingProfileDialog() throws InterruptedException {
        waitFor(new Condition() {
            public boolean met() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Only a dialog that contains the user picture view counts, so other dialogs that
                // show first are passed over until the profile dialog appears.
                return d != null && d.isShowing() && d.findViewById(R.id.existing_user_dialog_user_pic_iv) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void finished(final Activity activity) throws InterruptedException {
        waitFor(new Condition() {
            public boolean met() {
                // Each poll calls runFor(100) before reading the finishing flag.
                runFor(100);
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void registeredNumberIsRestoredOnYesAndRemovedOnNo() throws Exception {
        String ashaId = server.registerUser("+919800000001", "Asha Rao");
        // A second registered number is needed for the no path, because the yes path signs the
        // device in as the first.
        server.registerUser("+919800000002", "Bala Iyer");

        Activity phone = verifyPhone(phoneScreen(), server, "91", "9800000001");
        Dialog dialog = existingProfileDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_message_tv)).getText().toString().contains("Asha Rao"));
        dialog.findViewById(R.id.dialog_yes_button).performClick();
        finished(phone);
        // The false default makes this fail if the extra is missing; the no case below uses true
        // as its default for the same reason.
        assertTrue(shadowOf(phone).getResultIntent().getBooleanExtra("is-existing-user-key", false));
        assertEquals(ashaId, AppDataStore.getUserId(app));
        assertEquals("Asha Rao", AppDataStore.getUserData(app).getName());

        phone = verifyPhone(phoneScreen(), server, "91", "9800000002");
        existingProfileDialog().findViewById(R.id.dialog_no_button).performClick();
        // Saying no brings up a further AlertDialog, and its positive button confirms removing the
        // profile.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finished(phone);
        assertFalse(shadowOf(phone).getResultIntent().getBooleanExtra("is-existing-user-key", true));
        assertNull(server.userIdByPhone("+919800000002"));
    }

    @Test
    public void wrongOtpIsRefusedAndTheOtpReadFromTheSmsGetsThrough() throws Exception {
        final Activity phone = Robolectric.buildActivity(PhoneValidationActivity.class, phoneScreen()).setup().get();
        EditText isd = (EditText) phone.findViewById(R.id.phone_valid_isdcode);
        EditText number = (EditText) phone.findViewById(R.id.phone_valid_editText);
        CheckBox terms = (CheckBox) phone.findViewById(R.id.checkbox_terms);

        isd.setText("91");
        number.setText("9876543210");
        phone.findViewById(R.id.phone_valid_submit).performClick();
        // The terms check runs before the number is validated, so even a well-formed number is
        // stopped while the box is unchecked.
        assertEquals("Please agree to the Terms and Conditions.", lastToast());
        terms.setChecked(true);
        number.setText("0123456789");
        phone.findViewById(R.id.phone_valid_submit).performClick();
        // A local number starting with 0 is refused with the full +91 number in the message, and
        // the field is cleared.
        assertEquals("+910123456789 is not a valid phone number.", lastToast());
        assertEquals("", number.getText().toString());
        number.setText("98765432109876543");
        phone.findViewById(R.id.phone_valid_submit).performClick();
        // Seventeen digits are over the 15-digit limit, so the length check refuses it.
        assertEquals("Maximum digits allowed: 15", lastToast());
        isd.setText("");
        number.setText("9876543210");
        phone.findViewById(R.id.phone_valid_submit).performClick();
        // An empty ISD code gets the generic message even though the local digits are valid.
        assertEquals("Please enter a valid Phone No", lastToast());
        // None of the refused submits reached the server, so no SMS exists for the number.
        assertTrue(server.takeSms("+919876543210").isEmpty());

        isd.setText("91");
        number.setText("9876543210");
        phone.findViewById(R.id.phone_valid_submit).performClick();
        // A valid submit first shows a confirm dialog, and its yes button sends the number.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_button).performClick();
        waitFor(new Condition() {
            public boolean met() {
                // The verify-code field appears only once the screen moves to its code step, which
                // happens after the server accepts the number.
                return phone.findViewById(R.id.phone_verify_code) != null;
            }
        });
        String otp = server.lastOtp("+919876543210");
        // Picks a code that always differs from the real one: "000000", unless the real OTP is
        // exactly that, in which case "111111".
        String wrong = otp.equals("000000") ? "111111" : "000000";
        ((EditText) phone.findViewById(R.id.phone_verify_code)).setText(wrong);
        phone.findViewById(R.id.phone_verification_submit).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return "Invalid code. Please check and try again.".equals(lastToast());
            }
        });
        // The screen stays open after a wrong code, so the user can try again.
        assertFalse(phone.isFinishing());

        // No click follows this post, so the screen must fill in the code and submit it by itself.
        BusProvider.getInstance().getBus().post(new SMSOtpMessage(otp));
        assertEquals(otp, ((EditText) phone.findViewById(R.id.phone_verify_code)).getText().toString());
        finished(phone);
        // The verified code comes back to the caller in the result intent.
        assertEquals(otp, shadowOf(phone).getResultIntent().getStringExtra("phone-verification-code-key"));
    }

    @Test
    public void lookupStoppedByLeavingTheAppRunsAgainOnReturn() throws Exception {
        server.registerUser("+919800000001", "Asha Rao");
        ActivityController<PhoneValidationActivity> screen =
                Robolectric.buildActivity(PhoneValidationActivity.class, phoneScreen()).setup();
        verifyPhone(screen.get(), server, "91", "9800000001");
        // The dialog showing right after verifyPhone is the lookup in progress, not yet the
        // profile dialog.
        Dialog lookup = ShadowDialog.getLatestDialog();
        assertTrue(lookup.isShowing());
        // pause() and then stop() follow the lifecycle of leaving the app, and the lookup dialog
        // must be dismissed by then.
        screen.pause().stop();
        assertFalse(lookup.isShowing());
        // The profile dialog appears after restart() and resume(), so the lookup runs again on
        // return instead of being lost.
        screen.restart().resume();
        assertTrue(((TextView) existingProfileDialog().findViewById(R.id.dialog_message_tv)).getText().toString()
                .contains("Asha Rao"));
    }
}
