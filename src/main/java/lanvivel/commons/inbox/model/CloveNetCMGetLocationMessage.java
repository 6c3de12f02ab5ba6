/*
 * A location request: a panic code, a maximum radius and coordinates, all kept as strings.
 */
package lanvivel.commons.inbox.model;

public class CloveNetCMGetLocationMessage {
    String panicCode;
    String maxRadius;
    String latitude, longitude;

    public String getPanicCode() {
        return panicCode;
    }

    public String getMaxRadius() {
        return maxRadius;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
