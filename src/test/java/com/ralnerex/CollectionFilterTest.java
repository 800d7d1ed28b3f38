package com.ralnerex;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectionFilterTest extends OwnTestCase {

    private static final String MARK = "1 mark 1975 F (Oak leaves)", DANTE = "2 euro 2002 (Dante)",
            EDELWEISS = "1 schilling 1961 (Edelweiss)", MOZART = "1 euro 2002 (Mozart)";

    /** My collection of four coins of three countries, listed by country: mark, Dante, Edelweiss, Mozart. */
    private static MOwnListActivity collection(String... prefs) throws Exception {
        MainActivity main = start(prefs);
        seed(10, 0, 3, 1, 100, 4, day(2020, 1, 10), "Gift from Anna");
        seed(10, 0, 1, 1, 15, 6, day(2021, 6, 1), "flea market");
        seed(3, 0, 1, 2, 30, 2, day(2021, 6, 1), "");
        seed(6, 2002, 2, 1, 250, 6, day(2020, 1, 10), "Rome trip");
        menu(main, R.id.action_my_collection);
        return nextScreen(main);
    }

    private static List<String> titles(MOwnListActivity list) {
        List<String> result = new ArrayList<>();
        for (String row : rows(list)) {
            result.add(row.substring(0, row.indexOf('|')));
        }
        return result;
    }

    /** The value button of a row of the filter list, laid out. */
    private static TextView field(Dialog filters, int row) {
        ListView list = filters.findViewById(android.R.id.list);
        layout(list);
        return list.getChildAt(row).findViewById(R.id.filterValue);
    }

    private static void choose(int spinner, int position) {
        ((Spinner) top().findViewById(spinner)).setSelection(position);
        idle();
    }

    private static void type(int id, String text) {
        ((TextView) top().findViewById(id)).setText(text);
    }

    /** Checks the rows of the grade or nominal list on top, then OK there and in the list-field dialog. */
    private static void check(int... positions) {
        click(top().findViewById(R.id.editFilterValue));
        ListView list = top().findViewById(android.R.id.list);
        layout(list);
        for (int position : positions) {
            list.performItemClick(list.getChildAt(position), position, position);
        }
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static void pickDate(int field, int year, int month, int day) {
        click(top().findViewById(field));
        ((DatePicker) ((ViewGroup) top().findViewById(android.R.id.custom)).getChildAt(0)).updateDate(year, month - 1, day);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static String statistics(MOwnListActivity list) {
        menu(list, R.id.action_statistics);
        String message = topTexts().get(1);
        press(DialogInterface.BUTTON_POSITIVE);
        return message;
    }

    @Test
    public void filtersByPriceGradeAndNominalCountsWhatIsShownAndClears() throws Exception {
        MOwnListActivity list = collection();
        assertEquals(Arrays.asList(MARK, DANTE, EDELWEISS, MOZART), titles(list));
        menu(list, R.id.action_filter);
        Dialog filters = top();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            labels.add(((TextView) ((View) field(filters, i).getParent()).findViewById(R.id.filterLabel)).getText().toString());
        }
        assertEquals(Arrays.asList("Nominal", "Purchase date", "Price", "Grade", "Description", "Year"), labels);
        click(field(filters, 2));
        choose(R.id.editFilterCondition1, 5);
        type(R.id.editFilterValue1, "20");
        choose(R.id.editFilterCondition2, 2);
        type(R.id.editFilterValue2, "200");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(">= 20 and <= 200", field(filters, 2).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(MARK, MOZART), titles(list));
        assertEquals("Number of coins: 2\nPurchase cost: 130.0 RUB\nCatalog value: 142.0 RUB", statistics(list));

        menu(list, R.id.action_filter);
        filters = top();
        click(field(filters, 3));
        check(1, 5);
        assertEquals("= Good (G),Uncirculated (UNC)", field(filters, 3).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(MARK), titles(list));

        menu(list, R.id.action_filter);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(4, titles(list).size());
        assertEquals("Number of coins: 4\nPurchase cost: 395.0 RUB\nCatalog value: 542.0 RUB", statistics(list));

        // The nominal list offers the owned nominals only.
        menu(list, R.id.action_filter);
        click(field(top(), 0));
        click(top().findViewById(R.id.editFilterValue));
        assertEquals(Arrays.asList("Nominal", "1 euro", "2 euro", "1 schilling", "1 mark", "All", "OK"), topTexts());
        press(DialogInterface.BUTTON_NEGATIVE);
        check(0, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(DANTE, MOZART), titles(list));
    }

    @Test
    public void filtersByPurchaseDatesDescriptionAndYear() throws Exception {
        MOwnListActivity list = collection();
        menu(list, R.id.action_filter);
        Dialog filters = top();
        click(field(filters, 1));
        choose(R.id.editFilterCondition1, 5);
        pickDate(R.id.editFilterValue1, 2021, 1, 1);
        choose(R.id.editFilterCondition2, 2);
        pickDate(R.id.editFilterValue2, 2021, 12, 31);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(">= 01.01.2021 and <= 31.12.2021", field(filters, 1).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(MARK, EDELWEISS), titles(list));

        menu(list, R.id.action_filter);
        filters = top();
        press(DialogInterface.BUTTON_NEUTRAL);
        menu(list, R.id.action_filter);
        filters = top();
        // A condition without a value sets no filter.
        click(field(filters, 4));
        choose(R.id.editFilterCondition, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", field(filters, 4).getText().toString());
        click(field(filters, 4));
        choose(R.id.editFilterCondition, 11);
        type(R.id.editFilterValue, "E");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("contains %E%", field(filters, 4).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(DANTE, EDELWEISS), titles(list));

        menu(list, R.id.action_filter);
        click(field(top(), 5));
        choose(R.id.editFilterCondition1, 1);
        type(R.id.editFilterValue1, "2002");
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(DANTE), titles(list));
    }

    /** Seven copies of the 1 euro 2002 (VF 120, XF 130, UNC 180), grades Poor to Proof-like, bought for 10 each. */
    private static MOwnListActivity sevenGrades(String... prefs) throws Exception {
        MainActivity main = start(prefs);
        for (int grade = 1; grade <= 7; grade++) {
            seed(10, 0, 3, 1, 10, grade, 0, "");
        }
        menu(main, R.id.action_my_collection);
        return nextScreen(main);
    }

    private static List<String> values(MOwnListActivity list) {
        List<String> result = new ArrayList<>();
        for (String row : rows(list)) {
            result.add(row.split("\\|")[4]);
        }
        return result;
    }

    @Test
    public void valueTakesOneCatalogPricePerGradeBand() throws Exception {
        MOwnListActivity list = sevenGrades();
        assertEquals(Arrays.asList("120.0", "120.0", "130.0", "130.0", "130.0", "180.0", "180.0"), values(list));
        assertEquals("Number of coins: 7\nPurchase cost: 70.0 RUB\nCatalog value: 990.0 RUB", statistics(list));
    }

    @Test
    public void blendModeAveragesNeighbourPricesAtTheOwnRate() throws Exception {
        MOwnListActivity list = sevenGrades("price_mode", "1", "catalog_currency", "0", "catalog_currency_name", "XYZ",
                "catalog_currency_rate", "2");
        assertEquals(Arrays.asList("60.0", "62.5", "62.5", "65.0", "77.5", "77.5", "90.0"), values(list));
        assertEquals("Value (XYZ)", text(ownList(list).getChildAt(0), R.id.textCost));
    }
}
