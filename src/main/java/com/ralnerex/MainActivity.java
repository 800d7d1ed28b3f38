/*
 * Applies the app's language before the first screen is inflated and remembers it, so a later
 * change recreates the screen, then starts StartTask. StartTask opens the database and reloads the
 * catalog assets only when the stored version_code differs from the installed versionCode. It
 * always refreshes both currency rates and reports whether it loaded, so onPostExecute can show
 * the new-version dialog.
 */
package com.ralnerex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lormetix.common.FileUtils;

/**
 * The launcher: loads the settings, shows the six country tiles and, on the first start of a new
 * app version, loads the catalog data and then shows what is new.
 */
public class MainActivity extends AppCompatActivity {
    private int languageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppConfig settings = AppConfig.getInstance();
        // Settings are loaded and the locale applied before super.onCreate and setContentView, so
        // this screen is built in the chosen language.
        settings.loadSettings(this);
        settings.syncLocale(this);
        languageIndex = settings.languageIndex;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        AppConfig.setupToolbar(this, getString(R.string.app_name), "");
        // The main screen has no screen to go up to.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        new StartTask().execute();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A language changed in the settings shows once the screen is made again.
        if (AppConfig.getInstance().languageIndex != languageIndex) {
            recreate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_my_collection:
                startActivity(new Intent(this, MOwnListActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the database and loads the catalog data when the stored version differs from the
     * app's, then the currency rates. The new-version page shows once the data is in.
     */
    private class StartTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            Database database = Database.getInstance(MainActivity.this);
            // The tables begin their transactions on an open database.
            database.openDatabase();
            boolean newVersion = false;
            try {
                int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                // A fresh install has no stored version_code, so it reads 0 here and loads the
                // catalog.
                if (preferences.getInt("version_code", 0) != version) {
                    CatalogDatabase catalog = (CatalogDatabase) database.findTable("catalog");
                    catalog.loadData();
                    // The version is stored only after loadData returns, so a load that throws is
                    // retried on the next start.
                    preferences.edit().putInt("version_code", version).apply();
                    newVersion = true;
                }
            } catch (Exception e) {
                FileUtils.logDebug("Catalog load failed: " + e);
            }
            // Rates are fetched on every start, whether or not the catalog was loaded.
            AppConfig.getInstance().getCatalogRate(MainActivity.this);
            AppConfig.getInstance().getCollectionRate(MainActivity.this);
            return newVersion;
        }

        @Override
        protected void onPostExecute(Boolean newVersion) {
            // Runs on the UI thread, where the dialog can be shown.
            if (newVersion) {
                new NewVersionDialog().show(getSupportFragmentManager(), "new_version");
            }
        }
    }
}
