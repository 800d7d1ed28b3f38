package com.ralnerex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Helpers of the catalog tests: the app in English, list rows, dialog buttons, an expanded catalog. */
abstract class CatalogTestCase extends AppTestCase {

    static void setting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, value).commit();
    }

    static MainActivity startInEnglish() {
        setting("language", "1");
        return startApp();
    }

    /** The list laid out on a tall screen, and its row at the position. */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 8000);
        return list.getChildAt(position);
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    static String title(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    /** The texts of the one-pane catalog, all of its rows laid out. */
    static List<String> catalogTexts(MonetaListActivity activity) {
        row((ExpandableListView) activity.findViewById(R.id.elv), 0);
        return screenTexts(activity);
    }

    /** Taps the value of a row of the filter dialog and returns the editor it opens. */
    static Dialog editRow(Dialog filter, int position) {
        click(row((ListView) filter.findViewById(android.R.id.list), position).findViewById(R.id.filterValue));
        return dialog();
    }

    static String rowValue(Dialog filter, int position) {
        return ((TextView) row((ListView) filter.findViewById(android.R.id.list), position)
                .findViewById(R.id.filterValue)).getText().toString();
    }

    /** The year editor: first condition and value, then the second (positions of their spinners). */
    static void year(Dialog filter, int condition1, String value1, int condition2, String value2) {
        Dialog editor = editRow(filter, 1);
        ((Spinner) editor.findViewById(R.id.editFilterCondition1)).setSelection(condition1);
        idle();
        ((EditText) editor.findViewById(R.id.editFilterValue1)).setText(value1);
        ((Spinner) editor.findViewById(R.id.editFilterCondition2)).setSelection(condition2);
        idle();
        ((EditText) editor.findViewById(R.id.editFilterValue2)).setText(value2);
        press(editor, DialogInterface.BUTTON_POSITIVE);
    }

    static void description(Dialog filter, String text) {
        Dialog editor = editRow(filter, 2);
        ((EditText) editor.findViewById(R.id.editFilterValue)).setText(text);
        press(editor, DialogInterface.BUTTON_POSITIVE);
    }
}
