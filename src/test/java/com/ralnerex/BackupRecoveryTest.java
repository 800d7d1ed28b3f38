/*
 * Drives the settings screen's backup and recovery through Robolectric and checks that the coin
 * table "mown", the preferences and the photos survive a round trip. Storage permission is granted
 * or denied on the application shadow. The backup folder is worked out from the current external
 * storage directory on every call, so moving that directory in the last test also moves where the
 * backup is read from. Each test builds rows through Database and snapshots them with
 * collection(). It then changes or removes data and compares what recovery leaves with the
 * snapshot. tap, press, dialogTexts and the other screen helpers are inherited.
 */
package com.ralnerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.lormetix.common.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BackupRecoveryTest extends AppTestCase {

    /**
     * The one permission that backup and recovery ask for; the shadow grant and deny calls and the
     * simulated permission results all pass this same array.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Worked out again on each call rather than kept, so once the external storage directory is
     * moved this helper points into the new storage.
     */
    private static File backupDir() {
        return new File(Environment.getExternalStorageDirectory(), "ralnerex/backup");
    }

    /**
     * Sets the permission state that the settings screen sees when it checks; revoking it before a
     * tap sends the flow through the permission request.
     */
    private static void grantStorage(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(STORAGE);
        } else {
            shadowOf(app).denyPermissions(STORAGE);
        }
    }

    /**
     * Every row ordered by _id, so snapshots taken before and after a restore line up row for row.
     */
    private static List<String> collection() {
        return query("select * from mown order by _id");
    }

    /**
     * The file's content is its own name, so each photo has distinct, non-empty bytes; the
     * returned path is what gets stored in a row.
     */
    private static File photo(String name) throws Exception {
        File photo = new File(AppUtils.getPhotosDir(null), name);
        Files.write(photo.toPath(), name.getBytes());
        return photo;
    }

    /**
     * Two coins and one photo are saved, and the permission is missing at first so the backup goes
     * through the request path; then the rows are replaced and the photo deleted, and recovery
     * must bring both back.
     */
    @Test
    public void backupThenRecoveryBringsTheCollectionBack() throws Exception {
        grantStorage(true);
        MainActivity main = startApp();
        Activity catalog = openCatalog(main, R.id.id_01);
        addCoin(catalog, 2, 2, "250", 3);
        addCoin(catalog, 0, 1, "150.5", 1);
        // A photo of the first coin, as the image editor stores it
        File obverse = photo("o_1_100.jpg");
        ContentValues values = new ContentValues();
        values.put("_id", 1);
        values.put("obv", obverse.getPath());
        // Gives the first coin a photo path, so the backup has a photo to copy.
        Database.getInstance(main).update("mown", values);
        List<String> saved = collection();
        // Revoking after the snapshot makes the backup tap ask for the permission instead of
        // running at once.
        grantStorage(false);

        SettingsActivity settings = openSettings(main);
        tap(settings, "backup_screen");
        tap(settings, "backup");
        // The backup tap requests storage permission with code 103, and the result delivered below
        // must carry the same code.
        assertEquals(103, shadowOf(settings).getLastRequestedPermission().requestCode);
        // The grant goes onto the shadow before the result is delivered, so any later permission
        // check agrees with the granted answer.
        grantStorage(true);
        settings.onRequestPermissionsResult(103, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        // Index 1 of the dialog texts holds the text these tests check; here it is the backup
        // confirmation.
        assertEquals(settings.getString(R.string.menu_backup), dialogTexts().get(1));
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive answer runs the backup, and the success text names the backup folder path.
        assertEquals(settings.getString(R.string.backup_success, backupDir().toString()), dialogTexts().get(1));
        press(DialogInterface.BUTTON_POSITIVE);
        String[] files = backupDir().list();
        Arrays.sort(files);
        // The sorted listing holds the copied photo, the preferences, the database export and v.
        assertEquals(Arrays.asList("o_1_100.jpg", "preferences.xml", "ralnerex_db.xml", "v"), Arrays.asList(files));

        // Coins deleted and changed, the photo lost
        Database.getInstance(main).deleteAll("mown");
        // The map still holds _id 1 and the photo path, so after deleteAll the table has one
        // changed row; equality with the snapshot can then only come from the restore.
        values.put("price", 9);
        values.put("country", 10);
        Database.getInstance(main).insert("mown", values);
        // Deleting the photo checks that recovery copies photos back as well.
        obverse.delete();

        // The permission is held: the question comes at once.
        tap(settings, "recovery");
        assertEquals(settings.getString(R.string.qry_recovery), dialogTexts().get(1));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.recovery_success), dialogTexts().get(1));
        press(DialogInterface.BUTTON_POSITIVE);
        // Success is followed by starting MainActivity with FLAG_ACTIVITY_CLEAR_TOP set.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The rows equal the snapshot exactly, photo path included, because the base path is
        // unchanged in this test.
        assertEquals(saved, collection());
        assertTrue(obverse.isFile());

        // The collection screen opened after recovery shows the second coin's price in row 1, so
        // the restored data reaches the UI and not just the table.
        menu(main, R.id.action_my_collection);
        Activity own = nextScreen(main);
        assertEquals("150.5", text(ownRow(own, 1), R.id.mownPrice));

        // Going back from the backup screen returns to the settings list, which shows the language
        // entry.
        settings.onBackPressed();
        idle();
        assertTrue(screenTexts(settings).contains(settings.getString(R.string.pref_language)));
    }

    /**
     * Every case here must leave the single stored coin in place: a refused permission, no folder,
     * a folder without v, and a cut-off database export.
     */
    @Test
    public void recoveryWithoutBackupOrWithoutPermissionChangesNothing() throws Exception {
        MainActivity main = startApp();
        ContentValues coin = new ContentValues();
        coin.put("price", 5);
        Database.getInstance(main).insert("mown", coin);
        SettingsActivity settings = openSettings(main);
        tap(settings, "backup_screen");

        // Permission refused: no dialog
        android.app.Dialog shown = dialog();
        // A denied result under request code 104 is dropped without opening a dialog.
        settings.onRequestPermissionsResult(104, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertSame(shown, dialog());

        grantStorage(true);
        tap(settings, "recovery");
        press(DialogInterface.BUTTON_POSITIVE);
        // With no backup folder yet, the message names the folder it looked for.
        assertEquals(settings.getString(R.string.backup_not_found, backupDir().toString()), dialogTexts().get(1));
        press(DialogInterface.BUTTON_POSITIVE);

        // A backup folder without v
        assertTrue(backupDir().mkdirs());
        // A database export alone, without v, is enough for the folder to be rejected, and the
        // coin count stays 1.
        Files.write(new File(backupDir(), "ralnerex_db.xml").toPath(), "<ralnerex_database/>".getBytes());
        tap(settings, "recovery");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.backup_is_not_valid), dialogTexts().get(1));
        assertEquals(1, collection().size());
        press(DialogInterface.BUTTON_POSITIVE);

        // A backup whose database file is cut off: the recovery fails and keeps the coins.
        Files.write(new File(backupDir(), "v").toPath(), "1".getBytes());
        Files.write(new File(backupDir(), "preferences.xml").toPath(), "<map />".getBytes());
        Files.write(new File(backupDir(), "ralnerex_db.xml").toPath(), "<ralnerex_database><mown _id=\"7\" price=".getBytes());
        tap(settings, "recovery");
        press(DialogInterface.BUTTON_POSITIVE);
        // The error text carries the parser exception's name; passing it as the assertion message
        // shows it if the check fails.
        assertTrue(dialogTexts().get(1), dialogTexts().get(1).contains("XmlPullParserException"));
        assertEquals(1, collection().size());
    }

    /**
     * Covers awkward values and photo paths: the export stores bare photo names, and recovery
     * rebuilds full paths under the base path of whatever storage exists at restore time.
     */
    @Test
    public void photoPathsMoveToTheCurrentBasePathAndRowsRoundTrip() throws Exception {
        grantStorage(true);
        startApp();
        // The first coin has non-ASCII text, markup, an ampersand and quotes to test XML escaping,
        // plus two photos; the second has zeros and empty strings.
        String[][] coins = {
                // _id, country, category, mid, rid, grade, price, date, description, obv, rev
                {"3", "6", "1999", "2", "3", "7", "12.25", "1700000000000", "Ёлка <b> & \"q\"", "o_3_1.jpg", "r_3_1.jpg"},
                {"8", "10", "0", "1", "1", "1", "0", "0", "", "", ""}};
        String oldBase = AppUtils.getBasePath();
        for (String[] coin : coins) {
            ContentValues values = new ContentValues();
            String[] names = {"_id", "country", "category", "mid", "rid", "grade", "price", "date", "mydescription"};
            for (int i = 0; i < names.length; i++) {
                values.put(names[i], coin[i]);
            }
            // The lower-cased companion of the description is filled as well, so the round trip
            // covers that column too.
            values.put("mydescription_", coin[8].toLowerCase());
            // An empty name stays an empty string rather than becoming a path, so the second coin
            // covers rows without photos.
            values.put("obv", coin[9].isEmpty() ? "" : photo(coin[9]).getPath());
            values.put("rev", coin[10].isEmpty() ? "" : photo(coin[10]).getPath());
            Database.getInstance(RuntimeEnvironment.getApplication()).insert("mown", values);
        }
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Calls BackupManager directly, with no dialogs; idle lets queued work finish before the
        // export is read.
        new BackupManager(settings).backup();
        idle();
        String xml = new String(Files.readAllBytes(new File(backupDir(), "ralnerex_db.xml").toPath()), "UTF-8");
        // The export holds bare photo names, not the absolute paths stored in the rows.
        assertTrue(xml, xml.contains("obv=\"o_3_1.jpg\" rev=\"r_3_1.jpg\""));
        List<String> saved = collection();

        // The backup is restored on another storage.
        File storage = Files.createTempDirectory("storage").toFile();
        File moved = new File(storage, "ralnerex/backup");
        assertTrue(moved.mkdirs());
        // Copies every backup file into the same relative folder under the new storage root.
        for (File file : backupDir().listFiles()) {
            Files.copy(file.toPath(), new File(moved, file.getName()).toPath());
        }
        // Moving external storage changes both backupDir() and the base path; the assertion below
        // makes sure the base really differs.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        String newBase = AppUtils.getBasePath();
        assertFalse(newBase.equals(oldBase));
        // A new process: nothing has opened the database yet.
        clearStatic(Database.class, "instance");
        // So recovery has to open the database itself.
        new BackupManager(settings).recover();
        idle();

        // Each snapshot row has every occurrence of oldBase, such as the prefix of a photo path,
        // swapped for newBase; rows without paths stay as they were.
        List<String> expected = new ArrayList<>();
        for (String row : saved) {
            expected.add(row.replace(oldBase, newBase));
        }
        assertEquals(expected, collection());
        // The photo file itself was restored under the new base path.
        assertTrue(new File(newBase, "r_3_1.jpg").isFile());
    }
}
