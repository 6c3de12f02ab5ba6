/*
 * Tells the user who invited them, exposing the inviter id and the texts to display.
 */
package lanvivel.commons.inbox.model;

public class CloveCMNetUserYouWereInvitedMessage {

    String inviterUserId;
    String inviterName;

    String fullMessage;
    String title;

    public String getInviterUserId() {
        return inviterUserId;
    }

    public String getFullMessage() {
        return fullMessage;
    }

    public String getTitle() {
        return title;
    }
}
