/*
 * Adds a resend callback; ShowSelectedGuardianAdapter passes it the selected entry whose id
 * matches the tapped row.
 */
package lanvivel.commons.angelsui;

import unnamed.CodedEntry;

public interface CloveResendInviteInterFace extends CloveContactSelectInterface {
	public abstract void onResendInvite(CodedEntry contact);
}
