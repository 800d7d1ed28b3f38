/*
 * Edits a numeric filter field with two condition spinners and two values. The second spinner and
 * value are usable only after certain first conditions. The initial state comes from the "field"
 * parcelable in the arguments. On OK the chosen conditions and values are normalised, put back
 * into that same arguments bundle as "condition1", "value1", "condition2" and "value2", and passed
 * to secondaryListener.onConfirm.
 */
package com.ralnerex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

public class NumFilterDialog extends com.lormetix.common.SimpleDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.edit_filter_num, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String value1;
        String value2;
        String title;
        int condition1;
        int condition2;

        Bundle arguments = getArguments();
        FilterField filterField = arguments.getParcelable("field");
        // Used when no field is passed. Only ftFloat changes the input type, so integer fields and
        // a missing field keep the layout's own input type.
        FieldType valueType = FieldType.ftInteger;

        if (filterField != null) {
            title = filterField.getKey();
            condition1 = filterField.getMinValue();
            condition2 = filterField.getMaxValue();
            value1 = filterField.getFromValue();
            value2 = filterField.getToValue();
            valueType = filterField.getType();
        } else {
            title = "";
            value1 = "";
            value2 = "";
            condition1 = 0;
            condition2 = 0;
        }

        // Condition 0 is what OK writes for an empty filter, so a new or cleared field opens on
        // position 1 instead.
        if (condition1 == 0) {
            condition1 = 1;
        }

        builder.setTitle(title);
        builder.setView(dialogView);

        final Spinner spinner1 = dialogView.findViewById(R.id.editFilterCondition1);
        Context context = getActivity();
        String[] conditions = context.getResources().getStringArray(R.array.filter_num1_conditions);
        spinner1.setAdapter(new StringSpinnerAdapter(context, conditions));
        spinner1.setSelection(condition1);
        final EditText editValue1 = dialogView.findViewById(R.id.editFilterValue1);

        // Float fields get the decimal flag so a fractional part can be typed.
        if (valueType == FieldType.ftFloat) {
            editValue1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        editValue1.setText(value1);
        final Spinner condition2Spinner = dialogView.findViewById(R.id.editFilterCondition2);
        conditions = context.getResources().getStringArray(R.array.filter_num2_conditions);
        condition2Spinner.setAdapter(new StringSpinnerAdapter(context, conditions));
        condition2Spinner.setSelection(condition2);
        final EditText editValue2 = dialogView.findViewById(R.id.editFilterValue2);

        if (valueType == FieldType.ftFloat) {
            editValue2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        editValue2.setText(value2);

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // only conditions 5 and 6 allow a second condition
                if (position == 5 || position == 6) {
                    // The isEnabled guards make the enable and reset steps run only when the state
                    // actually changes. On enabling, value2 follows whatever the second spinner
                    // already holds.
                    if (!condition2Spinner.isEnabled()) {
                        condition2Spinner.setEnabled(true);
                        editValue2.setEnabled(condition2Spinner.getSelectedItemPosition() > 0);
                    }
                } else {
                    if (condition2Spinner.isEnabled()) {
                        condition2Spinner.setEnabled(false);
                        // Leaving positions 5 and 6 resets the second condition to 0 and disables
                        // its value. OK then sends condition2 0 and value2 "".
                        condition2Spinner.setSelection(0);
                        editValue2.setEnabled(false);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        condition2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // value2 can be edited only while the second condition is at a position other than
                // 0.
                editValue2.setEnabled(condition2Spinner.getSelectedItemPosition() > 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                if (secondaryListener != null) {
                    String s = editValue1.getText().toString();
                    int position = spinner1.getSelectedItemPosition();
                    // conditions 7 and 8 need no value
                    if (((position > 0) && (s.length() > 0)) || (position == 7) || (position == 8)) {
                        // Results go into the fragment's own arguments bundle, so the callback
                        // also receives the original "field" entry.
                        arguments.putString("value1", editValue1.getText().toString());
                        arguments.putInt("condition1", spinner1.getSelectedItemPosition());
                        if (condition2Spinner.isEnabled()) {
                            arguments.putString("value2", editValue2.getText().toString());
                            arguments.putInt("condition2", condition2Spinner.getSelectedItemPosition());
                        } else {
                            arguments.putString("value2", "");
                            arguments.putInt("condition2", 0);
                        }
                    } else {
                        arguments.putString("value1", "");
                        arguments.putInt("condition1", 0);
                        arguments.putString("value2", "");
                        arguments.putInt("condition2", 0);
                    }
                    secondaryListener.onConfirm(dialog, arguments);
                }
            }
        });

        return builder.create();
    }

}
