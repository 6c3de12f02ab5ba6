/*
 * Holds an invitee's answer to an invitation. The status reuses the nominee accept codes, and only
 * the user id, full message and title are readable.
 */
package lanvivel.commons.inbox.model;

public class CloveCMInviteeAcceptRejectMessage {

    String inviteeUserId;
    String inviteeName;
    String cloveNetUserId;

    public String getCloveNetUserId() {
        return cloveNetUserId;
    }

    CloveCMNomineeAcceptStatus status;

    String fullMessage;
    String title;

    public String getFullMessage() {
        return fullMessage;
    }

    public String getTitle() {
        return title;
    }
}
