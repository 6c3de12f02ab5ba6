/*
 * Reports a nominee's answer with the nominee's id, an accept status (no action, accept or reject)
 * and the texts shown for it.
 */
package lanvivel.commons.inbox.model;

public class CloveCMNomineeAcceptRejectMessage {

    String nomineeUserId;
    String nomineeName;
    String cloveUserId;

    CloveCMNomineeAcceptStatus status;

    String fullMessage;
    String title;

    public String getNomineeUserId() {
        return nomineeUserId;
    }

    public CloveCMNomineeAcceptStatus getStatus() {
        return status;
    }

    public String getFullMessage() {
        return fullMessage;
    }

    public String getTitle() {
        return title;
    }
}
