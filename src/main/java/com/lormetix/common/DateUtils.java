/*
 * Converts between Date, stored milliseconds and the text the app shows, and leaves the fixed
 * day.month.year form to DateFormatter. Null and 0 map to each other both ways, so a missing date
 * round-trips: parseDateToMillis("") gives 0 and millisToDate(0) gives null.
 */
package com.lormetix.common;

import java.text.DateFormat;
import java.util.Date;

// Dates are stored as epoch milliseconds (local midnight of the day); 0 means no date.
public class DateUtils {

    // "05.03.2024"
    public static String formatDate(Date date) {
        return DateFormatter.formatDate(date);
    }

    // The long form of the current locale, e.g. "March 5, 2024".
    public static String formatLongDate(Date date) {
        // Uses the device's default locale and time zone, with a new formatter on each call.
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.LONG).format(date);
    }

    // The form formatDate gives, at local midnight; null when the text is not such a date.
    public static Date parseDate(String text) {
        return DateFormatter.parse(text, DateFormatter.DATE_PATTERN);
    }

    // 0 when the text is empty or not a date.
    public static long parseDateToMillis(String text) {
        return dateToMillis(parseDate(text));
    }

    public static Date millisToDate(long millis) {
        return millis == 0 ? null : new Date(millis);
    }

    public static long dateToMillis(Date date) {
        return date == null ? 0 : date.getTime();
    }
}
