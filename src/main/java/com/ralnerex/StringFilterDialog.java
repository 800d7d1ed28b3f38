/*
 * Edits a single text condition on a filter field: the field's key is the title, its from value
 * fills an editable box, and its min value picks the spinner position. On OK, if secondaryListener
 * is set, the text and position are written into the argument bundle under "value" and "condition"
 * and passed on.
 */
package com.ralnerex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.lormetix.common.SimpleDialogFragment;

public class StringFilterDialog extends SimpleDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.edit_filter_string, null);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final Bundle args = getArguments();

        final FilterField field = args.getParcelable("field");

        String label = "", value = "";
        int minCode = 0;

        if (field != null) {
            label = field.getKey();
            minCode = field.getMinValue();
            value = field.getFromValue();
        }
        // The OK handler reads position 0 as no filter, so an unset condition opens on position 1.
        if (minCode == 0)
            minCode = 1;

        builder.setTitle(label);
        builder.setView(layout);

        final TextView valueView = (TextView) layout.findViewById(R.id.editFilterValue);
        // Unlike the picker-based dialogs, this box keeps its key listener and is typed into
        // directly.
        valueView.setText(value);

        final Spinner conditionSpinner = (Spinner) layout.findViewById(R.id.editFilterCondition);
        Context context = getActivity();
        Resources res = context.getResources();
        final String[] conditions = res.getStringArray(R.array.filter_embeded_expression);
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(context, conditions);

        conditionSpinner.setAdapter(adapter);
        conditionSpinner.setSelection(minCode);

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (secondaryListener != null) {
                    String value = valueView.getText().toString();
                    int code = conditionSpinner.getSelectedItemPosition();
                    // A condition is kept when a non-zero position has text, or at position 9 or
                    // above even with empty text. For example, position 2 with empty text reports
                    // condition 0 and an empty value.
                    if (  ((code != 0) && !value.isEmpty()) || (code >= 9)) {
                        // Written into the bundle from getArguments, so the listener also receives
                        // the original "field" entry.
                        args.putString("value", value);
                        args.putInt("condition", code);
                    } else {
                        args.putString("value", "");
                        args.putInt("condition", 0);
                    }
                    secondaryListener.onConfirm(dialog, args);
                }
            }
        });

        return builder.create();
    }

}
