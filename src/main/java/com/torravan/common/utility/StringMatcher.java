package com.torravan.common.utility;

import java.util.Locale;

/**
 * Section matching for an indexed list: does a value start with the section's keyword.
 */
public class StringMatcher {

    /**
     * True when value starts with keyword, ignoring case. Null or empty inputs never match.
     */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null || value.length() == 0 || keyword.length() == 0) {
            return false;
        }
        return value.toUpperCase(Locale.ROOT).startsWith(keyword.toUpperCase(Locale.ROOT));
    }
}
