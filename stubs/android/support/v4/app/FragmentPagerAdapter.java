// Stand-in for the Android support library's FragmentPagerAdapter (android.support.v4.app), built on the framework.
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public abstract int getCount();

    public abstract Fragment getItem(int position);

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Adds the page's fragment into the pager (the container). */
    public Fragment instantiateItem(ViewGroup container, int position) {
        // Always makes a new fragment through getItem; the library first reattaches a fragment
        // already found under this tag.
        Fragment f = getItem(position);
        f.paged = true;
        manager.beginTransaction()
                .add(container.getId(), f, "android:switcher:" + container.getId() + ":" + position)
                .commit();
        return f;
    }
}
