/*
 * Shows one item passed in the mown extra: the toolbar gets its title and short description, and
 * the layout's detail fragment is refreshed and then given the item. When ads are enabled, a
 * connectivity receiver registered only between onResume and onPause reloads the banner on each
 * connectivity change. The home button and up navigation both just finish.
 */
package com.ralnerex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.lormetix.common.AdConfig;
import com.lormetix.common.FileUtils;
import com.lormetix.common.NetworkUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MOwnDetailActivity extends AppCompatActivity {
    private AppConfig appState;
    private AdConfig settings;
    private AdView adView;
    private BroadcastReceiver connectivityReceiver;
    private IntentFilter connectivityFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appState = AppConfig.getInstance();
        appState.syncLocale(this);
        settings = AdConfig.getInstance();

        // Set up before super.onCreate. The receiver exists only when adsEnabled is set, and
        // onPause/onResume skip it otherwise.
        if (appState.adsEnabled) {
            connectivityFilter = new IntentFilter();
            connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        // show ad
                        loadAd();
                    }
                }
            };
        }
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        // The item may be absent; then the toolbar gets empty strings and showItem still receives
        // null.
        MOwnItem item = args.getParcelable("mown");

        setContentView(R.layout.activity_mownitem_detail);
        if (item != null)
            AppConfig.setupToolbar(this, item.mownTitle, item.shortDescription);
        else
            AppConfig.setupToolbar(this, "", "");
        // The detail fragment is declared in the layout and found through the framework fragment
        // manager, so setContentView must run first; refreshLayout is called before showItem.
        MOwnDetailFragment fragment = (MOwnDetailFragment) getFragmentManager().findFragmentById(R.id.detailFragment);
        fragment.refreshLayout();
        fragment.showItem(item);
    }

    /**
     * The banner shows only when ads are enabled, the device is online and AdMob is on. A failed
     * load hides it.
     */
    private void initAdView() {
        // Looked up once, on the first loadAd call. The listener re-checks the ad flags when a
        // load completes, since the view may have been hidden here while offline.
        adView = findViewById(R.id.adView);
        boolean isOnline = NetworkUtils.isConnected(this);
        adView.setVisibility((appState.adsEnabled && isOnline && settings.admobBanner ? View.VISIBLE : View.GONE));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (appState.adsEnabled && settings.admobBanner)
                    adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }

        });
    }

    /**
     * Called by the connectivity receiver; with ads off or no network it does nothing. With the
     * banner setting on each call sends a new request, otherwise it hides the banner.
     */
    private void loadAd() {
        if (appState.adsEnabled && NetworkUtils.isConnected(this)) {
            if (adView == null)
                initAdView();
            if (settings.admobBanner) {
                // AdMob
                FileUtils.logDebug("showAd: adMob");
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else
                adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
        // Paired with the registration in onResume so the receiver is registered only while the
        // activity is resumed.
        if (connectivityReceiver != null)
            unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (connectivityReceiver != null)
            registerReceiver(connectivityReceiver, connectivityFilter);
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onDestroy() {
        // adView is null if loadAd never ran, for example while ads are off or the device stayed
        // offline.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onNavigateUp() {
        // Up navigation closes the screen the same way as the home item below.
        finish();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
