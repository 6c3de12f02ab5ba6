/*
 * Tests the sign-up screen a user reaches after phone verification, with a fresh in-process server
 * for each test. profileAfterThePhone builds the splash launcher, answers its first for-result
 * activity with a verification code, and replays the next started intent into a real
 * SignUpActivity, so every test starts from that screen. One test checks that the social options
 * start the external sign-in activities, and that a cancelled result hides the progress view and
 * shows a toast. The other two open the manual form and check when the submit button is enabled as
 * name, gender, birth date, height and goal are filled in, and which submit attempts are refused.
 * The photo comes from takePhoto, which plays the camera app's part and then runs the real crop
 * activity.
 */
package lanvivel.commons.social.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.renvaria.android.covenet.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;

import covenet.server.AppServer;
import lanvivel.commons.commonsplash.SplashActivity;
import unnamed.CloveApiClient;

import static covenet.testing.OnboardingSteps.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5's sign-in choices and form checks: Facebook and Google hand the sign-in to their own screens (a cancelled
 * Facebook sign-in says so); Continue stays off until name, birth date and gender are given and height, weight
 * and step goal are in range; a form without a photo (here taken with the camera app, then cropped) or with a bad
 * email is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpFragmentTest {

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

    /** The profile screen the launcher opens once the phone number is verified. */
    private static Activity profileAfterThePhone() {
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadowLauncher = shadowOf(launcher);
        // The first activity the launcher starts for a result is answered with RESULT_OK and a
        // code extra, so the launcher moves on and starts the profile form next.
        shadowLauncher.receiveResult(shadowLauncher.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("phone-verification-code-key", "123456"));
        return Robolectric.buildActivity(SignUpActivity.class,
                shadowLauncher.getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void facebookAndGoogleHandTheSignInToTheirScreens() {
        Activity signUp = profileAfterThePhone();
        ShadowActivity shadow = shadowOf(signUp);
        signUp.findViewById(R.id.sign_in_google_option).performClick();
        ShadowActivity.IntentForResult google = shadow.getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                google.intent.getComponent().getClassName());
        // The Google request code is asserted exactly as 10001.
        assertEquals(10001, google.requestCode);

        signUp.findViewById(R.id.sign_in_fb_option).performClick();
        ShadowActivity.IntentForResult facebook = shadow.getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName());
        // While the Facebook screen is open, the progress container must be visible.
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.sign_in_progressContainer).getVisibility());
        // A cancel with no result data must produce the failure toast and hide the progress
        // container again.
        shadow.receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Facebook login failed.", lastToast());
        assertEquals(View.GONE, signUp.findViewById(R.id.sign_in_progressContainer).getVisibility());
    }

    @Test
    public void formIsRefusedUntilItHoldsWhatTheChecksAsk() throws Exception {
        // Camera and storage permissions are granted before the screen opens, so the camera path
        // of the photo dialog can run in takePhoto.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity signUp = profileAfterThePhone();
        // The manual sign-up button switches the screen to the form whose fields are used below.
        signUp.findViewById(R.id.btn_manual_signup).performClick();
        Button submit = (Button) signUp.findViewById(R.id.sign_up_button);

        ((EditText) signUp.findViewById(R.id.sign_up_name)).setText("Asha Rao");
        signUp.findViewById(R.id.layout_female).performClick();
        // Name and gender alone leave the birth date missing, so the button stays off.
        assertFalse(submit.isEnabled());
        signUp.findViewById(R.id.sign_up_dob).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(1992, 0, 31);
        picker.findViewById(R.id.okbutton).performClick();
        // With name, gender and birth date set the button turns on, yet the submit is still
        // refused because no photo has been added.
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals("Please add a profile photo", lastToast());

        takePhoto(signUp);
        ((EditText) signUp.findViewById(R.id.sign_up_email)).setText("asha@");
        submit.performClick();
        assertEquals("Please enter a valid email address", lastToast());

        TextInputLayout height = (TextInputLayout) signUp.findViewById(R.id.sign_up_height);
        // 300 is above the 270 cm limit in the error text, so the field shows that error and the
        // button turns off.
        height.getEditText().setText("300");
        assertFalse(submit.isEnabled());
        assertEquals("Please enter a height between 30 and 270 cm", height.getError().toString());
        height.getEditText().setText("165");
        ((TextInputLayout) signUp.findViewById(R.id.sign_up_fitness_goal)).getEditText().setText("0");
        assertFalse(submit.isEnabled());
    }

    @Test
    public void aHeightTooLongToReadIsRefusedAndTheChecksGoOn() {
        Activity signUp = profileAfterThePhone();
        signUp.findViewById(R.id.btn_manual_signup).performClick();
        Button submit = (Button) signUp.findViewById(R.id.sign_up_button);
        ((EditText) signUp.findViewById(R.id.sign_up_name)).setText("Asha Rao");
        signUp.findViewById(R.id.layout_female).performClick();
        signUp.findViewById(R.id.sign_up_dob).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(1992, 0, 31);
        picker.findViewById(R.id.okbutton).performClick();
        assertTrue(submit.isEnabled());

        TextInputLayout height = (TextInputLayout) signUp.findViewById(R.id.sign_up_height);
        // 17000000000 is larger than Java's int maximum of 2147483647; the button must turn off,
        // and must come back on once a normal 170 is entered, showing the checks keep working
        // after the bad value.
        height.getEditText().setText("17000000000");
        assertFalse(submit.isEnabled());
        height.getEditText().setText("170");
        assertTrue(submit.isEnabled());
    }

    /** "Take Photo" in the photo dialog: the camera app writes the picture where it is asked to, then the crop. */
    private static void takePhoto(Activity signUp) throws Exception {
        // Registering a resolver entry for ACTION_IMAGE_CAPTURE makes a camera app appear
        // installed, so the capture intent has a target; the package and class names are
        // arbitrary.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(signUp.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        signUp.findViewById(R.id.sign_in_camera_option_rl).performClick();
        // clickOnItem(0) picks the first entry of the latest alert dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity shadow = shadowOf(signUp);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        // EXTRA_OUTPUT carries the Uri where the app asked the camera to write the picture.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        // A green 64 by 64 JPEG is written to that Uri through the content resolver, which is the
        // camera app's job.
        try (OutputStream out = signUp.getContentResolver().openOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The capture result carries no data, because the picture is already at EXTRA_OUTPUT.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        // The crop activity runs from the intent the form started and must have set RESULT_OK by
        // the end of setup; its result code and intent are then fed back to the form as the crop
        // result.
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }
}
