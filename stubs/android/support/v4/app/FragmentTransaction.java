// Stand-in for the Android support library's FragmentTransaction (android.support.v4.app), built on the framework.
package android.support.v4.app;

import java.util.ArrayList;

/** Commit runs the operations at once; custom animations are not played. */
public class FragmentTransaction {
    static final int ADD = 1;
    static final int REPLACE = 2;
    static final int REMOVE = 3;

    static final class Op {
        final int cmd;
        final Fragment fragment;

        Op(int cmd, Fragment fragment) {
            this.cmd = cmd;
            this.fragment = fragment;
        }
    }

    private final FragmentManager manager;
    final ArrayList<Op> ops = new ArrayList<>();
    boolean addToBackStack;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    private FragmentTransaction op(int cmd, int containerId, Fragment fragment, String tag) {
        fragment.id = containerId;
        fragment.containerId = containerId;
        // Any earlier tag or container id is overwritten; the library throws IllegalStateException
        // when either would change.
        fragment.tag = tag;
        ops.add(new Op(cmd, fragment));
        return this;
    }

    public FragmentTransaction add(int containerId, Fragment fragment, String tag) {
        return op(ADD, containerId, fragment, tag);
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return op(ADD, 0, fragment, tag);
    }

    public FragmentTransaction replace(int containerId, Fragment fragment, String tag) {
        return op(REPLACE, containerId, fragment, tag);
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(new Op(REMOVE, fragment));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        addToBackStack = true;
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        return this;
    }

    public int commit() {
        manager.execute(this);
        // Always 0 here; the library returns the back stack entry's id, or a negative number when
        // not added to the back stack.
        return 0;
    }
}
