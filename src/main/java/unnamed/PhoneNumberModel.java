package unnamed;

import java.io.Serializable;

/**
 * The ISD code and the number as typed on the phone entry screen. It is put into the fragment's
 * arguments, so that the screen can come back prefilled.
 */
public class PhoneNumberModel implements Serializable {

    private String isdCode;
    private String phoneNumber;

    public PhoneNumberModel(String isdCode, String phoneNumber) {
        this.isdCode = isdCode;
        this.phoneNumber = phoneNumber;
    }

    public String getIsdCode() {
        return isdCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
