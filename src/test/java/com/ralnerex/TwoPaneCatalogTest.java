/*
 * Runs the catalog with the large qualifier, where the coin list and the selected coin's details
 * show side by side. It checks the list and details of the catalog opened from R.id.id_04, that
 * expand and collapse stay hidden, that the chosen coin survives saving and re-creating the
 * activity, and that a filter narrows both panes to one coin. The helpers read texts from the list
 * and detail views; the details are the header table's texts followed by those of the year rows.
 */
package com.ralnerex;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@Config(qualifiers = "large")
public class TwoPaneCatalogTest extends AppTestCase {

    private static ListView coins(MonetaListActivity activity) {
        return activity.findViewById(R.id.monetaitem_list).findViewById(android.R.id.list);
    }

    /** The texts of the selected coin: its header, then its price rows. */
    private static List<String> selected(MonetaListActivity activity) {
        ListView rows = activity.findViewById(R.id.detailFragment).findViewById(android.R.id.list);
        // A ListView makes its row views only when laid out, so without this the year rows would
        // give no texts.
        layout(rows);
        List<String> texts = texts(activity.findViewById(R.id.child_header_table));
        texts.addAll(texts(rows));
        return texts;
    }

    private static String after(List<String> texts, String label) {
        // A missing label gives index -1, so this returns the first text instead of failing.
        return texts.get(texts.indexOf(label) + 1);
    }

    @Test
    public void theListTheHeaderAndTheYearsOfTheSelectedCoinShowSideBySide() throws Exception {
        MonetaListActivity germany = openCatalog(start(), R.id.id_04);
        layout(coins(germany));
        // Each list row gives two texts, the name and then the description.
        assertEquals(Arrays.asList("5 cents", "Oak twig, euro cent", "1 mark", "Oak leaves and eagle",
                "2 marks", "Konrad Adenauer"), texts(coins(germany)));
        List<String> first = selected(germany);
        assertEquals(Arrays.asList("Oak twig and stars", "Globe and value", "KM# 209", "3.92 g"),
                Arrays.asList(after(first, "Obverse"), after(first, "Reverse"), after(first, "Catalog No."), after(first, "Weight")));
        // Each year row gives six texts after Have: the year as shown, the mintage, three prices
        // and the Have value.
        assertEquals(Arrays.asList("2002 A", "280000000", "8.0", "12.0", "25.0", "0",
                "2002 F", "322000000", "9.0", "14.0", "28.0", "0"), first.subList(first.indexOf("Have") + 1, first.size()));
        Menu menu = Shadows.shadowOf(germany).getOptionsMenu();
        assertFalse(menu.findItem(R.id.action_expand_all).isVisible() || menu.findItem(R.id.action_collapse_all).isVisible());

        tapRow(coins(germany), 2);
        List<String> adenauer = selected(germany);
        assertEquals("Portrait of Konrad Adenauer", after(adenauer, "Reverse"));
        // With six texts to a row, offsets 1, 7 and 13 after Have are the years of the first three
        // rows.
        assertEquals(Arrays.asList("1970 G", "1987 D", "1975 J PROOF"), Arrays.asList(adenauer.get(adenauer.indexOf("Have") + 1),
                adenauer.get(adenauer.indexOf("Have") + 7), adenauer.get(adenauer.indexOf("Have") + 13)));

        // Turned: the screen is made again from its saved state, with Adenauer still chosen.
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(germany, state);
        // The new activity is built from the same intent with the saved bundle, and its list must
        // still check row 2.
        MonetaListActivity turned = Robolectric.buildActivity(MonetaListActivity.class, germany.getIntent()).setup(state).get();
        idle();
        assertEquals(2, coins(turned).getCheckedItemPosition());
        assertEquals("Portrait of Konrad Adenauer", after(selected(turned), "Reverse"));

        menu(germany, R.id.action_filter);
        Dialog filter = dialog();
        description(filter, "Oak & eagle");
        range(filter, 1, 5, "1970", 0, "");
        press(BUTTON_POSITIVE);
        // The filter is applied to the first activity, and the test waits until its list holds one
        // row before reading it.
        waitFor(() -> coins(germany).getCount() == 1);
        assertEquals(Arrays.asList("1 mark", "Oak leaves and eagle"), texts(coins(germany)));
        List<String> oak = selected(germany);
        assertEquals("Eagle, legend around", after(oak, "Obverse"));
        assertEquals(Arrays.asList("1975 F", "11200000", "12.0", "20.0", "55.0", "0", "1991 A", "20500000", "10.0", "16.0", "40.0", "0"),
                oak.subList(oak.indexOf("Have") + 1, oak.size()));
    }
}
