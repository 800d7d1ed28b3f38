/*
 * Inflates the preference screen for a root key and, while resumed, listens for preference changes
 * and reapplies them through AppConfig. The activity is recreated when the language changes. The
 * backup and recovery entries go to the hosting activity's onRequestPermissionsResult with request
 * codes 103 and 104, either at once or after the permission dialog.
 */
package com.ralnerex;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.lormetix.common.AppUtils;

/**
 * Shows the settings, or the nested screen named by rootKey. A change is loaded into AppConfig at
 * once; the currency rates are fetched again off the UI thread.
 */
public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    static SettingsFragment newInstance(String rootKey, Context context) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        // PreferenceFragmentCompat passes this argument to onCreatePreferences as rootKey, which
        // chooses the nested screen to show.
        args.putString(ARG_PREFERENCE_ROOT, rootKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        Preference backup = findPreference("backup");
        // Only the screen that holds backup gets the listeners; recovery is looked up on that same
        // screen.
        if (backup != null) {
            backup.setOnPreferenceClickListener(new StorageRequest(103));
            findPreference("recovery").setOnPreferenceClickListener(new StorageRequest(104));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so only changes made while this screen is
        // visible are handled.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // The application context stays usable after recreate replaces the activity below, so the
        // background task uses it.
        final Context context = getActivity().getApplicationContext();
        final AppConfig settings = AppConfig.getInstance();
        int languageIndex = settings.languageIndex;
        // Every key reloads all settings; the language index taken just before tells whether the
        // language changed.
        settings.loadSettings(context);
        if (settings.languageIndex != languageIndex) {
            settings.applyLocale(getActivity());
            getActivity().recreate();
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                settings.getCatalogRate(context);
                settings.getCollectionRate(context);
                return null;
            }
        }.execute();
    }

    /**
     * Backup and recovery ask for the storage permission; the activity shows their dialogs from
     * onRequestPermissionsResult, where a permission that is held already goes at once.
     */
    private class StorageRequest implements Preference.OnPreferenceClickListener {
        private final int requestCode;

        StorageRequest(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // A true result makes the activity handle requestCode now with a granted result; the
            // code tells backup from recovery.
            if (AppUtils.requestPermission(getActivity(), permissions[0], requestCode)) {
                getActivity().onRequestPermissionsResult(requestCode, permissions,
                        new int[] {PackageManager.PERMISSION_GRANTED});
            }
            // Returning true marks the click as handled.
            return true;
        }
    }
}
