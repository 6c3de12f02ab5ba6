package lanvivel.commons.social.server;

/**
 * Implemented by the screens that send a sign-up or profile edit: the form and SignUpService
 * report loading, the server's answer and errors through it.
 */
public interface SignUpValidationCallBacks {

    void onLoadingChanged(boolean isLoading);

    void onSignUpSuccess(SignUpType signUpType, SignUpResponse signUpResponse);

    /**
     * error may be empty; the screens then show their own generic message.
     */
    void onSignUpError(SignUpType signUpType, String error);
}
