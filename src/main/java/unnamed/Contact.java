package unnamed;

import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * One phone number of a phone contact: the key is the provider's contact id (or, for an existing
 * invitee, the invitee's key), and id is the row's position in the load. Gson sends these fields as
 * they are in invite requests.
 */
public class Contact implements Serializable {

    private String key;
    private String name;
    private String phoneNumber;
    private long id;

    public Contact(String key, String name, String phoneNumber, long id) {
        this.key = key;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.id = id;
    }

    public String getContactKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getId() {
        return id;
    }

    /**
     * The photo directory of the provider contact whose id is the key, which
     * CloveHelper.loadContactPhoto and loadProfileIcon read.
     */
    public Uri getPhotoUri() {
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                key + "/" + ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /**
     * Contacts with the same phone number are equal, whatever their names. The loader drops such
     * duplicates, and the invite screens toggle and replace entries by it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Contact)) {
            return false;
        }
        return TextUtils.equals(phoneNumber, ((Contact) o).phoneNumber);
    }

    @Override
    public int hashCode() {
        return phoneNumber != null ? phoneNumber.hashCode() : 0;
    }
}
