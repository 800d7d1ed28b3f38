/*
 * Backs up and restores the app's default preferences, its photo files and the rows of the mown
 * table, using a fixed folder on external storage and running each job in an AsyncTask. backup()
 * starts BackupTask. It empties or creates the folder, copies the preferences file and every
 * photo, writes mown as XML through writeDatabase and writeMown, and writes the "v" timestamp file
 * last. recover() starts RecoveryTask, which needs both the folder and "v". It then merges
 * preferences, copies back the o_ and r_ photos, deletes matching thumbnails and replaces the
 * table through readDatabase. Both tasks cast the context to Activity and SettingsActivity, and
 * they report through a dialog and then the listener.
 */
package com.ralnerex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.lormetix.common.AppPreferences;
import com.lormetix.common.AppUtils;
import com.lormetix.common.Callback;
import com.lormetix.common.CommonUtils;
import com.lormetix.common.ConfirmCallback;
import com.lormetix.common.Constants;
import com.lormetix.common.DateFormatter;
import com.lormetix.common.MessageDialogFragment;
import com.lormetix.common.PreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

class BackupManager {

    /**
     * The listener gets the success flag only when the user confirms the result dialog, not when
     * the task ends, and a null listener is skipped.
     */
    void setListener(Callback listener) {
        this.listener = listener;
    }

    private Callback listener;
    /**
     * Must be a SettingsActivity, since both tasks cast it to Activity to lock the screen and to
     * SettingsActivity to show the result dialog.
     */
    private Context context;
    private Database database;

    BackupManager(Context context) {
        this.context = context;
        database = Database.getInstance(context);
    }

    /**
     * Each call builds a new task, because an AsyncTask instance can be executed only once.
     */
    void backup() {
        (new BackupTask()).execute();
    }

    void recover() {
        (new RecoveryTask()).execute();
    }

    /**
     * Writes one mown element per table row, with one attribute per column, inside a _mown
     * element. Values of the obv and rev columns are resolved through AppUtils.getRealPath and
     * made relative when they start with the base path. For example, with base path "/b/" a value
     * "/b/o_3.jpg" is stored as "o_3.jpg", and readDatabase puts the prefix back.
     */
    private void writeMown(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {

        String basePath = AppUtils.getBasePath();
        // The prefix length is used to cut the base path off photo paths, so a backup does not
        // carry absolute locations.
        int pathLen = basePath.length();

        AppUtils.log(basePath);
        AppUtils.log(String.valueOf(pathLen));

        serializer.startTag("", "_mown");

        // Selecting every column means any column is written. readDatabase reads back only the
        // attributes it names, so mydescription_ is rebuilt there rather than restored.
        Cursor cursor = database.rawQuery("select * from mown");

        String[] fields = cursor.getColumnNames();

        if (cursor.moveToFirst()) {
            do {
                serializer.startTag("", "mown");

                for (int f = 0; f < fields.length; f++) {
                    AppUtils.log(fields[f]);

                    // getStringValue turns null or unreadable fields into "", so every attribute
                    // gets a string value.
                    String value = Database.getStringValue(cursor, f);

                    AppUtils.log(value);

                    // Column names are compared ignoring case, so only the two photo path columns
                    // get the path handling.
                    if (fields[f].equalsIgnoreCase("obv") || fields[f].equalsIgnoreCase("rev")) {
                        AppUtils.log("OldPath: " + value);
                        value = AppUtils.getRealPath(context, value);
                        AppUtils.log("RealPath: " + value);
                        // Paths that do not begin with the base path are written as resolved,
                        // without shortening.
                        if (value.startsWith(basePath)) {
                            value = value.substring(pathLen);
                        }
                        AppUtils.log("NewPath: " + value);
                    }

                    serializer.attribute("", fields[f], value);

                    AppUtils.log("--------------");
                }

                serializer.endTag("", "mown");

            } while (cursor.moveToNext());
        }

        cursor.close();

        serializer.endTag("", "_mown");
    }

    /**
     * Writes a single root element named Constants.APP_NAME + "_database" holding the _mown
     * section. The writer is closed in finally, so a serializer failure still releases the file
     * but can leave it incomplete.
     */
    private void writeDatabase(File database_xml) throws IOException {

        XmlSerializer serializer = Xml.newSerializer();

        FileWriter writer = new FileWriter(database_xml);

        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", Constants.APP_NAME + "_database");

            writeMown(serializer);

            serializer.endTag("", Constants.APP_NAME + "_database");

            serializer.endDocument();

        } finally {
            writer.close();
        }
    }

