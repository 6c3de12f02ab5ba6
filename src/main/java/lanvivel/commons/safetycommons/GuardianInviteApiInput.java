/*
 * Request body collecting contacts; addContact creates the list on first use, so contacts stays
 * null when nothing is added.
 */
package lanvivel.commons.safetycommons;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContactEntry;

public class GuardianInviteApiInput {

    List<ContactEntry> contacts;

    public GuardianInviteApiInput() {

    }

    public void addContact(ContactEntry contact) {
        if(contacts==null){
           contacts = new ArrayList<>();
        }

        contacts.add(contact);
    }



}
