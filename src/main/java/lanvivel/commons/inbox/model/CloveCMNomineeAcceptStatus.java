/*
 * A three-state answer code. @SerializedName makes Gson read and write the strings "0", "1" and
 * "2", and getIntValue returns the same number as an int.
 */
package lanvivel.commons.inbox.model;

import com.google.gson.annotations.SerializedName;

public enum CloveCMNomineeAcceptStatus {
    @SerializedName("0")
    NO_ACTION_YET(0),
    @SerializedName("1")
    ACCEPT(1),
    @SerializedName("2")
    REJECT(2);

    int mIntValue;

    private CloveCMNomineeAcceptStatus(int value) {
        this.mIntValue = value;
    }

    public int getIntValue() {
        return mIntValue;
    }
}
