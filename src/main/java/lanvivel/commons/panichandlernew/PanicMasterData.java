/*
 * Holds one panic record as parsed by Gson: the user in distress, exact and approximate
 * coordinates kept as strings, a message about that user, and a list of nearby users with their
 * devices. Fields without @SerializedName are matched by their own names under Gson's default
 * naming. The getters ending in Value parse the coordinate strings anew on each call.
 */
package lanvivel.commons.panichandlernew;

import lanvivel.commons.model.server.UserDataModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PanicMasterData {
    String dateCreated;
    String userId;
    String panicCode;
    UserDataModel panicUser;
    String latitude;
    String longitude;
    String messagesAboutNeedy;
    String panicSeen;
    String id;
    String rescuedBy;
    @SerializedName("approxLatitude")
    private String approxLatitude;
    @SerializedName("approxLongitude")
    private String approxLongitude;
    @SerializedName("nearByDeviceDetails")
    private List<NearByDeviceDetailsBean> nearByDeviceDetails;

    public String getPanicCode() {
        return panicCode;
    }

    public UserDataModel getPanicUser() {
        return panicUser;
    }

    /**
     * Parses on every call: a null latitude throws NullPointerException and non-numeric text
     * throws NumberFormatException, while "12.97" gives 12.97.
     */
    public Double getLatitudeValue() {
        return Double.parseDouble(latitude);
    }

    public Double getLongitudeValue() {
        return Double.parseDouble(longitude);
    }

    public String getDateCreated() {
        return dateCreated;
    }

    /**
     * Same parsing over the approximate fields, which are read independently of the exact latitude
     * and longitude.
     */
    public Double getApproxLatitudeValue() {
        return Double.parseDouble(approxLatitude);
    }

    public Double getApproxLongitudeValue() {
        return Double.parseDouble(approxLongitude);
    }

    public String getMessagesAboutNeedy() {
        return messagesAboutNeedy;
    }

    public void setMessagesAboutNeedy(String messagesAboutNeedy) {
        this.messagesAboutNeedy = messagesAboutNeedy;
    }

    /**
     * Returns the raw text, which is null when the key was absent, whereas getApproxLatitudeValue
     * would throw in that case.
     */
    public String getApproxLatitude() {
        return approxLatitude;
    }

    public String getApproxLongitude() {
            return approxLongitude;
    }

    public List<NearByDeviceDetailsBean> getNearByDeviceDetails() {
        return nearByDeviceDetails;
    }

    /**
     * One element of the nearByDeviceDetails array: a nearby user's details together with that
     * user's devices.
     */
    public static class NearByDeviceDetailsBean {
        @SerializedName("userDetails")
        private UserDetailsBean userDetails;
        @SerializedName("devices")
        private List<DevicesBean> devices;

        public UserDetailsBean getUserDetails() {
            return userDetails;
        }

        /**
         * All owner fields, including distance and priority, are kept as strings exactly as
         * parsed.
         */
        public static class UserDetailsBean {
            @SerializedName("mobileNumber")
            private String mobileNumber;
            @SerializedName("name")
            private String name;
            @SerializedName("dpUrl")
            private String dpUrl;
            @SerializedName("priority")
            private String priority;
            @SerializedName("latitude")
            private String latitude;
            @SerializedName("longitude")
            private String longitude;
            @SerializedName("distance")
            private String distance;

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public String getPriority() {
                return priority;
            }

            public String getDistance() {
                return distance;
            }
        }

        /**
         * Device entry whose fields are filled only by Gson, as the class has no accessors.
         */
        public static class DevicesBean {
            @SerializedName("signalStrength")
            private String signalStrength;
            @SerializedName("userDeviceType")
            private String userDeviceType;
            @SerializedName("deviceType")
            private String deviceType;
            @SerializedName("deviceName")
            private String deviceName;
            @SerializedName("manufactureInfo")
            private String manufactureInfo;
            @SerializedName("priority")
            private String priority;
            @SerializedName("isUserDevice")
            private boolean isUserDevice;
        }
    }
}
