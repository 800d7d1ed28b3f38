/*
 * Rounds doubles for display with BigDecimal.
 */
package com.lormetix.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FontUtils {

    // Rounds half up to the given decimal places: round(2.25, 1) is 2.3.
    public static double round(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        // BigDecimal.valueOf starts from the double's shortest decimal text, so 2.25 rounds as
        // written. NaN and infinity return early because BigDecimal can't hold them.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
