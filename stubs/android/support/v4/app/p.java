// Stand-in for the Android support library's FragmentManager base (obfuscated as p), built on the framework.
package android.support.v4.app;

public abstract class p {
    /** Back stack change listener (onBackStackChanged). */
    public interface b {
        void a();
    }

    /** beginTransaction */
    public abstract FragmentTransaction a();

    /** findFragmentByTag */
    public abstract Fragment a(String tag);

    /** addOnBackStackChangedListener */
    public abstract void a(b listener);
}
