/*
 * Callbacks the host Activity implements. Both fragments cast their Activity to it in onAttach and
 * report through it the submitted number, resend requests and entered OTPs.
 */
package unnamed;

public interface PhoneVerificationListener {

    void onPhoneNumberSubmitted(String phoneNumber, PhoneNumberModel phoneNumberModel);

    void onResendRequested();

    void onOtpEntered(String otp);
}
