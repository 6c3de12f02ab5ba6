/*
 * Carries an inviter id, an invitee id and an integer accept status, with no accessors.
 */
package lanvivel.commons.inbox.model;

public class InvitationStatusChangedEvent {
    String inviterId;
    String inviteeId;
    int acceptStatus;
}
