package com.ralnerex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.lormetix.common.Callback;
import com.lormetix.common.ConfirmCallback;
import com.lormetix.common.ConfirmDialogFragment;

public class SettingsActivity extends android.support.v7.app.e implements android.support.v4.app.p.b,
        android.support.v7.preference.e.b, android.support.v7.preference.e.d,
        net.xpece.android.support.preference.h.a.a_2 {
    private net.xpece.android.support.preference.h.a fragmentAnimator;
    private SettingsFragment settingsFragment;

    @SuppressLint("PrivateResource")
    @Override
    protected void onCreate(Bundle savedState) {
        // The locale is synced before super.onCreate so the layout and strings loaded below
        // already use the configured language.
        AppConfig.getInstance().syncLocale(this);
        super.onCreate(savedState);

        setContentView(R.layout.activity_settings);
        fragmentAnimator = new net.xpece.android.support.preference.h.a(this, R.anim.abc_fade_in, R.anim.abc_fade_out, R.anim.abc_fade_in, R.anim.abc_fade_out);

        // On a fresh start the fragment is created and added under the tag "Settings". After
        // recreation the restored instance is found by that same tag, so the two tags must stay
        // equal.
        if (savedState == null) {
            settingsFragment = SettingsFragment.newInstance(null, this);
            e().a()
                    .a(R.id.container, settingsFragment, "Settings")
                    .b();
        } else {
            settingsFragment = (SettingsFragment) e().a("Settings");
        }

        e().a(this);

        AppConfig.setupToolbar(this, getString(R.string.menu_settings), "");
    }

    @Override
    public boolean a(android.support.v7.preference.e preferenceFragmentCompat, PreferenceScreen preferenceScreen) {
        fragmentAnimator.a(e(), preferenceFragmentCompat, preferenceScreen);

        return true;
    }

    @Override
    public void a() {
        // Re-reads the fragment by its tag so the field follows the instance that is current after
        // the change.
        settingsFragment = (SettingsFragment) e().a("Settings");
    }

    @Override
    public android.support.v7.preference.e a(String rootKey) {
        return SettingsFragment.newInstance(rootKey, this);
    }

    @Override
    public boolean a(android.support.v7.preference.e preferenceFragmentCompat, Preference preference) {
        // Returns false for every preference; this activity adds no handling of its own.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        /*
         * Check the permissions. Display appropriate dialogs.
         */
        switch (requestCode) {
            // Codes 103 and 104 must match the ones used when the permissions were requested. An
            // empty grantResults, from a cancelled request, or a denial shows no dialog.
            case 103:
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
        // Both dialogs share the tag "backup_and_restore".
        confirmFragment.a(e(), "backup_and_restore");
    }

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
                        // The main screen is restarted with CLEAR_TOP and NEW_TASK whatever result
                        // the recovery reports.
                        Intent intent = new Intent(SettingsActivity.this,  MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                backupManager.recover();
            }
        };
        confirmFragment.a(e(), "backup_and_restore");
    }
}
