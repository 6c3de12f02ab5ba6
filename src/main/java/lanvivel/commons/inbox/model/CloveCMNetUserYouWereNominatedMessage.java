/*
 * Tells the user they were nominated, with the nominator's id, a nominated-or-removed status and
 * the texts to display.
 */
package lanvivel.commons.inbox.model;

public class CloveCMNetUserYouWereNominatedMessage {

    String cloveUserId;
    String cloveUserName;
    NominatedStatus status;
    String fullMessage;
    String title;

    public String getCloveUserId() {
        return cloveUserId;
    }

    public NominatedStatus getStatus() {
        return status;
    }

    public String getFullMessage() {
        return fullMessage;
    }

    public String getTitle() {
        return title;
    }

}
