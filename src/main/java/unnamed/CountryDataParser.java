/*
 * Static helpers that split one comma-separated line and return a trimmed field: field 0 from
 * getPrimaryField, field 1 from the other three. A line with no comma has only field 0, so the
 * field-1 helpers throw ArrayIndexOutOfBoundsException.
 */
package unnamed;

import java.util.Locale;

public class CountryDataParser {

    /**
     * Treats field 1 as a region code and returns its display name in the default locale, for
     * example "x, IN" gives "India" under an English default.
     */
    public static String getCountryName(final String line) {
        final String[] values = line.split(",");
        final String iso = values[1].trim();
        final Locale locale = new Locale("", iso);
        return locale.getDisplayCountry();
    }

    public static String getDialCode(final String line) {
        final String[] values = line.split(",");
        return values[1].trim();
    }

    public static String getCountryIso(final String line) {
        final String[] values = line.split(",");
        return values[1].trim();
    }

    public static String getPrimaryField(final String line) {
        final String[] values = line.split(",");
        return values[0].trim();
    }
}
