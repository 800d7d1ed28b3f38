package com.ralnerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FirstStartTest extends CatalogTestCase {

    private static List<String> rows(String sql, String... args) {
        Cursor cursor = Database.getInstance(null).rawQuery(sql, args);
        List<String> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.append(i > 0 ? "|" : "").append(cursor.getString(i));
            }
            result.add(row.toString());
        }
        cursor.close();
        return result;
    }

    private static String counts() {
        return rows("SELECT (SELECT COUNT(*) FROM catalog), (SELECT COUNT(*) FROM price), (SELECT COUNT(*) FROM dop)").get(0);
    }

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

        // 12 coins, 31 price rows and a short description per coin and language (CATALOG.md)
        assertEquals("12|31|24", counts());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("version_code", 0));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("new_version"));
        assertEquals("file:///android_asset/new_version_ru.html",
                shadowOf(webView(dialog().getWindow().getDecorView())).getLastLoadedUrl());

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
        db.deleteIn("catalog", "mid", new Long[] {3L});

        CatalogDatabase catalog = (CatalogDatabase) db.findTable("catalog");
        catalog.loadData();

        assertEquals("12|31|24", counts());
        assertEquals(List.of("1968|40|0"), rows(
                "SELECT year, CAST(price_vf AS INTEGER), proof FROM price WHERE country=10 AND category=0 AND mid=2 AND rid=1"));
        assertEquals(List.of("0|Дубовые листья|дубовые листья", "1|Oak leaves|oak leaves"), rows(
                "SELECT lang, sdescription, sdescription_ FROM dop WHERE country=3 AND mid=1 ORDER BY lang"));
        assertEquals(List.of("6|o0606|r0606"), rows(
                "SELECT nominal, obvi, revi FROM catalog WHERE country=6 AND category=2002 AND mid=3"));
        // the nominal ids of each catalog part, as NominalTable.loadNominals takes them
        assertEquals("7,9,10", catalog.getNominal(10, 0));
        assertEquals("13,14", catalog.getNominal(6, 1999));
        assertEquals("", catalog.getNominal(11, 0));
    }
}
