// Stand-in for the Android support library's LinearLayoutCompat (obfuscated as am): its layout params.
package android.support.v7.widget;

import android.widget.LinearLayout;

public class am {
    public static class a extends LinearLayout.LayoutParams {
        public a(int width, int height) {
            super(width, height);
        }
    }
}
