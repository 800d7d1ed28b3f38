package com.ralnerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Steps of the settings, currency and backup jobs: the settings screen, catalog rows, owned coins. */
abstract class SettingsTestCase extends AppTestCase {

    static SettingsActivity openSettings(MainActivity main) throws Exception {
        menu(main, R.id.action_settings);
        return nextScreen(main);
    }

    /** Taps the row of the preference on the settings screen shown. */
    static void tap(Activity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    static void choose(Activity settings, String key, int position) {
        tap(settings, key);
        ListView list = ((AlertDialog) dialog()).getListView();
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    static void type(Activity settings, String key, String text) {
        tap(settings, key);
        ((EditText) dialog().findViewById(android.R.id.edit)).setText(text);
        ok();
    }

    static void ok() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static List<String> dialogTexts() {
        return texts(dialog().getWindow().getDecorView());
    }

    /** The texts of a row view as the list would show it (the view need not be on screen). */
    static List<String> rowTexts(View view) {
        List<String> result = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return result;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) {
                result.add(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(rowTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Activity openCatalog(MainActivity main, int tile) throws Exception {
        click(main.findViewById(tile));
        return nextScreen(main);
    }

    /** Child 0 of a coin is its description, 1.. its price rows: title, mintage, VF, XF, UNC, count. */
    static View catalogRow(Activity catalog, int coin, int child) {
        ExpandableListView list = catalog.findViewById(R.id.elv);
        return list.getExpandableListAdapter().getChildView(coin, child, false, null, list);
    }

    static View ownRow(Activity own, int position) {
        ListView list = own.findViewById(android.R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    /** The screen that the activity started for a result, running. */
    static Activity startedForResult(Activity from) throws Exception {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the owned count of a catalog price row: the owned list of that coin and year. */
    static Activity openOwnList(Activity catalog, int coin, int child) throws Exception {
        click(catalogRow(catalog, coin, child).findViewById(R.id.elvCount));
        return startedForResult(catalog);
    }

    static Activity openAddForm(Activity own) throws Exception {
        click(own.findViewById(R.id.action_add));
        return startedForResult(own);
    }

    /** Types the price, picks the grade (1 = Poor) and saves; the owned list takes the result. */
    static void save(Activity own, Activity form, String price, int grade) {
        ((EditText) form.findViewById(R.id.editPrice)).setText(price);
        ((Spinner) form.findViewById(R.id.spinnerGrade)).setSelection(grade - 1);
        menu(form, R.id.action_save);
        ShadowActivity.IntentForResult started = shadowOf(own).getNextStartedActivityForResult();
        shadowOf(own).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        idle();
    }

    static Activity addCoin(Activity catalog, int coin, int child, String price, int grade) throws Exception {
        Activity own = openOwnList(catalog, coin, child);
        save(own, openAddForm(own), price, grade);
        return own;
    }
}
