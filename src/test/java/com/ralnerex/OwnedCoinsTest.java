/*
 * Walks one catalog row through its owned-coins list: adding coins through the form, editing one,
 * a cancelled and a confirmed delete, and the counts the catalog shows afterwards. Every add and
 * edit goes through enter, which fills the description and date and then saves price and grade, so
 * each list row reads as date, grade, own price, catalog value and description, joined by bars.
 */
package com.ralnerex;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.TextView;

import com.lormetix.common.DateUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class OwnedCoinsTest extends AppTestCase {

    /** Opens the form (add button or a row's Edit), types into it and saves; the form is returned. */
    private static CoinEditFormActivity enter(MOwnListActivity list, int row, String price, int grade,
                                              String description, boolean today) throws Exception {
        CoinEditFormActivity form;
        // A negative row opens the add form; any other row takes item 0 of that row's menu, which
        // opens the same form titled Edit coin.
        if (row < 0) {
            form = openAddForm(list);
        } else {
            rowMenu(list, row, 0);
            form = nextScreen(list);
        }
        ((TextView) form.findViewById(R.id.editDescription)).setText(description);
        // The neutral button of the date dialog sets today, which the rows show as
        // DateUtils.formatDate of the current date.
        if (today) {
            click(form.findViewById(R.id.btnDate));
            press(DialogInterface.BUTTON_NEUTRAL);
        } else {
            // This date shows as March 5, 2024 in the form and as 05.03.2024 in the list row.
            pickDate(form.findViewById(R.id.btnDate), 2024, 3, 5);
        }
        save(list, form, price, grade);
        return form;
    }

    @Test
    public void addsEditsAndDeletesTheCoinsOfACatalogRow() throws Exception {
        MonetaListActivity catalog = openCatalog(start(), R.id.id_01);
        MOwnListActivity list = openOwnList(catalog, 0, 1);
        assertEquals(Arrays.asList("1 euro 2002", "Mozart"), Arrays.asList(text(list, R.id.title), text(list, R.id.subtitle)));
        assertEquals(Collections.emptyList(), rows(list));

        // The value is the catalog price of the grade's column: VF 120, XF 130, UNC 180.
        CoinEditFormActivity form = enter(list, -1, "12.5", 1, "first", false);
        assertEquals(Arrays.asList("New coin", "1 euro 2002, Mozart", "March 5, 2024"),
                Arrays.asList(text(form, R.id.title), text(form, R.id.subtitle), text(form, R.id.editDate)));
        // A price that is no number is saved as none.
        enter(list, -1, "9x", 4, "second", true);
        String today = DateUtils.formatDate(new Date());
        assertEquals(Arrays.asList("05.03.2024|Very Fine (VF)|12.5|120.0|first",
                today + "|Extremely Fine (XF)||130.0|second"), rows(list));

        // Grade 7 gives UNC, so the value becomes 180.0, and the typed price 7 shows as 7.0.
        form = enter(list, 1, "7", 7, "second copy", true);
        assertEquals("Edit coin", text(form, R.id.title));
        assertEquals(today + "|Uncirculated (UNC)|7.0|180.0|second copy", rows(list).get(1));

        // Item 2 of the row menu asks before deleting; the negative button leaves both rows in
        // place.
        rowMenu(list, 0, 2);
        assertEquals(Arrays.asList("Delete", "Delete this coin from the collection?", "Cancel", "OK"), dialogTexts());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rows(list).size());
        rowMenu(list, 0, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList(today + "|Uncirculated (UNC)|7.0|180.0|second copy"), rows(list));

        list.onBackPressed();
        // reply hands the list's result to the catalog, whose count reads 1 for child 1, where the
        // coins were added, and 0 for child 2.
        reply(catalog, list);
        assertEquals(Arrays.asList("1", "0"), Arrays.asList(text(catalogRow(catalog, 0, 1), R.id.elvCount),
                text(catalogRow(catalog, 0, 2), R.id.elvCount)));
    }
}
