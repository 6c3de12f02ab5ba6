package lanvivel.commons.inbox.model;

/**
 * One inbox entry, written for a push message that was notified. The sender's user id is the one
 * an answer to a nomination or invitation goes back to.
 */
public class InboxMessageModel {

    private String message;
    private CloveInboxMessageTypes messageType;
    private String senderName;
    private String senderUserId;
    private String details;
    private String title;
    /**
     * Epoch milliseconds of the push message.
     */
    private long timestamp;

    public InboxMessageModel(String message, CloveInboxMessageTypes messageType, String senderName,
                             String senderUserId, String details, String title, long timestamp) {
        this.message = message;
        this.messageType = messageType;
        this.senderName = senderName;
        this.senderUserId = senderUserId;
        this.details = details;
        this.title = title;
        this.timestamp = timestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public CloveInboxMessageTypes getMessageType() {
        return messageType;
    }

    public void setMessageType(CloveInboxMessageTypes messageType) {
        this.messageType = messageType;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public String getTitle() {
        return title;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
