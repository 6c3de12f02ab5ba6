package unnamed;

import java.util.ArrayList;

/**
 * Keeps the phone's contacts once they are loaded, so that the contact screens show them without
 * reading the provider again, and the phone owner's own contact card. Both stay null until saved:
 * by CloveContactLoaderIntentService, or by a screen after its own load.
 */
public class ContactCache {

    private static final ContactCache instance = new ContactCache();

    /**
     * Every contact is kept as a ContactEntry, so that the screens that hold Contact lists and
     * those that hold ContactEntry lists can both take them.
     */
    private volatile ArrayList<ContactEntry> contacts;
    private volatile Contact userData;

    public static ContactCache getInstance() {
        return instance;
    }

    /**
     * Null until contacts have been saved, and callers then load them themselves. Each call
     * returns its own copy, typed as the caller's list: ArrayList<Contact> or
     * ArrayList<ContactEntry> (every element is a ContactEntry).
     */
    @SuppressWarnings("unchecked")
    public <T extends Contact> ArrayList<T> getContacts() {
        ArrayList<ContactEntry> saved = contacts;
        if (saved == null) {
            return null;
        }
        return new ArrayList<T>((ArrayList<T>) (ArrayList<?>) saved);
    }

    /**
     * Keeps a copy, so later changes to the caller's list do not reach the cache. A plain Contact
     * is kept as a ContactEntry with the same key, name, number and id.
     */
    public void saveContacts(ArrayList<? extends Contact> contacts) {
        ArrayList<ContactEntry> entries = new ArrayList<ContactEntry>(contacts.size());
        for (Contact contact : contacts) {
            if (contact instanceof ContactEntry) {
                entries.add((ContactEntry) contact);
            } else {
                entries.add(new ContactEntry(contact.getContactKey(), contact.getName(),
                        contact.getPhoneNumber(), contact.getId()));
            }
        }
        this.contacts = entries;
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
