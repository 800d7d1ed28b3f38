/*
 * Gives the app's folders under the external storage root and makes them when missing. It also
 * holds debug logging switched by LogSettings and small file helpers. getDir builds every path
 * from Constants.APP_NAME and a subfolder name, so the photo, thumb and temp folders sit side by
 * side. When a folder can't be made, getDir only logs it and returns the path anyway.
 */
package com.lormetix.common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

// The app's folders on external storage: <storage>/ralnerex/photos, thumbs and temp.
public class FileUtils {

    public static void logDebug(String message) {
        if (LogSettings.loggingEnabled) {
            // String.valueOf logs a null message as "null".
            Log.d(LogSettings.APP_TAG, String.valueOf(message));
        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // The photo folder, made when missing.
    public static File getAppDir(Context context) {
        return getDir("photos");
    }

    static File getThumbsDir() {
        return getDir("thumbs");
    }

    static File getTempDir() {
        return getDir("temp");
    }

    private static File getDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), Constants.APP_NAME + "/" + name);
        // mkdirs is reached only when the folder doesn't exist yet.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            logDebug("Can't make " + dir);
        }
        return dir;
    }

    // Where the camera writes a new picture before it is scaled down.
    public static File getTempImageFile(Context context) {
        // The name is fixed, so each capture overwrites the previous one.
        return new File(getTempDir(), "camera.jpg");
    }

    // A new photo name for one side of a coin: prefix "o" and id 12 give "o_12_<time>". The
    // "o_" / "r_" start is what the recovery of a backup looks for.
    public static String buildFileKey(String prefix, long id) {
        // Keys made for the same prefix and id differ only when they are made in different
        // milliseconds.
        return prefix + "_" + id + "_" + System.currentTimeMillis();
    }

    public static boolean deleteFile(File file) {
        // False when file is null, doesn't exist or can't be deleted.
        return file != null && file.exists() && file.delete();
    }
}
