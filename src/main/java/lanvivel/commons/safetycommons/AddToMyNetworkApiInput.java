/*
 * Request body holder with four package-private string fields; STATUS maps ACCEPT to "1" and
 * REJECT to "0".
 */
package lanvivel.commons.safetycommons;

public class AddToMyNetworkApiInput {
    String cloveUserId;
    String nomineeId;
    String userIdToBeAdded;
    String isAccepted;

    public enum STATUS {
        ACCEPT("1"), REJECT("0");

        String value;

        STATUS(String value) {
            this.value = value;
        }
    }

}
