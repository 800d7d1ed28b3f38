// Stand-in for the Android support library's AppCompatActivity base (obfuscated as e), built on the framework.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

/** The toolbar becomes the framework action bar (the theme must have none of its own). */
public class e extends FragmentActivity {
    /** setSupportActionBar */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** getSupportActionBar */
    public a g() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
