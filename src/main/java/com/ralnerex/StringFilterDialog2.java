/*
 * Edits a string filter field with one condition spinner and one text value, starting from the
 * minValue and fromValue of the "field" parcelable. On OK it puts either the chosen "condition"
 * and "value" or the cleared pair 0 and "" into the fragment's arguments bundle. It then passes
 * that bundle, which still holds "field", to secondaryListener.onConfirm.
 */
package com.ralnerex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

public class StringFilterDialog2 extends com.lormetix.common.SimpleDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.edit_filter_string, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String value, title;
        int condition;

        Bundle arguments = getArguments();
        FilterField filterField = arguments.getParcelable("field");

        if (filterField != null) {
            title = filterField.getKey();
            condition = filterField.getMinValue();
            value = filterField.getFromValue();
        } else {
            title = "";
            value = "";
            condition = 0;
        }

        // 0 is the condition OK writes for an empty filter, so a new or cleared field opens on
        // position 1.
        if (condition == 0) {
            condition = 1;
        }

        builder.setTitle(title);
        builder.setView(dialogView);
        final TextView valueText = dialogView.findViewById(R.id.editFilterValue);
        valueText.setText(value);
        final Spinner conditionSpinner = dialogView.findViewById(R.id.editFilterCondition);
        Context context = getActivity();
        String[] conditions = context.getResources().getStringArray(R.array.filter_str_expression);
        conditionSpinner.setAdapter(new StringSpinnerAdapter(context, conditions));
        conditionSpinner.setSelection(condition);

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                if (secondaryListener != null) {
                    String s = valueText.getText().toString();
                    int position = conditionSpinner.getSelectedItemPosition();
                    // conditions from 9 on need no value
                    if ((position != 0) && ((!s.isEmpty()) || (position >= 9))) {
                        arguments.putString("value", s);
                        arguments.putInt("condition", position);
                    } else {
                        arguments.putString("value", "");
                        arguments.putInt("condition", 0);
                    }
                    secondaryListener.onConfirm(dialog, arguments);
                }
            }
        });

        return builder.create();
    }
    
}
