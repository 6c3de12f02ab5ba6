/*
 * Two rescue outcomes whose toString returns the same text as the constant's name.
 */
package lanvivel.commons.panichandlernew;

public enum RescueStatus {
    RESCUED("RESCUED"),
    FALSE_ALARM("FALSE_ALARM");

    String mVal;

    RescueStatus(String val) {
        mVal = val;
    }

    @Override
    public String toString() {
        return mVal;
    }
}
