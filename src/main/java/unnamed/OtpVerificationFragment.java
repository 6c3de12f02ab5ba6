/*
 * Shows the number under verification and runs a 60-second countdown. An OTP goes to the host
 * Activity's PhoneVerificationListener in two ways: the user submits typed input, or an
 * SMSOtpMessage arrives on the event bus. Bus registration in onCreateView is paired with
 * unregistering and cancelling the timer in onDestroyView. If the countdown ends without an SMS
 * OTP, the resend controls appear, and resend requests go to the listener. The listener is set in
 * onAttach, which must come before any click or bus event.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.smsmodule.SMSOtpMessage;

import com.squareup.otto.Subscribe;

public class OtpVerificationFragment extends BaseFragment {
    /**
     * Both values are milliseconds: 60,000 ms in total, with a tick every 1,000 ms.
     */
    private final int TIMEOUT = 60 * 1000;
    private final int TICK = 1 * 1000;
    private final String TAG = OtpVerificationFragment.class.getSimpleName();
    PhoneVerificationListener listener;
    private EditText otpInput;
    private TextView phoneText;
    private TextView timerText;
    private Button submitButton;
    private String phoneNumber;
    private TextView resendDescription;
    private Button resendButton;
    /**
     * Set only by the SMS path, so typing and submitting a code still lets the resend controls
     * appear on timeout.
     */
    private boolean otpReceived = false;
    /**
     * A single timer per fragment instance; setupListeners starts it.
     */
    private final CountDownTimer timer = new CountDownTimer(TIMEOUT, TICK) {
        @Override
        public void onTick(long untilFinished) {
            // Integer division turns milliseconds into whole seconds, for example 45,300 becomes
            // 45.
            String timerTextString = getResources().getString(AppResources.Strings.phone_verify_code_timer, untilFinished / 1000);
            timerText.setText(timerTextString);
        }

        @Override
        public void onFinish() {
            // Once an SMS OTP has arrived, the final tick text stays and the resend controls
            // remain hidden.
            if (!otpReceived) {
                timerText.setText(AppResources.Strings.sms_otp_not_received);
                resendButton.setVisibility(View.VISIBLE);
                resendDescription.setVisibility(View.VISIBLE);
            }
        }
    };
    private String otpCode = "";

    @Override
    public String getScreenName() {
        return Screen.onboarding_mobile_verification.toString();
    }

    public OtpVerificationFragment() {
    }

    public static OtpVerificationFragment newInstance() {
        return new OtpVerificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, phoneNumber stays null.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("CLoveAppValidPhoneNo", "");
        }
        View fragmentView = inflater.inflate(AppResources.Layouts.fragment_verification, container, false);
        phoneText = (TextView) fragmentView.findViewById(AppResources.Ids.phone_verify_number_tv);
        otpInput = (EditText) fragmentView.findViewById(AppResources.Ids.phone_verify_code);
        timerText = (TextView) fragmentView.findViewById(AppResources.Ids.phone_verify_timer);
        submitButton = (Button) fragmentView.findViewById(AppResources.Ids.phone_verification_submit);
        resendDescription = (TextView) fragmentView.findViewById(AppResources.Ids.phone_verify_resend_otp_description);
        resendButton = (Button) fragmentView.findViewById(AppResources.Ids.phone_verification_resend_otp_button);

        // The resend controls stay hidden until the timer finishes without an SMS OTP.
        resendButton.setVisibility(View.GONE);
        resendDescription.setVisibility(View.GONE);
        // Registration is needed for the @Subscribe method to receive SMS OTP messages.
        BusProvider.getInstance().getBus().register(this);
        setupListeners();

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is a final field, so it is never null here. Cancelling stops onTick and
        // onFinish from touching views that are gone.
        if (timer != null) {
            timer.cancel();
        }
        BusProvider.getInstance().getBus().unregister(this);
    }

    private void setupListeners() {
        phoneText.setText(phoneNumber);
        submitButton.setEnabled(true);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userInput = otpInput.getText().toString();
                // Empty input only shows a toast and is not sent to the listener.
                if (CloveHelper.isNullOrEmpty(userInput)) {
                    makeToast("Please enter a valid OTP", Toast.LENGTH_SHORT).show();
                } else {
                    listener.onOtpEntered(userInput);
                }
            }
        });
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "Resend OTP", "C3_verifyPhone", "fragment");
                listener.onResendRequested();
            }
        });
        // Runs on each onCreateView, so a recreated view restarts the full 60-second countdown.
        timer.start();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host Activity must implement PhoneVerificationListener; if it does not, the
            // ClassCastException is rethrown with the Activity's description.
            listener = (PhoneVerificationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement the Interface");
        }
    }


    @Subscribe
    public void onOTPReceivedFromSMS(SMSOtpMessage otpMessage) {
        this.otpReceived = true;
        submitButton.setEnabled(true);
        otpInput.setText(otpMessage.getOtp());
        listener.onOtpEntered(otpMessage.getOtp());
    }
}
