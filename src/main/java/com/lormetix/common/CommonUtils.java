/*
 * Reads typed attribute values from the current start tag of an XmlPullParser, and locks and
 * unlocks an activity's screen orientation. lockActivity remembers the orientation the activity
 * asked for before its first lock, and unlockActivity restores it. Both lookups use a weak map
 * keyed by activity, so the map doesn't keep a finished activity alive.
 */
package com.lormetix.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import java.util.Map;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParser;

public class CommonUtils {

    /**
     * Weak keys: an entry goes away once its activity is garbage collected.
     */
    private static final Map<Activity, Integer> lockedOrientations = new WeakHashMap<>();

    // Attribute values of the parser's current start tag: a missing attribute gives "", or 0 for
    // numbers; getLongAttr and getIntAttr cut a decimal number to its whole part ("12.5" gives 12).
    public static String getStringAttr(XmlPullParser parser, String name) {
        // The null namespace looks up an attribute written without a prefix.
        String value = parser.getAttributeValue(null, name);
        return value == null ? "" : value;
    }

    public static long getLongAttr(XmlPullParser parser, String name) {
        String value = getStringAttr(parser, name).trim();
        if (value.isEmpty()) return 0;
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            try {
                // The decimal fallback also takes forms like "1e3", giving 1000. The cast cuts
                // toward zero, so "-2.7" gives -2. Anything else gives 0.
                return (long) Double.parseDouble(value);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public static int getIntAttr(XmlPullParser parser, String name) {
        // The cast keeps the low 32 bits, so values past the int range wrap: "3000000000" gives
        // -1294967296.
        return (int) getLongAttr(parser, name);
    }

    public static double getDoubleAttr(XmlPullParser parser, String name) {
        try {
            // A missing attribute is "", which throws and so gives 0.
            return Double.parseDouble(getStringAttr(parser, name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Keeps the screen in its present orientation (while a task runs), until unlockActivity.
    public static void lockActivity(Activity activity) {
        // Only the first lock records the orientation, so a second lock doesn't store LOCKED as
        // the one to restore.
        if (!lockedOrientations.containsKey(activity)) {
            lockedOrientations.put(activity, activity.getRequestedOrientation());
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    // Gives back the orientation the activity asked for before lockActivity.
    public static void unlockActivity(Activity activity) {
        Integer orientation = lockedOrientations.remove(activity);
        // Without an earlier lock, the activity goes back to the unspecified orientation.
        activity.setRequestedOrientation(orientation != null ? orientation
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
