/*
 * Exercises a catalog's filter dialog: conditions are set through helpers, OK applies them, Clear
 * removes them, and the list is read back once it has refreshed. Filtering finishes
 * asynchronously, so each check waits for the list adapter to report a change before counting and
 * expanding coins. The tests cover a year range, a nominal choice list, conditions left without a
 * value, and conditions that need no value.
 */
package com.ralnerex;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CatalogFilterTest extends AppTestCase {

    /** OK or Clear of the filter dialog; the list shows the matching coins once the filter thread is done. */
    private static List<String> apply(MonetaListActivity activity, int button, int coins) throws Exception {
        ExpandableListView list = activity.findViewById(R.id.elv);
        // A one-element array lets the anonymous observer set a flag that the waiting lambda
        // reads; it is registered before the press so a quick publish is not missed.
        boolean[] published = {false};
        list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                published[0] = true;
            }
        });
        press(button);
        waitFor(() -> published[0]);
        // The group count, one group per matching coin, is checked before expanding.
        assertEquals(coins, list.getExpandableListAdapter().getGroupCount());
        menu(activity, R.id.action_expand_all);
        return catalogTexts(activity);
    }

    /**
     * True when the given texts appear one after another anywhere, including at index 0.
     */
    private static boolean shows(List<String> texts, String... row) {
        return Collections.indexOfSubList(texts, Arrays.asList(row)) >= 0;
    }

    @Test
    public void yearAndNominalConditionsShowTheMatchingCoinsAndYears() throws Exception {
        MonetaListActivity austria = openCatalog(start(), R.id.id_01);
        menu(austria, R.id.action_filter);
        Dialog filter = dialog();
        // The dialog offers three condition rows (nominal, year, description) and three buttons.
        assertEquals(Arrays.asList("Filter", "Nominal", "Year", "Description", "Clear", "Cancel", "OK"),
                texts(filter.getWindow().getDecorView()));

        // from 1961 to 1991: >= and <=
        range(filter, 1, 5, "1961", 2, "1991");
        // Dialog positions 5 and 2 are the >= and <= entries, as the summary text shows.
        assertEquals(">= 1961 and <= 1991", filterValue(filter, 1).getText().toString());
        // Both schilling coins match, and they keep only the years in range: the 5 schilling shows
        // 1968 and the 1975 proof but not 1995.
        List<String> texts = apply(austria, BUTTON_POSITIVE, 2);
        assertTrue(texts.toString(), shows(texts, "1961", "26578000") && shows(texts, "1975", "40530000")
                && shows(texts, "1991", "39850000") && shows(texts, "1968") && shows(texts, "1975 PROOF"));
        assertFalse(texts.contains("1995") || texts.contains("1 euro"));

        menu(austria, R.id.action_filter);
        filter = dialog();
        // Tapping the nominal row opens a value editor, and tapping its field opens a multi-choice
        // list.
        click(filterValue(filter, 0));
        TextView value = dialog().findViewById(R.id.editFilterValue);
        click(value);
        ListView choices = dialog().findViewById(android.R.id.list);
        // only the nominals of this catalog
        assertEquals(Arrays.asList("1 euro", "1 schilling", "5 schilling"), texts(choices));
        tapRow(choices, 0);
        tapRow(choices, 2);
        press(BUTTON_POSITIVE);
        // The chosen entries are joined by commas, without spaces, in list order.
        assertEquals("1 euro,5 schilling", value.getText().toString());
        press(BUTTON_POSITIVE);
        assertEquals("= 1 euro,5 schilling", filterValue(filter, 0).getText().toString());
        // The year range is still set, so only 5 schilling remains; texts 0 and 1 are the title
        // and the filter entry.
        texts = apply(austria, BUTTON_POSITIVE, 1);
        assertEquals("5 schilling", texts.get(2));
        assertTrue(shows(texts, "1968") && shows(texts, "1975 PROOF") && !texts.contains("1995"));

        menu(austria, R.id.action_filter);
        // Clear drops every condition, and all three coins come back with all their years.
        texts = apply(austria, BUTTON_NEUTRAL, 3);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("1 euro", "1 schilling", "2005", "1995")));
    }

    @Test
    public void aConditionWithoutValueClearsItsRowAndValuelessYearConditionsNeedNone() throws Exception {
        MonetaListActivity austria = openCatalog(start(), R.id.id_01);
        menu(austria, R.id.action_filter);
        Dialog filter = dialog();
        range(filter, 1, 1, "1975", 0, "");
        description(filter, "horse");
        assertEquals("= 1975", filterValue(filter, 1).getText().toString());
        assertEquals("contains %horse%", filterValue(filter, 2).getText().toString());
        // the mistake: OK with a condition but no value
        range(filter, 1, 1, "", 0, "");
        description(filter, "");
        // Emptying a value empties its summary, so the row stops counting as a condition and every
        // coin shows.
        assertEquals("", filterValue(filter, 1).getText().toString());
        assertEquals("", filterValue(filter, 2).getText().toString());
        List<String> texts = apply(austria, BUTTON_POSITIVE, 3);
        assertTrue(shows(texts, "2005") && shows(texts, "1961") && shows(texts, "1995"));

        menu(austria, R.id.action_filter);
        filter = dialog();
        range(filter, 1, 7, "", 0, "");
        // Position 7 needs no value, and since every coin here has years, nothing matches.
        assertEquals("has no value", filterValue(filter, 1).getText().toString());
        assertTrue(apply(austria, BUTTON_POSITIVE, 0).contains("The list is empty"));

        menu(austria, R.id.action_filter);
        filter = dialog();
        // Position 8, has value, keeps all three coins.
        range(filter, 1, 8, "", 0, "");
        texts = apply(austria, BUTTON_POSITIVE, 3);
        assertTrue(shows(texts, "2005") && shows(texts, "1991") && shows(texts, "1995"));
    }
}
