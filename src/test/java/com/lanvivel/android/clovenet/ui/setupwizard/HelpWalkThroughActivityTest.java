/*
 * Builds the legacy walkthrough against a local AppServer and checks the role it stores for the
 * signed-in user and the pages it shows. The walkthrough helper builds the activity and runs the
 * looper until the pager has an adapter. The first test builds the screen twice, before and after
 * a nomination, so the second build sees the new server data. The second test stops the server
 * first; the screen must then finish by itself.
 */
package com.lanvivel.android.clovenet.ui.setupwizard;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import unnamed.CloveApiClient;
import unnamed.PrefKey;
import unnamed.PreferenceUtil;
import unnamed.UserRoleManager;

import static covenet.testing.AppTestSupport.call;
import static covenet.testing.AppTestSupport.signedInUser;
import static covenet.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 7, the legacy walkthrough: a user someone made their guardian is walked through helping them and stored as
 * that person's guardian; a user nobody depends on is stored as an angel.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpWalkThroughActivityTest {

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
     * The adapter is set only once the lookup has answered, so its presence is the signal that the
     * role has been stored.
     */
    private static HelpWalkThroughActivity walkthrough() throws InterruptedException {
        final HelpWalkThroughActivity screen = Robolectric.buildActivity(HelpWalkThroughActivity.class).setup().get();
        waitFor(new Condition() {
            public boolean met() {
                return ((ViewPager) screen.findViewById(R.id.helpwalkthrough_pager)).getAdapter() != null;
            }
        });
        return screen;
    }

    @Test
    public void dependedOnUserBecomesGuardianAndOthersAngels() throws Exception {
        // Ravi is signed in with no one nominating him yet, so the first build must store Angel.
        signedInUser(app, server, "+919800000002", "Ravi");
        HelpWalkThroughActivity screen = walkthrough();
        assertEquals("Angel", UserRoleManager.getUserRole(app));

        // Asha then nominates Ravi's number, so a new walkthrough must store Guardian with Asha's
        // id as the responsibility id.
        String asha = server.registerUser("+919800000001", "Asha");
        JsonObject contact = new JsonObject();
        contact.addProperty("phoneNumber", "+919800000002");
        JsonArray contacts = new JsonArray();
        contacts.add(contact);
        JsonObject body = new JsonObject();
        body.add("contacts", contacts);
        call(server, "POST", asha + "/usernominees", body);
        screen = walkthrough();
        assertEquals("Guardian", UserRoleManager.getUserRole(app));
        assertEquals(asha, PreferenceUtil.get(app, PrefKey.USER_RESPONSBILITY_ID, ""));

        ViewPager pager = (ViewPager) screen.findViewById(R.id.helpwalkthrough_pager);
        // Four pages, the first titled with the inviter's name.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Asha may need your help", ((TextView) pager.getChildAt(0)
                .findViewById(R.id.helperwalkthrough_title_tv)).getText().toString());
        // The pager keeps neighbouring pages as children too, so every child is searched for the
        // visible button; if none is visible, setProfile stays null and the next assertion throws.
        pager.setCurrentItem(3);
        Button setProfile = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            Button b = (Button) pager.getChildAt(i).findViewById(R.id.helperwalkthrough_bt);
            if (b.getVisibility() == View.VISIBLE) {
                setProfile = b;
            }
        }
        assertEquals("Set up your profile", setProfile.getText().toString());
        setProfile.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void screenClosesWhenTheLookupFails() throws Exception {
        signedInUser(app, server, "+919800000002", "Ravi");
        // Stopping the server before the build makes the lookup fail; the test passes only if the
        // screen finishes within waitFor's 10 s.
        server.stop();
        final HelpWalkThroughActivity screen = Robolectric.buildActivity(HelpWalkThroughActivity.class).setup().get();
        waitFor(new Condition() {
            public boolean met() {
                return screen.isFinishing();
            }
        });
    }
}
