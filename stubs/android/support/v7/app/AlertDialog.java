// Stand-in for the Android support library's AlertDialog (android.support.v7.app), built on the framework's.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog extends d {
    public static class Builder extends d.a {
        public Builder(Context context) {
            super(context);
        }
    }
}
