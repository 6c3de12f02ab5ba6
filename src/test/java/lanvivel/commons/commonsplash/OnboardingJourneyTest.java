/*
 * Walks a new user's whole first run under Robolectric against a local test server. Setup has an
 * existing user invite the new number, seeds the address book and the owner's own card, grants
 * storage and contact permissions and sets the SIM country. The launcher starts each step for a
 * result. The test takes that intent, builds the step's activity from it, drives the activity
 * until it finishes, and returns its result with receiveResult before taking the next intent, so
 * the steps run in the launcher's order. Last it checks the dashboard intent, the saved step goal,
 * and the profile and invitees the server holds.
 */
package lanvivel.commons.commonsplash;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.DatePicker;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvaria.android.covenet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import covenet.testing.OnboardingSteps;
import unnamed.CloveApiClient;
import unnamed.CloverInviteFragment;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.SafetyContactHelpFragment;

import static covenet.testing.AppTestSupport.call;
import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.OnboardingSteps.addressBook;
import static covenet.testing.OnboardingSteps.page;
import static covenet.testing.OnboardingSteps.pickPhotoFromGallery;
import static covenet.testing.OnboardingSteps.runFor;
import static covenet.testing.OnboardingSteps.runStartedServices;
import static covenet.testing.OnboardingSteps.verifyPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11: a new user, invited by an existing user as a safety contact, goes from the launcher through the phone
 * number and its OTP, the profile form (photo from the gallery through the crop screen), the "who invited you"
 * walkthrough, the DND call access page and the safety-contacts wizard, to the intent that opens the dashboard;
 * the server then holds the new user with the photo and the step goal, and the invitations.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJourneyTest {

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
    public void newUserGoesFromTheLauncherThroughEveryStepToTheDashboard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An invitePeople request from the existing user lists the new user's name and number, so
        // an invitation to that number exists before sign-up.
        String inviterId = server.registerUser("+919800000001", "Asha");
        JsonObject invite = new JsonObject();
        JsonArray contacts = new JsonArray();
        JsonObject me = new JsonObject();
        me.addProperty("name", "Ravi");
        me.addProperty("phoneNumber", "+919876543210");
        contacts.add(me);
        invite.add("contacts", contacts);
        call(server, "POST", "invitePeople/" + inviterId, invite);
        // Three entries; the second number has no country code, and the last assertion expects it
        // back with +91 in front.
        addressBook("Meera", "+919811111111", "Kabir", "9822222222", "Asha", "+919800000001");
        // owner is a static field of the helper that stands for the device owner's own card; the
        // phone screen's prefill is checked against it below.
        OnboardingSteps.AddressBook.owner = new String[]{"Ravi", "9876543210"};
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        // The SIM country matches the 91 calling code that verifyPhone is given below.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");

        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final ShadowActivity shadowLauncher = shadowOf(launcher);

        // phone number (the owner's own card offers it, read by the contact loader the launcher started) and OTP
        Intent step = shadowLauncher.getNextStartedActivityForResult().intent;
        // Services the launcher started are run before the phone screen is built, so its number
        // field is already filled when it is asserted.
        runStartedServices();
        Activity phoneScreen = Robolectric.buildActivity(lanvivel.commons.phonevalid.ui.PhoneValidationActivity.class, step)
                .setup().get();
        // The prefill is the owner card's number, without any country code.
        assertEquals("9876543210", ((EditText) phoneScreen.findViewById(R.id.phone_valid_editText)).getText().toString());
        // verifyPhone returns the activity that ends the step; its result code and intent, not
        // those of phoneScreen, go back to the launcher.
        final Activity phone = verifyPhone(phoneScreen, server, "91", "9876543210");
        waitFor(new Condition() {
            public boolean met() {
                return phone.isFinishing();
            }
        });
        shadowLauncher.receiveResult(step, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());

        // profile
        step = shadowLauncher.getNextStartedActivityForResult().intent;
        final Activity signUp = Robolectric.buildActivity(
                lanvivel.commons.social.ui.SignUpActivity.class, step).setup().get();
        // Manual sign-up is chosen before the name, birth date and gender are filled in.
        signUp.findViewById(R.id.btn_manual_signup).performClick();
        ((EditText) signUp.findViewById(R.id.sign_up_name)).setText("Ravi Kumar");
        signUp.findViewById(R.id.sign_up_dob).performClick();
        // DatePicker months count from zero, so updateDate(1990, 4, 15) means 15 May 1990, which
        // the server later returns as 1990-05-15.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(1990, 4, 15);
        picker.findViewById(R.id.okbutton).performClick();
        signUp.findViewById(R.id.layout_male).performClick();
        pickPhotoFromGallery(signUp);
        // The filled form, photo included, must have enabled the button before it is pressed.
        assertTrue(signUp.findViewById(R.id.sign_up_button).isEnabled());
        signUp.findViewById(R.id.sign_up_button).performClick();
        // runFor(100) inside the condition advances pending work on every poll, so the profile
        // request and upload can complete and the activity can finish.
        waitFor(new Condition() {
            public boolean met() {
                runFor(100);
                return signUp.isFinishing();
            }
        });
        // Only the result code goes back; no result intent is passed.
        shadowLauncher.receiveResult(step, shadowOf(signUp).getResultCode(), null);

        // the "who invited you" walkthrough
        step = shadowLauncher.getNextStartedActivityForResult().intent;
        final FragmentActivity walkthrough = (FragmentActivity) Robolectric.buildActivity(
                com.lanvivel.android.clovenet.ui.setupwizard.HelpWalkThroughActivityNew.class, step).setup().get();
        // Pages are found by fragment class; the first page's next button must lead to the second
        // page, whose next button ends the walkthrough.
        waitFor(new Condition() {
            public boolean met() {
                return page(walkthrough, CloverInviteFragment.class) != null;
            }
        });
        page(walkthrough, CloverInviteFragment.class).getView().findViewById(R.id.next_btn).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return page(walkthrough, SafetyContactHelpFragment.class) != null;
            }
        });
        page(walkthrough, SafetyContactHelpFragment.class).getView().findViewById(R.id.next_btn).performClick();
        assertTrue(walkthrough.isFinishing());
        shadowLauncher.receiveResult(step, shadowOf(walkthrough).getResultCode(), null);

        // DND call access
        step = shadowLauncher.getNextStartedActivityForResult().intent;
        // The call access step is left through its next button, with no permission granted.
        Activity dnd = Robolectric.buildActivity(lanvivel.commons.dnd.DndActivity.class, step).setup().get();
        dnd.findViewById(R.id.next_btn).performClick();
        shadowLauncher.receiveResult(step, shadowOf(dnd).getResultCode(), null);

        // first safety contacts
        step = shadowLauncher.getNextStartedActivityForResult().intent;
        final Activity wizard = Robolectric.buildActivity(
                com.lanvivel.android.clovenet.ui.setupwizard.cloverssossetupwizard.CloverSosSetUpWizardActivity.class,
                step).setup().get();
        final RecyclerView list = (RecyclerView) wizard.findViewById(R.id.guardian_angel_invite_lv_contacts);
        // Waits on laid-out children rather than the item count, since the rows are clicked
        // directly; the three rows match the three address-book entries.
        waitFor(new Condition() {
            public boolean met() {
                return list.getAdapter() != null && list.getChildCount() == 3;
            }
        });
        // The first two rows are the first two address-book entries, whose numbers the final
        // checks expect in this order.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        wizard.findViewById(R.id.guardian_angel_invite_submit_button).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return wizard.isFinishing();
            }
        });
        shadowLauncher.receiveResult(step, shadowOf(wizard).getResultCode(), null);

        // The intent is resolved through the package manager to an activity name, so the check
        // holds whether the intent is explicit or implicit.
        Intent dashboard = shadowLauncher.getNextStartedActivity();
        assertEquals("com.lanvivel.android.clovenet.ui.dashboard.CloveNetHomeActivity",
                app.getPackageManager().resolveActivity(dashboard, 0).activityInfo.name);
        assertTrue(launcher.isFinishing());
        // A goal id above the default of zero shows that the step goal was saved during
        // onboarding.
        assertTrue(PreferenceUtil.get(app, PrefKey.FITNESS_SAVED_GOAL_ID, 0) > 0);

        // The new user is found by the verified number; name, gender and birth date come from the
        // profile form, and a non-empty picture name shows the photo reached the server.
        String userId = server.userIdByPhone("+919876543210");
        JsonObject user = call(server, "GET", "users/" + userId, null).getAsJsonObject("data");
        assertEquals("Ravi Kumar", user.get("name").getAsString());
        assertEquals("MALE", user.get("gender").getAsString());
        assertEquals("1990-05-15", user.get("birthDate").getAsString());
        assertTrue(user.get("profilePictureName").getAsString().length() > 0);
        // Two invitees, matching the two rows picked in the wizard, in the same order.
        JsonArray invitees = call(server, "GET", userId + "/userinvitee", null).getAsJsonArray("data");
        assertEquals(2, invitees.size());
        assertEquals("+919811111111", invitees.get(0).getAsJsonObject().get("mobileNumber").getAsString());
        assertEquals("+919822222222", invitees.get(1).getAsJsonObject().get("mobileNumber").getAsString());
    }
}
