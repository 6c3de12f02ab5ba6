/*
 * Callback for reporting a selected contact; CloveResendInviteInterFace extends it.
 */
package lanvivel.commons.angelsui;

import unnamed.Contact;

public interface CloveContactSelectInterface {
	 abstract void onContactSelected(Contact contact);
}
