/*
 * Tests the first start of the app. It fills the catalog, price and dop tables from bundled data,
 * records the version code and shows a what's-new dialog once per version. A later load over
 * existing rows restores changed or deleted rows without duplicating any, as the counts and the
 * selected rows confirm.
 */
package com.ralnerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;

import java.util.List;

public class FirstStartTest extends AppTestCase {

    /**
     * One query of three subselects returns the counts as a single row joined with '|', such as
     * "12|31|24".
     */
    private static String counts() {
        return query("SELECT (SELECT COUNT(*) FROM catalog), (SELECT COUNT(*) FROM price), (SELECT COUNT(*) FROM dop)").get(0);
    }

    /**
     * Searches the view tree depth-first for the first WebView and returns null if there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void firstStartOfAVersionLoadsTheCatalogAndShowsWhatIsNewOnce() throws Exception {
        MainActivity main = startApp();

        // 12 coins, 31 price rows and a short description per coin and language
        assertEquals("12|31|24", counts());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("version_code", 0));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("new_version"));
        // The dialog loads the Russian page from the assets.
        assertEquals("file:///android_asset/new_version_ru.html",
                shadowOf(webView(dialog().getWindow().getDecorView())).getLastLoadedUrl());

        // A second start with the same version code shows no dialog and adds no rows.
        MainActivity again = startApp();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("new_version"));
        assertEquals("12|31|24", counts());
    }

    @Test
    public void aSecondLoadUpdatesTheRowsWithoutAddingAny() throws Exception {
        startApp();
        Database db = Database.getInstance(null);
        ContentValues price = new ContentValues();
        price.put("country", 10);
        price.put("mid", 2);
        price.put("rid", 1);
        price.put("price_vf", 1);
        db.updateWhere("price", price, new String[] {"country", "mid", "rid"});
        ContentValues dop = new ContentValues();
        dop.put("country", 3);
        dop.put("mid", 1);
        dop.put("sdescription", "x");
        db.updateWhere("dop", dop, new String[] {"country", "mid"});
        // Deletes every catalog row with mid 3 in all countries; the reload that follows has to
        // bring them back.
        db.deleteIn("catalog", "mid", new Long[] {3L});

        ((CatalogDatabase) db.findTable("catalog")).loadData();

        assertEquals("12|31|24", counts());
        // The price set to 1 is back at 40, the description changed to "x" is restored in both
        // languages, and country 6's deleted coin returns.
        assertEquals(List.of("1968|40|0"), query(
                "SELECT year, CAST(price_vf AS INTEGER), proof FROM price WHERE country=10 AND category=0 AND mid=2 AND rid=1"));
        assertEquals(List.of("0|Дубовые листья|дубовые листья", "1|Oak leaves|oak leaves"), query(
                "SELECT lang, sdescription, sdescription_ FROM dop WHERE country=3 AND mid=1 ORDER BY lang"));
        assertEquals(List.of("6|o0606|r0606"), query(
                "SELECT nominal, obvi, revi FROM catalog WHERE country=6 AND category=2002 AND mid=3"));
    }
}
