/*
 * Edits a date filter field with up to two conditions, each pairing a spinner position with a
 * date. Dates are stored in the field as epoch-millisecond strings and shown through DateUtils
 * formatting. Both value boxes are read-only and share one click listener that opens a date picker
 * seeded from the tapped box's text. The second spinner is usable only while the first sits at
 * position 5 or 6, and its box only while the second is past position 0. On OK the texts are
 * parsed back to milliseconds and written, with both positions, into the argument bundle for
 * secondaryListener.
 */
package com.ralnerex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lormetix.common.ClearCallback;
import com.lormetix.common.ConfirmCallback;
import com.lormetix.common.DateUtils;
import com.lormetix.common.DatePickerFragment;
import com.lormetix.common.SimpleDialogFragment;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;

public class DateFilterDialog extends SimpleDialogFragment {

    /**
     * Date read from the tapped box or set by the pre-Lollipop picker, shared by both boxes; the
     * month is zero-based, as read from Calendar.MONTH.
     */
    private int selectedDay, selectedMonth, selectedYear;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.edit_filter_date, null);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final Bundle args = getArguments();

        final FilterField field = args.getParcelable("field");

        // Empty defaults give a blank title and blank boxes when the "field" argument is missing.
        String label = "", value1 = "", value2 = "";
        int minCode = 0, maxCode = 0;

        if (field != null) {
            label = field.getKey();
            minCode = field.getMinValue();
            maxCode = field.getMaxValue();
            value1 = field.getFromValue();
            value2 = field.getToValue();
        }
        // Only the first condition is lifted from 0 to 1; the second keeps 0, so it opens with no
        // second condition.
        if (minCode == 0)
            minCode = 1;

        // The stored value is parsed as a long of milliseconds; a non-numeric, non-empty value
        // makes Long.parseLong throw.
        if (!value1.isEmpty())
            value1 = DateUtils.formatDate(
                    DateUtils.millisToDate(Long.parseLong(value1))
            );

        if (!value2.isEmpty())
            value2 = DateUtils.formatDate(
                    DateUtils.millisToDate(Long.parseLong(value2))
            );

        builder.setTitle(label);
        builder.setView(layout);

        // One Calendar serves both boxes and every picker callback; each tap resets it from the
        // box text before use.
        final Calendar calendar = Calendar.getInstance();

        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String str = ((TextView)view).getText().toString();

                // An empty box starts the picker at the current date. If parseDate throws, d keeps
                // the current date; if it returns null, the calendar keeps whatever time it last
                // held.
                Date d = new Date();
                if (!str.isEmpty()) {
                    try {
                        d = DateUtils.parseDate(str);
                    } catch (Exception e) {
                        // Ignore errors
                    }
                }

                if (d != null)
                    calendar.setTime(d);

                selectedYear = calendar.get(Calendar.YEAR);

                selectedMonth = calendar.get(Calendar.MONTH);

                selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

                // Below Lollipop, the library DatePickerDialog is shown through the platform
                // fragment manager; from Lollipop on, DatePickerFragment goes through the support
                // manager. Both write the formatted date into the tapped box and offer a clear
                // action that empties it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    DatePickerDialog dpd
                            = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog dialog,
                                                                  int year, int monthOfYear, int dayOfMonth) {
                                    selectedYear = year;
                                    selectedMonth = monthOfYear;
                                    selectedDay = dayOfMonth;

                                    // calendar.set changes only year, month and day, so any time
                                    // of day left in the calendar carries over into the formatted
                                    // text.
                                    calendar.set(selectedYear, selectedMonth, selectedDay);
                                    ((TextView) view).setText(
                                            DateUtils.formatDate(calendar.getTime())
                                    );
                                }
                            }
                            , selectedYear
                            , selectedMonth
                            , selectedDay
                    );

                    dpd.setCancelText(android.R.string.cancel);
                    dpd.setOkText(android.R.string.ok);
                    dpd.setNeutralText(R.string.clear, true);
                    dpd.setOnNeutralClickListener(new DatePickerDialog.OnNeutralClickListener() {
                        @Override
                        public void onNeutralClick() {
                            ((TextView)view).setText("");
                        }
                    });

                    dpd.show(getActivity().getFragmentManager(), "get_date_view");
                } else {
                    // The fragment gets the start date in its arguments and returns the chosen
                    // date under the same keys.
                    Bundle args = new Bundle();
                    args.putInt("year", selectedYear);
                    args.putInt("month", selectedMonth);
                    args.putInt("day", selectedDay);
                    DatePickerFragment fragment = new DatePickerFragment();
                    fragment.setArguments(args);
                    fragment.confirmCallback = new ConfirmCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog, Bundle args) {
                            calendar.set(args.getInt("year"),
                                    args.getInt("month"),
                                    args.getInt("day"));
                            ((TextView)view).setText(
                                    DateUtils.formatDate(calendar.getTime()));
                        }
                    };
                    fragment.secondaryListener = new ClearCallback() {
                        @Override
                        public void onClear(DialogInterface dialog, Bundle args) {
                            ((TextView)view).setText("");
                        }
                    };

                    fragment.show(getActivity().getSupportFragmentManager(), "get_date_view");
                }

            }
        };

        Spinner condition1Spinner = (Spinner) layout.findViewById(R.id.editFilterCondition1);
        Context context = getActivity();
        Resources res = context.getResources();
        final String[] conditions1 = res.getStringArray(R.array.filter_num1_conditions);
        StringSpinnerAdapter adapter1 = new StringSpinnerAdapter(context, conditions1);

        condition1Spinner.setAdapter(adapter1);
        condition1Spinner.setSelection(minCode);

        final TextView valueView1 = (TextView) layout.findViewById(R.id.editFilterValue1);
        valueView1.setText(value1);
        // With no key listener, the box changes only through the picker or its clear action.
        valueView1.setKeyListener(null);
        valueView1.setOnClickListener(onClickListener);

        final Spinner condition2Spinner = (Spinner) layout.findViewById(R.id.editFilterCondition2);
        final String[] conditions2 = res.getStringArray(R.array.filter_num2_conditions);
        StringSpinnerAdapter adapter2 = new StringSpinnerAdapter(context, conditions2);

        condition2Spinner.setAdapter(adapter2);
        condition2Spinner.setSelection(maxCode);

        final TextView valueView2 = (TextView) layout.findViewById(R.id.editFilterValue2);
        valueView2.setText(value2);
        valueView2.setKeyListener(null);
        valueView2.setOnClickListener(onClickListener);

        // The second row changes only when its enabled state must flip. Moving to 5 or 6 enables
        // the spinner, and enables box 2 only if the second spinner is past 0. Any other position
        // disables both and resets the second spinner.
        condition1Spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 5 || i == 6) {
                    if (!condition2Spinner.isEnabled()) {
                        condition2Spinner.setEnabled(true);
                        valueView2.setEnabled(condition2Spinner.getSelectedItemPosition() > 0);
                    }
                } else {
                    if (condition2Spinner.isEnabled()) {
                        condition2Spinner.setEnabled(false);
                        // Resetting to 0 means a later re-enable starts with no second condition
                        // and a disabled second box.
                        condition2Spinner.setSelection(0);
                        valueView2.setEnabled(false);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing
            }
        });

        condition2Spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Box 2 is usable only when a second condition is picked; position 0 disables it.
                valueView2.setEnabled(condition2Spinner.getSelectedItemPosition() > 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (secondaryListener != null) {
                    String value1 = valueView1.getText().toString();
                    int code1 = condition1Spinner.getSelectedItemPosition();
                    // The first condition is kept when a non-zero position has a date, or at
                    // positions 7 and 8 even with an empty box; otherwise all four results are
                    // cleared.
                    if (  ((code1 > 0) && (value1.length() > 0))
                            || (code1 == 7) || (code1 == 8)) {
                        // The formatted text goes back to milliseconds, the inverse of the
                        // conversion done when the dialog opened.
                        long date1 = DateUtils.parseDateToMillis(valueView1.getText().toString());
                        args.putString("value1", String.valueOf(date1));
                        args.putInt("condition1", condition1Spinner.getSelectedItemPosition());
                        // The second spinner is enabled only while the first is at 5 or 6, so only
                        // then are the second date and condition sent; otherwise they are blanked.
                        if (condition2Spinner.isEnabled()) {
                            long date2 = DateUtils.parseDateToMillis(valueView2.getText().toString());
                            args.putString("value2", String.valueOf(date2));  // value 2
                            args.putInt("condition2", condition2Spinner.getSelectedItemPosition());
                        } else {
                            args.putString("value2", "");   // value 2
                            args.putInt("condition2", 0);   // code2
                        }
                    } else {
                        args.putString("value1", "");   // value 1
                        args.putInt("condition1", 0);   // code1
                        args.putString("value2", "");   // value 2
                        args.putInt("condition2", 0);   // code2
                    }
                    secondaryListener.onConfirm(dialog, args);
                }
            }
        });

        return builder.create();
    }



}
