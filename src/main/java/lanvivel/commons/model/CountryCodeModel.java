/*
 * Holds three strings, an ISO code, a country code and a country name, which are set only by the
 * constructor and read back through getters, with no setters to change them.
 */
package lanvivel.commons.model;

public class CountryCodeModel {
    private String isoCode;
    private String CountryCode;
    private String countryName;

    public CountryCodeModel(String isoCode, String countryCode, String countryName) {
        this.isoCode = isoCode;
        CountryCode = countryCode;
        this.countryName = countryName;
    }

    public String getCountryName(){
        return this.countryName;
    }

    public String getIsoCode(){
        return this.isoCode;
    }

    public String getCountryCode(){
        return this.CountryCode;
    }
}
