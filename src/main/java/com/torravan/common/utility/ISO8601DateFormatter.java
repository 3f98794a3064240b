package com.torravan.common.utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ISO-8601 text to and from Date and Calendar. Dates are written in UTC, e.g.
 * "2024-05-01T09:30:00Z". Parsing accepts fractional seconds of any length, a "Z" or a numeric
 * offset (+08:00, +0800, +08); text without an offset is read as UTC, and a plain date as midnight
 * UTC. A null or unparsable text gives null, and so does a null date.
 */
public class ISO8601DateFormatter {

    private static final Pattern ISO_PATTERN = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})"
                    + "(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?"
                    + "\\s*(Z|z|[+-]\\d{2}(?::?\\d{2})?)?");

    public static Date parseToDate(String text) {
        Calendar calendar = parseToCalendar(text);
        return (calendar == null) ? null : calendar.getTime();
    }

    /**
     * The calendar is in the device time zone, at the instant the text names.
     */
    public static Calendar parseToCalendar(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = ISO_PATTERN.matcher(text.trim());
        if (!m.matches()) {
            Log.e("Invalid ISO 8601 date: " + text + " At parseToCalendar(...) of ISO8601DateFormatter");
            return null;
        }

        int millis = 0;
        if (m.group(7) != null) {
            String fraction = (m.group(7) + "00").substring(0, 3);
            millis = Integer.parseInt(fraction);
        }

        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.US);
        utc.clear();
        utc.setLenient(false);
        utc.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                number(m.group(4)), number(m.group(5)), number(m.group(6)));
        utc.set(Calendar.MILLISECOND, millis);

        long time;
        try {
            time = utc.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            Log.e(e.getMessage() + " At parseToCalendar(...) of ISO8601DateFormatter for " + text);
            return null;
        }
        time -= offsetMillis(m.group(8));

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    public static String fromDate(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static String fromCalendar(Calendar calendar) {
        return (calendar == null) ? null : fromDate(calendar.getTime());
    }

    /**
     * Orders by year, then month, in each calendar's own time zone. A null calendar comes first.
     */
    public static int compareMonth(Calendar first, Calendar second) {
        if (first == null || second == null) {
            return (first == null ? 0 : 1) - (second == null ? 0 : 1);
        }
        int firstMonth = first.get(Calendar.YEAR) * 12 + first.get(Calendar.MONTH);
        int secondMonth = second.get(Calendar.YEAR) * 12 + second.get(Calendar.MONTH);
        return (firstMonth < secondMonth) ? -1 : ((firstMonth == secondMonth) ? 0 : 1);
    }

    /**
     * True when both are in the same month of the same year; false when either is null.
     */
    public static boolean isEqualMonth(Calendar first, Calendar second) {
        return first != null && second != null && compareMonth(first, second) == 0;
    }

    private static int number(String group) {
        return (group == null) ? 0 : Integer.parseInt(group);
    }

    private static long offsetMillis(String zone) {
        if (zone == null || zone.equalsIgnoreCase("Z")) {
            return 0;
        }
        int sign = zone.charAt(0) == '-' ? -1 : 1;
        String digits = zone.substring(1).replace(":", "");
        int hours = Integer.parseInt(digits.substring(0, 2));
        int minutes = (digits.length() > 2) ? Integer.parseInt(digits.substring(2, 4)) : 0;
        return sign * (hours * 3600000L + minutes * 60000L);
    }
}
