/*
 * Validation outcomes, each paired with a user-facing message. getMessage returns the matching
 * constant's message. A null argument matches no constant, so it falls back to INVALID_PHONE_NO's
 * text.
 */
package unnamed;

public enum PhoneValidationError {

    VALID_PHONE_NO("Valid_Phone_No"),
    DIGITS_NOT_10("Please enter only 10 digits Mobile Number"),
    NOT_DIGITS("Please enter only numbers"),
    INVALID_ISD_CODE("Invalid Country Code"),
    INVALID_PHONE_NO("Please enter a valid Phone No");

    String message;

    PhoneValidationError(String message) {
        this.message = message;
    }

    public static String getMessage(final PhoneValidationError error) {
        for (PhoneValidationError err : PhoneValidationError.values()) {
            if (error == err) return error.message;
        }
        return INVALID_PHONE_NO.message;
    }
}
