package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import lanvivel.commons.model.CountryCodeModel;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This phone number helper offers number formatting for the user's phone number.
 */
public class PhoneNumberHelper {

    /**
     * Unused by the methods here; the tag only prefixes messages to AppLogger, whose methods do
     * nothing.
     */
    private static final String TAG = PhoneNumberHelper.class.getSimpleName();
    /**
     * Shared by every getAllCountries call and overwritten on each loop pass, so it holds the last
     * country built.
     */
    private static Locale locale;

    /**
     * Filled from resources on the first call to getIsoCodesForIsd or getCountryCodesForIsd; later
     * calls reuse it without reading resources again.
     */
    private static String[] countryIsoCodes;

    /**
     * Helper method to format the user's phone number into a {@link String} number.
     *
     * @param context the needed context
     * @param flag    the ISD code of the number
     * @param number  the phone number without the country code
     * @return the formatted number with the country code
     * @throws PhoneNumberException if the number is empty or cannot be built
     */
    public static String formatNumber(@NonNull Context context, @NonNull String flag, @NonNull String number)
            throws PhoneNumberException {

        // Exit if the number is empty or null, so that nothing can break
        if (CloveHelper.isNullOrEmpty(number) || CloveHelper.isNullOrEmpty(flag)) {
            // Checked before any resource lookup, so an empty flag or number never reaches
            // buildNumber.
            throw new PhoneNumberException(PhoneValidationError.INVALID_PHONE_NO);
        }
        // Create a list for all country flags
        ArrayList<String> dialingFlags = PhoneNumberHelper.getCountryCodesForIsd(context, flag);

        try {

            String correctedNumber = PhoneNumberHelper.buildNumber(dialingFlags, flag, number);

            if (correctedNumber == null) {
                throw new PhoneNumberException(PhoneValidationError.INVALID_PHONE_NO);
            }
            return correctedNumber;


        } catch (Exception e) {
            // Every failure inside the try, including the PhoneNumberException thrown for a null
            // result, is rethrown as the same INVALID_PHONE_NO error.
            throw new PhoneNumberException(PhoneValidationError.INVALID_PHONE_NO);
        }
    }

    /**
     * Joins "+", the flag and the number with all whitespace removed, e.g. flag "91" and number
     * "98765 43210" give "+919876543210"; digits are not checked.
     */
    public static String buildNumber(@NonNull ArrayList<String> flags, @NonNull String primaryFlag, @NonNull String localNumber) {
        StringBuilder builder = new StringBuilder();
        // Start with a "+" to indicate its a global number
        builder.append("+");
        // Remove unnecessary whitespace from the primary flag
        builder.append(stripWhitespace(primaryFlag));
        // Remove unnecessary whitespace from the local number
        builder.append(stripWhitespace(localNumber));
        // Return the built number as a string
        return builder.toString();
    }

    /**
     * Helper method to strip whitespace from {@link String} values.
     *
     * @param value the string to strip
     * @return the stripped string
     */
    public static String stripWhitespace(String value) {
        // Removes whitespace anywhere in the string, not only at the ends; a null value throws
        // NullPointerException.
        return value.replaceAll("\\s+", "").trim();
    }


    /**
     * Collects the getCountryName value of every entry whose primary field equals isd; returns an
     * empty list when none match.
     */
    public static ArrayList<String> getIsoCodesForIsd(Context context, String isd) {
        ArrayList<String> tmp = new ArrayList<>();
        Resources res = context.getResources();

        if (countryIsoCodes == null) {
            countryIsoCodes = res.getStringArray(AppResources.array.country_isd_iso_code);
        }

        for (int i = 0; i < countryIsoCodes.length; i++) {
            if (isd.equals(CountryDataParser.getPrimaryField(countryIsoCodes[i]))) {
                tmp.add(CountryDataParser.getCountryName(countryIsoCodes[i]));
            }
        }
        return tmp;
    }

    public static ArrayList<String> getUnCodesForIsd(Context context, String isd) {
        ArrayList<String> tmp = new ArrayList<>();
        Resources res = context.getResources();

        // Read from resources on every call, unlike the cached countryIsoCodes.
        String[] unCodes = res.getStringArray(AppResources.array.country_isd_un_code);

        // ISD "1" returns one entry built from the literal "1,USA" instead of scanning the array,
        // so other entries with that code are never returned.
        if (isd.equals("1")) {
            tmp.add(CountryDataParser.getCountryIso("1,USA"));
        } else {
            for (int i = 0; i < unCodes.length; i++) {
                if (isd.equals(CountryDataParser.getPrimaryField(unCodes[i]))) {
                    tmp.add(CountryDataParser.getCountryIso(unCodes[i]));
                }
            }
        }
        return tmp;
    }

