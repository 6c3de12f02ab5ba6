/*
 * An accept or reject message, of which only the recipient name and the message text are readable
 * through getters.
 */
package lanvivel.commons.thinkingaboutyou;

public class TAUAceeptRejectMessage
{
    private String recipientName;
    private String message;
    private String requestStatus;
    private String recipientUserName;
    private String recipientUserId;

    public String getRecipientName ()
    {
        return recipientName;
    }

    public String getMessage ()
    {
        return message;
    }
}
