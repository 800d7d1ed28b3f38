package com.ralnerex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Helpers of the owned-coin tests: the app in English, owned rows, dialogs and screens opened for a result. */
abstract class OwnTestCase extends AppTestCase {

    /** Starts the app in English with the storage permission and the given preference pairs. */
    static MainActivity start(String... prefs) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("language", "1");
        for (int i = 0; i < prefs.length; i += 2) {
            editor.putString(prefs[i], prefs[i + 1]);
        }
        editor.commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return startApp();
    }

    static long seed(int country, int category, int mid, int rid, double price, int grade, long date, String description) {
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
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }

    /** The Austria catalog (first tile) with the coin of the group expanded. */
    static MonetaListActivity austria(MainActivity main, int group) throws Exception {
        click(main.findViewById(R.id.id_01));
        MonetaListActivity catalog = nextScreen(main);
        ExpandableListView list = catalog.findViewById(R.id.elv);
        list.expandGroup(group);
        idle();
        layout(list);
        return catalog;
    }

    /** The owned list of the 1 euro 2002 row (first tile, first coin, first count). */
    static MOwnListActivity euro2002(MainActivity main) throws Exception {
        MonetaListActivity catalog = austria(main, 0);
        click(find(catalog.findViewById(R.id.elv), R.id.elvCount).get(0));
        return open(shadowOf(catalog).getNextStartedActivityForResult());
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    static List<View> find(View root, int id) {
        List<View> result = new ArrayList<>();
        if (root.getId() == id) {
            result.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            result.addAll(find(((ViewGroup) root).getChildAt(i), id));
        }
        return result;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The screen started for a result by the last startActivityForResult, running. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(IntentForResult started) throws Exception {
        T activity = (T) Robolectric.buildActivity(
                (Class<T>) Class.forName(started.intent.getComponent().getClassName()), started.intent).setup().get();
        idle();
        return activity;
    }

    /** Hands the result that the finished screen set back to the screen that started it. */
    static void reply(Activity from, IntentForResult started, Activity finished) {
        shadowOf(from).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    static ListView ownList(Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        layout(list);
        return list;
    }

    /** Each row of the owned list as "[title|]date|grade|price|value|description". */
    static List<String> rows(Activity activity) {
        ListView list = ownList(activity);
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View info = row.findViewById(R.id.mownInfo);
            result.add((info != null ? ((TextView) info).getText() + "|" : "") + text(row, R.id.mownDate) + "|"
                    + text(row, R.id.mownGrade) + "|" + text(row, R.id.mownPrice) + "|" + text(row, R.id.mownCost)
                    + "|" + text(row, R.id.mownDescription));
        }
        return result;
    }

    /** Taps the row's menu button and the menu entry at the index (0 edit, 1 images, 2 delete). */
    static void rowMenu(Activity activity, int row, int entry) {
        click(ownList(activity).getChildAt(row).findViewById(R.id.func));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        ((MenuItemImpl) popup.getMenu().getItem(entry)).invoke();
        idle();
    }

    /** The dialog on top of the screen. */
    static Dialog top() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    static List<String> topTexts() {
        return texts(top().getWindow().getDecorView());
    }

    static void press(int button) {
        ((AlertDialog) top()).getButton(button).performClick();
        idle();
    }

    static File png(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc2200);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static Intent result(Activity activity) {
        return shadowOf(activity).getResultIntent();
    }
}
