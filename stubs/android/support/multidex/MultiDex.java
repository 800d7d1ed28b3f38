// Stand-in for the Android support library's MultiDex (android.support.multidex): nothing to install here.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    /**
     * Empty here; the library loads secondary dex files on platforms without native multidex.
     */
    public static void install(Context context) {
    }
}
