/*
 * A panic alert payload: who needs help, where they are (coordinates kept as strings), picture
 * links, and a test-mode flag.
 */
package lanvivel.commons.inbox.model;

public class CloveCMPanicMessage {
    String needyName, needyID, latitude, longitude, panicCode, needyDpUrl, needyPictureUrl;
    /**
     * getTestMode returns this int as is; it is not turned into a boolean here.
     */
    int isTestMode;

    public String getNeedyDpUrl() {
        return needyDpUrl;
    }

    public String getPanicCode() {
        return panicCode;
    }

    public String getNeedyId() {
        return needyID;
    }

    public String getNeedyName() {
        return needyName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getTestMode() {
        return isTestMode;
    }
}
