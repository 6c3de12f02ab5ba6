/*
 * Holds one cheer message with sender id and name, type, text and time stamp, exposed through
 * getters only; timeStamp has no getter.
 */
package lanvivel.commons.fitnesscommons;

@SuppressWarnings("unused")
public class FitnessCMCheerCloverMessage {
    String senderUserId;
    String senderUserName;
    String type;
    String message;
    String timeStamp;

    public String getSenderUserId() {
        return senderUserId;
    }

    public String getSenderUserName() {
        return senderUserName;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
