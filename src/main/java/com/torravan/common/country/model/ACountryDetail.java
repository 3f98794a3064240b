/*
 * Plain data holder for a country's name, code and ISN strings, built empty or with all three
 * fields set.
 */
package com.torravan.common.country.model;

public class ACountryDetail {

    public String countryName;
    public String countryCode;
    public String countryISN;

    public ACountryDetail() {
    }

    public ACountryDetail(String countryName, String countryCode, String countryISN) {
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.countryISN = countryISN;
    }

}
