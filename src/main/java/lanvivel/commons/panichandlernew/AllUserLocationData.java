/*
 * Holds a panic's master data together with other users' locations. It has getters only, so the
 * fields are filled from outside this class.
 */
package lanvivel.commons.panichandlernew;

import java.util.ArrayList;

public class AllUserLocationData {
    PanicMasterData panicMasterData;

    public PanicMasterData getPanicMasterData() {
        return panicMasterData;
    }

    public ArrayList<UserLocation> getOtherUserData() {
        return otherUserData;
    }

    ArrayList<UserLocation> otherUserData;

}
