// Stand-in for the Android support library's FragmentManager (android.support.v4.app), built on the framework.
package android.support.v4.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Holds the support fragments of one FragmentActivity and moves them through their lifecycle.
 * Transactions run at once when committed.
 */
public class FragmentManager {
    public interface OnBackStackChangedListener {
        void onBackStackChanged();
    }

    private static final String SAVED_FRAGMENTS = "android:support:fragments";
    private static final String SAVED_LAYOUT_FRAGMENTS = "android:support:layout_fragments";

    final FragmentActivity activity;
    final ArrayList<Fragment> added = new ArrayList<>();
    // Every fragment ever attached; the index is the one carried in request codes.
    final ArrayList<Fragment> all = new ArrayList<>();
    private final ArrayList<ArrayList<FragmentTransaction.Op>> backStack = new ArrayList<>();
    private final ArrayList<OnBackStackChangedListener> listeners = new ArrayList<>();
    private int state = Fragment.INITIALIZING;
    // The saved states of the last activity's layout fragments, by view id.
    private Bundle layoutStates;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).id == id) {
                return added.get(i);
            }
        }
        return null;
    }

    /**
     * Only added fragments are searched; the library also finds ones that are active but only on
     * the back stack.
     */
    public Fragment findFragmentByTag(String tag) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (tag != null && tag.equals(added.get(i).tag)) {
                return added.get(i);
            }
        }
        return null;
    }

    public void addOnBackStackChangedListener(OnBackStackChangedListener listener) {
        listeners.add(listener);
    }

    public boolean popBackStackImmediate() {
        if (backStack.isEmpty()) {
            return false;
        }
        ArrayList<FragmentTransaction.Op> ops = backStack.remove(backStack.size() - 1);
        for (int i = ops.size() - 1; i >= 0; i--) {
            FragmentTransaction.Op op = ops.get(i);
            if (op.cmd == FragmentTransaction.ADD) {
                remove(op.fragment, false);
            } else {
                add(op.fragment);
            }
        }
        notifyBackStackChanged();
        return true;
    }

    void execute(FragmentTransaction transaction) {
        ArrayList<FragmentTransaction.Op> done = new ArrayList<>();
        for (FragmentTransaction.Op op : transaction.ops) {
            Fragment f = op.fragment;
            if (op.cmd == FragmentTransaction.REMOVE) {
                remove(f, transaction.addToBackStack);
                done.add(op);
                continue;
            }
            if (op.cmd == FragmentTransaction.REPLACE) {
                for (Fragment old : new ArrayList<>(added)) {
                    if (old != f && old.containerId == f.containerId) {
                        remove(old, transaction.addToBackStack);
                        done.add(new FragmentTransaction.Op(FragmentTransaction.REMOVE, old));
                    }
                }
            }
            add(f);
            done.add(new FragmentTransaction.Op(FragmentTransaction.ADD, f));
        }
        if (transaction.addToBackStack) {
            backStack.add(done);
            notifyBackStackChanged();
        }
    }

    private void notifyBackStackChanged() {
        for (OnBackStackChangedListener listener : new ArrayList<>(listeners)) {
            listener.onBackStackChanged();
        }
    }

    private void add(Fragment f) {
        // Adding a fragment that is already added passes quietly here; the library throws
        // IllegalStateException.
        if (!added.contains(f)) {
            added.add(f);
        }
        f.added = true;
        moveToState(f, state);
        if (f.hasMenu) {
            activity.invalidateOptionsMenu();
        }
    }

    // A fragment kept for the back stack only loses its view; otherwise it is destroyed.
    private void remove(Fragment f, boolean keep) {
        added.remove(f);
        f.added = false;
        moveToState(f, keep ? Fragment.CREATED : Fragment.INITIALIZING);
        if (f.hasMenu) {
            activity.invalidateOptionsMenu();
        }
    }

    /** Creates a fragment named by a <fragment> tag while its layout is inflated. */
    View inflated(String className, int id, String tag, ViewGroup parent) {
        Fragment f = Fragment.instantiate(activity, className);
        f.fromLayout = true;
        f.id = id;
        f.tag = tag;
        f.added = true;
        f.saved = layoutStates != null ? layoutStates.getBundle(String.valueOf(id)) : null;
        added.add(f);
        moveToState(f, Fragment.CREATED);
        f.view = f.onCreateView(activity.getLayoutInflater(), parent, f.saved);
        if (f.view == null) {
            throw new IllegalStateException("Fragment " + className + " did not create a view.");
        }
        if (id != View.NO_ID) {
            f.view.setId(id);
        }
        f.onViewCreated(f.view, f.saved);
        if (state > Fragment.CREATED) {
            moveToState(f, state);
        }
        return f.view;
    }

    void setState(int newState) {
        state = newState;
        for (Fragment f : new ArrayList<>(newState == Fragment.INITIALIZING ? all : added)) {
            moveToState(f, newState);
        }
    }

    private void moveToState(Fragment f, int target) {
        while (f.state < target) {
            f.state++;
            switch (f.state) {
                case Fragment.CREATED:
                    f.host = activity;
                    f.manager = this;
                    if (!all.contains(f)) {
                        all.add(f);
                    }
                    f.onAttach(activity);
                    f.onCreate(f.saved);
                    break;
                case Fragment.ACTIVITY_CREATED:
                    if (f.view == null) {
                        createView(f);
                    }
                    f.performActivityCreated();
                    break;
                case Fragment.STARTED:
                    f.performStart();
                    break;
                default:
                    f.onResume();
                    break;
            }
        }
        while (f.state > target) {
            f.state--;
            // Stepping down from STARTED to ACTIVITY_CREATED calls nothing here; the library calls
            // onStop at that step.
            switch (f.state) {
                case Fragment.STARTED:
                    f.onPause();
                    break;
                case Fragment.CREATED:
                    f.performDestroyView();
                    if (f.view != null && f.view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) f.view.getParent()).removeView(f.view);
                    }
                    f.view = null;
                    break;
                case Fragment.INITIALIZING:
                    f.onDestroy();
                    f.onDetach();
                    f.host = null;
                    break;
            }
        }
    }

    private void createView(Fragment f) {
        ViewGroup container = null;
        if (f.containerId != 0) {
            container = activity.findViewById(f.containerId);
            if (container == null) {
                throw new IllegalArgumentException("No view found for id 0x"
                        + Integer.toHexString(f.containerId) + " for fragment " + f);
            }
        }
        f.view = f.onCreateView(activity.getLayoutInflater(), container, f.saved);
        if (f.view != null) {
            if (container != null) {
                container.addView(f.view);
            }
            f.onViewCreated(f.view, f.saved);
        }
    }

    /**
     * Keeps the fragments added into containers, to be made again in the re-created activity, and
     * the states of the layout fragments, which its layout makes again.
     */
    void save(Bundle outState) {
        ArrayList<Bundle> list = new ArrayList<>();
        Bundle layout = new Bundle();
        for (Fragment f : added) {
            if (f.fromLayout && f.id != View.NO_ID) {
                Bundle fragmentState = new Bundle();
                f.onSaveInstanceState(fragmentState);
                layout.putBundle(String.valueOf(f.id), fragmentState);
            }
            // Fragments without a container, dialog fragments among them, and the back stack are
            // not kept here; the library keeps every active fragment, its view state and the back
            // stack.
            if (f.containerId != 0 && !f.paged) {
                Bundle b = new Bundle();
                b.putString("class", f.getClass().getName());
                b.putInt("id", f.containerId);
                b.putString("tag", f.tag);
                b.putBundle("args", f.args);
                Bundle fragmentState = new Bundle();
                f.onSaveInstanceState(fragmentState);
                b.putBundle("state", fragmentState);
                list.add(b);
            }
        }
        outState.putParcelableArrayList(SAVED_FRAGMENTS, list);
        outState.putBundle(SAVED_LAYOUT_FRAGMENTS, layout);
    }

    void restore(Bundle savedState) {
        layoutStates = savedState == null ? null : savedState.getBundle(SAVED_LAYOUT_FRAGMENTS);
        ArrayList<Bundle> list = savedState == null ? null
                : savedState.<Bundle>getParcelableArrayList(SAVED_FRAGMENTS);
        if (list == null) {
            return;
        }
        for (Bundle b : list) {
            Fragment f = Fragment.instantiate(activity, b.getString("class"));
            f.args = b.getBundle("args");
            f.saved = b.getBundle("state");
            beginTransaction().add(b.getInt("id"), f, b.getString("tag")).commit();
        }
    }
}
