/*
 * Collects an ISD code and a phone number, then checks length, terms agreement and format. It
 * passes the formatted number and the raw inputs to the host Activity's PhoneVerificationListener.
 * Arguments select a modify scenario, in which the terms are pre-accepted and hidden and the
 * description changes, plus an optional prefilled number. Tapping the country area opens
 * CountrySelectionActivity with request code 1010. The returned code goes into the ISD field,
 * whose text watcher refreshes the flag and the country hint. The host must be a
 * PhoneValidationActivity that implements PhoneVerificationListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lanvivel.commons.CloveCommonApplication;
import lanvivel.commons.analytics.CloveAnalyticsEvent;
import lanvivel.commons.analytics.CloveAnalyticsModel;
import lanvivel.commons.analytics.Description;
import lanvivel.commons.analytics.Event;
import lanvivel.commons.analytics.Screen;
import lanvivel.commons.analytics.UiElement;
import lanvivel.commons.phonevalid.ui.CountrySelectionActivity;
import lanvivel.commons.phonevalid.ui.PhoneValidationActivity;
import lanvivel.commons.phonevalid.ui.TermsAndConditionsActivity;

import java.util.ArrayList;

public class PhoneValidationFragment extends BaseFragment {

    private final String TAG = PhoneValidationFragment.class.getSimpleName();
    private EditText phoneInput;
    private EditText isdCodeInput;
    private Button submitButton;
    private TextView countryCodeInfo;
    private TextView descriptionText;
    private PhoneVerificationListener listener;

    /**
     * Set only from the "prefill-phone-number" argument in onCreateView.
     */
    private PhoneNumberModel prefilledNumber = null;

    private CheckBox termsCheckBox;
    private TextView termsText;
    private boolean isModifyScenario = false;
    private TextView countryFlag;

    LinearLayout countryLayout;

    /**
     * Creates the fragment without a prefilled number; only the modify flag is stored.
     */
    public static PhoneValidationFragment newInstance(boolean isModifyScenario) {
        final Bundle args = new Bundle();
        args.putBoolean("is-modify-phone-number-scenario", isModifyScenario);
        PhoneValidationFragment phoneValidationFragment = new PhoneValidationFragment();
        phoneValidationFragment.setArguments(args);
        return phoneValidationFragment;
    }

    /**
     * putSerializable requires PhoneNumberModel to be Serializable; onCreateView restores it from
     * the same key.
     */
    public static PhoneValidationFragment newInstance(PhoneNumberModel phoneNumber, boolean isModifyScenario) {
        final Bundle args = new Bundle();
        args.putSerializable("prefill-phone-number", phoneNumber);
        args.putBoolean("is-modify-phone-number-scenario", isModifyScenario);

        PhoneValidationFragment phoneValidationFragment = new PhoneValidationFragment();
        phoneValidationFragment.setArguments(args);
        return phoneValidationFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener; a failed cast is rethrown with a message
            // naming the interface.
            listener = (PhoneVerificationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement the Interface " + PhoneVerificationListener.class.getSimpleName());
        }
    }

    @Override
    public String getScreenName() {
        return "C2_EnterPhone";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(AppResources.Layouts.fragment_validation, container, false);

        submitButton = (Button) fragmentView.findViewById(AppResources.Ids.phone_valid_submit);
        phoneInput = (EditText) fragmentView.findViewById(AppResources.Ids.phone_valid_editText);
        isdCodeInput = (EditText) fragmentView.findViewById(AppResources.Ids.phone_valid_isdcode);
        countryCodeInfo = (TextView) fragmentView.findViewById(AppResources.Ids.phone_valid_countrycode_info);
        countryFlag = (TextView) fragmentView.findViewById(AppResources.Ids.country_flag);

        countryLayout = (LinearLayout) fragmentView.findViewById(AppResources.Ids.country_layout);
        countryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent countryIntent = new Intent(getActivity(), CountrySelectionActivity.class);
                // 1010 is the request code that onActivityResult matches.
                startActivityForResult(countryIntent, 1010);
            }
        });

        termsCheckBox = (CheckBox) fragmentView.findViewById(AppResources.Ids.checkbox_terms);
        termsText = (TextView) fragmentView.findViewById(AppResources.Ids.terms_textview);

        // getArguments is used here without a null check, so the fragment must be created through
        // a newInstance method.
        isModifyScenario = getArguments().getBoolean("is-modify-phone-number-scenario");
        if (isModifyScenario) {
            // Pre-checking the box lets submitPhone's terms check pass while the box is hidden.
            termsCheckBox.setChecked(true);
            termsCheckBox.setVisibility(View.GONE);
            termsText.setVisibility(View.GONE);
        }

        countryFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent countryIntent = new Intent(getActivity(), CountrySelectionActivity.class);
                startActivityForResult(countryIntent, 1010);
            }
        });

        // The link runs from the first "Terms" to the end of the string, for example the "Terms
        // and Conditions" part of a sentence. The string must contain "Terms", since indexOf would
        // return -1 and setSpan rejects a negative start.
        SpannableString string = new SpannableString(getString(AppResources.Strings.social_sign_up_terms));
        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "T&C link", getScreenName(), "fragment");
                Intent intent = new Intent(getActivity(), TermsAndConditionsActivity.class);
                startActivity(intent);
            }
        }, getString(AppResources.Strings.social_sign_up_terms).indexOf("Terms"),
                getString(AppResources.Strings.social_sign_up_terms).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setText(string);
        // Without LinkMovementMethod the ClickableSpan receives no taps.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());


        descriptionText = (TextView) fragmentView.findViewById(AppResources.Ids.phone_valid_description);
        // Casts to PhoneValidationActivity; any other application type keeps the layout's
        // description text.
        if (((PhoneValidationActivity) getActivity()).getApplicationType() == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVE)
            descriptionText.setText(getString(AppResources.Strings.phone_valid_desc));
        else if (((PhoneValidationActivity) getActivity()).getApplicationType() == CloveCommonApplication.ApplicationType.APPLICATION_TYPE_CLOVENET) {
            descriptionText.setText(getString(AppResources.Strings.phone_valid_desc_clovenet));
        }
        // The modify-scenario text overrides the per-application description.
        if (isModifyScenario)
            descriptionText.setText(getString(AppResources.Strings.register_with_new_number));

        try {
            String phoneNumber = "";
            if (phoneNumber != null && !"".equals(phoneNumber) && phoneNumber.length() == 10) {
                phoneInput.setText(phoneNumber);
            } else {
                // The number comes from the cached user data. Any exception, such as absent user
                // data, is printed and leaves the field unfilled.
                phoneNumber = ContactCache.getInstance().getUserData().getPhoneNumber();
                if (phoneNumber != null && !phoneNumber.equals(""))
                    phoneInput.setText(phoneNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removing before adding keeps the same watcher instance from being attached twice when
        // the view is recreated.
        isdCodeInput.removeTextChangedListener(isdTextWatcher);
        isdCodeInput.addTextChangedListener(isdTextWatcher);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.debug(TAG, "Click of the Phone Validation Input");
                CloveHelper.logAnalyticsEvent(CloveAnalyticsEvent.TAP, "Phone_Submit", getScreenName(), "fragment");
                submitPhone();
            }
        });

        // Runs after the cached number, so a prefill argument overrides it. Setting the ISD field
        // fires the watcher, which updates the flag.
        if (getArguments() != null) {
            Bundle b = getArguments();
            if (b.containsKey("prefill-phone-number")) {
                this.prefilledNumber = (PhoneNumberModel) b.getSerializable("prefill-phone-number");
                if (this.prefilledNumber != null) {
                    this.isdCodeInput.setText(prefilledNumber.getIsdCode());
                    this.phoneInput.setText(prefilledNumber.getPhoneNumber());
                }
            }
            // Reads the flag again with a false default when the key is absent; with newInstance
            // the key is always present.
            if (b.containsKey("is-modify-phone-number-scenario"))
                isModifyScenario = b.getBoolean("is-modify-phone-number-scenario");
            else isModifyScenario = false;
        }

        return fragmentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: any returned data carrying the extra sets the ISD field,
        // which in turn triggers updateCountryInfo.
        if(requestCode == 1010){
            if(data!=null && data.hasExtra("countryCode")){
                String isoCode = data.getStringExtra("countryCode");
                isdCodeInput.setText(isoCode);
            }
        }
    }

    /**
     * Checks run in a fixed order: length first, then terms agreement, then formatting and pattern
     * validity. Only the first failing check is reported.
     */
    private void submitPhone() {
        String userInput = phoneInput.getText().toString();
        String isdCode = isdCodeInput.getText().toString();

        // Counts every character typed, not only digits.
        if (userInput.length() > 15) {
            AppLogger.debug(TAG, "Too many digits for phone number " + userInput);
            showToast(getString(AppResources.Strings.max_didgits_allowed) + "15");
            phoneInput.requestFocus();
        } else if (!termsCheckBox.isChecked()) {
            showToast(getString(AppResources.Strings.please_agree_terms));
            CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.onboarding_registration.toString())
                    .setUiElementName(UiElement.submit_button.toString())
                    .setDescription(Description.tc_agreement_warning.toString())
            );
        } else {
            try {
                // formatNumber may throw a PhoneNumberException, whose message is shown. Any other
                // exception is logged and only clears the field.
                String phoneNumber = PhoneNumberHelper.formatNumber(getActivity(), isdCode, userInput);
                if (!isValidPhone(phoneNumber)) {
                    showToast(String.format(getString(AppResources.Strings.invalid_phone_number), phoneNumber));
                    phoneInput.setText("");
                    phoneInput.requestFocus();
                } else {
                    // The listener receives the formatted number together with the raw ISD and
                    // number inputs.
                    listener.onPhoneNumberSubmitted(phoneNumber, new PhoneNumberModel(isdCode, userInput));
                    CloveHelper.logAnalyticsModel(Event.kh_tap.toString(), CloveAnalyticsModel.create().setScreenName(Screen.onboarding_registration.toString())
                            .setUiElementName(UiElement.submit_button.toString())
                            .setDescription(Description.open_mobile_number_confirmation_dialog.toString())
                    );
                }
            } catch (PhoneNumberException ex) {
                showToast(ex.getErrorMessage());
                phoneInput.setText("");
                phoneInput.requestFocus();
            } catch (Exception ex) {
                AppLogger.debug(TAG, "Exception parsing phone number " + ex.toString());
                phoneInput.setText("");
                phoneInput.requestFocus();
            }
        }
    }

    public static boolean isValidPhone(String phone) {
        boolean isValid = false;
        /*   Phone no validations
         *	Indian (+91) numbers need ten digits, the first not zero
         *	Every number needs 8 to 15 digits after the '+', the first not zero
         */
        if (phone != null) {
            // Trimming keeps surrounding whitespace from failing the patterns; a null or empty
            // input stays invalid.
            phone = phone.trim();
            if (!phone.isEmpty()) {
                // A "+91" number must be exactly ten digits starting 1-9. "+919876543210" passes,
                // while "+910123456789" fails here and goes no further.
                String regEx = "\\+91[1-9][0-9]{9}";
                if (!phone.startsWith("+91") || phone.matches(regEx)) {
                    // All numbers need '+', then a nonzero digit, then 7 to 14 more digits, which
                    // is 8 to 15 digits in total. "+1234567" has 7 and fails; "+919876543210" has
                    // 12 and passes.
                    String rgx = "^\\+[1-9]([0-9]){6,13}[0-9]$";
                    if (phone.matches(rgx))
                        isValid = true;
                    else
                        isValid = false;
                }
            }
        }
        return isValid;
    }

    private void showToast(String message) {
        makeToast(message, Toast.LENGTH_LONG).show();
    }

    private void updateCountryInfo(final String isdCode) {
        // The hint text changes by match count (none, one, or several ISO codes joined by commas),
        // but every branch leaves the hint hidden.
        ArrayList<String> countryIsoCodes = PhoneNumberHelper.getIsoCodesForIsd(getActivity(), isdCode);
        if (countryIsoCodes.isEmpty()) {
            countryCodeInfo.setText(String.format(getString(AppResources.Strings.country_not_recognized), isdCode.trim()));
            countryCodeInfo.setVisibility(View.GONE);
        } else if (countryIsoCodes.size() == 1) {
            countryCodeInfo.setText(String.format("Country code %s - %s", isdCode, countryIsoCodes.get(0)));
            countryCodeInfo.setVisibility(View.GONE);
        } else {
            countryCodeInfo.setText(String.format("Country code %s - %s", isdCode, TextUtils.join(",", countryIsoCodes)));
            countryCodeInfo.setVisibility(View.GONE);
        }

        // The flag part looks up country codes separately from the ISO codes used for the hint
        // above.
        ArrayList<String> countries = PhoneNumberHelper.getCountryCodesForIsd(getActivity(), isdCode);
        if (countries.isEmpty()) {
            countryFlag.setText("");
            countryFlag.setCompoundDrawables(null, null, null, null);
        } else {
            try {
                // The flag text is the first UN code for this ISD.
                countryFlag.setText((CharSequence) PhoneNumberHelper.getUnCodesForIsd(getActivity(), isdCode).get(0));
                // ISD "1" uses the third country for its flag; every other ISD uses the first.
                // With fewer than three entries for "1", get throws and the catch clears the flag.
                int position = isdCode.equals("1") ? 2 : 0;
                final Drawable drawable = PhoneNumberHelper.getDrawableByName(getActivity(), countries.get(position).toLowerCase());
                countryFlag.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } catch (Exception ex) {
                // Any lookup failure resets the flag and the hint, so a partial update never
                // remains.
                ex.printStackTrace();
                countryFlag.setText("");
                countryFlag.setCompoundDrawables(null, null, null, null);
                countryCodeInfo.setText(String.format(getString(AppResources.Strings.country_not_recognized), isdCode.trim()));
                countryCodeInfo.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Only afterTextChanged acts. It also runs on programmatic setText from the prefill and from
     * country selection.
     */
    private TextWatcher isdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateCountryInfo(s.toString());
        }
    };
}
