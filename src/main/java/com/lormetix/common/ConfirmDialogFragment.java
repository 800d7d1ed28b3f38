/*
 * Adds a Cancel button to the OK dialog of MessageDialogFragment. OK still goes to
 * confirmCallback, and Cancel calls cancelListener with the fragment's arguments.
 */
package com.lormetix.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

// A question with OK and Cancel.
public class ConfirmDialogFragment extends MessageDialogFragment {

    /**
     * Optional; when null, Cancel only closes the dialog. Only the button calls it, not Back or a
     * touch outside.
     */
    public DialogCancelListener cancelListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return newBuilderWithOk()
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancelListener != null) cancelListener.onCancel(dialog, params());
                    }
                })
                .create();
    }
}
