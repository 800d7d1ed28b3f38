/*
 * Gives tests short steps for driving the app: start it with chosen preferences, follow the
 * activity each action starts, work dialogs, lists and menus, and read back screen texts or
 * database rows. Every step ends by idling the main looper, so posted work has run before the next
 * check. resetApp clears the app's singletons and makes AsyncTasks run on the calling thread, so
 * one test's database, settings and tasks never reach the next.
 */
package com.ralnerex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in Robolectric the way a user does: starts MainActivity, follows the screens it
 * opens, taps and types there and reads what they show. Background tasks run at once, in order.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void resetApp() throws Exception {
        // Each test has a new application; the app's singletons must not carry the last one's.
        clearStatic(Database.class, "instance");
        clearStatic(AppConfig.class, "instance");
        clearStatic(com.lormetix.common.AppPreferences.class, "instance");
        clearStatic(com.lormetix.common.AdConfig.class, "instance");
        // AsyncTasks run inline on the thread that executes them, so StartTask's work is done when
        // setup() returns and its onPostExecute waits only for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Makes external storage report as mounted in every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static void clearStatic(Class<?> type, String name) throws Exception {
        // Reflection reaches private static fields. A name that doesn't exist throws
        // NoSuchFieldException, and null as the target addresses the static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static void idle() {
        // Runs everything queued on the paused main looper, such as onPostExecute callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work of other threads, such as filters). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 seconds. A condition that never holds doesn't fail
        // here, so the caller's assertion reports it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    /** Starts the app with the settings it has: Russian on a first start. */
    static MainActivity startApp() {
        // setup() takes the activity through create, start and resume; idle() then lets the work
        // it posted finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Starts the app in English with the storage permission and the given preference pairs. */
    static MainActivity start(String... prefs) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("language", "1");
        for (int i = 0; i < prefs.length; i += 2) {
            editor.putString(prefs[i], prefs[i + 1]);
        }
        // commit writes before the activity starts, so MainActivity's loadSettings reads these
        // values.
        editor.commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return startApp();
    }

    /** The screen that the activity started last, running. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T nextScreen(Activity from) throws Exception {
        // Takes the start intent off the queue, so each call returns the next screen. When nothing
        // was started, the intent is null and this throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // The new activity gets the same intent, extras included.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands the result that the finished screen set back to the screen that started it. */
    static void reply(Activity from, Activity finished) {
        // Passes the finished screen's intent, result code and result data to the starting
        // screen's onActivityResult.
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The dialog on top of the screen. */
    static Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Scans newest first and skips dismissed dialogs; returns null when none is showing.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /**
     * Clicks a button of the top dialog, which must be an AlertDialog; button is a value such as
     * DialogInterface.BUTTON_POSITIVE.
     */
    static void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    static List<String> dialogTexts() {
        return texts(dialog().getWindow().getDecorView());
    }

    /** Picks the position of a spinner of the dialog on top. */
    static void select(int spinner, int position) {
        ((Spinner) dialog().findViewById(spinner)).setSelection(position);
        idle();
    }

    /**
     * Sets the text without idling; the dialog reads it when a button is pressed.
     */
    static void type(int id, String text) {
        ((TextView) dialog().findViewById(id)).setText(text);
    }

    /** The texts shown in the view and its children, in screen order. */
    static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        collectTexts(view, result);
        return result;
    }

    private static void collectTexts(View view, List<String> result) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews too, so their labels count; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), result);
            }
        }
    }

    static List<String> screenTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Lays the view out on a tall screen, so that a list shows all of its rows. */
    static void layout(View view) {
        // An exact 480 x 8000 pixel size gives a list room to make every row a child.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 8000);
    }

    static View row(ListView list, int position) {
        layout(list);
        // With the tall layout scrolled to the top, the child index equals the adapter position.
        return list.getChildAt(position);
    }

    static void tapRow(ListView list, int position) {
        // performItemClick runs the list's item click listener with the row's view and id.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The rows of a SQL query, their columns joined by "|". */
    static List<String> query(String sql) {
        Cursor cursor = Database.getInstance(RuntimeEnvironment.getApplication()).rawQuery(sql);
        List<String> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // getString reads every column as text, and a NULL column appends "null": a row
                // (5, NULL) gives "5|null".
                row.append(i > 0 ? "|" : "").append(cursor.getString(i));
            }
            result.add(row.toString());
        }
        cursor.close();
        return result;
    }

    static <T extends Activity> T openCatalog(MainActivity main, int tile) throws Exception {
        click(main.findViewById(tile));
        return nextScreen(main);
    }

    /** The texts of the one-pane catalog, all of its rows laid out. */
    static List<String> catalogTexts(Activity catalog) {
        // The expandable list is laid out first so all coin rows are created.
        layout(catalog.findViewById(R.id.elv));
        return screenTexts(catalog);
    }

    /** Child 0 of a coin is its description, 1.. its price rows: title, mintage, VF, XF, UNC, count. */
    static View catalogRow(Activity catalog, int coin, int child) {
        ExpandableListView list = catalog.findViewById(R.id.elv);
        // Builds the child view from the adapter with no view to reuse, so the list need not be
        // laid out or expanded.
        return list.getExpandableListAdapter().getChildView(coin, child, false, null, list);
    }

    /** The value button of a row of a filter dialog. */
    static TextView filterValue(Dialog filter, int position) {
        // Filter rows are found by position; filterValue is the button that opens a row's editor.
        return row((ListView) filter.findViewById(android.R.id.list), position).findViewById(R.id.filterValue);
    }

    /** The editor of two conditions (numbers, years) of a filter row: conditions by spinner position. */
    static void range(Dialog filter, int position, int condition1, String value1, int condition2, String value2) {
        click(filterValue(filter, position));
        select(R.id.editFilterCondition1, condition1);
        type(R.id.editFilterValue1, value1);
        select(R.id.editFilterCondition2, condition2);
        type(R.id.editFilterValue2, value2);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static void description(Dialog filter, String text) {
        // Row 2 of the filter list is the description filter, which has one text field.
        click(filterValue(filter, 2));
        type(R.id.editFilterValue, text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the date button and sets the date in the picker it opens. */
    static void pickDate(View button, int year, int month, int day) {
        // month is 1-based here and made 0-based for DatePicker, so March is 3 here and 2 in the
        // picker. The picker is the first child of the dialog's custom frame.
        click(button);
        ((DatePicker) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0)).updateDate(year, month - 1, day);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static long seed(int country, int category, int mid, int rid, double price, int grade, long date, String description) {
        // Inserts an owned coin straight into mown without the screens and returns the new row id;
        // mydescription_ holds the lower-cased description.
        ContentValues values = new ContentValues();
        values.put("country", country);
        values.put("category", category);
        values.put("mid", mid);
        values.put("rid", rid);
        values.put("price", price);
        values.put("grade", grade);
        values.put("date", date);
        values.put("mydescription", description);
        values.put("mydescription_", description.toLowerCase());
        return Database.getInstance(RuntimeEnvironment.getApplication()).insert("mown", values);
    }

    static long day(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is local midnight; month is 1-based, so
        // day(y, 3, 1) passes month index 2 to Calendar.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    /** Taps the owned count of a catalog price row: the owned list of that coin and year. */
    static MOwnListActivity openOwnList(Activity catalog, int coin, int child) throws Exception {
        click(catalogRow(catalog, coin, child).findViewById(R.id.elvCount));
        return nextScreen(catalog);
    }

    static ListView ownList(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    /** A row of the owned list as the list makes it now (the view need not be on screen). */
    static View ownRow(Activity own, int position) {
        // A null convertView makes the adapter inflate a new row on each call.
        return ownList(own).getAdapter().getView(position, null, ownList(own));
    }

    /** Each row of the owned list as "[title|]date|grade|price|value|description". */
    static List<String> rows(Activity activity) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < ownList(activity).getCount(); i++) {
            View row = ownRow(activity, i);
            // mownInfo exists only in some rows; when it is absent, the title part and its "|" are
            // left out.
            View info = row.findViewById(R.id.mownInfo);
            result.add((info != null ? ((TextView) info).getText() + "|" : "") + text(row, R.id.mownDate) + "|"
                    + text(row, R.id.mownGrade) + "|" + text(row, R.id.mownPrice) + "|" + text(row, R.id.mownCost)
                    + "|" + text(row, R.id.mownDescription));
        }
        return result;
    }

    /** Taps the row's menu button and the menu entry at the index (0 edit, 1 images, 2 delete). */
    static void rowMenu(Activity activity, int row, int entry) {
        click(row(ownList(activity), row).findViewById(R.id.func));
        // The popup the click opened is the latest one; invoke() runs the entry's click handling.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        ((MenuItemImpl) popup.getMenu().getItem(entry)).invoke();
        idle();
    }

    static CoinEditFormActivity openAddForm(Activity own) throws Exception {
        click(own.findViewById(R.id.action_add));
        return nextScreen(own);
    }

    /** Types the price, picks the grade (1 = VF, 4 = XF, 7 = UNC) and saves; the owned list takes the result. */
    static void save(Activity own, Activity form, String price, int grade) {
        ((EditText) form.findViewById(R.id.editPrice)).setText(price);
        ((Spinner) form.findViewById(R.id.spinnerGrade)).setSelection(grade - 1);
        // The spinner is 0-based, so grade 4 (XF) selects position 3.
        menu(form, R.id.action_save);
        reply(own, form);
    }

    static MOwnListActivity addCoin(Activity catalog, int coin, int child, String price, int grade) throws Exception {
        // Opens the owned list for that coin and year, adds one coin through the form, and returns
        // the list, which then holds the new row.
        MOwnListActivity own = openOwnList(catalog, coin, child);
        save(own, openAddForm(own), price, grade);
        return own;
    }

    static File png(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Writes a one-colour bitmap of the given size as a PNG, first creating any missing parent
        // folders.
        bitmap.eraseColor(0xffcc2200);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static SettingsActivity openSettings(MainActivity main) throws Exception {
        menu(main, R.id.action_settings);
        return nextScreen(main);
    }

    /** Taps the row of the preference on the settings screen shown. */
    static void tap(Activity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Settings rows are Preference items, matched by key.
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                // No row view is passed; the list's click listener receives the position.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // A missing key fails the test at once.
        throw new AssertionError("no preference " + key);
    }

    static void choose(Activity settings, String key, int position) {
        tap(settings, key);
        // The list dialog the preference opened; position picks its entry.
        ListView list = ((AlertDialog) dialog()).getListView();
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    static void type(Activity settings, String key, String text) {
        tap(settings, key);
        // android.R.id.edit is the text field of the preference's edit dialog.
        type(android.R.id.edit, text);
        press(DialogInterface.BUTTON_POSITIVE);
    }
}
