/*
 * Gson model for the thinking-about-you log response: a status and message, plus a data object
 * holding a list of log entries. Each entry pairs the note that was sent (sender, recipient, text,
 * location, date, pictures and type) with an optional smile-back reply. Fields map to JSON keys
 * through SerializedName. Keys missing from the JSON leave object fields null and numeric fields
 * zero.
 */
package lanvivel.commons.thinkingaboutyou;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThinkingAboutYouLog {

    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Stays null, not an empty list, when the response has no "logs" key.
         */
        @SerializedName("logs")
        private List<LogsBean> logs;

        public List<LogsBean> getLogs() {
            return logs;
        }

        public static class LogsBean {

            @SerializedName("thinkingAboutYouLogId")
            private int thinkingAboutYouLogId;
            /**
             * Null for an entry whose JSON lacks this key.
             */
            @SerializedName("thinkingAboutYouMessage")
            private ThinkingAboutYouMessageBean thinkingAboutYouMessage;
            /**
             * Null when the note has no smile-back reply in the JSON.
             */
            @SerializedName("smileBackMessage")
            private SmileBackMessageBean smileBackMessage;

            public int getThinkingAboutYouLogId() {
                return thinkingAboutYouLogId;
            }

            public ThinkingAboutYouMessageBean getThinkingAboutYouMessage() {
                return thinkingAboutYouMessage;
            }

            public SmileBackMessageBean getSmileBackMessage() {
                return smileBackMessage;
            }

            public static class ThinkingAboutYouMessageBean {

                @SerializedName("senderName")
                private String senderName;
                @SerializedName("senderUserId")
                private int senderUserId;
                @SerializedName("recipientName")
                private String recipientName;
                @SerializedName("recipientUserId")
                private int recipientUserId;
                @SerializedName("text")
                private String text;
                /**
                 * Free-text location as sent with the note; it may be an empty string when the
                 * sender did not share a location.
                 */
                @SerializedName("location")
                private String location;
                /**
                 * Kept as the raw string from the server; this model does no date parsing.
                 */
                @SerializedName("sentDate")
                private String sentDate;
                @SerializedName("senderDpUrl")
                private String senderDpUrl;
                @SerializedName("recipientDpUrl")
                private String recipientDpUrl;
                /**
                 * Numeric type code taken as given; it is zero when the key is absent.
                 */
                @SerializedName("messageType")
                private int messageType;
                /**
                 * Has no SerializedName, so Gson fills it only from a key named exactly
                 * isSmiledBack. Otherwise it stays false until setSmiledBack sets it locally.
                 */
                private boolean isSmiledBack;

                public String getSenderDpUrl() {
                    return senderDpUrl;
                }

                public String getLocation() {
                    return location;
                }

                public boolean isSmiledBack() {
                    return isSmiledBack;
                }

                public void setSmiledBack(boolean smiledBack) {
                    isSmiledBack = smiledBack;
                }

                public String getSenderName() {
                    return senderName;
                }

                public int getSenderUserId() {
                    return senderUserId;
                }

                public String getRecipientName() {
                    return recipientName;
                }

                public String getText() {
                    return text;
                }

                public String getSentDate() {
                    return sentDate;
                }

                public int getMessageType() {
                    return messageType;
                }
            }

            /**
             * Reply to a note, holding its text and the date of the reply as raw strings.
             */
            public static class SmileBackMessageBean {

                @SerializedName("text")
                private String text;
                @SerializedName("repliedDate")
                private String repliedDate;
            }
        }
    }
}
