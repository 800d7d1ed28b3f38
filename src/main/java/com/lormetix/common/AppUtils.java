/*
 * Small helpers the screens share: number and text formatting, string splitting and parsing, HTML
 * text, orientation and runtime permission checks, and file work. The folder getters and logging
 * pass straight to FileUtils, so folder names and the logging switch are decided there. The file
 * helpers work on plain java.io files. copyFile makes missing parent folders, and clearDirectory
 * empties a folder without removing it.
 */
package com.lormetix.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class AppUtils {

    public static void log(String message) {
        FileUtils.logDebug(message);
    }

    // 0 gives emptyText: formatLong(0, "-") is "-", formatLong(2500, "-") is "2500".
    public static String formatLong(long value, String emptyText) {
        return value == 0 ? emptyText : String.valueOf(value);
    }

    public static String formatInt(int value, String emptyText) {
        // The int widens to long, so the same rule holds: 0 gives emptyText.
        return formatLong(value, emptyText);
    }

    // The value with the given decimals ("12.5" for 12.46 and 1); emptyText when it rounds to 0.
    public static String formatDecimal(double value, String emptyText, int decimals) {
        // FontUtils.round hands NaN back unchanged, and NaN never equals 0, so NaN is caught
        // first. Example: formatDecimal(0.04, "-", 1) rounds to 0.0 and gives "-".
        if (Double.isNaN(value) || FontUtils.round(value, decimals) == 0) return emptyText;
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    // A price in the catalog's currency converted with rate (units per one of the shown
    // currency): value / rate. A rate of 0 leaves the value as it is.
    public static double getRatio(double rate, double value) {
        // Example: rate 90 and value 450 give 5.0.
        return rate == 0 ? value : value / rate;
    }

    // formatWithLeadingZeros(7, 2) is "07"; longer numbers stay whole.
    public static String formatWithLeadingZeros(int value, int width) {
        return String.format(Locale.US, "%0" + width + "d", value);
    }

    // Splits at the literal separator and trims each part; empty parts are kept only when asked.
    public static String[] splitTrimmed(String value, String separator, boolean keepEmpty) {
        List<String> result = new ArrayList<>();
        if (value != null) {
            // Pattern.quote makes characters such as "." or "|" split literally. The limit -1
            // keeps trailing empty parts. So "a, ,b," split at "," gives {"a", "", "b", ""} with
            // keepEmpty and {"a", "b"} without it. A null value gives an empty array.
            for (String s : value.split(Pattern.quote(separator), -1)) {
                s = s.trim();
                if (keepEmpty || !s.isEmpty()) result.add(s);
            }
        }
        return result.toArray(new String[0]);
    }

    // {"3", " 7"} gives {3, 7}; blank or non-numeric entries are skipped.
    public static int[] parseIntArray(String[] values) {
        // Sized for every entry, then cut down to the n that parsed. "12.5" is not an int and is
        // skipped here, unlike getIntAttr.
        int[] result = new int[values.length];
        int n = 0;
        for (String s : values) {
            try {
                result[n] = Integer.parseInt(s.trim());
                n++;
            } catch (NumberFormatException e) {
                // skip
            }
        }
        int[] exact = new int[n];
        System.arraycopy(result, 0, exact, 0, n);
        return exact;
    }

    @SuppressWarnings("deprecation")
    public static void setHtmlText(TextView view, String html) {
        if (html == null) html = "";
        // API 24 and later take the flag form. FROM_HTML_MODE_LEGACY keeps the layout of the older
        // one-argument call. A null text shows as empty.
        view.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html));
    }

    public static boolean isLandscapeRotation(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // True when the permission is held; otherwise asks for it (the answer comes to the
    // activity's onRequestPermissionsResult with requestCode) and returns false.
    public static boolean requestPermission(Activity activity, String permission, int requestCode) {
        return requestPermissions(activity, new String[] { permission }, requestCode);
    }

    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true; // granted at install
        for (String permission : permissions) {
            // The whole array is requested as soon as one permission is missing, so a single
            // answer covers all of them. True comes back only when every permission is already
            // held.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    // The photo folder with a trailing "/".
    public static String getBasePath() {
        // getAppDir makes the folder when it is missing. The trailing "/" lets callers append a
        // file name directly.
        return FileUtils.getAppDir(null).getAbsolutePath() + "/";
    }

    public static File getPhotosDir(Context context) {
        return FileUtils.getAppDir(context);
    }

    public static File getThumbsDir(Context context) {
        return FileUtils.getThumbsDir();
    }

    // The folder of the SharedPreferences files.
    public static File getPreferencesDir(Context context) {
        // Built from the app's data folder; this only names the folder and doesn't make it.
        return new File(context.getApplicationInfo().dataDir, "shared_prefs");
    }

    // The file path of a stored picture: a "file:" or "content:" Uri is resolved, a plain path
    // is returned as it is, null gives "".
    public static String getRealPath(Context context, String value) {
        if (value == null) return "";
        if (value.startsWith("file:") || value.startsWith("content:")) {
            // When no path comes back, the Uri text itself is returned.
            String path = UriPathResolver.getPathFromUri(context, Uri.parse(value));
            return path != null ? path : value;
        }
        return value;
    }

    public static void copyFile(File source, File dest) throws IOException {
        File parent = dest.getParentFile();
        // Parent folders are made first so FileOutputStream can open dest.
        if (parent != null && !parent.isDirectory()) parent.mkdirs();
        // Both streams are closed even when a read or write throws. An existing dest is
        // overwritten.
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    public static boolean deleteFile(File file) {
        return FileUtils.deleteFile(file);
    }

    // Deletes what the folder holds and keeps the folder; subfolders go too when recursive.
    public static void clearDirectory(File dir, boolean recursive) {
        // listFiles gives null when dir is not a folder or can't be listed; then nothing is
        // deleted.
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    // The contents go first because File.delete removes only empty folders.
                    // Without recursive, subfolders and all they hold stay.
                    clearDirectory(file, true);
                    file.delete();
                }
            } else {
                file.delete();
            }
        }
    }
}
