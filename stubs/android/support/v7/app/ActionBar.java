// Stand-in for the Android support library's ActionBar (android.support.v7.app): wraps the framework action bar.
package android.support.v7.app;

public class ActionBar extends a {
    ActionBar(android.app.ActionBar bar) {
        super(bar);
    }
}
