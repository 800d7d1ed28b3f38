/*
 * Tests the filter dialog of the collection list over four seeded coins. A filter is set through a
 * field's own condition dialog, and pressing OK on the main filter dialog applies all set
 * conditions together. Filters therefore narrow the list cumulatively until the neutral button
 * clears them. Titles are taken from the first column of the pipe-joined row texts, and the
 * statistics dialog counts only the rows shown.
 */
package com.ralnerex;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectionFilterTest extends AppTestCase {

    /**
     * Row titles, which the tests compare against filtered lists.
     */
    private static final String MARK = "1 mark 1975 F (Oak leaves)", DANTE = "2 euro 2002 (Dante)",
            EDELWEISS = "1 schilling 1961 (Edelweiss)", MOZART = "1 euro 2002 (Mozart)";

    /** My collection of four coins of three countries, listed by country: mark, Dante, Edelweiss, Mozart. */
    private static MOwnListActivity collection() throws Exception {
        MainActivity main = start();
        seed(10, 0, 3, 1, 100, 4, day(2020, 1, 10), "Gift from Anna");
        seed(10, 0, 1, 1, 15, 6, day(2021, 6, 1), "flea market");
        seed(3, 0, 1, 2, 30, 2, day(2021, 6, 1), "");
        seed(6, 2002, 2, 1, 250, 6, day(2020, 1, 10), "Rome trip");
        menu(main, R.id.action_my_collection);
        return nextScreen(main);
    }

    /**
     * Keeps the text before the first '|' of each row, which is the coin title.
     */
    private static List<String> titles(MOwnListActivity list) {
        List<String> result = new ArrayList<>();
        for (String row : rows(list)) {
            result.add(row.substring(0, row.indexOf('|')));
        }
        return result;
    }

    /** Checks the rows of the grade or nominal list on top, then OK there and in the list-field dialog. */
    private static void check(int... positions) {
        click(dialog().findViewById(R.id.editFilterValue));
        ListView list = dialog().findViewById(android.R.id.list);
        // The list is laid out first so that getChildAt returns item views for performItemClick.
        layout(list);
        for (int position : positions) {
            list.performItemClick(list.getChildAt(position), position, position);
        }
        // The first OK closes the checkbox list, the second closes the field's condition dialog.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static String statistics(MOwnListActivity list) {
        menu(list, R.id.action_statistics);
        // Index 1 is the message, between the title and the button text.
        String message = dialogTexts().get(1);
        press(DialogInterface.BUTTON_POSITIVE);
        return message;
    }

    @Test
    public void filtersByPriceGradeAndNominalCountsWhatIsShownAndClears() throws Exception {
        MOwnListActivity list = collection();
        assertEquals(Arrays.asList(MARK, DANTE, EDELWEISS, MOZART), titles(list));
        menu(list, R.id.action_filter);
        Dialog filters = dialog();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            labels.add(((TextView) ((View) filterValue(filters, i).getParent()).findViewById(R.id.filterLabel)).getText().toString());
        }
        assertEquals(Arrays.asList("Nominal", "Purchase date", "Price", "Grade", "Description", "Year"), labels);
        // Sets the price to at least 20 and at most 200, which keeps the mark (30) and Mozart
        // (100) and drops Edelweiss (15) and Dante (250).
        range(filters, 2, 5, "20", 2, "200");
        assertEquals(">= 20 and <= 200", filterValue(filters, 2).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(MARK, MOZART), titles(list));
        // Only the two shown coins count: purchase 30 + 100 = 130 and catalog value 12 + 130 =
        // 142.
        assertEquals("Number of coins: 2\nPurchase cost: 130.0 RUB\nCatalog value: 142.0 RUB", statistics(list));

        menu(list, R.id.action_filter);
        filters = dialog();
        click(filterValue(filters, 3));
        // Checking VF+ and AU keeps only the mark, since the price filter set before still applies
        // and excludes the AU Dante.
        check(1, 5);
        assertEquals("= Very Fine+ (VF+),About Uncirculated (AU)", filterValue(filters, 3).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(MARK), titles(list));

        menu(list, R.id.action_filter);
        // The neutral button clears every filter at once.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(4, titles(list).size());
        // All four coins count again: purchase 100 + 15 + 30 + 250 = 395 and catalog value 542.
        assertEquals("Number of coins: 4\nPurchase cost: 395.0 RUB\nCatalog value: 542.0 RUB", statistics(list));

        // The nominal list offers the owned nominals only.
        menu(list, R.id.action_filter);
        click(filterValue(dialog(), 0));
        click(dialog().findViewById(R.id.editFilterValue));
        // The choices come from the owned coins, followed by the All and OK buttons; the negative
        // button closes this first look so that check can reopen it.
        assertEquals(Arrays.asList("Nominal", "1 euro", "2 euro", "1 schilling", "1 mark", "All", "OK"), dialogTexts());
        press(DialogInterface.BUTTON_NEGATIVE);
        check(0, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        // With 1 euro and 2 euro checked and the price filter cleared, Dante and Mozart remain.
        assertEquals(Arrays.asList(DANTE, MOZART), titles(list));
    }

    @Test
    public void filtersByPurchaseDatesDescriptionAndYear() throws Exception {
        MOwnListActivity list = collection();
        menu(list, R.id.action_filter);
        Dialog filters = dialog();
        click(filterValue(filters, 1));
        // Conditions 5 and 2 give the ">=" and "<=" bounds seen in the summary; the two coins
        // bought in 2021 fall inside and the two from 2020 outside.
        select(R.id.editFilterCondition1, 5);
        pickDate(dialog().findViewById(R.id.editFilterValue1), 2021, 1, 1);
        select(R.id.editFilterCondition2, 2);
        pickDate(dialog().findViewById(R.id.editFilterValue2), 2021, 12, 31);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(">= 01.01.2021 and <= 31.12.2021", filterValue(filters, 1).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(MARK, EDELWEISS), titles(list));

        menu(list, R.id.action_filter);
        filters = dialog();
        press(DialogInterface.BUTTON_NEUTRAL);
        menu(list, R.id.action_filter);
        filters = dialog();
        // A condition without a value sets no filter.
        click(filterValue(filters, 4));
        select(R.id.editFilterCondition, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", filterValue(filters, 4).getText().toString());
        click(filterValue(filters, 4));
        select(R.id.editFilterCondition, 11);
        type(R.id.editFilterValue, "E");
        press(DialogInterface.BUTTON_POSITIVE);
        // The uppercase E still matches the lowercase e in the Dante and Edelweiss descriptions,
        // while the other two descriptions contain none.
        assertEquals("contains %E%", filterValue(filters, 4).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(DANTE, EDELWEISS), titles(list));

        menu(list, R.id.action_filter);
        // The description filter is still set, so of the two coins it kept, the year 2002
        // condition leaves only Dante.
        range(dialog(), 5, 1, "2002", 0, "");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(DANTE), titles(list));
    }
}