    /**
     * Replaces the whole mown table with the rows in the XML file. A missing or damaged file
     * changes nothing.
     */
    private void readDatabase(File source) {

        if (!source.exists()) return;

        // Relative photo names written by writeMown are joined back onto this prefix below.
        String basePath = AppUtils.getBasePath();

        // All rows are parsed into this list before the table is cleared. A parse error therefore
        // throws a RuntimeException and leaves the table as it was.
        List<MOwnItem> entries = new ArrayList<>();

        // open xml read
        XmlPullParser parser = Xml.newPullParser();

        try {
            // With namespace processing off, element and attribute names are matched exactly as
            // they appear in the file.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            InputStream in = new java.io.FileInputStream(source);
            try {
                // A null encoding lets the parser take the encoding from the XML declaration,
                // which writeDatabase sets to UTF-8.
                parser.setInput(in, null);

                // The loop starts from -1 so the first pass only moves to the first real event.
                // Names are compared ignoring case, and "_mown" does not equal "mown", so only row
                // elements become entries.
                for (int parserEvent = -1; parserEvent != XmlPullParser.END_DOCUMENT; parserEvent = parser.next()) {

                    if (parserEvent == XmlPullParser.START_TAG) {
                        if (parser.getName().equalsIgnoreCase("mown")) {
                            long id = CommonUtils.getLongAttr(parser, "_id");
                            long date = CommonUtils.getLongAttr(parser, "date");
                            String descr = CommonUtils.getStringAttr(parser, "mydescription");

                            int mid = CommonUtils.getIntAttr(parser, "mid");
                            int rid = CommonUtils.getIntAttr(parser, "rid");
                            int grade = CommonUtils.getIntAttr(parser, "grade");
                            int country = CommonUtils.getIntAttr(parser, "country");
                            int category = CommonUtils.getIntAttr(parser, "category");
                            double price = CommonUtils.getDoubleAttr(parser, "price");

                            String obv = CommonUtils.getStringAttr(parser, "obv");
                            // Empty paths stay empty, so rows without a photo keep "". A stored
                            // "o_3.jpg" becomes the base path followed by "o_3.jpg".
                            if (obv.length()>0) obv = basePath + obv;

                            String rev = CommonUtils.getStringAttr(parser, "rev");
                            if (rev.length()>0) rev = basePath + rev;

                            entries.add(new MOwnItem(id, country, category, mid, rid, price, grade, date, obv, rev, descr, ""));
                        }
                    }
                }

            } finally {
                in.close();
            }
        } catch (XmlPullParserException | IOException e) {
            // Wrapping keeps the method signature free of checked exceptions. RecoveryTask catches
            // it as Exception and shows its text.
            throw new RuntimeException(e);
        }

        // remove all entries mown table
        database.deleteAll("mown");

        // store to database

        AppPreferences pref = AppPreferences.getInstance();

        // The default locale lowercases each description into the mydescription_ column.
        Locale locale = java.util.Locale.getDefault();

        // grade is stored as a long and price as a double.
        for (int i = 0; i < entries.size(); i++) {

            ContentValues contentValues = new ContentValues();

            // The backed-up _id is inserted as is, so restored rows keep the ids they had when the
            // backup was made.
            contentValues.put("_id", entries.get(i).id);
            contentValues.put("country", entries.get(i).country);
            contentValues.put("category", entries.get(i).category);
            contentValues.put("mid", entries.get(i).mid);
            contentValues.put("rid", entries.get(i).rid);
            contentValues.put("date", entries.get(i).date);
            contentValues.put("grade", Long.valueOf(entries.get(i).grade));
            contentValues.put("price", Double.valueOf(entries.get(i).price));
            contentValues.put("mydescription", entries.get(i).description);
            contentValues.put("mydescription_", entries.get(i).description.toLowerCase(locale)); // precalculated lowercase
            contentValues.put("obv", entries.get(i).obverse);
            contentValues.put("rev", entries.get(i).reverse);

            database.insert("mown", contentValues);

            AppUtils.log("Insert: " + entries.get(i).toString());
        }

        // mark the mown list as changed
        pref.setChanged(database.getTableIndex("mown"), true);
    }

