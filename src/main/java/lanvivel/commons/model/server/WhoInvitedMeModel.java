/*
 * Maps a server reply of the form status, message, data into nested Gson-bound classes, so one
 * parse yields the replying user's guardians, clovers, thinking-about-you senders and fitness
 * senders. The outer object carries the status string, and data holds a DataBean whose lists each
 * hold one small bean per entry. Fields without getters are still filled by Gson through
 * reflection, though no method in these classes returns them. Missing keys leave int fields at 0
 * and object and list fields null.
 */
package lanvivel.commons.model.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WhoInvitedMeModel implements Serializable {

    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {

        /**
         * Declared int, so a userId value that cannot be read as a number makes Gson's parse fail
         * rather than setting this field.
         */
        @SerializedName("userId")
        private int userId;
        @SerializedName("userName")
        private String userName;
        /**
         * The JSON keys are "nominees" and, below, "invitees", while the Java names are guardians
         * and clovers. The getters use the Java names.
         */
        @SerializedName("nominees")
        private List<GuardianBean> guardians;
        @SerializedName("invitees")
        private List<CloverBean> clovers;
        @SerializedName("thinkingAboutYou")
        private List<ThinkingAboutYouBean> thinkingAboutYou;
        @SerializedName("fitness")
        private List<FitnessBean> fitness;

        public String getUserName() {
            return userName;
        }

        public List<GuardianBean> getGuardians() {
            return guardians;
        }

        public List<CloverBean> getClovers() {
            return clovers;
        }

        public List<FitnessBean> getFitness() {
            return fitness;
        }

        public List<ThinkingAboutYouBean> getThinkingAboutYou() {
            return thinkingAboutYou;
        }

        /**
         * Guardian and clover entries share the same keys. The guardian entry adds otherNominees,
         * a list of the other nominees with their names and ids.
         */
        public static class GuardianBean implements Serializable {

            @SerializedName("mobileNumber")
            private String mobileNumber;
            /**
             * The JSON flag "isNominee" lands in isGuardian as an int and reads 0 when absent.
             */
            @SerializedName("isNominee")
            private int isGuardian;
            @SerializedName("acceptStatus")
            private int acceptStatus;
            @SerializedName("createdBy")
            private int createdBy;
            @SerializedName("creatorName")
            private String creatorName;
            @SerializedName("otherNominees")
            private List<OtherGuardiansBean> otherGuardians;

            public int getCreatedBy() {
                return createdBy;
            }

            public String getCreatorName() {
                return creatorName;
            }


            public static class OtherGuardiansBean implements Serializable {

                @SerializedName("nomineeName")
                private String nomineeName;
                @SerializedName("nomineeCloveUserId")
                private int nomineeCloveUserId;
            }
        }

        public static class CloverBean implements Serializable {

            @SerializedName("mobileNumber")
            private String mobileNumber;
            @SerializedName("isNominee")
            private int isGuardian;
            @SerializedName("acceptStatus")
            private int acceptStatus;
            @SerializedName("createdBy")
            private int createdBy;
            @SerializedName("creatorName")
            private String creatorName;

            public int getCreatedBy() {
                return createdBy;
            }

            public String getCreatorName() {
                return creatorName;
            }

        }

        /**
         * Each entry identifies one sender by name, mobile number and numeric id, but only the
         * name has a getter.
         */
        public static class ThinkingAboutYouBean implements Serializable {

            @SerializedName("senderName")
            private String senderName;
            @SerializedName("senderMobileNumber")
            private String senderMobileNumber;
            @SerializedName("senderUserId")
            private int senderUserId;

            public String getSenderName() {
                return senderName;
            }
        }

        /**
         * Mirrors ThinkingAboutYouBean with from-user keys, and only the sender name is readable.
         */
        public static class FitnessBean implements Serializable {

            @SerializedName("fromUserName")
            private String fromUserName;
            @SerializedName("fromUserMobileNumber")
            private String fromUserMobileNumber;
            @SerializedName("fromUserId")
            private int fromUserId;

            public String getFromUserName() {
                return fromUserName;
            }
        }

    }
}
