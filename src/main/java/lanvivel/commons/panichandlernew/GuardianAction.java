/*
 * Guardian actions the app reports. toString returns each constant's own name, which the adapters
 * compare with server action codes.
 */
package lanvivel.commons.panichandlernew;

public enum  GuardianAction {

    CALLED_POLICE("CALLED_POLICE"),
    CALLED_SECURITY("CALLED_SECURITY"),
    ALERTED_ANGELS("ALERTED_ANGELS"),
    IS_DRIVING_TO_NEEDY("IS_DRIVING_TO_NEEDY")
    ;
    String mVal;

    GuardianAction(String val){
        mVal = val;
    }

    @Override
    public String toString()
    {
        return mVal;
    }

}
