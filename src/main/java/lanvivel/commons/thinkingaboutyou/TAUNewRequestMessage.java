package lanvivel.commons.thinkingaboutyou;

import com.google.gson.annotations.SerializedName;

/**
 * Each SerializedName equals its field name, so renaming a field keeps the JSON key. connectionId
 * is a String here.
 */
public class TAUNewRequestMessage
{
    @SerializedName ("senderUserId") private String senderUserId;
    @SerializedName ("senderUserName") private String senderUserName;
    @SerializedName ("message") private String message;
    @SerializedName ("title") private String title;
    @SerializedName ("requestStatus") private String requestStatus;
    @SerializedName ("connectionId") private String connectionId;

    public String getSenderUserName ()
    {
        return senderUserName;
    }

    public String getMessage ()
    {
        return message;
    }
}
