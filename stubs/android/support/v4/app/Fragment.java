// Stand-in for the Android support library's Fragment (android.support.v4.app), built on the framework.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment managed by the FragmentManager of its FragmentActivity, which moves it through the
 * states below as the activity goes through its own lifecycle.
 */
public class Fragment {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int state = INITIALIZING;
    FragmentActivity host;
    FragmentManager manager;
    boolean added;
    boolean fromLayout;
    boolean paged;
    boolean hasMenu;
    int id;
    int containerId;
    String tag;
    View view;
    Bundle args;
    Bundle saved;

    static Fragment instantiate(Context context, String className) {
        try {
            return (Fragment) Class.forName(className, true, context.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to instantiate fragment " + className, e);
        }
    }

    public FragmentActivity getActivity() {
        return host;
    }

    public Resources getResources() {
        // Without a host this throws NullPointerException; the library throws
        // IllegalStateException.
        return host.getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public void setArguments(Bundle args) {
        this.args = args;
    }

    public Bundle getArguments() {
        return args;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        if (this.hasMenu != hasMenu) {
            this.hasMenu = hasMenu;
            if (isAdded()) {
                host.invalidateOptionsMenu();
            }
        }
    }

    // Instances are never re-created on configuration changes here, so there is nothing to keep.
    public void setRetainInstance(boolean retain) {
    }

    public View getView() {
        return view;
    }

    public final String getTag() {
        return tag;
    }

    public final int getId() {
        return id;
    }

    public final boolean isAdded() {
        return added && host != null;
    }

    public void startActivity(Intent intent) {
        // Without a host this throws NullPointerException here, where the library throws
        // IllegalStateException.
        host.startActivity(intent);
    }

    /**
     * The fragment's index rides in the upper bits; FragmentActivity.onActivityResult sends the
     * result back here.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
        host.startActivityForResult(intent, ((manager.all.indexOf(this) + 1) << 16) + requestCode);
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    // Steps the FragmentManager takes; DialogFragment adds its dialog to them.
    void performActivityCreated() {
        // Only clears the saved state; the library's step also calls onActivityCreated, which this
        // class lacks.
        saved = null;
    }

    void performStart() {
        onStart();
    }

    /**
     * Empty here; the library's step calls onDestroyView, which this class lacks.
     */
    void performDestroyView() {
    }
}
