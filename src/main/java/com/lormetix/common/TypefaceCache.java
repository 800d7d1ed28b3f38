/*
 * Caches typefaces by asset path in a static map guarded by the synchronized method, so each one
 * is created once per process.
 */
package com.lormetix.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

// Typefaces from assets, loaded once per name.
public class TypefaceCache {

    private static final Map<String, Typeface> cache = new HashMap<>();

    // Returns null when the asset can't be loaded.
    public static synchronized Typeface loadTypeface(String assetPath, Context context) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                // Only successful loads are stored; a failed load returns null and is tried again
                // on the next call.
                cache.put(assetPath, typeface);
            } catch (RuntimeException e) {
                FileUtils.logDebug("Typeface " + assetPath + ": " + e);
            }
        }
        return typeface;
    }
}
