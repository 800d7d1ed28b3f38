/*
 * Holds the cancelable flag and the two listeners that the app's dialogs share, and applies the
 * flag when the fragment is created.
 */
package com.lormetix.common;

import android.os.Bundle;

// Base of the app's own dialogs: they build the dialog and call these listeners.
public class SimpleDialogFragment extends BaseDialogFragment {

    // false: back or a touch outside doesn't close the dialog.
    public boolean cancelable = true;
    public ClearCallback primaryListener;
    public ConfirmCallback secondaryListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is read only here, so it must be set before the fragment is created; changing
        // it later has no effect on the dialog.
        setCancelable(cancelable);
    }
}
