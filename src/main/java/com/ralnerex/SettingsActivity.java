/*
 * Hosts the settings preference screens and the backup and recovery prompts. The root
 * SettingsFragment is kept under the tag "Settings". Nested screens are opened by a
 * ReplaceFragment strategy that builds a new fragment for each root key and uses fade animations.
 * Permission results for request codes 103 and 104 open the backup or recovery confirmation, and a
 * finished recovery restarts MainActivity.
 */
package com.ralnerex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

import com.lormetix.common.Callback;
import com.lormetix.common.ConfirmCallback;
import com.lormetix.common.ConfirmDialogFragment;

import net.xpece.android.support.preference.PreferenceScreenNavigationStrategy;

public class SettingsActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener,
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback,
        PreferenceScreenNavigationStrategy.ReplaceFragment.Callbacks {
    private PreferenceScreenNavigationStrategy.ReplaceFragment fragmentAnimator;
    private SettingsFragment settingsFragment;

    @SuppressLint("PrivateResource")
    @Override
    protected void onCreate(Bundle savedState) {
        // Runs before super.onCreate and setContentView, so the layout and title are loaded from
        // resources that are already in the stored language.
        AppConfig.getInstance().syncLocale(this);
        super.onCreate(savedState);

        setContentView(R.layout.activity_settings);
        fragmentAnimator = new PreferenceScreenNavigationStrategy.ReplaceFragment(this, R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out);

        // On a fresh start the fragment is added; after recreation the fragment manager restores
        // it, so it is only looked up by its tag.
        if (savedState == null) {
            settingsFragment = SettingsFragment.newInstance(null, this);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, settingsFragment, "Settings")
                    .commit();
        } else {
            settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("Settings");
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        AppConfig.setupToolbar(this, getString(R.string.menu_settings), "");
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragmentCompat, PreferenceScreen preferenceScreen) {
        // Returning true tells the preference fragment that this activity handled the screen
        // change.
        fragmentAnimator.onPreferenceStartScreen(getSupportFragmentManager(), preferenceFragmentCompat, preferenceScreen);

        return true;
    }

    @Override
    public void onBackStackChanged() {
        // The reference is re-read after every back stack change so it follows whatever fragment
        // currently carries the "Settings" tag.
        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("Settings");
    }

    @Override
    public PreferenceFragmentCompat onBuildPreferenceFragment(String rootKey) {
        return SettingsFragment.newInstance(rootKey, this);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat preferenceFragmentCompat, Preference preference) {
        // Returns false, reporting that this activity does not handle fragment preferences.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        /*
         * Check the permissions. Display appropriate dialogs.
         */
        switch (requestCode) {
            case 103:
                // Each dialog opens only when the first result is a grant; a denied or empty
                // result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showBackupDialog(this);
                }
                break;
            case 104:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showRecoveryDialog(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a warning confirmation under the "backup_and_restore" tag; BackupManager is created
     * only once the user confirms, with this activity as its context.
     */
    private void showBackupDialog(Context context) {
        ConfirmDialogFragment confirmFragment = new ConfirmDialogFragment();
        confirmFragment.setContentFromResources(R.string.menu_backup_title,
                R.string.menu_backup, R.drawable.ic_warning_black_24dp,
                context.getResources());
        // The backup starts only from the OK button's confirmCallback.
        confirmFragment.confirmCallback = new ConfirmCallback() {
            @Override
            public void onConfirm(DialogInterface dialog, Bundle params) {
                BackupManager backupManager = new BackupManager(SettingsActivity.this);
                backupManager.backup();
            }
        };
        confirmFragment.show(getSupportFragmentManager(), "backup_and_restore");
    }

    /**
     * Unlike the backup prompt, recovery sets a listener before recover() runs, so the result
     * callback is in place when it fires.
     */
    private void showRecoveryDialog(Context context) {
        ConfirmDialogFragment confirmFragment = new ConfirmDialogFragment();
        confirmFragment.setContentFromResources(R.string.menu_recovery,
                R.string.qry_recovery, R.drawable.ic_warning_black_24dp,
                context.getResources());
        confirmFragment.confirmCallback = new ConfirmCallback() {
            @Override
            public void onConfirm(DialogInterface dialog, Bundle params) {
                BackupManager backupManager = new BackupManager(SettingsActivity.this);
                backupManager.setListener(new Callback() {
                    @Override
                    public void onResult(boolean result) {
                        // The result flag is not checked: MainActivity is started with CLEAR_TOP
                        // and NEW_TASK whether recovery reports success or failure, which clears
                        // any activities above an existing MainActivity.
                        Intent intent = new Intent(SettingsActivity.this,  MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                backupManager.recover();
            }
        };
        confirmFragment.show(getSupportFragmentManager(), "backup_and_restore");
    }
}
