package com.ralnerex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.lormetix.common.DateUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class OwnedCoinsTest extends OwnTestCase {

    /** Opens the form (add button or a row's Edit), types into it and saves; the form is returned. */
    private static CoinEditFormActivity save(MOwnListActivity list, int row, String price, int grade,
                                             String description, boolean today) throws Exception {
        if (row < 0) {
            click(list.findViewById(R.id.action_add));
        } else {
            rowMenu(list, row, 0);
        }
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        CoinEditFormActivity form = open(started);
        ((TextView) form.findViewById(R.id.editPrice)).setText(price);
        ((TextView) form.findViewById(R.id.editDescription)).setText(description);
        ((Spinner) form.findViewById(R.id.spinnerGrade)).setSelection(grade - 1);
        click(form.findViewById(R.id.btnDate));
        if (today) {
            press(DialogInterface.BUTTON_NEUTRAL);
        } else {
            ((DatePicker) ((ViewGroup) top().findViewById(android.R.id.custom)).getChildAt(0)).updateDate(2024, 2, 5);
            press(DialogInterface.BUTTON_POSITIVE);
        }
        menu(form, R.id.action_save);
        reply(list, started, form);
        return form;
    }

    @Test
    public void addsEditsAndDeletesTheCoinsOfACatalogRow() throws Exception {
        MainActivity main = start();
        MonetaListActivity catalog = austria(main, 0);
        View tree = catalog.findViewById(R.id.elv);
        click(find(tree, R.id.elvCount).get(0));
        IntentForResult started = shadowOf(catalog).getNextStartedActivityForResult();
        MOwnListActivity list = open(started);
        assertEquals(Arrays.asList("1 euro 2002", "Mozart"), Arrays.asList(text(list, R.id.title), text(list, R.id.subtitle)));
        assertEquals(Collections.emptyList(), rows(list));

        CoinEditFormActivity form = save(list, -1, "12.5", 4, "first", false);
        assertEquals(Arrays.asList("New coin", "1 euro 2002, Mozart", "March 5, 2024"),
                Arrays.asList(text(form, R.id.title), text(form, R.id.subtitle), text(form, R.id.editDate)));
        // A price that is no number is saved as none; the value is then the catalog's alone.
        save(list, -1, "9x", 6, "second", true);
        String today = DateUtils.formatDate(new Date());
        assertEquals(Arrays.asList("05.03.2024|Very Fine (VF)|12.5|130.0|first",
                today + "|Uncirculated (UNC)||180.0|second"), rows(list));

        form = save(list, 1, "7", 6, "second copy", true);
        assertEquals("Edit coin", text(form, R.id.title));
        assertEquals(today + "|Uncirculated (UNC)|7.0|180.0|second copy", rows(list).get(1));

        rowMenu(list, 0, 2);
        assertEquals(Arrays.asList("Delete", "Delete this coin from the collection?", "Cancel", "OK"), topTexts());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rows(list).size());
        rowMenu(list, 0, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList(today + "|Uncirculated (UNC)|7.0|180.0|second copy"), rows(list));

        list.onBackPressed();
        reply(catalog, started, list);
        layout(tree);
        List<View> counts = find(tree, R.id.elvCount);
        assertEquals(Arrays.asList("1", "0"), Arrays.asList(((TextView) counts.get(0)).getText().toString(),
                ((TextView) counts.get(1)).getText().toString()));
    }

    @Test
    public void ownTableCountsReadsAndListsTheNominalsOfOwnedCoins() {
        start();
        Database db = Database.getInstance(RuntimeEnvironment.getApplication());
        OwnTable table = (OwnTable) db.findTable("mown");
        assertEquals("", table.getDistinctNominals());
        long first = seed(10, 0, 3, 1, 12.5, 4, day(2024, 3, 5), "first");
        seed(10, 0, 3, 1, 7, 6, 0, "");
        seed(10, 0, 3, 2, 1, 1, 0, "");
        seed(6, 2002, 3, 1, 1, 1, 0, "");
        assertEquals(Arrays.asList(2, 1, 1, 0), Arrays.asList(OwnTable.countMown(db, 10, 0, 3, 1),
                OwnTable.countMown(db, 10, 0, 3, 2), OwnTable.countMown(db, 6, 2002, 3, 1),
                OwnTable.countMown(db, 10, 0, 1, 1)));

        MOwnItem item = table.getMownItem(db, first);
        assertEquals(Arrays.asList(first, 10, 0, 3, 1, 12.5, 4L, day(2024, 3, 5), "first", "1 euro 2002"),
                Arrays.asList(item.id, item.country, item.category, item.mid, item.rid, item.price, item.grade,
                        item.date, item.description, item.mownTitle));
        assertEquals(0, table.getMownItem(db, 99).id);
        // 50 cents of Italy 2002 and 1 euro of Austria
        assertEquals("6,7", table.getDistinctNominals());
    }

    @Test
    public void databaseInsertsUpdatesAndDeletesOnlyTheKeyedRows() {
        start();
        Database db = Database.getInstance(RuntimeEnvironment.getApplication());
        long first = seed(10, 0, 3, 1, 1, 1, 0, "a");
        long second = seed(10, 0, 3, 1, 2, 2, 0, "b");
        assertEquals(first + 1, second);
        ContentValues values = new ContentValues();
        values.put("_id", second);
        values.put("price", 9.5);
        db.update("mown", values);
        assertEquals("a 1,b 9.5", column(db, "SELECT mydescription||' '||price FROM mown ORDER BY _id"));

        values = new ContentValues();
        values.put("country", 10);
        values.put("category", 0);
        values.put("mid", 3);
        values.put("rid", 2);
        values.put("price_unc", 999);
        db.updateWhere("price", values, new String[] {"country", "category", "mid", "rid"});
        assertEquals("180,999", column(db, "SELECT price_unc FROM price WHERE country=10 AND mid=3 ORDER BY rid"));

        db.deleteIn("mown", "_id", new Long[] {first});
        assertEquals("b", column(db, "SELECT mydescription FROM mown"));
    }

    private static String column(Database db, String sql) {
        Cursor cursor = db.rawQuery(sql);
        StringBuilder result = new StringBuilder();
        while (cursor.moveToNext()) {
            result.append(result.length() > 0 ? "," : "").append(cursor.getString(0));
        }
        cursor.close();
        return result.toString();
    }
}
