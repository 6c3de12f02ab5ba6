package unnamed;

import java.util.ArrayList;

/**
 * Keeps the phone's contacts once they are loaded, so that the contact screens show them without
 * reading the provider again, and the phone owner's own contact card. Both stay null until saved:
 * by CloveContactLoaderIntentService, or by a screen after its own load.
 */
public class ContactCache {

    private static final ContactCache instance = new ContactCache();

    private volatile ArrayList<Contact> contacts;
    private volatile Contact userData;

    public static ContactCache getInstance() {
        return instance;
    }

    /**
     * Null until contacts have been saved, and callers then load them themselves.
     */
    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    /**
     * Keeps a copy, so later changes to the caller's list do not reach the cache.
     */
    public void saveContacts(ArrayList<? extends Contact> contacts) {
        this.contacts = new ArrayList<Contact>(contacts);
    }

    /**
     * The phone owner's card from the contacts provider's profile, or null when it was not loaded
     * or the phone has none.
     */
    public Contact getUserData() {
        return userData;
    }

    public void saveUserData(Contact userData) {
        this.userData = userData;
    }
}
