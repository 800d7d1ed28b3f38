// Stand-in for the Android support library's FragmentPagerAdapter (obfuscated as s), built on the framework.
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class s {
    private final FragmentManager manager;

    public s(FragmentManager manager) {
        this.manager = manager;
    }

    /** getCount */
    public abstract int b();

    /** getItem */
    public abstract Fragment a(int position);

    /** getPageTitle */
    public CharSequence b(int position) {
        return null;
    }

    /** Adds the page's fragment into the pager (the container). */
    public Fragment instantiateItem(ViewGroup container, int position) {
        Fragment f = a(position);
        f.paged = true;
        manager.beginTransaction()
                .add(container.getId(), f, "android:switcher:" + container.getId() + ":" + position)
                .commit();
        return f;
    }
}
