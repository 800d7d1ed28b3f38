// Stand-in for the xpece preference library's screen navigation helper (obfuscated as h.a), built on the support stand-ins.
package net.xpece.android.support.preference.h;

import android.support.v4.app.p;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.e;

/** Puts the fragment for a nested screen in place of the shown one, on the back stack. */
public class a {
    /** Callbacks: builds the fragment for a nested screen's key. */
    public interface a_2 {
        e a(String rootKey);
    }

    private final a_2 callbacks;
    private final int enter;
    private final int exit;
    private final int popEnter;
    private final int popExit;

    public a(a_2 callbacks, int enter, int exit, int popEnter, int popExit) {
        this.callbacks = callbacks;
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }

    /** onPreferenceStartScreen */
    public void a(p manager, e fragment, PreferenceScreen screen) {
        manager.a()
                .setCustomAnimations(enter, exit, popEnter, popExit)
                .replace(fragment.getId(), callbacks.a(screen.getKey()), fragment.getTag())
                .addToBackStack(screen.getKey())
                .commit();
    }
}
