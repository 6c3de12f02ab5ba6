/*
 * Invite request body; its contact list stays null until the first addContact creates it.
 */
package lanvivel.commons.angelsui;

import java.util.ArrayList;
import java.util.List;

import unnamed.Contact;

public class AngelInviteApiInput {

	List<Contact> contacts;

	public void addContact(Contact contact) {
		if(contacts == null) {
			contacts = new ArrayList<>();
		}
		contacts.add(contact);
	}
}
