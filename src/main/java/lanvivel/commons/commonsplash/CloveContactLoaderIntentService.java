package lanvivel.commons.commonsplash;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import unnamed.CloveHelper;
import unnamed.Contact;
import unnamed.ContactCache;

/**
 * Loads the phone's contacts off the main thread into ContactCache, where the contact screens look
 * first. Started by CloveHelper.startContactLoaderService. It also keeps the phone owner's own card
 * (the provider's profile), whose number the phone entry screen offers.
 */
public class CloveContactLoaderIntentService extends IntentService {

    public CloveContactLoaderIntentService() {
        super("CloveContactLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ContactCache.getInstance().saveContacts(CloveHelper.loadContacts(this));
        ContactCache.getInstance().saveUserData(loadOwnerContact());
    }

    /**
     * The first phone number on the profile, or null when the profile has none.
     */
    private Contact loadOwnerContact() {
        Contact owner = null;
        Cursor c = getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
        if (c != null) {
            if (c.moveToFirst()) {
                owner = new Contact(c.getString(0), c.getString(1), c.getString(2), 0);
            }
            c.close();
        }
        return owner;
    }
}
