// Stand-in for the Android support library's MultiDex (obfuscated as android.support.b.a): nothing to install here.
package android.support.b;

import android.content.Context;

public final class a {
    private a() {
    }

    /** install */
    public static void a(Context context) {
    }
}
