// Stand-in for the Android support library's AppCompatActivity (android.support.v7.app), built on the framework.
package android.support.v7.app;

import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends e {
    public void setSupportActionBar(Toolbar toolbar) {
        a(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return (ActionBar) g();
    }
}
