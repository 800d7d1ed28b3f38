/*
 * Checks the main screen: its six tiles show the first six country names sorted without regard to
 * case, each with its flag asset and in the shipped font. Also checks that the ad config reads its
 * flags from an XML document at a URL and keeps them when a later load fails.
 */
package com.ralnerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormetix.common.AdConfig;
import com.lormetix.common.TypefaceCache;

import org.junit.Test;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTestCase {

    private static final int[] TEXTS = {R.id.text_01, R.id.text_02, R.id.text_03, R.id.text_04, R.id.text_05, R.id.text_06};
    private static final int[] IMAGES = {R.id.image_01, R.id.image_02, R.id.image_03, R.id.image_04, R.id.image_05, R.id.image_06};

    @Test
    public void showsSixTilesOfTheSortedCountriesWithTheirFlags() throws Exception {
        MainActivity activity = startApp();

        List<String> names = new ArrayList<>(Arrays.asList(activity.getResources().getStringArray(R.array.country_names)));
        List<String> sorted = new ArrayList<>(names);
        // A sorted copy is used, so the resource order stays available for the id lookup below.
        sorted.sort(String::compareToIgnoreCase);
        for (int i = 0; i < 6; i++) {
            assertEquals(sorted.get(i), ((TextView) activity.findViewById(TEXTS[i])).getText().toString());
            // The flag is the icon of the country's id, the position of its name in the resources.
            int id = names.indexOf(sorted.get(i)) + 1;
            Bitmap flag = ((BitmapDrawable) ((ImageView) activity.findViewById(IMAGES[i])).getDrawable()).getBitmap();
            Bitmap expected = android.graphics.BitmapFactory.decodeStream(
                    activity.getAssets().open(String.format("0/%02d.png", id)));
            assertNotNull(flag);
            // sameAs compares the pixels of the tile's bitmap with the decoded asset.
            assertTrue("flag of " + sorted.get(i), flag.sameAs(expected));
        }
        assertTrue(screenTexts(activity).contains(activity.getString(R.string.app_name)));
    }

    @Test
    public void theTileNamesShowInTheShippedFont() throws Exception {
        MainActivity main = startApp();
        // the font that the tiles' CustomFont attribute names
        android.graphics.Typeface font = TypefaceCache.loadTypeface("fonts/DejaVuSansCondensed.ttf", main);
        assertNotNull(font);
        for (int id : TEXTS) {
            TextView tile = main.findViewById(id);
            assertTrue(tile instanceof ExTextView);
            // assertSame holds only if the cache hands out one Typeface instance per path, the one
            // the tiles also received.
            assertSame(font, tile.getTypeface());
        }
    }

    @Test
    public void adConfigReadsItsFlagsFromAUrl() throws Exception {
        File file = File.createTempFile("ads", ".xml");
        Files.write(file.toPath(), ("<config><item id=\"admob_banner\" value=\"0\"/><item id=\"ADMOB_FULLSCREEN\" value=\"0\"/>"
                + "<item id=\"appodeal\" value=\"1\"/><item id=\"appbrain_banner\" value=\"1\"/><item id=\"other\" value=\"1\"/>"
                + "</config>").getBytes("UTF-8"));
        AdConfig config = AdConfig.getInstance();
        config.loadConfig(file.toURI().toURL());
        // Four flags end up false, two of them with no item in the document, and the two items set
        // to 1 turn their flags true.
        assertFalse(config.admobBanner || config.admobFullscreen || config.startapp || config.appodealBanner);
        assertTrue(config.appodeal && config.appbrainBanner);

        // The file is deleted so that the next load fails with FileNotFoundException.
        file.delete();
        try {
            config.loadConfig(file.toURI().toURL());
            fail();
        } catch (FileNotFoundException expected) {
            // A failed load leaves the flags from the last successful one unchanged.
            assertFalse(config.admobBanner || config.admobFullscreen);
            assertTrue(config.appodeal && config.appbrainBanner);
        }
    }
}
