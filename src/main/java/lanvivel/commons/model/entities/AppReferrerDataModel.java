/*
 * Holds a reply whose data object records one logged referral, with app and device details,
 * referrer data and a creation date; only the log id has a getter, and mobileNumber is an untyped
 * Object.
 */
package lanvivel.commons.model.entities;

public class AppReferrerDataModel {

    private String status;
    private DataBean data;
    private String message;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String logId;
        private String appName;
        private Object mobileNumber;
        private String deviceModel;
        private String referrerData;
        private String appVersion;
        private String osVersion;
        private String deviceManufacturer;
        private String osName;
        private String createdDate;

        public String getLogId() {
            return logId;
        }

    }
}
