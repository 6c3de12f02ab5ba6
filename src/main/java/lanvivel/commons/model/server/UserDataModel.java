/*
 * Holds one user's profile as read from server JSON by Gson, with getters for the fields callers
 * read and setters only for the mobile number and code. Gson fills fields by reflection, so
 * @SerializedName decides each JSON key, and the capitalized field names never appear in the JSON.
 * Fields without the annotation are matched by their own names under Gson's default naming. A key
 * missing from the JSON leaves its field null, or 0 for lifeSavedCount.
 */
package lanvivel.commons.model.server;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Used as a class structure for retrieving and setting data about user from server
 */

public class UserDataModel implements Serializable {
    @SerializedName("birthDate")
    private String birthDate;
    @SerializedName("dpUrl")
    private String dpUrl;
    ArrayList<AngelNetworkAcceptedModel> organizationAccepted;
    ArrayList<AngelNetworkBelongsToModel> organizationBelongsTo;
    private long lifeSavedCount;

    public String getBirthDate() {
        return birthDate;
    }

    public String getDpUrl() {
        return dpUrl;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes show up in this
     * model. It is null when the JSON lacked the key.
     */
    public ArrayList<AngelNetworkAcceptedModel> getOrganizationAccepted() {
        return organizationAccepted;
    }

    public ArrayList<AngelNetworkBelongsToModel> getOrganizationBelongsTo() {
        return organizationBelongsTo;
    }

    public String getSocialMediaDetails() {
        return SocialMediaDetails;
    }

    public String getProfilePictureName() {
        return ProfilePictureName;
    }

    public String getEmailId() {
        return EmailId;
    }

    public String getGender() {
        return Gender;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }

    public String getIsCloveUser() {
        return IsCloveUser;
    }

    public String getCloveDeviceBleId() {
        return CloveDeviceBleId;
    }

    public String getId() {
        return Id;
    }

    /**
     * Returns the same Id as getId.
     */
    public String getUserId() {
        return Id;
    }

    public void setCode(String code) {
        Code = code;
    }

    // Falls back to the user code when no session id is set
    public String getSessionId() {
        // No code in this class assigns _sessionId, so unless Gson filled it from a "_sessionId"
        // key it stays null and the user code is returned. For example, after setCode("A1") with
        // no session id, this yields "A1".
        return _sessionId != null? _sessionId : Code;
    }

    public String getName() {
        return Name;
    }

    /**
     * User Id
     */
    @SerializedName("id")
    private String Id;
    /**
     * User Name
     */
    @SerializedName("name")
    private String Name;
    @SerializedName("dateCreated")
    private String DateCreated;
    @SerializedName("dateModified")
    private String DateModified;
    /**
     * User Mobile Number
     */
    @SerializedName("mobileNumber")
    private String MobileNumber;
    @SerializedName("password")
    private String Password;
    /**
     * User EmailId
     */
    @SerializedName("emailId")
    private String EmailId;
    @SerializedName("bleId")
    private String BleId;
    @SerializedName("cloveDeviceBleId")
    private String CloveDeviceBleId;
    @SerializedName("isCloveUser")
    private String IsCloveUser;
    @SerializedName("updateCount")
    private String UpdateCount;
    /**
     * User Profile Picture Name
     */
    @SerializedName("profilePictureName")
    private String ProfilePictureName;
    @SerializedName("socialMediaDetails")
    private String SocialMediaDetails;
    @SerializedName("status")
    private String Status;
    @SerializedName("gender")
    private String Gender;
    @SerializedName("code")
    private String Code;
    @SerializedName("deviceID")
    private String DeviceID;
    private String _sessionId;
}
