package lanvivel.commons.model.server;

/**
 * Used as a class structure for setting data which has to be sent to update location serverApi
 * Example:
 * {
 "userID": "TEN-017123",
 "panicCode": "q1234aaa-aa",
 "latitude": "123.321",
 "longitude":"123.321"
 }
 */

public class UpdateLocationApiRequest {
    /**
     * User id
     */
    private String userID;

    /**
     * Panic code
     */
    private String panicCode;

    /**
     * Latitude of location
     */
    private String latitude;

    /**
     * Longitude of location
     */
    private String longitude;

    /**
     * Setter for user id
     *
     * @param userID user id to be set
     */
    public void setUserID(String userID) {
        // No setter validates or trims its input, and there are no getters, so values go out
        // exactly as given.
        this.userID = userID;
    }

    /**
     * Setter for Panic Code
     *
     * @param panicCode panic code to be set
     */
    public void setPanicCode(String panicCode) {
        this.panicCode = panicCode;
    }

    /**
     * Setter for Latitude
     *
     * @param latitude latitude to be set
     */
    public void setLatitude(String latitude) {
        // Coordinates are kept as text, as in the quoted example above, so no numeric range or
        // format check happens here.
        this.latitude = latitude;
    }

    /**
     * Setter for Longitude
     *
     * @param longitude longitude to be set
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Gets values of Update Location API Request to string
     */
    @Override
    public String toString() {
        // Prints the user id and panic code in full, so any log of this string carries both.
        return "UpdateLocationApiRequest{"
                + "userID='" + userID + '\''
                + ", panicCode='" + panicCode + '\''
                + ", latitude='" + latitude + '\''
                + ", longitude='" + longitude + '\''
                + '}';
    }
}
