/*
 * Receives the OK button of the library's dialogs, with the dialog and a bundle: the fragment's
 * arguments, or the picked date for DatePickerFragment.
 */
package com.lormetix.common;

import android.content.DialogInterface;
import android.os.Bundle;

public interface ConfirmCallback {
    void onConfirm(DialogInterface dialog, Bundle params);
}
