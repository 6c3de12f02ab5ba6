/*
 * Gson model for one other user's position during a panic, with coordinates kept as strings and
 * several keys in lowercase or snake case, such as "userid" and "willing_to_help".
 */
package lanvivel.commons.panichandlernew;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class UserLocation {
    String latitude, longitude;
    String id, name;
    String messagesAboutUser;
    float distanceToNeedy;
    @SerializedName("mobileNumber")
    String mobileNumber;
    String dpUrl;

    @SerializedName("locatedon")
    String locatedOn;

    @SerializedName("userid")
    String userId;

    @SerializedName("needyid")
    String needyId;

    @SerializedName("paniccode")
    String panicCode;

    @SerializedName("willing_to_help")
    Integer willingToHelp;

    @SerializedName("relationstatus")
    String relationStatus;

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getDpUrl() {
        return dpUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getName(){

        return name;
    }

    public String getRelationStatus() {
        return relationStatus;
    }

    public Double getLatitudeValue() {
        return Double.parseDouble(latitude);
    }

    public Double getLongitudeValue() {
        return Double.parseDouble(longitude);
    }

    /**
     * Parses both strings on each call, so a null or non-numeric coordinate throws just as in the
     * Value getters.
     */
    public LatLng getLatLng(){
        return new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
    }

    public String getMessagesAboutUser() {
        return messagesAboutUser;
    }

    public void setMessagesAboutUser(String messagesAboutUser) {
        this.messagesAboutUser = messagesAboutUser;
    }

    /**
     * Plain float that stays 0 unless parsing or setDistanceToNeedy gives it a value.
     */
    public float getDistanceToNeedy() {
        return distanceToNeedy;
    }

    public void setDistanceToNeedy(float distanceToNeedy) {
        this.distanceToNeedy = distanceToNeedy;
    }

    /**
     * A missing willing_to_help value is treated as 0 and written back to the field, so later
     * calls return 0 without the check.
     */
    public Integer getWillingToHelp() {
        if(willingToHelp== null){
            willingToHelp = 0;
        }
        return willingToHelp;
    }
}
