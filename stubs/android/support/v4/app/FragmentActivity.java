// Stand-in for the Android support library's FragmentActivity (android.support.v4.app), built on the framework.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Drives the support fragments: creates those named in layouts, passes on the lifecycle, the
 * options menu, activity results and the back key.
 */
public class FragmentActivity extends Activity {
    // Sorted by attribute id, as obtainStyledAttributes wants.
    private static final int[] FRAGMENT_ATTRS = {android.R.attr.name, android.R.attr.id, android.R.attr.tag};

    private final FragmentManager fragments = new FragmentManager(this);
    private LoaderManager loaders;

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    public LoaderManager getSupportLoaderManager() {
        if (loaders == null) {
            loaders = new LoaderManager();
        }
        return loaders;
    }

    /**
     * The window's inflater asks the activity for every tag; a <fragment> naming a support
     * fragment is made here, any other goes on to the framework (android.app.Fragment included).
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) {
            return super.onCreateView(parent, name, context, attrs);
        }
        TypedArray a = context.obtainStyledAttributes(attrs, FRAGMENT_ATTRS);
        String className = attrs.getAttributeValue(null, "class");
        if (className == null) {
            className = a.getString(0);
        }
        int id = a.getResourceId(1, View.NO_ID);
        String tag = a.getString(2);
        a.recycle();
        try {
            if (!Fragment.class.isAssignableFrom(Class.forName(className, false, getClassLoader()))) {
                return super.onCreateView(parent, name, context, attrs);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unknown fragment class " + className, e);
        }
        // Each inflation makes a new fragment; the library first reuses one with the same id or
        // tag and throws when there is no id, no tag and no parent id.
        return fragments.inflated(className, id, tag, (ViewGroup) parent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.restore(savedInstanceState);
        fragments.setState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.setState(Fragment.ACTIVITY_CREATED);
        fragments.setState(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragments.setState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        fragments.setState(Fragment.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        fragments.setState(Fragment.ACTIVITY_CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (loaders != null) {
            loaders.destroy();
        }
        fragments.setState(Fragment.INITIALIZING);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing marks the state as saved, so later commits still run; the library throws
        // IllegalStateException for them.
        fragments.save(outState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean show = super.onPrepareOptionsMenu(menu);
        // Fragments get no onCreateOptionsMenu call here, only onPrepareOptionsMenu; the library
        // calls both.
        for (Fragment f : menuFragments()) {
            f.onPrepareOptionsMenu(menu);
            show = true;
        }
        return show;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        for (Fragment f : menuFragments()) {
            if (f.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    private ArrayList<Fragment> menuFragments() {
        ArrayList<Fragment> list = new ArrayList<>();
        for (Fragment f : fragments.added) {
            if (f.hasMenu && f.state >= Fragment.CREATED) {
                list.add(f);
            }
        }
        return list;
    }

    /** Results of Fragment.startActivityForResult carry the fragment's index in the upper bits. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 16) - 1;
        // An index with no fragment goes on to the activity with the full code; the library drops
        // such a result with a log warning.
        if (index >= 0 && index < fragments.all.size()) {
            fragments.all.get(index).onActivityResult(requestCode & 0xffff, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!fragments.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
