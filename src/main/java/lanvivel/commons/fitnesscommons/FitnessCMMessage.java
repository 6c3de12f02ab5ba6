/*
 * Holds one buddy message with the buddy's id and name and a text, read through getters;
 * requestStatus is kept without a getter.
 */
package lanvivel.commons.fitnesscommons;

public class FitnessCMMessage {
    String buddyUserId;
    @SuppressWarnings("unused")
    String requestStatus;
    String buddyUserName;
    String message;

    public String getBuddyUserId() {
        return buddyUserId;
    }

    public String getBuddyUserName() {
        return buddyUserName;
    }

    public String getMessage() {
        return message;
    }
}
