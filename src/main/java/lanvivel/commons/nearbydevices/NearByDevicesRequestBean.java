/*
 * Request body for reporting nearby devices. Callers fill the location, the panic code and a list
 * of per-device details through setters, then call toJsonObject() to get an org.json object whose
 * keys follow the @SerializedName values. Each DeviceDetailsBean describes one device and is
 * serialized as an element of the deviceDetails array.
 */
package lanvivel.commons.nearbydevices;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NearByDevicesRequestBean {
    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    @SerializedName("panicCode")
    private String panicCode;

    @SerializedName("deviceDetails")
    private List<DeviceDetailsBean> deviceDetails;

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPanicCode(String panicCode) {
        this.panicCode = panicCode;
    }

    public void setDeviceDetails(List<DeviceDetailsBean> deviceDetails) {
        this.deviceDetails = deviceDetails;
    }

    /**
     * Serializes this bean with Gson; returns null if the result cannot be parsed as a JSONObject.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = null;
        // By default Gson leaves out fields that are null, so a setter that was never called
        // produces no key at all rather than a null entry.
        String jsonString = new Gson().toJson(this);

        try {
            // The object is built in two steps because Gson produces text and JSONObject is then
            // parsed from that text.
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static class DeviceDetailsBean {
        @SerializedName("macAddress")
        private String macAddress;

        @SerializedName("deviceName")
        private String deviceName;

        @SerializedName("manufactureInfo")
        private String manufactureInfo;

        /**
         * The Java name differs from the JSON key: the value passed to setTxPowerLevel is sent as
         * signalStrength.
         */
        @SerializedName("signalStrength")
        private String txPowerLevel;

        @SerializedName("serviceUuids")
        private String serviceUuids;

        @SerializedName("deviceType")
        private String deviceType;

        @SerializedName("userDeviceType")
        private String userDeviceType;

        /**
         * Primitive int with a default of 0, so unlike the string fields this key is always
         * present; setUserDevice stores whatever int it is given without checking it.
         */
        @SerializedName("isUserDevice")
        private int isUserDevice = 0;

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public void setManufactureInfo(String manufactureInfo) {
            this.manufactureInfo = manufactureInfo;
        }

        public void setTxPowerLevel(String txPowerLevel) {
            this.txPowerLevel = txPowerLevel;
        }

        public void setServiceUuids(String serviceUuids) {
            this.serviceUuids = serviceUuids;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setUserDeviceType(String userDeviceType) {
            this.userDeviceType = userDeviceType;
        }

        public void setUserDevice(int userDevice) {
            isUserDevice = userDevice;
        }
    }
}
