/*
 * Copies all entries of one SharedPreferences into another through one editor, keeping each
 * value's type.
 */
package com.lormetix.common;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class PreferenceUtils {

    // Copies every entry of source into target; with clearTarget false the other entries of
    // target stay (a merge).
    @SuppressWarnings("unchecked")
    public static void copyPreferences(SharedPreferences source, SharedPreferences target, boolean clearTarget) {
        SharedPreferences.Editor editor = target.edit();
        // An editor applies clear before the puts on commit, so the copied entries survive it.
        if (clearTarget) editor.clear();
        for (Map.Entry<String, ?> entry : source.getAll().entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) editor.putString(key, (String) value);
            else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else if (value instanceof Long) editor.putLong(key, (Long) value);
            else if (value instanceof Float) editor.putFloat(key, (Float) value);
            else if (value instanceof Set) editor.putStringSet(key, (Set<String>) value);
        }
        // commit writes before it returns, on the calling thread, so target is complete
        // afterwards.
        editor.commit();
    }
}