    /**
     * Same match as getIsoCodesForIsd, but collects the getDialCode value of each matching entry.
     */
    public static ArrayList<String> getCountryCodesForIsd(Context context, String isd) {
        ArrayList<String> tmp = new ArrayList<>();
        Resources res = context.getResources();

        if (countryIsoCodes == null) {
            countryIsoCodes = res.getStringArray(AppResources.array.country_isd_iso_code);
        }

        for (int i = 0; i < countryIsoCodes.length; i++) {
            if (isd.equals(CountryDataParser.getPrimaryField(countryIsoCodes[i]))) {
                tmp.add(CountryDataParser.getDialCode(countryIsoCodes[i]));
            }
        }
        return tmp;
    }

    public static Drawable getDrawableByName(Context context, String name) {

        Resources resource = context.getResources();
        Drawable drawable = null;

        try {
            // An unknown name makes getIdentifier return 0, and getDrawable(0) throws
            // NotFoundException, so the caller gets a black drawable rather than null.
            drawable = resource.getDrawable(resource.getIdentifier(name, "drawable", context.getPackageName()));
        } catch (Resources.NotFoundException exception) {
            drawable = new ColorDrawable(Color.BLACK);
        }
        return drawable;
    }


    /**
     * get E164 string from the number
     *
     * @param number the string representation of phone number
     * @return the e164 format string
     */
    public static String toE164Number(Context context, String number) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber;
        String result = null;
        try {
            // The SIM country is the default region; when it is null, only numbers starting with
            // '+' can be parsed.
            phoneNumber = phoneUtil.parse(normalizeNumber(number), getSimCountryCode(context));
            // For example, "+1 (650) 253-0000" becomes "+16502530000".
            result = "+" + phoneNumber.getCountryCode() + phoneNumber.getNationalNumber();
        } catch (NumberParseException e) {
            AppLogger.error(TAG, "Number parse exception for " + number);
            AppLogger.error(TAG, e.toString());
        }

        // Null when parsing fails.
        return result;
    }

    /**
     * Get the country of the users current sim
     */
    private static String getSimCountryCode(Context context) {
        // Returns an upper-case two-letter code or null; any exception, such as a missing
        // telephony service, also yields null.
        try {
            TelephonyManager telephonyMngr = (TelephonyManager) context.
                    getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = telephonyMngr.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                return simCountry.toUpperCase();
            } else if (telephonyMngr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                // Fall back to the network country on non-CDMA phones
                String networkCountry = telephonyMngr.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    return networkCountry.toUpperCase();
                }
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Exception getting country code");
        }
        return null;
    }

    /**
     * Normalize the phone number by remove all character except [0-9] and '+'
     */
    private static String normalizeNumber(String number) {
        // Get the '+' prefix first
        boolean countryDial = false;
        // This pass only detects whether the first kept character is '+', e.g. " +1 650" becomes
        // "+1650".
        String newNumber = number.replaceAll("[^\\d+]", "").trim();
        if (newNumber.startsWith("+")) {
            countryDial = true;
        }

        // remove all characters except [0-9]
        newNumber = number.replaceAll("[^\\d]", "");

        if (countryDial) {
            // Exactly one '+' is restored at the front, because the pass above drops every '+',
            // e.g. "+1 (650) 253-0000" becomes "+16502530000".
            newNumber = "+" + newNumber;
        }
        return newNumber;
    }


    /**
     * Gets all the country codes
     *
     * @return a {@link ArrayList} of {@link CountryCodeModel}
     */
    public static ArrayList<CountryCodeModel> getAllCountries(Context context) {

        ArrayList<CountryCodeModel> countryCodeModelArrayList = new ArrayList<>();
        Resources res = context.getResources();

        String[] iso_codes = res.getStringArray(AppResources.array.country_isd_iso_code);
        for (int i = 0; i < iso_codes.length; i++) {
            // The getDialCode value is used as the region; getDisplayCountry names it in the
            // device's default language, or returns the code itself when the region is unknown.
            locale = new Locale("", CountryDataParser.getDialCode(iso_codes[i]));
            countryCodeModelArrayList.add(new CountryCodeModel(CountryDataParser.getPrimaryField(iso_codes[i]), CountryDataParser.getDialCode(iso_codes[i]), locale.getDisplayCountry()));
        }
        return countryCodeModelArrayList;
    }


}
