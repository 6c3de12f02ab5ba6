package lanvivel.commons.smsmodule;

import java.io.Serializable;

/**
 * A panic alert as the panic flow passes it around: built from a received CloveCMPanicMessage (or
 * as a placeholder by the SOS screens), posted on the bus, put in Intent extras and fragment
 * arguments, and kept as JSON by ClovePanicPersistanceManager and PanicUtils.
 */
public class PanicMessage implements Serializable {

    /**
     * Coordinates stay strings, as they arrive in the push message.
     */
    private String latitude;
    private String longitude;
    private String panicCode;
    private String needyId;
    private String needyName;
    private boolean testMode;
    /**
     * When the alert was received, in milliseconds.
     */
    private long timeStamp;
    private String photoUrl;
    /**
     * True for an alert passed on to the second level of the needy person's network.
     */
    private boolean secondLevel;
    /**
     * True when the alert was picked from a screen's list rather than received as a push.
     */
    private boolean messageFromActivity;

    public PanicMessage(String latitude, String longitude, String panicCode, String needyId, String needyName,
                        boolean testMode, long timeStamp, String photoUrl) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.panicCode = panicCode;
        this.needyId = needyId;
        this.needyName = needyName;
        this.testMode = testMode;
        this.timeStamp = timeStamp;
        this.photoUrl = photoUrl;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPanicCode() {
        return panicCode;
    }

    public String getNeedyId() {
        return needyId;
    }

    public String getNeedyName() {
        return needyName;
    }

    public boolean isTestMode() {
        return testMode;
    }

    /**
     * The receive time in milliseconds, as text.
     */
    public String getTimeStamp() {
        return String.valueOf(timeStamp);
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean isSecondLevel() {
        return secondLevel;
    }

    public void setSecondLevel(boolean secondLevel) {
        this.secondLevel = secondLevel;
    }

    public void setMessageFromActivity(boolean messageFromActivity) {
        this.messageFromActivity = messageFromActivity;
    }
}
