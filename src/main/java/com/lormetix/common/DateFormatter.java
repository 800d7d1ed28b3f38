/*
 * Formats and strictly parses dates with SimpleDateFormat patterns; the app's form is
 * day.month.year. A new formatter is made on each call, since SimpleDateFormat keeps state while
 * it works and is not thread-safe. Locale.US fixes digits and month names whatever the device
 * language.
 */
package com.lormetix.common;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Dates as the lists, the edit form and the filters show them, in the device's time zone.
public class DateFormatter {

    public static final String DATE_PATTERN = "dd.MM.yyyy";

    public static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String formatDate(Date date) {
        return format(date, DATE_PATTERN);
    }

    // Strict: "31.02.2024" or "1.1.2024x" give null, as do null and "".
    public static Date parse(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) return null;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Non-lenient, so a day that doesn't exist in that month fails instead of rolling into the
        // next one.
        format.setLenient(false);
        String s = text.trim();
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(s, position);
        // The index reaches the end only when the whole text was used, so trailing characters are
        // rejected. On failure parse gives null and leaves the index at 0.
        return position.getIndex() == s.length() ? date : null;
    }
}
