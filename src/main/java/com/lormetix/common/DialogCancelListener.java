/*
 * Receives the Cancel button of ConfirmDialogFragment, with the dialog and the fragment's
 * arguments.
 */
package com.lormetix.common;

import android.content.DialogInterface;
import android.os.Bundle;

public interface DialogCancelListener {
    void onCancel(DialogInterface dialog, Bundle params);
}
