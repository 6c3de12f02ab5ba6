/*
 * Mirrors a JSON reply for Gson to fill in: a status, a message and a data object holding a list
 * of users, each with a mobile number, name, numeric id, picture URL and a feature set. The
 * feature set splits into three features, each with an active flag and a list of sessions. Every
 * key is bound by @SerializedName, so Java fields can be renamed freely, but the annotation
 * strings must match the JSON keys exactly.
 */
package lanvivel.commons.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegisteredUserModel {

    @SerializedName("status")
    private String status;
    @SerializedName("data")
    private DataBean data;
    @SerializedName("message")
    private String message;

    public static class DataBean {
        /**
         * Stays null, not empty, when the reply has no users key, so readers must check before
         * iterating.
         */
        @SerializedName("users")
        private List<UsersBean> users;

        public static class UsersBean {

            @SerializedName("mobileNumber")
            private String mobileNumber;
            @SerializedName("name")
            private String name;
            /**
             * Primitive int: when the key is missing or null, Gson leaves it at 0, so 0 cannot be
             * told apart from an absent id.
             */
            @SerializedName("userId")
            private int userId;
            @SerializedName("dpUrl")
            private String dpUrl;
            @SerializedName("featureSet")
            private FeatureSetBean featureSet;

            public static class FeatureSetBean {
                /**
                 * safetyNet : {"active":true,"userSessions":[{"appName":"GAFE","appDisplayName":"GAFE","lastConnectDate":"1516687015519","appHealthStatus":"","osName":null}]}
                 * fitnessSocial : {"active":false,"userSessions":[]}
                 * tau : {"active":false,"userSessions":[]}
                 */

                @SerializedName("safetyNet")
                private SafetyNetBean safetyNet;
                @SerializedName("fitnessSocial")
                private FitnessSocialBean fitnessSocial;
                @SerializedName("tau")
                private TauBean tau;

                public static class SafetyNetBean {
                    /**
                     * active : true
                     * userSessions : [{"appName":"GAFE","appDisplayName":"GAFE","lastConnectDate":"1516687015519","appHealthStatus":"","osName":null}]
                     */

                    @SerializedName("active")
                    private boolean active;
                    /**
                     * An empty JSON array gives an empty list, while a missing key leaves this
                     * null; a missing active key leaves the boolean above false.
                     */
                    @SerializedName("userSessions")
                    private List<UserSessionsBean> userSessions;

                    /**
                     * Each feature bean declares its own UserSessionsBean, so the three session
                     * classes share fields but are distinct types, and a list typed for one
                     * feature cannot be assigned to another's field.
                     */
                    public static class UserSessionsBean {
                        /**
                         * appName : GAFE
                         * appDisplayName : GAFE
                         * lastConnectDate : 1516687015519
                         * appHealthStatus :
                         * osName : null
                         */

                        @SerializedName("appName")
                        private String appName;
                        @SerializedName("appDisplayName")
                        private String appDisplayName;
                        /**
                         * Kept as a String because the sample value 1516687015519 arrives quoted,
                         * so any numeric use needs parsing first.
                         */
                        @SerializedName("lastConnectDate")
                        private String lastConnectDate;
                        @SerializedName("appHealthStatus")
                        private String appHealthStatus;
                        /**
                         * Declared Object so Gson accepts whatever JSON value arrives: null gives
                         * null, a string a String, a number a Double and an object a map.
                         */
                        @SerializedName("osName")
                        private Object osName;

                    }
                }

                public static class FitnessSocialBean {
                    /**
                     * active : false
                     * userSessions : []
                     */

                    @SerializedName("active")
                    private boolean active;
                    @SerializedName("userSessions")
                    private List<UserSessionsBean> userSessions;

                    public static class UserSessionsBean {
                        @SerializedName("appName")
                        private String appName;
                        @SerializedName("appDisplayName")
                        private String appDisplayName;
                        @SerializedName("lastConnectDate")
                        private String lastConnectDate;
                        @SerializedName("appHealthStatus")
                        private String appHealthStatus;
                        @SerializedName("osName")
                        private Object osName;
                    }
                }

                public static class TauBean {
                    /**
                     * active : false
                     * userSessions : []
                     */

                    @SerializedName("active")
                    private boolean active;
                    @SerializedName("userSessions")
                    private List<UserSessionsBean> userSessions;

                    /**
                     * Same field layout as the safety-net session class, but a separate type.
                     */
                    public static class UserSessionsBean {
                        @SerializedName("appName")
                        private String appName;
                        @SerializedName("appDisplayName")
                        private String appDisplayName;
                        @SerializedName("lastConnectDate")
                        private String lastConnectDate;
                        @SerializedName("appHealthStatus")
                        private String appHealthStatus;
                        @SerializedName("osName")
                        private Object osName;
                    }
                }
            }
        }
    }
}