    /**
     * Runs the backup steps in a fixed order: preferences, photos, the database XML and finally
     * "v". Because "v" comes last, a backup that fails before that file is created leaves no "v",
     * and RecoveryTask then rejects the folder.
     */
    private class BackupTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        /**
         * Set only after every step has finished, and read by the dialog callback after the task
         * ends.
         */
        boolean success = false;

        File backupDir = null;
        String message = "";

        protected void onPreExecute() {

            // Paired with unlockActivity in showResult, which runs when the task finishes.
            CommonUtils.lockActivity((Activity) context);

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.backup_message));
            progressDialog.show();

            super.onPreExecute();
        }

        protected Void doInBackground(Void... arg0) {

            String ext = Environment.getExternalStorageDirectory().toString();

            // RecoveryTask builds the same path, so both tasks work on one folder under the
            // external storage root.
            backupDir = new File(ext + "/" + Constants.APP_NAME + "/backup/");

            if (!backupDir.exists()) {
                backupDir.mkdirs();
            } else {
                // Clearing happens before any file of this run is copied, so it cannot remove the
                // new files.
                AppUtils.clearDirectory(backupDir, true);
            }

            try {

                AppUtils.log("Backup preferences...");

                String prefPackage = null;

                // The default SharedPreferences file is named after the package with
                // "_preferences" added. It is saved in the backup as preferences.xml, the name
                // RecoveryTask looks for.
                prefPackage = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.packageName;
                String prefPath = prefPackage + "_preferences";

                File prefFile = new File(AppUtils.getPreferencesDir(context), prefPath + ".xml");
                File prefBackupXml = new File(backupDir, "preferences.xml");

                AppUtils.copyFile(prefFile, prefBackupXml);


                AppUtils.log("Backup photos...");

                // copy photos
                File filesDir = AppUtils.getPhotosDir(context);
                // Photos are copied flat into the backup folder next to preferences.xml and the
                // database XML. Recovery later picks photos out only by their o_ or r_ prefix.
                File[] files = filesDir.listFiles();

                for (File file : files) {
                    if (file.isFile()) {
                        File dest = new File(backupDir, file.getName());
                        AppUtils.log(file.toString() + " => " + dest.toString());
                        AppUtils.copyFile(file, dest);
                    }
                }

                AppUtils.log("Backup database...");

                // store database
                File exportFile = new File(backupDir, Constants.APP_NAME + "_db.xml");

                writeDatabase(exportFile);

                // The "v" file holds the backup time as yyyy-MM-dd HH:mm. RecoveryTask only checks
                // that it exists.
                File versionFile = new File(backupDir, "v");
                FileOutputStream fOut = new FileOutputStream(versionFile);

                try{
                    fOut.write(DateFormatter.format(new Date(), "yyyy-MM-dd HH:mm").getBytes());
                } finally {
                    fOut.close();
                }

                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                message = e.toString();
            }
            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute. It dismisses the progress dialog, unlocks
         * the activity and shows either the folder path or the error.
         */
        protected void showResult(Void result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.hide();
                progressDialog.dismiss();
            }

            CommonUtils.unlockActivity((Activity) context);

            MessageDialogFragment dialog = new MessageDialogFragment();
            // The listener is notified only after the user confirms the dialog, and it receives
            // the same flag for success and failure.
            dialog.confirmCallback = new ConfirmCallback() {
                @Override
                public void onConfirm(DialogInterface dialogInterface, Bundle params) {
                    if (listener != null) listener.onResult(success);
                }
            };

            if (success) {
                dialog.setContent(context.getResources().getString(R.string.menu_backup_title), 
                        context.getResources().getString(R.string.backup_success, backupDir.toString()), R.drawable.ic_launcher);
            } else {
                dialog.setContent(context.getResources().getString(R.string.menu_backup_title),
                        message, R.drawable.ic_warning_black_24dp);
            }

            // Shown through the SettingsActivity fragment manager under the tag "info".
            dialog.show(((SettingsActivity)context).getSupportFragmentManager(), "info");
            
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }

    }

    //====================================
    // RESTORE
    //====================================
    private class RecoveryTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        boolean success = false;

        File backupDir = null;
        String message = "";

        protected void onPreExecute() {

            CommonUtils.lockActivity((Activity) context);

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.recovery_message));
            progressDialog.show();

            super.onPreExecute();
        }

        protected Void doInBackground(Void... arg0) {
            String ext = Environment.getExternalStorageDirectory().toString();
            backupDir = new File(ext + "/" + Constants.APP_NAME + "/backup/");

            // A missing folder or a missing "v" file leaves success false and sets a message from
            // resources, without touching any data.
            if (!backupDir.exists()) {

                message = context.getResources().getString(R.string.backup_not_found, backupDir.toString());

            } else {

                File versionFile = new File(backupDir, "v");

                if (!versionFile.exists()) {

                    message = context.getResources().getString(R.string.backup_is_not_valid);

                } else {

                    try {

                        AppUtils.log("Recovery preferences...");

                        // The backup is copied in as preferences.xml so it can be opened as the
                        // SharedPreferences named "preferences", read again from the file on each
                        // recovery. It is then merged into the default preferences and deleted.
                        File prefBackupXml = new File(backupDir, "preferences.xml");
                        File prefFile = new File(AppUtils.getPreferencesDir(context), "preferences.xml");

                        AppUtils.copyFile(prefBackupXml, prefFile);

                        SharedPreferences targetPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences backupPreferences = context.getSharedPreferences("preferences", Context.MODE_MULTI_PROCESS);

                        // Preferences are merged before photos and the database, so they stay
                        // restored even if a later step throws.
                        PreferenceUtils.copyPreferences(backupPreferences, targetPreferences, false);

                        AppUtils.deleteFile(prefFile);

                        AppUtils.log("Recovery photos...");

                        // restore photos
                        File filesDir = AppUtils.getPhotosDir(context);
                        // The backup folder also holds preferences.xml, the database XML and "v".
                        // Only names starting with o_ or r_ are copied back into the photos
                        // folder.
                        File[] files = backupDir.listFiles();

                        for (File file : files) {
                            if (file.isFile() && (file.getName().startsWith("o_") || file.getName().startsWith("r_"))) {
                                File dest = new File(filesDir, file.getName());
                                AppUtils.log(file.toString() + " => " + dest.toString());
                                AppUtils.copyFile(file, dest);
                            }
                        }

                        // delete thumbs
                        AppUtils.log("Delete thumbs...");

                        // Thumbnails with the same prefixes are deleted, so none made from an
                        // earlier photo stays next to the restored files.
                        File[] thumbs = AppUtils.getThumbsDir(context).listFiles();

                        for (File t : thumbs) {
                            if (t.isFile() && (t.getName().startsWith("o_") || t.getName().startsWith("r_"))) {
                                AppUtils.log(t.toString() + " => deleted");
                                AppUtils.deleteFile(t);

                            }
                        }

                        AppUtils.log("Recovery database...");

                        File importFile = new File(backupDir, Constants.APP_NAME + "_db.xml");

                        // Runs last. If the XML cannot be parsed, the RuntimeException reaches the
                        // catch below after photos and preferences have already been restored.
                        readDatabase(importFile);

                        success = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = e.toString();
                    }

                }
            }

            return null;

        }

        /**
         * Same flow as the backup result, but the success text has no folder path.
         */
        protected void showResult(Void result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.hide();
                progressDialog.dismiss();
            }

            CommonUtils.unlockActivity((Activity) context);

            MessageDialogFragment dialog = new MessageDialogFragment();
            dialog.confirmCallback = new ConfirmCallback() {
                @Override
                public void onConfirm(DialogInterface dialogInterface, Bundle params) {
                    if (listener != null) listener.onResult(success);
                }
            };

            if (success) {
                dialog.setContent(context.getResources().getString(R.string.menu_recovery_title),
                        context.getResources().getString(R.string.recovery_success), R.drawable.ic_launcher);
            } else {
                dialog.setContent(context.getResources().getString(R.string.menu_recovery_title),
                        message, R.drawable.ic_warning_black_24dp);
            }

            dialog.show(((SettingsActivity)context).getSupportFragmentManager(), "info");
        }
        
        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }
    }
}
