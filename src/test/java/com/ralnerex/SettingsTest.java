package com.ralnerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

public class SettingsTest extends SettingsTestCase {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void languageTurnsScreensCatalogTextsAndNominalNames() throws Exception {
        MainActivity main = startApp();
        SettingsActivity settings = openSettings(main);

        choose(settings, "language", 1);
        Activity catalog = openCatalog(main, R.id.id_01);
        List<String> texts = screenTexts(catalog);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Filter", "1 euro", "Edelweiss and value", "5 schilling")));

        choose(settings, "language", 0);
        catalog = openCatalog(main, R.id.id_01);
        texts = screenTexts(catalog);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Фильтр", "1 евро", "Эдельвейс и номинал", "5 шиллингов")));
    }

    @Test
    public void imagesMintagePriceModeChangeCatalogAndOwnedList() throws Exception {
        MainActivity main = startApp();
        Activity catalog = openCatalog(main, R.id.id_01);
        // Austria, 5 schilling 1975 PROOF: mintage 64500, VF 400, XF 500; bought in Fine (grade 3).
        Activity own = addCoin(catalog, 2, 2, "250", 3);
        assertEquals("64500", text(catalogRow(catalog, 2, 2), R.id.elvMintage));
        assertEquals("500.0", text(ownRow(own, 0), R.id.mownCost));
        assertEquals(View.VISIBLE, ownRow(own, 0).findViewById(R.id.imagesPane).getVisibility());

        SettingsActivity settings = openSettings(main);
        tap(settings, "show_images");
        tap(settings, "mintage_in_thousands");
        choose(settings, "price_mode", 1);

        assertEquals("64", text(catalogRow(catalog, 2, 2), R.id.elvMintage));
        // The blend of VF and XF for Fine
        assertEquals("450.0", text(ownRow(own, 0), R.id.mownCost));
        assertEquals(View.GONE, ownRow(own, 0).findViewById(R.id.imagesPane).getVisibility());
    }

    @Test
    public void multiplierScalesTheOwnPriceOfACoinWithoutCatalogPrice() throws Exception {
        MainActivity main = startApp();
        // Austria coin 2 has no price row 9.
        ContentValues coin = new ContentValues();
        coin.put("country", 10);
        coin.put("category", 0);
        coin.put("mid", 2);
        coin.put("rid", 9);
        coin.put("grade", 3);
        coin.put("price", 100);
        Database.getInstance(main).insert("mown", coin);
        SettingsActivity settings = openSettings(main);

        type(settings, "price_multiplier", "2.5");
        menu(main, R.id.action_my_collection);
        Activity own = nextScreen(main);
        assertEquals("250.0", text(ownRow(own, 0), R.id.mownCost));

        // Not a number: the multiplier is 1.
        type(settings, "price_multiplier", "2,5x");
        assertEquals("100.0", text(ownRow(own, 0), R.id.mownCost));
    }
}
