// Stand-in for the material date picker's DatePickerDialog (com.wdullaer), built on the framework's date picker dialog.
package com.wdullaer.materialdatetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows the framework's date picker dialog opened at the date given to newInstance, with the
 * chosen button texts, and passes the picked year, zero-based month and day to the listener; the
 * neutral button appears only for a nonzero text id.
 */
public class DatePickerDialog extends DialogFragment {
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    public interface OnNeutralClickListener {
        void onNeutralClick();
    }

    private OnDateSetListener listener;
    private OnNeutralClickListener neutralListener;
    private int year;
    private int month;
    private int day;
    private int okText = android.R.string.ok;
    private int cancelText = android.R.string.cancel;
    private int neutralText;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear,
                                               int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void setCancelText(int textId) {
        cancelText = textId;
    }

    public void setOkText(int textId) {
        okText = textId;
    }

    /** Neutral button text, shown when show is true. */
    public void setNeutralText(int textId, boolean show) {
        neutralText = show ? textId : 0;
    }

    public void setOnNeutralClickListener(OnNeutralClickListener listener) {
        neutralListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                (picker, y, m, d) -> listener.onDateSet(this, y, m, d), year, month, day);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(okText), dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(cancelText), dialog);
        if (neutralText != 0) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(neutralText), (d, which) -> {
                if (neutralListener != null) {
                    neutralListener.onNeutralClick();
                }
            });
        }
        return dialog;
    }
}
