/*
 * A checked exception that carries a PhoneValidationError; the error's user-facing text becomes
 * the exception message, and getErrorMessage looks it up again.
 */
package unnamed;

public class PhoneNumberException extends Exception {

    PhoneValidationError error;

    public PhoneNumberException(PhoneValidationError error) {
        super(PhoneValidationError.getMessage(error));
        this.error = error;
    }

    public String getErrorMessage() {
        return PhoneValidationError.getMessage(error);
    }
}
