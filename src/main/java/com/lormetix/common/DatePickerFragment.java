/*
 * Builds a DatePicker dialog on BaseDialogFragment and reports its buttons through three optional
 * callbacks. The buttons are chosen when the dialog is made, so the callbacks must be set before
 * it is shown. OK and Today send a new bundle with "year", "month" and "day" in the same form the
 * arguments take, so that bundle can be passed back as arguments to reopen on that date. Clear
 * gets the fragment's arguments.
 */
package com.lormetix.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

// A date picker opening on the arguments "year", "month" (0-based) and "day" (today when
// missing). OK gives the picked date to confirmCallback, Today (shown when todayCallback is set)
// gives today's date, Clear (shown instead of Cancel when secondaryListener is set) clears.
public class DatePickerFragment extends BaseDialogFragment {

    public ConfirmCallback confirmCallback;
    public TodayCallback todayCallback;
    public ClearCallback secondaryListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        Bundle args = params();
        final DatePicker picker = new DatePicker(getActivity());
        // The null listener means no callback on each change; the values are read only when OK is
        // pressed.
        picker.init(args.getInt("year", today.get(Calendar.YEAR)),
                args.getInt("month", today.get(Calendar.MONTH)),
                args.getInt("day", today.get(Calendar.DAY_OF_MONTH)), null);

        AlertDialog.Builder builder = newBuilder().setView(picker);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing focus commits a value still being typed in the picker's fields before
                // it is read.
                picker.clearFocus();
                if (confirmCallback != null) {
                    confirmCallback.onConfirm(dialog, date(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));
                }
            }
        });
        if (todayCallback != null) {
            builder.setNeutralButton(R.string.today, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Today is taken at the click, not when the dialog opened.
                    Calendar now = Calendar.getInstance();
                    todayCallback.onToday(dialog, date(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)));
                }
            });
        }
        if (secondaryListener != null) {
            builder.setNegativeButton(R.string.clear, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    secondaryListener.onClear(dialog, params());
                }
            });
        } else {
            // A null listener makes Cancel only dismiss the dialog.
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        return builder.create();
    }

    /**
     * month stays 0-based, as in Calendar and the arguments.
     */
    private static Bundle date(int year, int month, int day) {
        Bundle bundle = new Bundle();
        bundle.putInt("year", year);
        bundle.putInt("month", month);
        bundle.putInt("day", day);
        return bundle;
    }
}
