package lanvivel.commons.social.server;

/**
 * The checks of the profile form that can fail, each with the message shown to the user. The
 * ranges are the ones the form checks: height 30 to 270, weight 7 to 450, a step goal above 0.
 */
public enum SignUpEmailErrorTypes {
    NOT_VALID_NAME("Please Enter Name"),
    NO_IMAGE("Please add a profile photo"),
    VALID_EMAIL_DATA("Please enter a valid email address"),
    VALID_AGE_DATA("Please enter your date of birth"),
    VALID_GENDER_DATA("Please select your gender"),
    VALID_HEIGHTWEIGHT("Please enter your height and weight"),
    INVALID_HEIGHT("Please enter a height between 30 and 270 cm"),
    INAVLID_WEIGHT("Please enter a weight between 7 and 450 kg"),
    INVALID_GOAL("Please enter a daily step goal above 0");

    private final String reason;

    SignUpEmailErrorTypes(String reason) {
        this.reason = reason;
    }

    public static String getErrorReason(SignUpEmailErrorTypes errorType) {
        return errorType.reason;
    }
}
