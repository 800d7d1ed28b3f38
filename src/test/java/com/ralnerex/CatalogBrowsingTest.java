/*
 * Opens catalog screens from the main screen's tiles and checks what the coin list shows:
 * pictures, names, descriptions and, once expanded, the detail and price rows. Pictures are
 * checked by decoding the asset and comparing pixels. The second test goes through a category list
 * into a catalog whose texts are in Russian.
 */
package com.ralnerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CatalogBrowsingTest extends AppTestCase {

    /**
     * Compares pixels, not objects: the view's bitmap against a fresh decode of the asset; a
     * drawable that is not a BitmapDrawable makes the cast throw.
     */
    private static boolean showsPicture(ImageView view, String asset) throws Exception {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.sameAs(BitmapFactory.decodeStream(view.getContext().getAssets().open(asset)));
    }

    @Test
    public void aTileOpensItsCountrysCoinsWithTheirDescriptionsAndPriceRows() throws Exception {
        MainActivity main = start();

        MonetaListActivity austria = openCatalog(main, R.id.id_01);
        assertEquals("Austria", text(austria, R.id.title));
        ExpandableListView list = austria.findViewById(R.id.elv);
        // sorted by nominal: 1 euro (Mozart), 1 schilling, 5 schilling
        assertTrue(showsPicture((ImageView) row(list, 0).findViewById(R.id.image_obv), "10/o1003.png"));
        assertTrue(showsPicture((ImageView) row(list, 2).findViewById(R.id.image_rev), "10/r1002.png"));
        // Collapsed, the texts are the title, the filter entry, then a name and a description line
        // per coin.
        assertEquals(Arrays.asList("Austria", "Filter", "1 euro", "Mozart, more", "1 schilling", "Edelweiss and value",
                "5 schilling", "Rider on a Lipizzaner horse"), catalogTexts(austria));

        menu(austria, R.id.action_expand_all);
        List<String> texts = catalogTexts(austria);
        // One coin's expanded block: label and value pairs, the price table header, then a row per
        // year of year, mintage, three grade prices and the owned count; it ends where the next
        // coin's name starts.
        List<String> schilling = Arrays.asList("1 schilling", "Edelweiss and value",
                "Obverse", "Three edelweiss flowers, legend around", "Obverse legend", "REPUBLIK ÖSTERREICH",
                "Reverse", "Value and date", "Reverse legend", "1 SCHILLING", "Edge", "reeded",
                "Weight", "4.2 g", "Diameter", "22.5 mm", "Mint", "Vienna", "Material", "aluminium bronze",
                "Year", "Mintage", "VF", "XF", "UNC", "Have",
                "1961", "26578000", "20", "35", "80", "0",
                "1975", "40530000", "8", "15", "40", "0",
                "1991", "39850000", "5", "10", "25", "0",
                "5 schilling");
        // Passing the texts as the message shows the whole list on failure; an index above 0 also
        // requires something before the block.
        assertTrue(texts.toString(), Collections.indexOfSubList(texts, schilling) > 0);
        // Proof rows come after the regular years, with PROOF in the year cell.
        assertTrue(Collections.indexOfSubList(texts, Arrays.asList("1975 PROOF", "64500", "400", "500", "650", "0")) > 0);
        // the catalog number is shown for Italy only
        assertFalse(texts.contains("KM# 2886") || texts.contains("Catalog No."));

        menu(austria, R.id.action_collapse_all);
        // Collapsing hides the price rows again.
        assertFalse(catalogTexts(austria).contains("1961"));

        MonetaListActivity belgium = openCatalog(main, R.id.id_02);
        // A catalog without coins shows only the title, the filter entry and the empty-list text.
        assertEquals(Arrays.asList("Belgium", "Filter", "The list is empty"), catalogTexts(belgium));
    }

    @Test
    public void theSixthTileListsTheCategoriesAndOneOpensItsCatalog() throws Exception {
        MainActivity main = startApp();

        CategoryActivity italy = openCatalog(main, R.id.id_06);
        assertEquals("Италия", text(italy, R.id.title));
        ListView categories = italy.findViewById(android.R.id.list);
        // One row per category.
        assertEquals(Arrays.asList("1999", "2002"), texts(categories));

        tapRow(categories, 0);
        // Tapping a category opens its coin list, titled with the category.
        MonetaListActivity coins = nextScreen(italy);
        assertEquals("1999", text(coins, R.id.title));
        menu(coins, R.id.action_expand_all);
        List<String> texts = catalogTexts(coins);
        assertTrue(texts.toString(), Collections.indexOfSubList(texts, Arrays.asList("100 лир", "Минерва у оливы")) > 0);
        assertTrue(Collections.indexOfSubList(texts, Arrays.asList("Вес", "8 г", "Диаметр", "27.8 мм", "Монетный двор", "Рим")) > 0);
        assertTrue(Collections.indexOfSubList(texts, Arrays.asList("Номер по каталогу", "KM# 96.1")) > 0);
        // The proof row carries its own mintage.
        assertTrue(Collections.indexOfSubList(texts, Arrays.asList("1995 PROOF", "9000")) > 0);
    }
}
