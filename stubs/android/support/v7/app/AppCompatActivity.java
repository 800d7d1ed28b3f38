// Stand-in for the Android support library's AppCompatActivity (android.support.v7.app), built on the framework.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

/** The toolbar becomes the framework action bar (the theme must have none of its own). */
public class AppCompatActivity extends FragmentActivity {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        // A new wrapper on each call; the library keeps one ActionBar instance.
        return bar == null ? null : new ActionBar(bar);
    }
}
