/*
 * Serializable record of one connection between a sender and a recipient, holding names, numbers,
 * picture URLs, ids, timing and status fields. Only the accepted and rejected flags have setters.
 * The two short getters at the end are aliases for the recipient name and the request status.
 */
package lanvivel.commons.thinkingaboutyou;

import java.io.Serializable;

public class TAUConnectionModel implements Serializable
{
    String senderUserName;
    String senderUserMobileNumber;
    boolean shareLocation;
    String lastInvitedDate;
    String senderUserDpUrl;
    int connectionId;
    boolean accepted;
    boolean rejected;
    String recipientUserDpUrl;
    int senderUserId;
    int recipientUserId;
    String recipientName;
    String recipientMobileNumber;
    boolean deleted;
    boolean current;
    String requestStatus;
    String connectionStatus;
    String recipientUserName;

    public String getSenderUserDpUrl ()
    {
        return senderUserDpUrl;
    }

    public String getRecipientUserDpUrl ()
    {
        return recipientUserDpUrl;
    }

    public boolean isAccepted ()
    {
        return accepted;
    }

    /**
     * Each setter changes one flag only. Accepted and rejected can both be true unless the caller
     * clears the other one.
     */
    public void setAccepted (boolean accepted)
    {
        this.accepted = accepted;
    }

    public boolean isRejected ()
    {
        return rejected;
    }

    public void setRejected (boolean rejected)
    {
        this.rejected = rejected;
    }

    public String getSenderUserName ()
    {
        return senderUserName;
    }

    public String getSenderUserMobileNumber ()
    {
        return senderUserMobileNumber;
    }

    public int getConnectionId ()
    {
        return connectionId;
    }

    public int getSenderUserId ()
    {
        return senderUserId;
    }

    public int getRecipientUserId ()
    {
        return recipientUserId;
    }

    public String getRecipientName ()
    {
        return recipientName;
    }

    public String getRecipientMobileNumber ()
    {
        return recipientMobileNumber;
    }

    public boolean isCurrent ()
    {
        return current;
    }

    public String getRequestStatus ()
    {
        return requestStatus;
    }

    public String getConnectionStatus ()
    {
        return connectionStatus;
    }

    /**
     * Returns the recipient's name, not the sender's, so it gives the same value as
     * getRecipientName.
     */
    public String getName () { return recipientName; }

    /**
     * Returns requestStatus, not connectionStatus.
     */
    public String getStatus () { return requestStatus; }
}
