/*
 * Holds one package-visible panic code string, read through its getter.
 */
package lanvivel.commons.nearbydevices;

public class CloveCMNearByUserMessage {
    String panicCode;

    public String getPanicCode() {
        return panicCode;
    }
}
