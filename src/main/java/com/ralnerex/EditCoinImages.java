/*
 * Lets the user set, replace or clear the obverse and reverse images of one coin, then hands the
 * chosen paths back to the caller as an activity result. A two-page ViewPager holds one
 * CoinImageFragment per side, and each image action applies to whichever page is current. Gallery
 * picks are stored as the picked path. Camera shots land in a shared temp file, are shrunk on a
 * background task into a per-coin .tmp file, and only then assigned. The paths and the changed and
 * altered flags for both sides live in fields that are saved across recreation and read by
 * finish(), while a connectivity receiver, when ads are enabled, reloads the banner while the
 * activity is resumed.
 */
package com.ralnerex;

import android.Manifest.permission;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.lormetix.common.AdConfig;
import com.lormetix.common.AppUtils;
import com.lormetix.common.BitmapUtils;
import com.lormetix.common.ConfirmCallback;
import com.lormetix.common.ConfirmDialogFragment;
import com.lormetix.common.DialogCancelListener;
import com.lormetix.common.FileUtils;
import com.lormetix.common.NetworkUtils;
import com.lormetix.common.UriPathResolver;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

public class EditCoinImages extends AppCompatActivity {
    private long coinId;
    /**
     * Checked once in onCreate; when false, processImage writes no shrunk image, so a camera shot
     * leaves the side unchanged.
     */
    private boolean storageAvailable;
    private File imageDir;
    private ViewPager pager;
    private String obverseImage;
    private String reverseImage;
    /**
     * Set once a side's image is assigned or cleared. finish() sends a result only when either
     * flag is true, and cancelling the discard dialog resets both.
     */
    private boolean obverseChanged = false;
    private boolean reverseChanged = false;
    /**
     * True only when the side's image was re-encoded by processImage; gallery picks and clears set
     * it false. It is passed back with the result next to the changed flag.
     */
    private boolean obverseAltered = false;
    private boolean reverseAltered = false;
    private CoinImageFragment obverseFragment;
    private CoinImageFragment reverseFragment;
    private AppConfig app;
    private AdConfig adConfig;
    private AdView adView;
    private BroadcastReceiver connectivityReceiver;
    private IntentFilter connectivityFilter;

    /**
     * Serves the two prebuilt fragments: position 0 is the obverse and 1 the reverse, the same
     * mapping setImage uses through pager.getCurrentItem().
     */
    private class CoinPagerAdapter extends FragmentPagerAdapter {
        CoinPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? obverseFragment : reverseFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return EditCoinImages.this.getString(position == 0 ? R.string.obverse : R.string.reverse);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = AppConfig.getInstance();
        app.syncLocale(this);
        adConfig = AdConfig.getInstance();

        // The receiver exists only when adsEnabled is set. onPause and onResume skip
        // registration when it is null.
        if (app.adsEnabled) {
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

        setContentView(R.layout.edit_coin_image_view);

        // init & get image dir
        storageAvailable = FileUtils.isExternalStorageMounted();
        imageDir = FileUtils.getAppDir(this);

        // restore data
        Bundle args = getIntent().getExtras();
        // The caller must supply extras; the coin id names the output file in processImage and is
        // echoed back in the result.
        coinId = args.getLong("_id");

        int startPage;
        if (savedInstanceState != null) {
            // The saved pager position is zero-based while start_page is one-based, so adding 1
            // lets the single check below serve both; a saved position 1 becomes 2 and reopens the
            // reverse page.
            startPage = savedInstanceState.getInt("position_image") + 1;
            obverseImage = savedInstanceState.getString("obverse_image");
            reverseImage = savedInstanceState.getString("reverse_image");
            obverseChanged = savedInstanceState.getBoolean("result_tag_obv");
            reverseChanged = savedInstanceState.getBoolean("result_tag_rev");
            obverseAltered = savedInstanceState.getBoolean("result_tag_obv_");
            reverseAltered = savedInstanceState.getBoolean("result_tag_rev_");
        } else {
            // Without saved state the start page defaults to 1 (obverse) and all flags start
            // false, so leaving with no edits returns no result.
            startPage = args.getInt("start_page", 1);
            obverseImage = args.getString("obv");
            reverseImage = args.getString("rev");
            obverseChanged = false;
            reverseChanged = false;
            obverseAltered = false;
            reverseAltered = false;
        }
        AppConfig.setupToolbar(this, args.getString("info"), args.getString("short_info"));

        // create fragments
        obverseFragment = new CoinImageFragment();
        // Each fragment gets its side's current path before the adapter attaches it.
        obverseFragment.setImageTag(obverseImage);
        reverseFragment = new CoinImageFragment();
        reverseFragment.setImageTag(reverseImage);

        // init viewpager
        pager = findViewById(R.id.pager);
        CoinPagerAdapter pagerAdapter = new CoinPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        if (tabs != null)
            tabs.setupWithViewPager(pager);

        // set start page
        if (startPage == 2)
            pager.setCurrentItem(1);

        final FloatingActionsMenu menu = findViewById(R.id.fab);
        if (menu != null) {
            FloatingActionButton btnGallery = findViewById(R.id.action_image_gallery);
            if (btnGallery != null) {
                btnGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        menu.collapse();
                        // Request code 101 is shared with onRequestPermissionsResult and
                        // onActivityResult; when requestPermission returns false, the grant
                        // callback for 101 can start pickImage instead.
                        if (AppConfig.hasPickerApp(EditCoinImages.this) && AppUtils.requestPermission(EditCoinImages.this, permission.WRITE_EXTERNAL_STORAGE, 101))
                            pickImage();
                    }
                });
            }

