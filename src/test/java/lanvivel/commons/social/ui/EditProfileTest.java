/*
 * Edits a signed-in user's profile end to end against an in-process server and checks the change
 * reaches both the server and local storage. The test first adds gender, birth date and an
 * uploaded JPEG to the user on the server, then stores the server's record locally. It opens the
 * profile form through the launcher, fills a real SignUpActivity from the intent that was started,
 * and checks the form shows the stored name and birth date. It then waits for the save button to
 * be enabled, changes the name, clicks save and polls until the form finishes. Each test gets a
 * fresh server, and the API client is pointed at it in startServer before any request.
 */
package lanvivel.commons.social.ui;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvaria.android.covenet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import lanvivel.commons.model.server.UserDataModel;
import unnamed.AppDataStore;
import unnamed.CloveApiClient;
import unnamed.OnboardingLauncher;

import static covenet.testing.AppTestSupport.call;
import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static covenet.testing.OnboardingSteps.runFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: the drawer's Profile opens the profile form filled from the stored profile (with its photo from the
 * server); the changed name is saved on the server and the form closes.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * One Application instance is shared by the sign-in helper and AppDataStore, so data saved in
     * setup is read back from the same context.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = new AppServer();
        // The server is started with port 0, and baseUrl() is read afterwards so the client
        // targets whatever address the server actually bound.
        server.start(0);
        CloveApiClient.setBaseUrl(server.baseUrl());
    }

    @After
    public void stopServer() {
        // Stopping after every test means the next test starts with an empty server.
        server.stop();
    }

    @Test
    public void profileOpenedFromTheDrawerSavesTheChangedName() throws Exception {
        String id = signedInUser(app, server, "+919800000001", "Asha Rao");
        JsonObject profile = new JsonObject();
        profile.addProperty("gender", "FEMALE");
        profile.addProperty("birthDate", "1992-01-31");
        // Gender and birth date are added here so the form has more than a name to load; the
        // gender check at the end proves saving the new name did not drop it.
        call(server, "PUT", "users/" + id, profile);
        // The photo is uploaded before the user is fetched, so the fetched record already carries
        // profilePictureName.
        uploadPhoto(id);
        // The server's view of the user becomes the local user data, which the form's name and
        // birth-date assertions below expect it to show.
        AppDataStore.saveUserData(app, new Gson().fromJson(
                call(server, "GET", "users/" + id, null).getAsJsonObject("data"), UserDataModel.class));

        Activity drawerHost = Robolectric.buildActivity(Activity.class).setup().get();
        OnboardingLauncher.openProfile(drawerHost);
        // The launcher is given a bare Activity; the shadow records the intent it started, and
        // that intent is replayed into a real SignUpActivity.
        final Activity form = Robolectric.buildActivity(SignUpActivity.class,
                shadowOf(drawerHost).getNextStartedActivity()).setup().get();
        EditText name = (EditText) form.findViewById(R.id.sign_up_name);
        assertEquals("Asha Rao", name.getText().toString());
        assertEquals("1992-01-31",
                ((TextInputLayout) form.findViewById(R.id.sign_up_dob)).getEditText().getText().toString());
        // Polls until the save button is enabled, and only then changes the name and clicks.
        waitFor(new Condition() {
            public boolean met() {
                return form.findViewById(R.id.sign_up_button).isEnabled();
            }
        });
        name.setText("Asha Menon");
        form.findViewById(R.id.sign_up_button).performClick();
        // Each poll first calls runFor(100) so pending work can progress before isFinishing is
        // checked again.
        waitFor(new Condition() {
            public boolean met() {
                runFor(100);
                return form.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject user = call(server, "GET", "users/" + id, null).getAsJsonObject("data");
        assertEquals("Asha Menon", user.get("name").getAsString());
        assertEquals("FEMALE", user.get("gender").getAsString());
        // A non-empty picture name shows the save kept the photo reference from the earlier
        // upload.
        assertTrue(user.get("profilePictureName").getAsString().length() > 0);
        // The local copy must also hold the new name, not only the server.
        assertEquals("Asha Menon", AppDataStore.getUserData(app).getName());
    }

    /** The user's app uploads a profile picture (user/dp). */
    private void uploadPhoto(String id) throws Exception {
        // A 32 by 32 solid red bitmap at JPEG quality 90 gives a small but valid image body.
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "user/dp").openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "image/jpeg");
        // The user id header tells the user/dp endpoint whose picture this is.
        connection.setRequestProperty("x-clove-user-id", id);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(jpeg.toByteArray());
        }
        // Checking for 200 here makes a failed upload stop the test at this point rather than at
        // the picture assertion much later.
        assertEquals(200, connection.getResponseCode());
    }
}
