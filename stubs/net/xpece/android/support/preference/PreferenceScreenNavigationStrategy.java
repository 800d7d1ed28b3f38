// Stand-in for the xpece preference library's screen navigation helper, built on the support stand-ins.
package net.xpece.android.support.preference;

import android.support.v4.app.FragmentManager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

public abstract class PreferenceScreenNavigationStrategy {
    /** Puts the fragment for a nested screen in place of the shown one, on the back stack. */
    public static class ReplaceFragment extends PreferenceScreenNavigationStrategy {
        /** Builds the fragment for a nested screen's key. */
        public interface Callbacks {
            PreferenceFragmentCompat onBuildPreferenceFragment(String rootKey);
        }

        private final Callbacks callbacks;
        private final int enter;
        private final int exit;
        private final int popEnter;
        private final int popExit;

        public ReplaceFragment(Callbacks callbacks, int enter, int exit, int popEnter, int popExit) {
            this.callbacks = callbacks;
            this.enter = enter;
            this.exit = exit;
            this.popEnter = popEnter;
            this.popExit = popExit;
        }

        public void onPreferenceStartScreen(FragmentManager manager, PreferenceFragmentCompat fragment,
                                            PreferenceScreen screen) {
            manager.beginTransaction()
                    .setCustomAnimations(enter, exit, popEnter, popExit)
                    .replace(fragment.getId(), callbacks.onBuildPreferenceFragment(screen.getKey()), fragment.getTag())
                    .addToBackStack(screen.getKey())
                    .commit();
        }
    }
}
