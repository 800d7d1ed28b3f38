/*
 * Receives the Clear button of DatePickerFragment, with the dialog and the fragment's arguments.
 */
package com.lormetix.common;

import android.content.DialogInterface;
import android.os.Bundle;

public interface ClearCallback {
    void onClear(DialogInterface dialog, Bundle params);
}
