package com.ralnerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormetix.common.TypefaceCache;

import org.junit.Test;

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
        sorted.sort(String::compareToIgnoreCase);
        for (int i = 0; i < 6; i++) {
            assertEquals(sorted.get(i), ((TextView) activity.findViewById(TEXTS[i])).getText().toString());
            // The flag is the icon of the country's id, the position of its name in the resources.
            int id = names.indexOf(sorted.get(i)) + 1;
            Bitmap flag = ((BitmapDrawable) ((ImageView) activity.findViewById(IMAGES[i])).getDrawable()).getBitmap();
            Bitmap expected = android.graphics.BitmapFactory.decodeStream(
                    activity.getAssets().open(String.format("0/%02d.png", id)));
            assertNotNull(flag);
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
            assertSame(font, tile.getTypeface());
        }
    }
}
