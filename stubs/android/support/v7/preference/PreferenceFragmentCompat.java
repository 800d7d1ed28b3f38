// Stand-in for the Android support library's PreferenceFragmentCompat (android.support.v7.preference), built on the framework's preferences.
package android.support.v7.preference;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import android.support.v4.app.Fragment;

/**
 * Lists the framework preferences of an XML (or of one nested screen in it, by key). Clicks on a
 * nested screen go to the host's OnPreferenceStartScreenCallback, other clicks to its
 * OnPreferenceStartFragmentCallback, then to the preference itself.
 */
public abstract class PreferenceFragmentCompat extends Fragment {
    public static final String ARG_PREFERENCE_ROOT =
            "android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT";

    public interface OnPreferenceStartFragmentCallback {
        boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference preference);
    }

    public interface OnPreferenceStartScreenCallback {
        boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen screen);
    }

    private PreferenceManager manager;
    private android.preference.PreferenceScreen screen;
    private ListView list;

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = new PreferenceManager(getActivity(), 100);
        Bundle args = getArguments();
        onCreatePreferences(savedInstanceState, args == null ? null : args.getString(ARG_PREFERENCE_ROOT));
    }

    public void setPreferencesFromResource(int xmlRes, String rootKey) {
        android.preference.PreferenceScreen root = manager.inflateFromResource(getActivity(), xmlRes, null);
        if (rootKey != null) {
            // The nested screen's preferences move to a screen of their own.
            PreferenceGroup nested = (PreferenceGroup) root.findPreference(rootKey);
            root = manager.createPreferenceScreen(getActivity());
            while (nested.getPreferenceCount() > 0) {
                android.preference.Preference preference = nested.getPreference(0);
                nested.removePreference(preference);
                root.addPreference(preference);
            }
        }
        screen = root;
        if (list != null) {
            bind();
        }
    }

    public android.preference.Preference findPreference(CharSequence key) {
        return screen == null ? null : screen.findPreference(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(getActivity());
        list.setId(android.R.id.list);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (screen != null) {
            bind();
        }
        return list;
    }

    private void bind() {
        screen.bind(list);
        list.setOnItemClickListener((parent, view, position, id) ->
                onClick((android.preference.Preference) parent.getItemAtPosition(position)));
    }

    private void onClick(android.preference.Preference preference) {
        Activity host = getActivity();
        if (preference instanceof PreferenceScreen) {
            if (host instanceof OnPreferenceStartScreenCallback) {
                ((OnPreferenceStartScreenCallback) host).onPreferenceStartScreen(this, (PreferenceScreen) preference);
            }
            return;
        }
        // Every click on this package's Preference reaches the callback before performClick; the
        // library calls onPreferenceStartFragment only for preferences that name a fragment, after
        // their own click listener.
        if (preference instanceof Preference && host instanceof OnPreferenceStartFragmentCallback
                && ((OnPreferenceStartFragmentCallback) host).onPreferenceStartFragment(this, (Preference) preference)) {
            return;
        }
        preference.performClick(screen);
    }
}
