/*
 * Builds the editor for one list-type filter field from the "field" argument, with a read-only
 * value box and a condition spinner. For grade and nominal fields, tapping the box opens a picker
 * dialog. Its confirm callback writes the comma-joined choices into the box and the field's from
 * value, and the picker's "selected" string into the to value; its clear callback empties all
 * three. On OK the field's values and the spinner position are written back into the argument
 * bundle and handed to secondaryListener, so nothing leaves the dialog unless that listener is
 * set.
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

import com.lormetix.common.ClearCallback;
import com.lormetix.common.ConfirmCallback;
import com.lormetix.common.SimpleDialogFragment;

public class CatalogFilterDialog extends SimpleDialogFragment {

    /**
     * Read from the "nominal" argument and forwarded unchanged to NominalFilterDialog, in a fresh
     * bundle each time that picker opens.
     */
    String nominal;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.edit_filter_catalog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final Bundle args = getArguments();

        // The picker callbacks change this instance, and the OK handler reads its from and to
        // values rather than the box text, so edits reach the result only through this object.
        final FilterField field = args.getParcelable("field");

        nominal = args.getString("nominal");

        String label, value1;
        int minCode;

        final View.OnClickListener onClickListener;



        // Every later step dereferences field without a check, so the "field" argument is
        // required.
        assert field != null;
        label = field.getKey();
        minCode = field.getMinValue();
        // The OK handler treats spinner position 0 as no filter, so an unset condition opens on
        // position 1 instead; a min value of 2 stays 2.
        if (minCode == 0)
            minCode = 1;
        value1 = field.getFromValue();

        builder.setTitle(label);
        builder.setView(layout);

        // Fields that are neither ftGrade nor ftNominal get no click listener, and since the box
        // also has no key listener their value cannot be changed here.
        if (field.getType().equals(FieldType.ftGrade)) {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    GradeSelectDialog dlg = new GradeSelectDialog();
                    // Preselection comes from the to value because a previous confirm stored the
                    // picker's "selected" string there; the from value only holds display text.
                    dlg.setSelectedIds(field.getToValue());
                    dlg.primaryListener = new ClearCallback() {
                        @Override
                        public void onClear(DialogInterface dialog, Bundle args) {
                            field.setFromValue("");
                            field.setToValue("");
                            ((TextView)view).setText("");
                        }
                    };
                    dlg.secondaryListener = new ConfirmCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog, Bundle args) {
                            GradeItem[] grades = (GradeItem[]) args.getParcelableArray("grade");
                            // Each item is prefixed with a comma and the first character is cut
                            // afterwards: items A and B give ",A,B" and then "A,B". A null or
                            // empty array leaves the text empty and skips the cut.
                            StringBuilder builder = new StringBuilder();
                            if (grades != null) {
                                for (GradeItem item : grades) {
                                    builder.append(",");
                                    builder.append(item.toString());
                                }
                            }
                            String text = builder.toString();
                            text = (!text.isEmpty()) ? text.substring(1) : text;
                            ((TextView)view).setText(text);
                            field.setFromValue(text);
                            field.setToValue(args.getString("selected"));
                        }
                    };
                    dlg.show(getActivity().getSupportFragmentManager(), "get_grades_view");
                }
            };
        } else
            if (field.getType().equals(FieldType.ftNominal)) {
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        NominalFilterDialog dlg = new NominalFilterDialog();
                        // A new bundle, so the picker never sees or changes this dialog's own
                        // arguments.
                        Bundle args = new Bundle();
                        args.putString("nominal", nominal);
                        dlg.setArguments(args);
                        dlg.setCheckedIds(field.getToValue());
                        dlg.primaryListener = new ClearCallback() {
                            @Override
                            public void onClear(DialogInterface dialog, Bundle args) {
                                field.setFromValue("");
                                field.setToValue("");
                                ((TextView)view).setText("");
                            }
                        };
                        dlg.secondaryListener = new ConfirmCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog, Bundle args) {
                                NominalItem[] nominals = (NominalItem[]) args.getParcelableArray("nominal");
                                StringBuilder builder = new StringBuilder();
                                if (nominals != null) {
                                    for (NominalItem item : nominals) {
                                        builder.append(",");
                                        builder.append(item.toString());
                                    }
                                }
                                String text = builder.toString();
                                text = (!text.isEmpty()) ? text.substring(1) : text;
                                ((TextView)view).setText(text);
                                field.setFromValue(text);
                                field.setToValue(args.getString("selected"));
                            }
                        };
                        dlg.show(getActivity().getSupportFragmentManager(), "get_nominals_view");
                    }
                };
            } else {
                onClickListener = null;
            }

        final TextView valueView1 = (TextView) layout.findViewById(R.id.editFilterValue);
        valueView1.setText(value1);
        // Removing the key listener stops the keyboard from editing the text, so it changes only
        // through the pickers.
        valueView1.setKeyListener(null);
        valueView1.setOnClickListener(onClickListener);

        final Spinner condition1Spinner = (Spinner) layout.findViewById(R.id.editFilterCondition);
        Context context = getActivity();
        Resources res = context.getResources();
        final String[] conditions = res.getStringArray(R.array.filter_catalog_conditions);
        StringSpinnerAdapter adapter1 = new StringSpinnerAdapter(context, conditions);

        condition1Spinner.setAdapter(adapter1);
        condition1Spinner.setSelection(minCode);

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (secondaryListener != null) {
                    String value1 = valueView1.getText().toString();
                    int code1 = condition1Spinner.getSelectedItemPosition();
                    // A condition is kept when a non-zero position has text, or at position 3 or
                    // above even with an empty box. For example, position 1 with an empty box
                    // falls through and reports condition 0 with empty values.
                    if (  ((code1 != 0) && !value1.isEmpty()) || (code1 >= 3)) {
                        // Results go into the same bundle returned by getArguments, so the
                        // listener also receives "field" and "nominal" alongside these keys.
                        args.putString("value1", field.getFromValue());
                        args.putString("value2", field.getToValue());
                        args.putInt("condition", code1);
                    } else {
                        args.putString("value1", "");   // value 1
                        args.putString("value2", "");   // value 2
                        args.putInt("condition", 0);  // code
                    }

                    secondaryListener.onConfirm(dialog, args);
                }
            }
        });

        return builder.create();
    }


}
