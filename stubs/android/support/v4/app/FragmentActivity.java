// Stand-in for the Android support library's FragmentActivity (android.support.v4.app), built on the framework.
package android.support.v4.app;

public class FragmentActivity extends l {
}
