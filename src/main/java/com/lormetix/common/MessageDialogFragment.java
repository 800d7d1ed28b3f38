/*
 * Shows the content set on BaseDialogFragment with one OK button. Subclasses such as
 * ConfirmDialogFragment reuse newBuilderWithOk and add their own buttons.
 */
package com.lormetix.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

// A message with an OK button.
public class MessageDialogFragment extends BaseDialogFragment {

    /**
     * Optional; when null, OK only closes the dialog. It receives the fragment's arguments.
     */
    public ConfirmCallback confirmCallback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return newBuilderWithOk().create();
    }

    // The content with an OK button that calls confirmCallback.
    protected AlertDialog.Builder newBuilderWithOk() {
        return newBuilder()
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirmCallback != null) confirmCallback.onConfirm(dialog, params());
                    }
                });
    }
}