            FloatingActionButton btnCamera = findViewById(R.id.action_image_camera);
            if (btnCamera != null) {
                btnCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        menu.collapse();
                        // The camera path needs both a camera app and a picker app plus camera and
                        // storage permission; code 102 ties it to the matching grant and result
                        // handlers.
                        if (AppConfig.hasCameraApp(EditCoinImages.this) && AppConfig.hasPickerApp(EditCoinImages.this) && AppUtils.requestPermissions(EditCoinImages.this, new String[] { permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE }, 102))
                            captureImage();
                    }
                });
            }

            FloatingActionButton btnClear = findViewById(R.id.action_image_clear);
            if (btnClear != null) {
                btnClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        menu.collapse();
                        // A null tag clears the current side's image and still counts as a change,
                        // so the caller receives a null path for that side.
                        setImage(null, false);
                    }
                });
            }
        }

    }

    @Override
    public void finish() {
        // With no change no result is set, so the caller gets the default cancelled result. The
        // bundle reuses the start keys _id, obv and rev and adds the per-side flags.
        if (obverseChanged || reverseChanged) {
            Intent result = new Intent();
            Bundle b = new Bundle();
            b.putLong("_id", coinId);
            b.putString("obv", obverseImage);
            b.putBoolean("result_tag_obv", obverseChanged);
            b.putBoolean("result_tag_obv_", obverseAltered);
            b.putString("rev", reverseImage);
            b.putBoolean("result_tag_rev", reverseChanged);
            b.putBoolean("result_tag_rev_", reverseAltered);
            result.putExtras(b);
            setResult(RESULT_OK, result);
        }
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                confirmDiscard();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called from the home button and the back key. With pending changes it asks whether to save:
     * confirming finishes with the result, while cancelling clears both changed flags first so
     * finish() sends none. With no changes it finishes at once.
     */
    private void confirmDiscard() {
        if (obverseChanged || reverseChanged) {
            if (obverseChanged)
                FileUtils.logDebug("RESULT_COIN_OBVERSE");
            if (reverseChanged)
                FileUtils.logDebug("RESULT_COIN_REVERSE");
            ConfirmDialogFragment dlg = new ConfirmDialogFragment();
            dlg.setContentFromResources(R.string.app_name, R.string.save_changes, R.drawable.ic_launcher, getResources());
            dlg.confirmCallback = new ConfirmCallback() {
                @Override
                public void onConfirm(DialogInterface dialog, Bundle tag) {
                    finish();
                }
            };
            dlg.cancelListener = new DialogCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog, Bundle tag) {
                    obverseChanged = false;
                    reverseChanged = false;
                    finish();
                }
            };
            dlg.show(getSupportFragmentManager(), "qry");
        } else
            finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    // Gallery result: the returned Uri is resolved to a file path, which becomes
                    // the current side's image, marked not altered.
                    String path = UriPathResolver.getPathFromUri(this, data.getData());
                    setImage(path, false);
                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    // Camera result: the photo was written to the temp file handed over as
                    // EXTRA_OUTPUT in captureImage, so it is processed only if that file exists.
                    File tmp = FileUtils.getTempImageFile(this);
                    if (tmp.exists())
                        processImage(tmp);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // Only the first grant result is checked before retrying the action.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    pickImage();
                break;
            case 102:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    captureImage();
                break;
        }
    }

    /**
     * Writes to the side on the current page: position 0 is the obverse, any other position the
     * reverse. Path, changed flag and altered flag change together, and the fragment is given the
     * new path.
     */
    private void setImage(String fileTag, boolean altered) {
        if (pager.getCurrentItem() == 0) {
            obverseImage = fileTag;
            obverseChanged = true;
            obverseAltered = altered;
            obverseFragment.setImageTag(fileTag);
        } else {
            reverseImage = fileTag;
            reverseChanged = true;
            reverseAltered = altered;
            reverseFragment.setImageTag(fileTag);
        }
    }

    /**
     * Shrinks a camera photo off the UI thread. The result goes to a per-side .tmp file in the app
     * directory, the source photo is deleted whether or not that worked, and the side's image is
     * set only if the output file exists.
     */
    private void processImage(File tmp) {
        class ImageLoadTask extends AsyncTask<Void, Void, Void> {
            private File outputFile;
            private boolean isObverse;
            private String error = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Read here on the UI thread, since the pager belongs to it and doInBackground
                // runs elsewhere.
                isObverse = (pager.getCurrentItem() == 0);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // output file
                String fileTag = FileUtils.buildFileKey(isObverse ? "o" : "r", coinId);
                // The side letter and coin id give each side of each coin its own file, so a new
                // shot replaces the earlier one after the delete below.
                fileTag += ".tmp";
                outputFile = new File(imageDir, fileTag);
                FileUtils.logDebug(outputFile.getAbsolutePath());

                // remove old tmp file
                FileUtils.deleteFile(outputFile);

                try {
                    if (storageAvailable) {
                        // Width and height bounds are both the thumbnail size.
                        int w = app.getThumbnailSize();
                        int h = w;
                        // load source file to bitmap
                        Bitmap source = BitmapUtils.decodeSampledBitmap(tmp.getAbsolutePath(), w, h);

                        // save compressed bitmap to file
                        BitmapUtils.compressBitmapToFile(source, outputFile, w, h);

                        // cleanup
                        if (source != null)
                            source.recycle();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }
                // remove src file
                FileUtils.deleteFile(tmp);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // An empty error means no IOException was caught. When storage was unavailable
                // nothing was written, so the file check leaves the side as it was; a written
                // image is marked altered.
                if (error.isEmpty()) {
                    if (storageAvailable && (outputFile != null) && outputFile.exists()) {
                        setImage(outputFile.getAbsolutePath(), true);
                    }
                } else
                    ToastHelper.showToast(EditCoinImages.this, error, Toast.LENGTH_SHORT);
            }
        }
        new ImageLoadTask().execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("obverse_image", obverseImage);
        outState.putString("reverse_image", reverseImage);
        // Saved zero-based; onCreate adds 1 when restoring.
        outState.putInt("position_image", pager.getCurrentItem());
        outState.putBoolean("result_tag_obv", obverseChanged);
        outState.putBoolean("result_tag_rev", reverseChanged);
        outState.putBoolean("result_tag_obv_", obverseAltered);
        outState.putBoolean("result_tag_rev_", reverseAltered);
        FileUtils.logDebug("Saved: " + outState.toString());
    }

    /**
     * The banner shows only when ads are enabled, the device is online and the AdMob banner
     * setting is on. A failed load hides it again.
     */
    private void initAdView() {
        // Looked up once, on the first loadAd call. The listener re-checks the ad flags when a
        // load completes, because the view may have been hidden here while offline.
        adView = findViewById(R.id.adView);
        boolean isOnline = NetworkUtils.isConnected(this);
        adView.setVisibility((app.adsEnabled && isOnline && adConfig.admobBanner ? View.VISIBLE : View.GONE));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (app.adsEnabled && adConfig.admobBanner)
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
     * Runs from the connectivity receiver, so it does nothing while offline or with ads off. With
     * the banner setting on, each call shows the banner and sends a fresh request; otherwise the
     * banner is hidden.
     */
    private void loadAd() {
        if (app.adsEnabled && NetworkUtils.isConnected(this)) {
            if (adView == null)
                initAdView();
            if (adConfig.admobBanner) {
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
        // Paired with the registration in onResume, so connectivity broadcasts arrive only while
        // the activity is in the foreground.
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
        // adView stays null if loadAd never ran, so the null check is needed.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        confirmDiscard();
    }

    private void pickImage() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(i, 101);
    }

    private void captureImage() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File tmp = FileUtils.getTempImageFile(this);
        // From Android N on, a file Uri cannot be handed to another app, so the temp file is
        // shared through the FileProvider with read permission granted; older versions get a plain
        // file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.lormetix.ralnerex.provider", tmp));
        } else
            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmp));
        startActivityForResult(i, 102);
    }

}
