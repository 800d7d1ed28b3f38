/*
 * Shows the items of one country or category taken from the launching intent, titles the toolbar,
 * and detects two-pane mode by whether the layout holds a detail fragment. In two-pane mode, each
 * selection from the list fragment fills a header of item attributes and hands the item, country
 * and category to the detail fragment. When ads are enabled, a connectivity receiver registered in
 * onResume and unregistered in onPause calls showAd, which creates the banner on first use and
 * requests an ad while connected.
 */
package com.ralnerex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lormetix.common.AdConfig;
import com.lormetix.common.AppUtils;
import com.lormetix.common.FileUtils;
import com.lormetix.common.NetworkUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The list fragment reports selections through onItemSelected.
 */
public class MonetaListActivity extends AppCompatActivity
        implements MonetaListFragment2Pane.OnItemSelectedListener {

    private AdView adView;
    private AppConfig appSettings;
    private AdConfig adSettings;
    /**
     * Built on first use by initHeaderViews and reused afterwards.
     */
    private HeaderViewHolder headerViews;
    /**
     * Stays null when ads are disabled, which makes onResume and onPause skip registration.
     */
    private BroadcastReceiver connectivityReceiver;

    private IntentFilter connectivityFilter;

    /**
     * Set only when the detail fragment is found in onCreate; otherwise selections are just
     * stored.
     */
    private boolean twoPane;
    private Country country;
    private CategoryItem category;
    /**
     * Null until the list fragment reports a selection.
     */
    private MonetaItem selectedItem;
    private MonetaDetailFragment detailFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appSettings = AppConfig.getInstance();
        appSettings.syncLocale(this);

        adSettings = AdConfig.getInstance();

        // The receiver exists only when ads are enabled. onResume and onPause rely on its null
        // check to skip registering.
        if(appSettings.adsEnabled) {
            connectivityFilter = new IntentFilter();
            connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the connectivity action triggers an ad request, matching the single
                    // action in the filter.
                    if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                        showAd();
                    }
                }
            };
        }

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Both "country" and "category" extras must be present; without extras getExtras returns
        // null and this line throws.
        country = extras.getParcelable("country");
        category = extras.getParcelable("category");

        assert category != null;
        // headerName is the category name when the category has a positive year, otherwise the
        // country name; headerTitle is always the category name. Either branch below therefore
        // titles the toolbar with the category name for a positive year, and with the country name
        // otherwise.
        String headerName = category.year > 0 ? category.name : country.name;
        String headerTitle = category.name;

        // Setup Activity layout
        setContentView(R.layout.activity_monetaitem_list);

        if(category.year > 0) {
            AppConfig.setupToolbar(this, headerTitle, "");
        } else {
            AppConfig.setupToolbar(this, headerName, "");
        }

        // The detail fragment exists only in the two-pane layout, so its presence decides the
        // mode.
        if ((detailFragment = (MonetaDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detailFragment)) != null) {
            // If this view is present, then the activity should be in two-pane mode.
            twoPane = true;

            // In two-pane mode, list items should be given the 'activated' state when touched.
            ((MonetaListFragment2Pane) getSupportFragmentManager()
                    .findFragmentById(R.id.monetaitem_list))
                    .setActivateOnItemClick(true);

            if(selectedItem != null) {
                onItemSelected(selectedItem);
            }
        }
    }

    /**
     * Looks up the header views once; they must exist in the current layout, which in this code is
     * reached only in two-pane mode.
     */
    private void initHeaderViews() {
        if (headerViews == null) {
            headerViews = new HeaderViewHolder();
            headerViews.headerTable = findViewById(R.id.child_header_table);
            headerViews.descriptionObv = (TextView) findViewById(R.id.text_obv_description);
            headerViews.descriptionRev = (TextView) findViewById(R.id.text_rev_description);
            headerViews.legendObv = (TextView) findViewById(R.id.text_obv_legend);
            headerViews.legendRev = (TextView) findViewById(R.id.text_rev_legend);
            headerViews.edge = (TextView) findViewById(R.id.text_edge);
            headerViews.catalogNum = (TextView) findViewById(R.id.text_catalog_num);
            headerViews.weight = (TextView) findViewById(R.id.text_weight);
            headerViews.diameter = (TextView) findViewById(R.id.text_diameter);
            headerViews.mint = (TextView) findViewById(R.id.text_mint);
            headerViews.material = (TextView) findViewById(R.id.text_material);
        }
    }

    /**
     * Callback method from {@link MonetaListFragment2Pane}
     * indicating that the given item was selected.
     */
    @Override
    public void onItemSelected(MonetaItem item) {

        // The selection is kept in both modes, but the header and detail fragment update only in
        // two-pane mode.
        selectedItem = item;

        if(twoPane) {
            updateHeader();

            detailFragment.setData(selectedItem, country, category);
        }
    }

    /**
     * A null selection hides the header table and returns; otherwise the table is shown and every
     * view is refilled from the item.
     */
    private void updateHeader() {
        initHeaderViews();

        if(selectedItem == null) {
            if(headerViews.headerTable.getVisibility() == View.VISIBLE)
                headerViews.headerTable.setVisibility(View.GONE);
            return;
        }    else {
            if(headerViews.headerTable.getVisibility() == View.GONE)
                headerViews.headerTable.setVisibility(View.VISIBLE);
        }

        // Descriptions go through setHtmlText so their markup renders, and the movement methods
        // set below make their links clickable.
        AppUtils.setHtmlText(headerViews.descriptionObv, selectedItem.descriptionObv);
        AppUtils.setHtmlText(headerViews.descriptionRev, selectedItem.descriptionRev);
        headerViews.legendObv.setText(selectedItem.legendObv);
        headerViews.legendRev.setText(selectedItem.legendRev);
        headerViews.edge.setText(selectedItem.edge);
        // Weight and diameter are wrapped in string resources that add their units.
        headerViews.weight.setText(getString(R.string.weight_unit, selectedItem.weight));
        headerViews.catalogNum.setText(selectedItem.catalogNum);
        headerViews.diameter.setText(getString(R.string.diameter_unit, selectedItem.diameter));
        headerViews.mint.setText(selectedItem.mint);
        headerViews.material.setText(selectedItem.material);

        // Enable Links
        headerViews.descriptionObv.setMovementMethod(LinkMovementMethod.getInstance());
        headerViews.descriptionRev.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Wires the banner from the layout. The listener shows the view again once an ad loads,
     * provided ads and the banner are still enabled, and hides it when loading fails.
     */
    private void initAd() {
        adView = (AdView)findViewById(R.id.adView);
        boolean isConnected = NetworkUtils.isConnected(this);
        // The banner is visible only when ads are enabled, the device is connected and the AdMob
        // banner is configured.
        adView.setVisibility(appSettings.adsEnabled && isConnected && adSettings.admobBanner ?
                View.VISIBLE : View.GONE);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(appSettings.adsEnabled && adSettings.admobBanner)
                    adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {      // Error code when load ad
                adView.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    /**
     * Only the connectivity receiver calls this, so a banner is requested again on each
     * connectivity change while connected.
     */
    private void showAd() {
        // Does nothing while offline or with ads disabled. The AdView is created lazily on the
        // first call.
        if (appSettings.adsEnabled && NetworkUtils.isConnected(this)) {
            if(adView == null)
                initAd();

            // Show appropriate ad
            if(adSettings.admobBanner) {
                FileUtils.logDebug("showAd: adMob");

                adView.setVisibility(View.VISIBLE);
                // A fresh request is built for each load.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {
                adView.setVisibility(View.GONE);
            }

        }
    }

    /** Called when the activity is paused. */
    @Override
    public void onPause() {
        // Pausing the ad and unregistering here pair with resuming it and registering in onResume,
        // so the receiver is registered only while the activity is resumed.
        super.onPause();
        if (adView != null) {
            adView.pause();
        }

        // UNREGISTER THE CONNECTIVITY RECEIVER HERE!!!!!
        if(connectivityReceiver != null)
            unregisterReceiver(connectivityReceiver);
    }

    /** Called when the activity is resumed. */
    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.

        // REGISTER THE CONNECTIVITY RECEIVER HERE
        if(connectivityReceiver != null)
            registerReceiver(connectivityReceiver, connectivityFilter);

        if(adView != null)
            adView.resume();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            // Releases the banner only if showAd ever created it.
            adView.destroy();
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button closes this activity.
            case android.R.id.home:
                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_moneta and then lets the superclass decide whether the menu is shown.
        getMenuInflater().inflate(R.menu.menu_moneta, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
