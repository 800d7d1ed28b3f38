/*
 * Drives the coin image editor under Robolectric. Each test seeds one owned coin, opens its owned
 * list and then opens the editor from the row menu. It then picks, shoots or clears side pictures
 * and checks what reaches the database, the list row or the editor's result intent. Outside apps
 * are faked by registering resolvers with the shadow package manager. Their answers are fed back
 * with receiveResult followed by idle, so the editor handles them before the next assertion.
 */
package com.ralnerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lormetix.common.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

public class CoinPhotosTest extends AppTestCase {

    private static void install(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.app";
        info.activityInfo.name = "App";
        Intent intent = new Intent(action);
        if (action.equals(Intent.ACTION_PICK)) {
            intent.setType("image/*");
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Writes a PNG of the given width and a height of 40 into the app cache; the different widths
     * used below (60 and 50) let a test tell which side's bitmap is shown.
     */
    private static File picture(String name, int width) throws Exception {
        return png(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), width, 40);
    }

    /**
     * The gallery button starts ACTION_GET_CONTENT, while the tests make it available by
     * registering ACTION_PICK; the file's Uri comes back as a successful result, and idle lets the
     * editor load it before the caller goes on.
     */
    private static void pick(Activity editor, File file) {
        click(editor.findViewById(R.id.action_image_gallery));
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /**
     * Selects a side by clicking the tab view at the index: 0 is the obverse and 1 the reverse, in
     * the order of the Obverse and Reverse labels.
     */
    private static void tab(Activity editor, int index) {
        click(((ViewGroup) editor.findViewById(R.id.tabs)).getChildAt(index));
    }

    /**
     * Row id of the seeded owned coin, read back by item().
     */
    private long id;
    /**
     * The owned list that opens the editor and receives its result; both fields are set anew
     * before every test.
     */
    private MOwnListActivity list;

    /** The owned list of the 1 euro 2002 with one coin. */
    @Before
    public void openOwnedCoin() throws Exception {
        MainActivity main = start();
        id = seed(10, 0, 3, 1, 12.5, 4, 0, "first");
        list = openOwnList(openCatalog(main, R.id.id_01), 0, 1);
    }

    /** The image editor of the coin, from its row's menu. */
    private EditCoinImages openEditor() throws Exception {
        rowMenu(list, 0, 1);
        return nextScreen(list);
    }

    /** Back in the image editor, answered by the button, and the result handed to the list. */
    private void leave(EditCoinImages editor, int answer) {
        editor.onBackPressed();
        idle();
        assertEquals(Arrays.asList("RalneRex", "Save the changes?", "Cancel", "OK"), dialogTexts());
        press(answer);
        reply(list, editor);
    }

    /**
     * Reads the owned row afresh from the mown table on each call, so assertions see what the
     * editor saved.
     */
    private MOwnItem item() {
        Database db = Database.getInstance(RuntimeEnvironment.getApplication());
        return ((OwnTable) db.findTable("mown")).getMownItem(db, id);
    }

    @Test
    public void picksSidesFromTheGalleryAndSavesThemOnlyWhenAskedTo() throws Exception {
        EditCoinImages editor = openEditor();
        assertEquals(Arrays.asList("1 euro 2002", "Mozart", "Obverse", "Reverse"), screenTexts(editor).subList(0, 4));
        // No picker app is registered yet, so the button only shows the notice dialog.
        click(editor.findViewById(R.id.action_image_gallery));
        assertEquals(Arrays.asList("Pictures", "No app for picking pictures was found on this device.", "OK"), dialogTexts());
        press(DialogInterface.BUTTON_POSITIVE);

        install(Intent.ACTION_PICK);
        File obverse = picture("obverse.png", 60);
        File reverse = picture("reverse.png", 50);
        pick(editor, obverse);
        // The obverse tab is shown first, so the reverse needs a tab switch before its pick.
        tab(editor, 1);
        pick(editor, reverse);
        leave(editor, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(obverse.getPath(), reverse.getPath()), Arrays.asList(item().obverse, item().reverse));
        // A thumbnail width of 60 proves that the row shows the obverse picture and not the
        // 50-wide reverse.
        ImageView shown = row(ownList(list), 0).findViewById(R.id.imageObv);
        assertEquals(60, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        // Cleared, then not saved: the row stays as it was.
        editor = openEditor();
        click(editor.findViewById(R.id.action_image_clear));
        leave(editor, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(obverse.getPath(), item().obverse);

        editor = openEditor();
        // The reopened editor starts on the obverse tab again, so clearing empties only the
        // obverse and the reverse path stays.
        click(editor.findViewById(R.id.action_image_clear));
        leave(editor, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("", reverse.getPath()), Arrays.asList(item().obverse, item().reverse));
    }

    @Test
    public void takesAPhotoOnlyWithACameraAppAndShrinksItIntoTheAppFolder() throws Exception {
        EditCoinImages editor = openEditor();
        // With no camera app registered, the button shows a notice and starts nothing.
        click(editor.findViewById(R.id.action_image_camera));
        assertEquals(Arrays.asList("Camera", "No camera app was found on this device.", "OK"), dialogTexts());
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(editor).getNextStartedActivity());

        install(Intent.ACTION_PICK);
        install(MediaStore.ACTION_IMAGE_CAPTURE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tab(editor, 1);
        click(editor.findViewById(R.id.action_image_camera));
        Intent shot = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // Stands in for the camera by writing a 2400 by 1200 picture into the editor's temporary
        // image file; the result carries no data, so the editor has to read that file.
        File taken = png(FileUtils.getTempImageFile(editor), 2400, 1200);
        shadowOf(editor).receiveResult(shot, Activity.RESULT_OK, null);
        idle();
        leave(editor, DialogInterface.BUTTON_POSITIVE);

        // The saved reverse is a new file in the app folder, halved to 1200 by 600, and the
        // temporary shot is removed; the obverse was never set and stays empty.
        File photo = new File(item().reverse);
        assertEquals(FileUtils.getAppDir(editor), photo.getParentFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        assertEquals(Arrays.asList(1200, 600), Arrays.asList(bounds.outWidth, bounds.outHeight));
        assertFalse(taken.exists());
        assertEquals("", item().obverse);
    }

    @Test
    public void aRecreatedEditorKeepsTheSideShownAndItsPick() throws Exception {
        install(Intent.ACTION_PICK);
        rowMenu(list, 0, 1);
        // Builds the editor through a controller from the intent that the row menu started, so the
        // test can recreate it like a configuration change.
        ActivityController<EditCoinImages> editor = Robolectric.buildActivity(EditCoinImages.class,
                shadowOf(list).getNextStartedActivity()).setup();
        tab(editor.get(), 1);
        File reverse = picture("reverse.png", 50);
        pick(editor.get(), reverse);
        // Recreation has to restore both the pager page and the pending pick, because nothing has
        // reached the database yet.
        editor.recreate();
        idle();
        assertEquals(1, ((ViewPager) editor.get().findViewById(R.id.pager)).getCurrentItem());
        editor.get().finish();
        // Finishing directly, with no save dialog, still hands back the picked reverse path under
        // "rev" and a true "result_tag_rev" flag.
        Intent result = shadowOf(editor.get()).getResultIntent();
        assertEquals(Arrays.asList(reverse.getPath(), true), Arrays.asList(result.getStringExtra("rev"),
                result.getBooleanExtra("result_tag_rev", false)));
    }
}
