package lanvivel.commons.fitnesscommons;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;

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

import java.lang.reflect.Field;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport;
import unnamed.CloveApiClient;
import unnamed.ContactCache;
import unnamed.Navigator;
import unnamed.WhatsAppInviteFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inviting fitness buddies from the phone's contacts, opened from the manage-buddies screen: the picked contact's
 * number goes to the server in E.164 as a buddy request, and the screen moves on to the WhatsApp invite.
 */
@RunWith(RobolectricTestRunner.class)
public class FitnessInvitesTest {

    /** The phone's contacts: names and numbers as people save them, without the country code. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                return new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO});
            }
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME});
            phones.addRow(new Object[]{"98000 00002", "1", "Bala Iyer"});
            phones.addRow(new Object[]{"98000 00009", "2", "Kiran Shah"});
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        FitnessTestHost.freshDatabase();
        Field contacts = ContactCache.class.getDeclaredField("contacts");
        contacts.setAccessible(true);
        contacts.set(ContactCache.getInstance(), null);
        server = new AppServer();
        server.start(0);
        CloveApiClient.setBaseUrl(server.baseUrl());
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void invitesAPickedContact() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String asha = AppTestSupport.signedInUser(app, server, "+919800000001", "Asha Rao");
        final String bala = server.registerUser("+919800000002", "Bala Iyer");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Navigator.openManageFitnessBuddies(home, new View(home));
        Activity manage = Robolectric.buildActivity(FitnessManageBuddiesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        manage.findViewById(R.id.addContacts).performClick();
        Intent opened = shadowOf(manage).getNextStartedActivity();
        final Activity invites = Robolectric.buildActivity(FitnessNewCloversInvitesActivity.class, opened).setup().get();

        final View[] row = new View[1];
        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                FitnessTestHost.layout(invites);
                row[0] = FitnessTestHost.row((android.view.ViewGroup) invites.findViewById(R.id.buddies_invite_lv_contacts),
                        "Bala Iyer");
                return row[0] != null;
            }
        });
        row[0].performClick();
        invites.findViewById(R.id.buddies_invite_submit_button).performClick();

        FitnessTestHost.waitFor(new AppTestSupport.Condition() {
            public boolean met() {
                return !server.pushes(bala).isEmpty();
            }
        });
        assertEquals("FITNESSBUDDY_NEW_REQUEST_MESSAGE", server.pushes(bala).get(0).get("messageType"));
        JsonArray sent = FitnessTestHost.call(server, "GET", "fitness/buddy/request", asha, null)
                .getAsJsonObject("data").getAsJsonArray("buddyRequests");
        assertEquals(1, sent.size());
        JsonObject request = sent.get(0).getAsJsonObject();
        assertEquals("+919800000002", request.get("toUserMobileNumber").getAsString());
        assertEquals("Bala Iyer", request.get("toCloverName").getAsString());
        shadowOf(getMainLooper()).idle();
        assertTrue(((FragmentActivity) invites).getSupportFragmentManager()
                .findFragmentById(R.id.container_layout) instanceof WhatsAppInviteFragment);
    }
}
