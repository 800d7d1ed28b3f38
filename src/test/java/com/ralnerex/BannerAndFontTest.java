package com.ralnerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lormetix.common.AdConfig;
import com.lormetix.common.TypefaceCache;

import org.junit.Test;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

public class BannerAndFontTest extends CatalogTestCase {

    @Test
    public void theCatalogsBannerStaysHiddenWhenTheAdLoadFails() throws Exception {
        MainActivity main = startApp();
        click(main.findViewById(R.id.id_04));
        MonetaListActivity catalog = nextScreen(main);
        assertEquals(View.GONE, catalog.findViewById(R.id.adView).getVisibility());
        // going online shows the banner and loads an ad, whose failure hides it again
        catalog.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals(View.GONE, catalog.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void adConfigReadsItsFlagsFromAUrl() throws Exception {
        File file = File.createTempFile("ads", ".xml");
        Files.write(file.toPath(), ("<config><item id=\"admob_banner\" value=\"0\"/><item id=\"ADMOB_FULLSCREEN\" value=\"0\"/>"
                + "<item id=\"appodeal\" value=\"1\"/><item id=\"appbrain_banner\" value=\"1\"/><item id=\"other\" value=\"1\"/>"
                + "</config>").getBytes("UTF-8"));
        AdConfig config = AdConfig.getInstance();
        config.loadConfig(file.toURI().toURL());
        assertFalse(config.admobBanner || config.admobFullscreen || config.startapp || config.appodealBanner);
        assertTrue(config.appodeal && config.appbrainBanner);

        file.delete();
        try {
            config.loadConfig(file.toURI().toURL());
            fail();
        } catch (FileNotFoundException expected) {
            assertTrue(config.appodeal);
        }
    }

    @Test
    public void theTileNamesShowInTheShippedFont() throws Exception {
        MainActivity main = startApp();
        // the font that the tiles' CustomFont attribute names
        android.graphics.Typeface font = TypefaceCache.loadTypeface("fonts/DejaVuSansCondensed.ttf", main);
        assertNotNull(font);
        for (int id : new int[] {R.id.text_01, R.id.text_02, R.id.text_03, R.id.text_04, R.id.text_05, R.id.text_06}) {
            TextView tile = main.findViewById(id);
            assertTrue(tile instanceof ExTextView);
            assertSame(font, tile.getTypeface());
        }
    }
}
