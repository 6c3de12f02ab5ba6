package covenet.testing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaria.android.covenet.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import covenet.server.AppServer;
import covenet.testing.AppTestSupport.Condition;
import unnamed.ContactCache;

import static android.os.Looper.getMainLooper;
import static covenet.testing.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Onboarding steps shared by the onboarding tests: the device's address book, the services the app starts (run as
 * the host runs them), the phone screen filled in as a user does (with the OTP the server sent by SMS), and a
 * profile photo picked in the gallery, and the walkthrough's pages.
 */
public final class OnboardingSteps {

    private OnboardingSteps() {
    }

    /** The device's address book as the contacts provider serves it. */
    public static class AddressBook extends ContentProvider {

        static final List<String[]> ROWS = new ArrayList<>();
        /** The phone owner's own card (name, number) that the provider's profile serves, or null. */
        public static String[] owner;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                for (int i = 0; i < ROWS.size(); i++) {
                    cursor.addRow(new Object[]{String.valueOf(i + 1), ROWS.get(i)[0], ROWS.get(i)[1]});
                }
            } else if (owner != null && uri.toString().startsWith(ContactsContract.Profile.CONTENT_URI.toString())) {
                cursor.addRow(new Object[]{"0", owner[0], owner[1]});
            }
            return cursor;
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

    /** The text of the last toast the app showed (its own toast layout or a plain one), or null. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView text = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.toast_text);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fills the device's address book with the contacts, given as name, number, name, number... The app's contact
     * cache starts empty, as in a new process, so the screens read the address book.
     */
    public static void addressBook(String... namesAndNumbers) {
        try {
            Field cached = ContactCache.class.getDeclaredField("contacts");
            cached.setAccessible(true);
            cached.set(ContactCache.getInstance(), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AddressBook.ROWS.clear();
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            AddressBook.ROWS.add(new String[]{namesAndNumbers[i], namesAndNumbers[i + 1]});
        }
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    /**
     * Lets the clock of the main looper run on by the time (the app's delayed steps fall due), then runs the
     * services the app has started meanwhile.
     */
    public static void runFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        runStartedServices();
    }

    /** Runs the services the app has started so far, as the host runs them. */
    public static void runStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            ResolveInfo info = intent.getComponent() != null ? null
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            String name = info != null ? info.serviceInfo.name
                    : intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            try {
                if (name == null) {
                    continue;
                }
                Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                // a service of another part of the app, not in the build yet
            }
        }
    }

    /**
     * Opens the phone screen with the intent, types the number, accepts the terms, confirms the number and types
     * the OTP the server sent to it by SMS; returns the screen once it has submitted the OTP.
     */
    public static Activity verifyPhone(Intent opened, AppServer server, String isd, String number) throws Exception {
        return verifyPhone(Robolectric.buildActivity(
                lanvivel.commons.phonevalid.ui.PhoneValidationActivity.class, opened).setup().get(), server, isd, number);
    }

    /** The same on the phone screen already open. */
    public static Activity verifyPhone(final Activity activity, AppServer server, String isd, String number) throws Exception {
        ((EditText) activity.findViewById(R.id.phone_valid_isdcode)).setText(isd);
        ((EditText) activity.findViewById(R.id.phone_valid_editText)).setText(number);
        ((CheckBox) activity.findViewById(R.id.checkbox_terms)).setChecked(true);
        activity.findViewById(R.id.phone_valid_submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_yes_button).performClick();
        waitFor(new Condition() {
            public boolean met() {
                return activity.findViewById(R.id.phone_verify_code) != null;
            }
        });
        List<String> sms = server.takeSms("+" + isd + number);
        String otp = sms.get(sms.size() - 1).split(" ")[0];
        ((EditText) activity.findViewById(R.id.phone_verify_code)).setText(otp);
        activity.findViewById(R.id.phone_verification_submit).performClick();
        return activity;
    }

    /** The page of the type that the activity's pager shows (its view made), or null. */
    public static Fragment page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /** "Choose from Library" in the photo dialog, a picture picked in the gallery, then the crop screen's result. */
    public static void pickPhotoFromGallery(Activity signUp) throws Exception {
        signUp.findViewById(R.id.sign_in_camera_option_rl).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(1);
        ShadowActivity shadow = shadowOf(signUp);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(signUp.getCacheDir(), "gallery.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity.class, cropIntent)
                .setup().get();
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }
}
