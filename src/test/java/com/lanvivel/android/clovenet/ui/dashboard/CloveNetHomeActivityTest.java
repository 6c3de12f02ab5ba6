/*
 * Each test starts a local AppServer on a free port, points the API client at it, and signs a user
 * in. It then opens the dashboard through the launcher, as a real start would. Server answers
 * arrive off the main thread, so tests poll with waitFor until the dashboard has saved them to
 * preferences or shown a dialog, and only then assert. Bubble taps run the main looper forward so
 * their animation finishes and the next screen is started. Helpers call the server directly as a
 * given user, so tests can set up connections before the dashboard reads them.
 */
package com.lanvivel.android.clovenet.ui.dashboard;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import lanvivel.commons.BrandingActivity;
import com.lanvivel.android.clovenet.ui.activity.LeaderboardWebActivity;
import lanvivel.commons.commonsplash.SplashActivity;
import lanvivel.commons.thinkingaboutyou.TAUConnectionModel;
import unnamed.AppDataStore;
import unnamed.CloveApiClient;
import unnamed.DashboardFeature;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;

import static android.os.Looper.getMainLooper;
import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard a signed-up user reaches from the launcher, against the replacement server: what it shows and
 * asks the server on resume, the screens its bubbles and drawer open, the feature intros, and the Thinking About
 * You message sent from its toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class CloveNetHomeActivityTest {

    /**
     * A new server per test, stopped in tearDown, so no test sees another's users, pushes or
     * config.
     */
    private AppServer server;
    private Application app;
    /**
     * The server-side id of the signed-in user; it is sent as the caller id by callAs and is
     * expected as the profile picture prefix.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        server = new AppServer();
        // Port 0 lets the system choose a free port, so baseUrl is only known after start and is
        // read on the next line.
        server.start(0);
        // Set before any screen is built, so the app's requests made during the test are aimed at
        // this server.
        CloveApiClient.setBaseUrl(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Location is granted by default; one test denies it to check that the update dialog is
        // still offered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        userId = signedInUser(app, server, "+919811111111", "Meera");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The launcher must ask for the dashboard through its custom action; the dashboard is then
     * built from that same intent, so whatever extras the launcher put in reach it. visible()
     * attaches the window, so views are laid out and can be clicked and measured.
     */
    private CloveNetHomeActivity openDashboard() {
        SplashActivity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals("CloveCloveNetDashBoardActivityIF", opened.getAction());
        return Robolectric.buildActivity(CloveNetHomeActivity.class, opened).setup().visible().get();
    }

    /** The app update dialog among the dialogs shown (the host's missing Play services show one too). */
    private static AlertDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing title into "null", which does not match, so untitled
            // dialogs are skipped instead of throwing.
            if (d instanceof AlertDialog && "App update".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        // Null means no update dialog has been shown yet; callers poll on this through waitFor.
        return null;
    }

    /** Taps a bubble and lets its click animation run to the end, where it opens its screen. */
    private Intent tap(CloveNetHomeActivity home, int bubbleId) {
        home.findViewById(bubbleId).performClick();
        // Three seconds of main looper time covers the click animation. If the screen were not
        // started yet, getNextStartedActivity would return null.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void dashboardShowsTheUserAndTheServersUpdateConfigAndReferralAndOpensItsScreens() throws Exception {
        // NOTIFY with OPTIONAL is the case where the dialog offers a Skip button; the enforced
        // case is covered in its own test.
        server.setAppUpdate("NOTIFY", "OPTIONAL", "market://details?id=covenet", "A new version is out");
        // One SPORTS element for the home dashboard, whose CLICK event opens the server's download
        // path in the app with the JS interface enabled. The football bubble's extras are taken
        // from this event.
        server.setRemoteConfigUi("[{\"screenName\":\"main_home_dashboard\",\"placeholder\":\"main_menu\",\"elements\":"
                + "[{\"index\":0,\"content\":{\"title\":{\"text\":\"Cup\"},\"image\":{\"src\":\"\"},\"type\":{\"text\":\"SPORTS\"}},"
                + "\"events\":[{\"name\":\"CLICK\",\"action\":\"OPEN_URL\",\"url\":\"" + server.baseUrl() + "download\","
                + "\"target\":\"IN_APP\",\"window\":{\"coveJsInterface\":{\"enable\":true}}}]}]}]");
        final CloveNetHomeActivity home = openDashboard();

        assertEquals("Meera", ((TextView) home.findViewById(R.id.navi_drawer_username_tv)).getText().toString());
        ListView menu = (ListView) home.findViewById(R.id.navi_drawer_menu_list_lv);
        // The drawer holds four entries, and position 1 is the share entry.
        assertEquals(4, menu.getAdapter().getCount());
        assertEquals("Share the app", menu.getAdapter().getItem(1));

        // The update check, referral and sports config are separate server answers that may arrive
        // in any order. The wait ends only once the dialog is up and both responses are saved.
        waitFor(new Condition() {
            public boolean met() {
                return updateDialog() != null
                        && !PreferenceUtil.get(home, PrefKey.APP_REFERRAL_RESPONSE, "").isEmpty()
                        && !PreferenceUtil.get(home, PrefKey.SPORTS_RESPONSE, "").isEmpty();
            }
        });
        AlertDialog update = updateDialog();
        assertEquals("A new version is out", shadowOf(update).getMessage().toString());
        assertEquals("Skip", update.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The share URL saved from the server's answer is expected to be the download path on this
        // server.
        assertEquals(server.baseUrl() + "download", PreferenceUtil.get(home, PrefKey.APP_SHARE_URL, ""));
        assertEquals(3, AppDataStore.getAppReferralResponse(home).getData().getReferralTemplates().size());
        // Skip is pressed so the update dialog is dismissed before the bubbles are tapped.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Clearing a feature's first-time flag before tapping its bubble skips the intro overlay,
        // so the tap opens the screen itself. The intro path is tested separately.
        PreferenceUtil.put(home, PrefKey.FTU_BRAND, false);
        assertEquals(BrandingActivity.class.getName(), tap(home, R.id.brand_bubble_rl).getComponent().getClassName());
        // The url and JS interface extras come from the CLICK event of the remote config set
        // above.
        Intent event = tap(home, R.id.football_bubble_rl);
        assertEquals(server.baseUrl() + "download", event.getStringExtra("url"));
        assertTrue(event.getBooleanExtra("coveJsInterface", false));
        PreferenceUtil.put(home, PrefKey.FTU_FITNESS, false);
        assertEquals("lanvivel.commons.fitnesscommons.FitnessDashboardActivity",
                tap(home, R.id.my_fitness_activity_bubble_rl).getComponent().getClassName());
        PreferenceUtil.put(home, PrefKey.FTU_TAY, false);
        assertEquals("lanvivel.commons.tauwithnewdesign.ThinkingAboutYouWihtSlideLayout",
                tap(home, R.id.tay_bubble_rl).getComponent().getClassName());
        // Safety opens once the user grants notification access to the app's listener in the system's settings
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The first service answering the notification listener interface is taken as the app's
        // listener; get(0) throws if none is declared.
        android.content.pm.ServiceInfo listener = app.getPackageManager().queryIntentServices(
                new Intent(android.service.notification.NotificationListenerService.SERVICE_INTERFACE), 0).get(0).serviceInfo;
        // The enabled listeners setting holds flattened component names, so writing this one marks
        // the app's listener as enabled.
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new android.content.ComponentName(listener.packageName, listener.name).flattenToString());
        PreferenceUtil.put(home, PrefKey.FTU_SAFETY, false);
        // The safety screen is started by action name, so the action is checked rather than a
        // class.
        assertEquals("SafetyDashboard", tap(home, R.id.safety_bubble_rl).getAction());

        // Position 2 is the third drawer entry, which opens the user guide.
        menu.performItemClick(null, 2, 2);
        assertEquals("lanvivel.commons.UserGuide", shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The first back press does not finish the dashboard; only the second does.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Calls the server as the given user's app does (x-clove-user-id); returns the answer's JSON. */
    private JsonObject callAs(String asUser, String method, String path, JsonObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("x-clove-user-id", asUser);
        // Only calls with a body send one; GET calls pass null and write nothing.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws for an error status, so a failed server call fails the test here.
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    /** The user asks Arjun to be their special one; when accepted, Arjun accepts it. The app stores it. */
    private String specialOne(boolean accepted) throws Exception {
        // The second user is registered first, so the config request below can name them by number
        // and they can accept.
        String arjun = server.registerUser("+919844444444", "Arjun");
        JsonObject config = new JsonObject();
        config.addProperty("recipientName", "Arjun");
        config.addProperty("recipientMobileNumber", "+919844444444");
        config.addProperty("shareLocation", true);
        // The config answer's data object holds the connectionId that the accept call needs.
        JsonObject connection = callAs(userId, "POST", "thinkingAboutYou/config", config).getAsJsonObject("data");
        // When not accepted, the still pending connection is what gets stored.
        if (accepted) {
            connection = callAs(arjun, "GET", "thinkingAboutYou/connection/" + connection.get("connectionId").getAsInt()
                    + "/accept", null).getAsJsonObject("data");
        }
        // The connection is stored locally as the app would store it, so the dashboard finds a
        // special one without fetching it.
        AppDataStore.saveTauConnection(app, new Gson().fromJson(connection, TAUConnectionModel.class));
        // Takes the second user's pushes from the request and acceptance, so later push checks see
        // only what the dashboard sends.
        server.takePushes(arjun);
        return arjun;
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // The toast has a custom view with its own text field; this throws if no toast has been
        // shown, so callers make sure one exists first.
        return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void thinkingAboutYouIsSentFromTheToolbar() throws Exception {
        final String arjun = specialOne(true);
        AppDataStore.saveAddress(app, "Indiranagar, Bengaluru");
        // Clearing the toolbar intro flag makes the menu item send at once instead of opening the
        // intro overlay.
        PreferenceUtil.put(app, PrefKey.FTU_TAY_TOOLBAR, false);
        CloveNetHomeActivity home = openDashboard();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.dashboard_menu_tay_send_msg));
        // The push reaches the server and the toast appears at different moments, so both are
        // awaited.
        waitFor(new Condition() {
            public boolean met() {
                return !server.pushes(arjun).isEmpty() && ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals("THINKING_ABOUT_YOU", server.pushes(arjun).get(0).get("messageType"));
        // The message body names the sender, the signed-in user.
        assertTrue(server.pushes(arjun).get(0).get("messageJsonString").contains("Meera"));
        // The latest toast may not be the sent message at first, so its text is polled until it
        // matches.
        waitFor(new Condition() {
            public boolean met() {
                return toastText().equals("Message sent to Arjun");
            }
        });
    }

    @Test
    public void thinkingAboutYouNeedsAnAcceptedSpecialOneAndShowsItsIntroFirst() throws Exception {
        // A fresh user still has the toolbar intro flag at its default of true, so the first
        // selection opens the intro overlay.
        CloveNetHomeActivity home = openDashboard();
        RoboMenuItem send = new RoboMenuItem(R.id.dashboard_menu_tay_send_msg);
        home.onOptionsItemSelected(send);
        Intent intro = shadowOf(home).getNextStartedActivity();
        assertEquals(OverlayActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(DashboardFeature.TAY_TOOLBAR, intro.getSerializableExtra("overlayType"));
        // Building the overlay clears the flag, so the next selection skips the intro.
        Robolectric.buildActivity(OverlayActivity.class, intro).setup();
        assertFalse(PreferenceUtil.get(app, PrefKey.FTU_TAY_TOOLBAR, true));

        // With no special one stored, the dashboard asks the user to choose one.
        home.onOptionsItemSelected(send);
        assertEquals("Choose your special someone", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // A special one who has not accepted yet gets a different dialog, and nothing is sent.
        String arjun = specialOne(false);
        home.onOptionsItemSelected(send);
        assertEquals("Not accepted yet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // One second of main looper time gives any send a chance to run before checking that no
        // push arrived; the push list is printed if the check fails.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(server.pushes(arjun).toString(), server.pushes(arjun).isEmpty());
    }

    @Test
    public void featureIntroIsShownOnceThenTheBubbleOpensItsScreen() throws Exception {
        CloveNetHomeActivity home = openDashboard();
        // The brand flag is still set, so the tap starts the intro overlay for a result instead of
        // the brand screen.
        home.findViewById(R.id.brand_bubble_rl).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult intro = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(10, intro.requestCode);
        assertEquals(DashboardFeature.BRAND, intro.intent.getSerializableExtra("overlayType"));
        OverlayActivity overlay = Robolectric.buildActivity(OverlayActivity.class, intro.intent).setup().get();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.brand_okButton).getVisibility());
        assertFalse(PreferenceUtil.get(app, PrefKey.FTU_BRAND, true));
        // Back does not close the overlay; only its OK button does.
        overlay.onBackPressed();
        assertFalse(overlay.isFinishing());
        overlay.findViewById(R.id.brand_okButton).performClick();
        assertTrue(overlay.isFinishing());

        // The overlay's result code is fed back to the dashboard, which then opens the brand
        // screen once its animation has run.
        shadowOf(home).receiveResult(intro.intent, shadowOf(overlay).getResultCode(), null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(BrandingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void brandBubbleShowsTheServersBrandPage() throws Exception {
        PreferenceUtil.put(app, PrefKey.FTU_BRAND, false);
        CloveNetHomeActivity home = openDashboard();
        Rect bubble = new Rect();
        // The bubble's on-screen rectangle is read before the tap; its top is expected as the
        // orig_y extra.
        home.findViewById(R.id.brand_bubble_rl).getGlobalVisibleRect(bubble);
        Intent opened = tap(home, R.id.brand_bubble_rl);
        assertEquals(bubble.top, opened.getIntExtra("orig_y", -1));
        BrandingActivity brand = Robolectric.buildActivity(BrandingActivity.class, opened).setup().get();
        final android.webkit.WebView page = (android.webkit.WebView) brand.findViewById(R.id.branding_webview);
        // The brand page is fetched from the server and loaded as data, so the test waits until a
        // load has happened.
        waitFor(new Condition() {
            public boolean met() {
                return shadowOf(page).getLastLoadDataWithBaseURL() != null;
            }
        });
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Welcome, Meera"));
    }

    @Test
    public void eventBubbleOpensTheLeaderboardPageOfTheRemoteConfig() throws Exception {
        String url = server.baseUrl() + "download";
        server.setRemoteConfigUi("[{\"screenName\":\"main_home_dashboard\",\"placeholder\":\"main_menu\",\"elements\":"
                + "[{\"content\":{\"title\":{\"text\":\"Cup\"},\"image\":{\"src\":\"\"},\"type\":{\"text\":\"SPORTS\"}},\"events\":[{\"name\":\"CLICK\","
                + "\"action\":\"OPEN_URL\",\"url\":\"" + url + "\",\"target\":\"IN_APP\",\"window\":{\"coveJsInterface\":"
                + "{\"enable\":true}}}]}]}]");
        final CloveNetHomeActivity home = openDashboard();
        waitFor(new Condition() {
            public boolean met() {
                return !PreferenceUtil.get(home, PrefKey.SPORTS_RESPONSE, "").isEmpty();
            }
        });
        // After the sports response is saved, the main looper is drained so the bubble picks up
        // the new event before it is tapped.
        shadowOf(getMainLooper()).idle();
        Intent opened = tap(home, R.id.football_bubble_rl);
        LeaderboardWebActivity page = Robolectric.buildActivity(LeaderboardWebActivity.class, opened).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("CoveJsInterface"));
        assertEquals(View.GONE, page.findViewById(R.id.invalidUrl).getVisibility());

        // An empty url shows the invalid URL view instead of loading a page.
        LeaderboardWebActivity noUrl = Robolectric.buildActivity(LeaderboardWebActivity.class,
                new Intent().putExtra("url", "")).setup().get();
        assertEquals(View.VISIBLE, noUrl.findViewById(R.id.invalidUrl).getVisibility());
    }

    @Test
    public void profilePhotoPickedAndCroppedIsUploadedToTheProfile() throws Exception {
        // A 40 by 30 JPEG is written to app storage to stand for the photo picked from the
        // gallery.
        java.io.File picked = new java.io.File(app.getFilesDir(), "picked.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        CloveNetHomeActivity home = openDashboard();
        // The picked image comes back as a result with request code 0; the dashboard answers by
        // starting the cropper for a result.
        home.onActivityResult(0, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        android.app.Activity cropper = Robolectric.buildActivity(
                com.theartofdev.edmodo.cropper.CropImageActivity.class, crop.intent).setup().get();
        // The cropper's own result code and intent are handed back to the dashboard, as the system
        // would on return.
        shadowOf(home).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The upload runs off the main thread; it is done once the stored user data has a profile
        // picture name.
        waitFor(new Condition() {
            public boolean met() {
                return !AppDataStore.getUserData(app).getProfilePictureName().isEmpty();
            }
        });
        assertTrue(new java.io.File(app.getFilesDir(), "_profile_img.jpg").length() > 0);
        // The uploaded picture is named with the user's server id followed by a dash.
        assertTrue(AppDataStore.getUserData(app).getProfilePictureName().startsWith(userId + "-"));
    }

    @Test
    public void enforcedUpdateOffersOnlyTheStoreAndNoUpdateShowsNoDialog() throws Exception {
        // BLOCK with ENFORCE is the case where the dialog has no Skip button and only offers the
        // store.
        server.setAppUpdate("BLOCK", "ENFORCE", "market://details?id=covenet", "Please update to go on");
        final CloveNetHomeActivity home = openDashboard();
        waitFor(new Condition() {
            public boolean met() {
                return updateDialog() != null;
            }
        });
        AlertDialog update = updateDialog();
        assertFalse(update.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The positive button starts an intent whose data is the store link from the server.
        assertEquals("market://details?id=covenet", shadowOf(home).getNextStartedActivity().getDataString());

        // Dialogs from the first dashboard are reset, so updateDialog only finds what the second
        // one shows.
        ShadowDialog.reset();
        server.setAppUpdate("NONE", "OPTIONAL", "", "");
        final CloveNetHomeActivity other = openDashboard();
        // A saved share URL shows that the server's answers have arrived, so a missing dialog at
        // that point means none was shown.
        waitFor(new Condition() {
            public boolean met() {
                return !PreferenceUtil.get(other, PrefKey.APP_SHARE_URL, "").isEmpty();
            }
        });
        assertNull(updateDialog());
    }

    @Test
    public void updateIsOfferedToAUserWhoDeniedLocation() throws Exception {
        // Location is denied before opening; the update dialog must still appear.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server.setAppUpdate("NOTIFY", "OPTIONAL", "market://details?id=covenet", "A new version is out");
        openDashboard();
        waitFor(new Condition() {
            public boolean met() {
                return updateDialog() != null;
            }
        });
    }

    @Test
    public void safetyGoesOnOnceThePermissionItAskedForIsGranted() throws Exception {
        android.content.pm.ServiceInfo listener = app.getPackageManager().queryIntentServices(
                new Intent(android.service.notification.NotificationListenerService.SERVICE_INTERFACE), 0).get(0).serviceInfo;
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new android.content.ComponentName(listener.packageName, listener.name).flattenToString());
        PreferenceUtil.put(app, PrefKey.FTU_SAFETY, false);
        CloveNetHomeActivity home = openDashboard();
        // Call permission is not granted, so the tap asks for it instead of opening the safety
        // screen.
        home.findViewById(R.id.safety_bubble_rl).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // 0 is PERMISSION_GRANTED; the dashboard then goes on to open the safety screen after the
        // bubble animation.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("SafetyDashboard", shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void footballBubbleOpensTheClickEventThoughAnotherEventFollowsIt() throws Exception {
        String url = server.baseUrl() + "download";
        // A VIEW event follows the CLICK event; the bubble must still take its url from the CLICK
        // event.
        server.setRemoteConfigUi("[{\"screenName\":\"main_home_dashboard\",\"placeholder\":\"main_menu\",\"elements\":"
                + "[{\"content\":{\"title\":{\"text\":\"Cup\"},\"image\":{\"src\":\"\"},\"type\":{\"text\":\"SPORTS\"}},\"events\":[{\"name\":\"CLICK\","
                + "\"action\":\"OPEN_URL\",\"url\":\"" + url + "\",\"target\":\"IN_APP\",\"window\":{\"coveJsInterface\":"
                + "{\"enable\":true}}},{\"name\":\"VIEW\",\"action\":\"LOG\"}]}]}]");
        final CloveNetHomeActivity home = openDashboard();
        waitFor(new Condition() {
            public boolean met() {
                return !PreferenceUtil.get(home, PrefKey.SPORTS_RESPONSE, "").isEmpty();
            }
        });
        shadowOf(getMainLooper()).idle();
        assertEquals(url, tap(home, R.id.football_bubble_rl).getStringExtra("url"));
    }
}
