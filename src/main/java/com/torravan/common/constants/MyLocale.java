/*
 * Groups locale string constants: two key names, plus nested classes holding two-letter language
 * codes and two-letter country codes.
 */
package com.torravan.common.constants;

public class MyLocale {

    //Constants for locale value
    public static final String LocaleLbl = "locale";
    public static final String CountryLbl = "country";

    public static class Locales {
        public static final String ENGLISH = "en";
        public static final String HINDI = "hi";
    }

    public static class Country {
        public static final String INDIA = "IN";
        public static final String USA = "US";
    }


}
