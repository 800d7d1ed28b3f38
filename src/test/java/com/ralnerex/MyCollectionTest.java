/*
 * Tests the "My collection" list across countries and its detail views. Rows are read as
 * pipe-joined texts of title, purchase date, grade, price, catalog value and description. A side
 * shows the big placeholder drawable unless a photo path is stored for it. On a normal screen a
 * tap opens a detail screen; on a large screen the detail pane sits beside the list and follows
 * the selection.
 */
package com.ralnerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

public class MyCollectionTest extends AppTestCase {

    /** The resource a picture was made from, or -1 for a decoded photo. */
    private static int picture(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Writes a 60 by 40 PNG to the cache and stores its path as "obv" of the owned row with that
     * _id.
     */
    private static File photo(long id) throws Exception {
        File file = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "o" + id + ".png"), 60, 40);
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("obv", file.getPath());
        Database.getInstance(RuntimeEnvironment.getApplication()).update("mown", values);
        return file;
    }

    @Test
    public void listsTheCoinsOfEveryCountryAndOpensTheirPictures() throws Exception {
        MainActivity main = start();
        seed(10, 0, 3, 1, 100, 4, day(2020, 1, 10), "Gift from Anna");
        seed(10, 0, 3, 2, 50, 5, 0, "");
        seed(3, 0, 1, 2, 30, 2, day(2021, 6, 1), "");
        photo(seed(6, 2002, 2, 1, 250, 6, 0, "Rome trip"));
        menu(main, R.id.action_my_collection);
        MOwnListActivity list = nextScreen(main);
        assertEquals("My collection", text(list, R.id.title));
        // The list of all countries offers no add action.
        assertNull(list.findViewById(R.id.action_add));
        // The 2005 row hides the short description.
        assertEquals(Arrays.asList("1 mark 1975 F (Oak leaves)|01.06.2021|Very Fine+ (VF+)|30.0|12.0|",
                "2 euro 2002 (Dante)||About Uncirculated (AU)|250.0|320.0|Rome trip",
                "1 euro 2002 (Mozart)|10.01.2020|Extremely Fine (XF)|100.0|130.0|Gift from Anna",
                "1 euro 2005||Extremely Fine+ (XF+)|50.0|140.0|"), rows(list));

        // Row 2 is the Mozart coin, which has no photo, so both sides show the placeholder.
        tapRow(ownList(list), 2);
        Activity detail = nextScreen(list);
        assertEquals(Arrays.asList("1 euro 2002", "Mozart"), Arrays.asList(text(detail, R.id.title), text(detail, R.id.subtitle)));
        View pane = detail.findViewById(R.id.detailFragment);
        assertEquals(Arrays.asList(R.drawable.holder_big, R.drawable.holder_big),
                Arrays.asList(picture(pane, R.id.imageObv), picture(pane, R.id.imageRev)));

        // Row 1 is the Dante coin, whose obverse photo is decoded into a bitmap (-1), while its
        // reverse keeps the placeholder.
        tapRow(ownList(list), 1);
        pane = nextScreen(list).findViewById(R.id.detailFragment);
        assertEquals(Arrays.asList(-1, R.drawable.holder_big), Arrays.asList(picture(pane, R.id.imageObv), picture(pane, R.id.imageRev)));
    }

    @Test
    @Config(qualifiers = "large")
    public void onALargeScreenTheDetailPaneFollowsTheSelection() throws Exception {
        MainActivity main = start();
        seed(10, 0, 3, 1, 100, 4, 0, "");
        photo(seed(10, 0, 1, 1, 15, 6, 0, ""));
        menu(main, R.id.action_my_collection);
        MOwnListActivity list = nextScreen(main);
        // On the large layout the detail fragment belongs to the list screen itself and is found
        // through its fragment manager.
        View pane = list.getFragmentManager().findFragmentById(R.id.detailFragment).getView();
        // The first row, the schilling with its photo, is shown at once.
        assertEquals(-1, picture(pane, R.id.imageObv));
        // Tapping the Mozart row refills the same pane with the placeholder and starts no other
        // screen.
        tapRow(ownList(list), 1);
        assertEquals(R.drawable.holder_big, picture(pane, R.id.imageObv));
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
