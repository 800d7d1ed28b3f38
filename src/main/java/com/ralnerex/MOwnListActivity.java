/*
 * Hosts the list of owned items, either alone or with a detail pane beside it, and shows an
 * optional banner ad. onCreate reads the selection context (country, mid, rid, parent ids, title
 * lines) from the Intent extras and picks a layout depending on whether a country was passed. It
 * detects two-pane mode by checking for a detail fragment in that layout. A selection from the
 * list fragment either fills the detail fragment or starts a separate detail activity. When a
 * country is set, finish returns the same context to the caller as RESULT_OK; back, up and the
 * toolbar home button all go through finish. The ad view is created lazily by showAd, which is
 * driven by connectivity broadcasts received between onResume and onPause.
 */
package com.ralnerex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.lormetix.common.AdConfig;
import com.lormetix.common.FileUtils;
import com.lormetix.common.NetworkUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MOwnListActivity extends AppCompatActivity implements MOwnListFragment.OnItemSelectedListener {
    private MOwnDetailFragment detailFragment;
    /**
     * Set to true only when the chosen layout contains the detail fragment; otherwise it keeps the
     * default false, and selections open a separate activity.
     */
    private boolean twoPane;
    private Country country;
    private int mid;
    private int rid;
    private int parentMid;
    private int parentRid;
    private IntentFilter connectivityFilter;
    private BroadcastReceiver connectivityReceiver;
    private AppConfig appSettings;
    private AdConfig config;
    private AdView adView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        appSettings = AppConfig.getInstance();
        appSettings.syncLocale(this);
        config = AdConfig.getInstance();
        // The receiver exists only when ads are enabled. onResume and onPause register and
        // unregister it only if it is non-null, so with rates off, connectivity changes are
        // ignored.
        if (appSettings.adsEnabled) {
            connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    final String action = intent.getAction();
                    // Every connectivity broadcast calls showAd, whether the network was gained or
                    // lost. showAd checks the current connection state itself before doing
                    // anything.
                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        showAd();
                    }
                }
            };
        }
        super.onCreate(savedInstanceState);
        // load parameters
        final Bundle bundle = getIntent().getExtras();
        String infoLine = "";
        String infoLineSd = "";
        // Without extras the activity shows the whole collection: no country, all ids 0 and the
        // "my collection" title, with infoLineSd left as "".
        if (bundle != null) {
            // The keys "country", "mid", "rid", "midp", "ridp" and "info" match those put by
            // MonetaDetailFragment.openMownList.
            this.country = bundle.getParcelable("country");
            this.mid = bundle.getInt("mid");
            this.rid = bundle.getInt("rid");
            this.parentMid = bundle.getInt("midp");
            this.parentRid = bundle.getInt("ridp");
            infoLine = bundle.getString("info");
            infoLineSd = bundle.getString("short_info");
        } else {
            this.country = null;
            this.mid = 0;
            this.rid = 0;
            this.parentMid = 0;
            this.parentRid = 0;
            infoLine = getResources().getString(R.string.menu_my_collection);
        }
        // initialise layout
        if (this.country != null) {
            setContentView(R.layout.activity_mown_list);
        } else {
            setContentView(R.layout.activity_mycollection_list);
        }
        AppConfig.setupToolbar(this, infoLine, infoLineSd);

        detailFragment = (MOwnDetailFragment) getFragmentManager().findFragmentById(R.id.detailFragment);
        if (detailFragment != null) {
            twoPane = true;
            // The detail fragment is a framework Fragment found through getFragmentManager, while
            // the list fragment is a support fragment found through getSupportFragmentManager. The
            // list switches to multi-select only in two-pane mode.
            MOwnListFragment fragment = (MOwnListFragment) getSupportFragmentManager().findFragmentById(R.id.mownitem_list);
            fragment.setMultiSelect(twoPane);

            // adjust margins of detail view
            detailFragment.refreshLayout();
        }
    }

    /**
     * Called only from showAd, the first time it runs while ads are enabled and the device is
     * connected.
     */
    private void initAd() {
        // adMob
        adView = (AdView) findViewById(R.id.adView);
        // show ad only when network is available + configured
        final boolean networkAvailable = NetworkUtils.isConnected(this);
        // The banner starts hidden unless ads are enabled, the network is up and admobBanner is
        // set. A later successful load shows it and a failed load hides it.
        adView.setVisibility((appSettings.adsEnabled && networkAvailable && config.admobBanner) ? View.VISIBLE : View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The visibility checks are repeated when the ad loads, so a banner that is turned
                // off in the settings stays hidden even after a load succeeds.
                if (appSettings.adsEnabled && config.admobBanner) {
                    adView.setVisibility(View.VISIBLE);
                }
                super.onAdLoaded();
            }
            @Override
            public void onAdFailedToLoad(final int errorCode) {
                adView.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }
        });

    }

    private void showAd() {
        // When ads are off or the device is offline, nothing changes, and the banner keeps its
        // current visibility.
        if (appSettings.adsEnabled && NetworkUtils.isConnected(this)) {
            if (adView == null) {
                initAd();
            }
            // adMob
            if (config.admobBanner) {
                FileUtils.logDebug("showAd: adMob");
                adView.setVisibility(View.VISIBLE);
                // A new request is built on every call, so each qualifying connectivity broadcast
                // starts a fresh ad load.
                final AdRequest adRequest =
                        new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {
                adView.setVisibility(View.GONE);
            }
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        // Registration in onResume and unregistration here depend on the same null check, so each
        // register call is matched by one unregister.
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (connectivityReceiver != null) {
            registerReceiver(connectivityReceiver, connectivityFilter);
        }
        if (adView != null) {
            adView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu_mown, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // In the whole-collection view (no country) the add action is hidden; it stays available
        // when the list belongs to a country.
        if (country == null) {
            final MenuItem menuAdd = menu.findItem(R.id.action_add);
            if (menuAdd != null) {
                menuAdd.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onItemSelected(final MOwnItem mownItem) {
        if (twoPane) {
            // In two-pane mode detailFragment is known to be non-null, because twoPane is only set
            // after it was found.
            detailFragment.showItem(mownItem);
        } else {
            final Intent detailIntent = new Intent(this, MOwnDetailActivity.class);
            // MOwnItem is Parcelable, so the whole item travels as the "mown" extra.
            detailIntent.putExtra("mown", mownItem);
            startActivity(detailIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish, so the result bundle is set before the activity closes.
        finish();
    }

    @Override
    public void finish() {
        // indicate which object was selected
        if (country != null) {
            final Intent result = new Intent();
            final Bundle bundle = new Bundle();
            bundle.putParcelable("country", country);
            bundle.putInt("mid", mid);
            bundle.putInt("rid", rid);
            bundle.putInt("midp", parentMid);
            bundle.putInt("ridp", parentRid);
            result.putExtras(bundle);
            setResult(RESULT_OK, result);
        }
        super.finish();
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean rc = false;
        switch (item.getItemId()) {
            // The toolbar home button takes the same path as back and up, so the caller receives
            // the same result in every case.
            case android.R.id.home:
                finish();
                rc = true;
                break;
            default:
                rc = super.onOptionsItemSelected(item);
                break;
        }
        return rc;
    }

}
