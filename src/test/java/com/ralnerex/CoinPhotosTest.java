package com.ralnerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.Arrays;

public class CoinPhotosTest extends OwnTestCase {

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

    private static File picture(String name, int width) throws Exception {
        return png(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), width, 40);
    }

    private static void pick(Activity editor, File file) {
        click(editor.findViewById(R.id.action_image_gallery));
        IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private static void tab(Activity editor, int index) {
        click(((ViewGroup) editor.findViewById(R.id.tabs)).getChildAt(index));
    }

    /** Back in the image editor, answered by the button, and the result handed to the list. */
    private static void leave(MOwnListActivity list, IntentForResult started, EditCoinImages editor, int answer) {
        editor.onBackPressed();
        idle();
        assertEquals(Arrays.asList("RalneRex", "Save the changes?", "Cancel", "OK"), topTexts());
        press(answer);
        reply(list, started, editor);
    }

    private static MOwnItem item(long id) {
        Database db = Database.getInstance(RuntimeEnvironment.getApplication());
        return ((OwnTable) db.findTable("mown")).getMownItem(db, id);
    }

    @Test
    public void picksSidesFromTheGalleryAndSavesThemOnlyWhenAskedTo() throws Exception {
        MainActivity main = start();
        long id = seed(10, 0, 3, 1, 12.5, 4, 0, "first");
        MOwnListActivity list = euro2002(main);
        rowMenu(list, 0, 1);
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        EditCoinImages editor = open(started);
        assertEquals(Arrays.asList("1 euro 2002", "Mozart", "Obverse", "Reverse"), screenTexts(editor).subList(0, 4));
        click(editor.findViewById(R.id.action_image_gallery));
        assertEquals(Arrays.asList("Pictures", "No app for picking pictures was found on this device.", "OK"), topTexts());
        press(DialogInterface.BUTTON_POSITIVE);

        install(Intent.ACTION_PICK);
        File obverse = picture("obverse.png", 60);
        File reverse = picture("reverse.png", 50);
        pick(editor, obverse);
        tab(editor, 1);
        pick(editor, reverse);
        leave(list, started, editor, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(obverse.getPath(), reverse.getPath()), Arrays.asList(item(id).obverse, item(id).reverse));
        ImageView shown = ownList(list).getChildAt(0).findViewById(R.id.imageObv);
        assertEquals(60, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        // Cleared, then not saved: the row stays as it was.
        rowMenu(list, 0, 1);
        started = shadowOf(list).getNextStartedActivityForResult();
        editor = open(started);
        click(editor.findViewById(R.id.action_image_clear));
        leave(list, started, editor, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(obverse.getPath(), item(id).obverse);

        rowMenu(list, 0, 1);
        started = shadowOf(list).getNextStartedActivityForResult();
        editor = open(started);
        click(editor.findViewById(R.id.action_image_clear));
        leave(list, started, editor, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("", reverse.getPath()), Arrays.asList(item(id).obverse, item(id).reverse));
    }

    @Test
    public void takesAPhotoOnlyWithACameraAppAndShrinksItIntoTheAppFolder() throws Exception {
        MainActivity main = start();
        long id = seed(10, 0, 3, 1, 12.5, 4, 0, "first");
        MOwnListActivity list = euro2002(main);
        rowMenu(list, 0, 1);
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        EditCoinImages editor = open(started);
        click(editor.findViewById(R.id.action_image_camera));
        assertEquals(Arrays.asList("Camera", "No camera app was found on this device.", "OK"), topTexts());
        press(DialogInterface.BUTTON_POSITIVE);
        IntentForResult none = shadowOf(editor).getNextStartedActivityForResult();
        assertFalse(none != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(none.intent.getAction()));

        install(Intent.ACTION_PICK);
        install(MediaStore.ACTION_IMAGE_CAPTURE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tab(editor, 1);
        click(editor.findViewById(R.id.action_image_camera));
        IntentForResult shot = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        File taken = png(FileUtils.getTempImageFile(editor), 2400, 1200);
        shadowOf(editor).receiveResult(shot.intent, Activity.RESULT_OK, null);
        idle();
        leave(list, started, editor, DialogInterface.BUTTON_POSITIVE);

        File photo = new File(item(id).reverse);
        assertEquals(FileUtils.getAppDir(editor), photo.getParentFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        assertEquals(Arrays.asList(1200, 600), Arrays.asList(bounds.outWidth, bounds.outHeight));
        assertFalse(taken.exists());
        assertEquals("", item(id).obverse);
    }

    @Test
    public void aRecreatedEditorKeepsTheSideShownAndItsPick() throws Exception {
        MainActivity main = start();
        install(Intent.ACTION_PICK);
        Intent intent = new Intent(main, EditCoinImages.class).putExtra("_id", seed(10, 0, 3, 1, 1, 1, 0, ""))
                .putExtra("obv", "").putExtra("rev", "");
        ActivityController<EditCoinImages> editor = Robolectric.buildActivity(EditCoinImages.class, intent).setup();
        tab(editor.get(), 1);
        File reverse = picture("reverse.png", 50);
        pick(editor.get(), reverse);
        editor.recreate();
        idle();
        assertEquals(1, ((ViewPager) editor.get().findViewById(R.id.pager)).getCurrentItem());
        editor.get().finish();
        Intent result = shadowOf(editor.get()).getResultIntent();
        assertEquals(Arrays.asList(reverse.getPath(), true), Arrays.asList(result.getStringExtra("rev"),
                result.getBooleanExtra("result_tag_rev", false)));
    }
}
