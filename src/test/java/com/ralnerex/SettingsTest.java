/*
 * Checks that a settings change reaches screens that are already open: the language of the main
 * screen and a catalog, image panes, mintage in thousands, the price mode and the price
 * multiplier. The language test builds MainActivity and SettingsActivity by hand so it can stop
 * main while settings is in front and restart it afterwards, as coming back from settings would.
 * The other tests keep a catalog or owned list open while the inherited helpers change settings,
 * then read the same rows again.
 */
package com.ralnerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class SettingsTest extends AppTestCase {

    @Before
    public void grantStorage() {
        // Granted through Robolectric's application shadow before every test, so the app runs as
        // if writing to storage were allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aLanguageChangeShowsOnTheOpenScreensAndTheCatalogs() throws Exception {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Per language: the settings label, three texts of the main screen (the second also the
        // catalog's title), then four texts of that catalog.
        String[][] languages = {
                {"Language", "My collection", "Austria", "Belgium", "Filter", "1 euro", "Edelweiss and value", "5 schilling"},
                {"Язык", "Моя коллекция", "Австрия", "Бельгия", "Фильтр", "1 евро", "Эдельвейс и номинал", "5 шиллингов"}};
        for (int i = 0; i < 2; i++) {
            menu(app.get(), R.id.action_settings);
            ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                    shadowOf(app.get()).getNextStartedActivity()).setup();
            app.pause().stop();
            // Entry 1 is expected to give English on the first pass and entry 0 Russian on the
            // second.
            choose(settings.get(), "language", 1 - i);
            assertTrue(screenTexts(settings.get()).contains(languages[i][0]));

            settings.pause().stop().destroy();
            // Main is restarted, not re-created, so the new texts must appear through its restart
            // alone.
            app.restart().resume();
            idle();
            // Only positions 1 to 3 of the main screen's texts are compared with entries 1 to 3 of
            // the language row.
            assertEquals(Arrays.asList(languages[i]).subList(1, 4), screenTexts(app.get()).subList(1, 4));
            Activity catalog = openCatalog(app.get(), R.id.id_01);
            assertEquals(languages[i][2], text(catalog, R.id.title));
            assertTrue(screenTexts(catalog).containsAll(Arrays.asList(languages[i]).subList(4, 8)));
        }
    }

    @Test
    public void imagesMintagePriceModeChangeCatalogAndOwnedList() throws Exception {
        MainActivity main = startApp();
        Activity catalog = openCatalog(main, R.id.id_01);
        // Austria, 5 schilling 1975 PROOF: mintage 64500, VF 400, XF 500; bought as XF- (grade 3).
        Activity own = addCoin(catalog, 2, 3, "250", 3);
        assertEquals("64500", text(catalogRow(catalog, 2, 3), R.id.elvMintage));
        assertEquals("500.0", text(ownRow(own, 0), R.id.mownCost));
        assertEquals(View.VISIBLE, ownRow(own, 0).findViewById(R.id.imagesPane).getVisibility());

        SettingsActivity settings = openSettings(main);
        tap(settings, "show_images");
        tap(settings, "mintage_in_thousands");
        // Mode 1 prices grade XF- at 450.0, halfway between VF 400 and XF 500, where the default
        // took XF's 500.
        choose(settings, "price_mode", 1);

        // 64500 shows as 64, so the half thousand is dropped rather than rounded up.
        assertEquals("64", text(catalogRow(catalog, 2, 3), R.id.elvMintage));
        // The blend of VF and XF for XF-
        assertEquals("450.0", text(ownRow(own, 0), R.id.mownCost));
        assertEquals(View.GONE, ownRow(own, 0).findViewById(R.id.imagesPane).getVisibility());
    }

    @Test
    public void multiplierScalesTheOwnPriceOfACoinWithoutCatalogPrice() throws Exception {
        MainActivity main = startApp();
        // Austria coin 2 has no price row 9.
        seed(10, 0, 2, 9, 100, 3, 0, "");
        SettingsActivity settings = openSettings(main);

        type(settings, "price_multiplier", "2.5");
        menu(main, R.id.action_my_collection);
        Activity own = nextScreen(main);
        // The seeded own price of 100 times 2.5 gives 250.0.
        assertEquals("250.0", text(ownRow(own, 0), R.id.mownCost));

        // Not a number: the multiplier is 1.
        type(settings, "price_multiplier", "2,5x");
        // The owned list that is already open shows the new value without being reopened.
        assertEquals("100.0", text(ownRow(own, 0), R.id.mownCost));
    }
}
