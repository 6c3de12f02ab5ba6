/*
 * One entry of a panic's guardian action log. It holds the actor's name and id, the action code
 * matched against GuardianAction, and the UTC timestamp that the log adapter parses.
 */
package lanvivel.commons.panichandlernew;

public class GuardianActionResponse {

    String actionTaken;
    String name;
    String userId;
    String actionTakenOn;
    String panicCode;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getActionTaken() {
        return actionTaken;
    }

    public String getActionTakenOn() {
        return actionTakenOn;
    }

    private static final String TAG = GuardianActionResponse.class.getSimpleName();
}
