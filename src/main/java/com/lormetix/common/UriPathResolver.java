/*
 * Gives callers a path they can open as a file, trying the cheaper sources before copying the
 * bytes.
 */
package com.lormetix.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UriPathResolver {

    // The file behind a picked picture: a file Uri's path, a content Uri's file (its _data
    // column), else a copy of its content in the app's temp folder; null when it can't be read.
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        // A Uri without a scheme is taken as a bare path.
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(scheme)) return null;

        String path = null;
        // Only the _data column is requested. A missing column, an empty cursor or a provider
        // error leaves path null and falls through to the copy.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) path = cursor.getString(index);
            }
        } catch (RuntimeException e) {
            FileUtils.logDebug("getPathFromUri: " + e);
        }
        // A reported path is used only when a file exists there; otherwise the content is copied.
        if (path != null && new File(path).isFile()) return path;

        // The copy is named after the current millisecond. A successful copy stays in the temp
        // folder; this method never deletes it.
        File copy = new File(FileUtils.getTempDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            FileUtils.logDebug("getPathFromUri: " + e);
            // Removes a partly written copy before giving up.
            copy.delete();
            return null;
        }
    }
}
