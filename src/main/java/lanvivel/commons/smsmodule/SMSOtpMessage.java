package lanvivel.commons.smsmodule;

/**
 * A one-time password read from an incoming SMS, posted on the bus so that the OTP verification
 * screen can fill it in and submit it without the user typing it.
 */
public class SMSOtpMessage {

    private String otp;

    public SMSOtpMessage(String otp) {
        this.otp = otp;
    }

    public String getOtp() {
        return otp;
    }
}
