package lanvivel.commons.social.server;

/**
 * The profile sent with a sign-up or profile edit. Gson writes it as JSON under the field names
 * below; fields left unset (null) are not written.
 */
public class SignUpPayLoad {

    private String name;

    private String emailId;

    /**
     * Upper-cased label, e.g. "FEMALE".
     */
    private String gender;

    /**
     * yyyy-MM-dd.
     */
    private String birthDate;

    /**
     * The device's ANDROID_ID; the profile-photo edit sends it as androidId instead.
     */
    private String deviceId;

    private String androidId;

    private String phoneNumber;

    /**
     * "User".
     */
    private String userType;

    private String socialMediaId;

    private String socialMediaDetails;

    /**
     * "1" for a Clove device user, else "0".
     */
    private String cloveUser;

    /**
     * The phone's Bluetooth address.
     */
    private String bluetoothAddress;

    /**
     * The paired Clove device's BLE address; the profile-photo edit sends it as deviceBleId.
     */
    private String cloveDeviceBleId;

    private String deviceBleId;

    private String sessionId;

    /**
     * The OTP the phone number was verified with.
     */
    private String verificationCode;

    private String fcmRegistrationId;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setSocialMediaId(String socialMediaId) {
        this.socialMediaId = socialMediaId;
    }

    public void setSocialMediaDetails(String socialMediaDetails) {
        this.socialMediaDetails = socialMediaDetails;
    }

    public void setCloveUser(String cloveUser) {
        this.cloveUser = cloveUser;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public void setCloveDeviceBleId(String cloveDeviceBleId) {
        this.cloveDeviceBleId = cloveDeviceBleId;
    }

    public void setDeviceBleId(String deviceBleId) {
        this.deviceBleId = deviceBleId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setFcmRegistrationId(String fcmRegistrationId) {
        this.fcmRegistrationId = fcmRegistrationId;
    }
}
