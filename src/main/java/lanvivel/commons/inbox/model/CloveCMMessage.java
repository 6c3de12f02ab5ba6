/*
 * Wraps one inbox message: its type, the type-specific payload kept as a raw JSON string, and a
 * timestamp.
 */
package lanvivel.commons.inbox.model;

public class CloveCMMessage {

    /**
     * Only the type has a setter; the other package-private fields can be set from this package or
     * by reflection.
     */
    CloveCMMessageTypes messageType;
    String messageJsonString;
    long timeStamp;

    public CloveCMMessageTypes getMessageType() {
        return messageType;
    }

    public String getMessageJsonString() {
        return messageJsonString;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setMessageType(CloveCMMessageTypes messageType) {
        this.messageType = messageType;
    }

    @Override
    public String toString() {
        return "CloveCMMessage{" +
                "messageType=" + messageType +
                ", messageJsonString='" + messageJsonString + '\'' +
                ", timeStamp=" + timeStamp +
                '}';
    }
}
