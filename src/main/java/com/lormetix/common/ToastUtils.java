/*
 * Turns a comma-separated id string into trimmed, non-blank entries, and turns those entries into
 * Long values, dropping anything unusable at each step.
 */
package com.lormetix.common;

import java.util.ArrayList;
import java.util.List;

public class ToastUtils {

    // "3,7" gives {"3", "7"}; null or "" gives none. Blank entries are dropped.
    public static String[] splitIds(String ids) {
        List<String> result = new ArrayList<>();
        if (ids != null) {
            for (String s : ids.split(",")) {
                s = s.trim();
                if (!s.isEmpty()) result.add(s);
            }
        }
        return result.toArray(new String[0]);
    }

    // Entries that are not numbers are skipped.
    public static Long[] toLongArray(String[] values) {
        List<Long> result = new ArrayList<>();
        for (String s : values) {
            try {
                // The value is trimmed again, so entries that did not come from splitIds also
                // parse: {"3", "x", " 7"} gives {3, 7}.
                result.add(Long.valueOf(s.trim()));
            } catch (NumberFormatException e) {
                // skip
            }
        }
        return result.toArray(new Long[0]);
    }
}
