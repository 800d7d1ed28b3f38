/*
 * Edits one MOwnItem record: onCreate takes it from saved state, loads it from the "mown" table by
 * the "_id" extra, or creates a new one, then populateFields shows its price, description, date
 * and grade. On save, saveFieldsToItem copies the fields back into the item and finish() returns
 * it to the caller as the "mown" parcelable with RESULT_OK. The chosen date is held three ways
 * that every date callback keeps in step: selectedDate, the year/month/day fields, and the shared
 * calendar. Banner ads are only requested when enabled, through a connectivity receiver that is
 * registered in onResume and unregistered in onPause.
 */
package com.ralnerex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lormetix.common.AdConfig;
import com.lormetix.common.ConfirmCallback;
import com.lormetix.common.DatePickerFragment;
import com.lormetix.common.DateUtils;
import com.lormetix.common.NetworkUtils;
import com.lormetix.common.TodayCallback;

import java.util.Calendar;
import java.util.Date;

/**
 * Form screen for one owned-item record, returning the edited record through the activity result.
 */
public class CoinEditFormActivity extends AppCompatActivity {

    private AppConfig settings;
    private Database dataStore;
    private AdView adView;
    private AdConfig adConfig;

    /**
     * Date shown in dateInput. The year/month/day fields below mirror it and are used to open the
     * pickers at the same day.
     */
    private Date selectedDate;

    private EditText dateInput;
    private EditText priceInput;
    private EditText descriptionInput;
    private Spinner gradeSpinner;

    /**
     * The record being edited. It is also put in the instance state, so edits survive recreation.
     */
    private MOwnItem item;

    /**
     * Only the save menu action sets this. finish() checks it, so home and back close without a
     * result and the caller gets the default RESULT_CANCELED.
     */
    private boolean saveRequested = false;

    private int year;
    private int month;
    private int day;

    /**
     * Scratch calendar shared by all the date code. Each use first sets it from a date or from
     * y/m/d before reading it.
     */
    private final Calendar calendar = Calendar.getInstance();

    private BroadcastReceiver connectivityReceiver;
    private IntentFilter connectivityFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate and setContentView, so whatever syncLocale applies is in
        // place before the layout is inflated.
        settings = AppConfig.getInstance();
        settings.syncLocale(this);

        adConfig = AdConfig.getInstance();

        dataStore = Database.getInstance(this);

        // The receiver exists only when ads are enabled, which is why onResume and onPause check
        // it for null.
        if (settings.adsEnabled) {
            connectivityFilter = new IntentFilter();
            connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each connectivity change calls loadAd. That is the only caller of loadAd in
                    // this class, and loadAd returns early while the device is offline.
                    if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) loadAd();
                }
            };
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_coin_activity);

        // Get Items table link
        OwnTable tblMOwn = (OwnTable) dataStore.findTable("mown");
        // The launching intent must carry extras. "info" and "short_info" are used only for the
        // toolbar subtitle.
        Bundle extras = getIntent().getExtras();
        String cataInfo = extras.getString("info");
        String cataShortInfo = extras.getString("short_info");

        // On recreation the parcel written by onSaveInstanceState takes precedence over the
        // extras, so unsaved edits are kept and the table is not queried again.
        if (savedInstanceState != null) {
            item = savedInstanceState.getParcelable("mown");
        } else {
            long id = extras.getLong("_id");
            // A missing "_id" reads as 0, so a missing or non-positive id opens an empty new item.
            if (id > 0) {
                // Request item from DB by ID
                item = tblMOwn.getMownItem(dataStore, id);
                // Reset the id if the item is a copy
                if (extras.getBoolean("isCopy")) {
                    // With id 0 the toolbar shows the menu_new title, as it does for a brand-new
                    // item.
                    item.id = 0;
                }
            } else {
                // Create new empty item
                item = new MOwnItem();
            }
        }

        // Set up the toolbar
        setupToolbar(cataInfo, cataShortInfo);

        // Fill UI with item data
        populateFields();

    }

    private void setupToolbar(String cataInfo, String cataShortInfo) {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        // The title is chosen from the id alone: id 42 shows menu_edit, while 0 (new or copied)
        // shows menu_new.
        String title = item.id > 0 ? getResources().getString(R.string.menu_edit) : getResources().getString(R.string.menu_new);

        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(null);
            TextView titleTextView = (TextView) toolbar.findViewById(R.id.title);
            TextView subtitleTextView = (TextView) toolbar.findViewById(R.id.subtitle);

            subtitleTextView.setVisibility(View.VISIBLE);
            // Example: info "A" with short info "B" gives "A, B"; with an empty or null short info
            // only "A" is shown.
            if (TextUtils.isEmpty(cataShortInfo)) {
                subtitleTextView.setText(cataInfo);
            } else {
                subtitleTextView.setText(cataInfo+", "+cataShortInfo);
            }

            titleTextView.setText(title);
        }

    }

    /**
     * Called lazily by loadAd. It sets the initial banner visibility, then attaches a listener
     * that shows the banner once an ad loads and hides it if loading fails.
     */
    private void setupAdView() {
        // Set up the banner
        adView = (AdView) findViewById(R.id.adView);

        boolean isConnected = NetworkUtils.isConnected(this);
        // The banner shows only when ads are enabled, the device is connected and banners are
        // allowed.
        adView.setVisibility(settings.adsEnabled && isConnected && adConfig.admobBanner  ? View.VISIBLE : View.GONE);

        // The listener is attached only when banners are allowed, so with banners off no load
        // callback can make the view visible.
        if(adConfig.admobBanner) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (settings.adsEnabled && adConfig.admobBanner) adView.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);
                    super.onAdFailedToLoad(errorCode);
                }
            });
        }
    }

    private void loadAd() {
        // Skip if ads are disabled or there is no connection
        if (!settings.adsEnabled || !NetworkUtils.isConnected(this)) return;
        // Set up the ad view on first use
        if (adView == null) setupAdView();
        // With banners off the view is created but stays hidden and no request is sent.
        if(adConfig.admobBanner) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and save both end in finish(); only save fills the item and sets the flag first.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
            break;
            case R.id.action_save:
                // The fields must be copied into the item before finish(), because finish()
                // parcels the item into the result.
                saveFieldsToItem();
                saveRequested = true;
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void finish() {
        // Without the flag no result is set, so edits made on the screen are dropped.
        if (saveRequested) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("mown", item);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
        // Uses the same null check as onResume, so every registration is matched by an
        // unregistration and the two calls stay balanced.
        if (connectivityReceiver != null) unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (connectivityReceiver != null) registerReceiver(connectivityReceiver, connectivityFilter);
        if (adView != null) adView.resume();
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish() with saveRequested still false, so it behaves like cancel.
        finish();
    }

    private void populateFields() {
        TextView label;
        String symbol;

        loadDateFromItem();

            // Currency value 0 uses the free-text collection currency name as the price label; any
            // other value is looked up in CurrencyList and its symbol is shown.
            if (settings.collectionCurrency == 0) {
                symbol = settings.collectionCurrencyName.isEmpty() ? "" : settings.collectionCurrencyName;
            } else {
                CurrencyList currencyList = new CurrencyList(this);
                CurrencyItem currency = currencyList.findCurrencyByValue(settings.collectionCurrency);
                symbol = currency.symbol;
            }
        label = (TextView) findViewById(R.id.textPrice);
        if (label != null) {
            label.setText(symbol);
        }

        priceInput = (EditText) findViewById(R.id.editPrice);

        // A price of 0 or less leaves the field empty rather than showing "0.0".
        if (item.price > 0) {
            priceInput.setText(String.valueOf(item.price));
        }

        descriptionInput = (EditText) findViewById(R.id.editDescription);
        assert descriptionInput != null;
        descriptionInput.setText(item.description);

        ImageButton btnDate = (ImageButton) findViewById(R.id.btnDate);
        dateInput = (EditText) findViewById(R.id.editDate);
        assert dateInput != null;
        // Removing the key listener stops typing into the date field; it changes only through the
        // date button's pickers.
        dateInput.setKeyListener(null);
        dateInput.setText(DateUtils.formatLongDate(selectedDate));

        assert btnDate != null;

        // Older devices use the material date picker library
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            btnDate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                        new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int y, int m, int d) {
                                year = y;
                                month = m;
                                day = d;
                                // The month arrives zero-based like Calendar's (0 is January),
                                // matching how month was read in loadDateFromItem.
                                calendar.set(year, month, day, 0, 0, 0);
                                selectedDate = calendar.getTime();
                                dateInput.setText(DateUtils.formatLongDate(selectedDate));
                            }
                        }, year, month, day
                    );

                    datePickerDialog.setCancelText(android.R.string.cancel);
                    datePickerDialog.setOkText(android.R.string.ok);
                    datePickerDialog.setOnNeutralClickListener(new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnNeutralClickListener() {
                        @Override
                        public void onNeutralClick() {
                            // The neutral button jumps to today's date, truncated to midnight like
                            // a picked date.
                            calendar.setTime(new Date());
                            year = calendar.get(Calendar.YEAR);
                            month = calendar.get(Calendar.MONTH);
                            day = calendar.get(Calendar.DAY_OF_MONTH);
                            calendar.set(year, month, day, 0, 0, 0);
                            selectedDate = calendar.getTime();
                            dateInput.setText(DateUtils.formatLongDate(selectedDate));
                        }
                    });
                    datePickerDialog.show(getFragmentManager(), "get_date_view");
                }
            });
        } else {
            btnDate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The fragment gets the current y/m/d, so it opens on the date shown in the
                    // field.
                    Bundle editBundle = new Bundle();
                    editBundle.putInt("year", year);
                    editBundle.putInt("month", month);
                    editBundle.putInt("day", day);
                    DatePickerFragment datePickerFragment = new DatePickerFragment();
                    datePickerFragment.setArguments(editBundle);

                    datePickerFragment.confirmCallback = new ConfirmCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog, Bundle bundle) {
                            year = bundle.getInt("year");
                            month = bundle.getInt("month");
                            day = bundle.getInt("day");
                            calendar.set(year, month, day, 0, 0, 0);
                            selectedDate = calendar.getTime();
                            dateInput.setText(DateUtils.formatLongDate(selectedDate));
                        }
                    };

                    datePickerFragment.todayCallback = new TodayCallback() {
                        @Override
                        public void onToday(DialogInterface dialog, Bundle bundle) {
                            calendar.setTime(new Date());
                            year = calendar.get(Calendar.YEAR);
                            month = calendar.get(Calendar.MONTH);
                            day = calendar.get(Calendar.DAY_OF_MONTH);
                            calendar.set(year, month, day, 0, 0, 0);
                            selectedDate = calendar.getTime();
                            dateInput.setText(DateUtils.formatLongDate(selectedDate));
                        }
                    };

                    datePickerFragment.show(getSupportFragmentManager(), "get_date_view");
                }
            });
        }

        // loadGrades("") supplies the spinner's items, in the order the table returns them.
        GradeTable gradeTable = (GradeTable) dataStore.findTable("grade");

        ArrayAdapter<GradeItem> gradeAdapter = new ArrayAdapter<GradeItem>(
                this, android.R.layout.simple_list_item_1, gradeTable.loadGrades("")
        );
        gradeSpinner = (Spinner) findViewById(R.id.spinnerGrade);
        assert gradeSpinner != null;
        gradeSpinner.setAdapter(gradeAdapter);
        gradeSpinner.setSelection((int) (item.grade - 1));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Copies the on-screen values into the item before parceling it, so text typed but not yet
        // saved survives rotation.
        saveFieldsToItem();
        outState.putParcelable("mown", item);
        super.onSaveInstanceState(outState);
    }

    private void saveFieldsToItem() {
        try {
            // Empty or unparseable text stores 0.0; for example "" or "1,5" makes parseDouble
            // throw.
            item.price = Double.parseDouble(priceInput.getText().toString());
        } catch (Exception e) {
            item.price = 0.0;
        }

        // Truncates the chosen date to local midnight before storing it as millis, e.g. 14:30 on
        // some day is stored as 00:00 that day.
        calendar.setTime(selectedDate);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(year, month, day, 0, 0, 0);
        // Calendar.set(y, m, d, h, min, s) does not clear milliseconds, so they are zeroed here to
        // keep stored values exact.
        calendar.set(Calendar.MILLISECOND, 0);
        item.date = DateUtils.dateToMillis(calendar.getTime());

        item.description = descriptionInput.getText().toString();
        // Stores the id of the selected GradeItem rather than the spinner position.
        item.grade = ((GradeItem) gradeSpinner.getSelectedItem()).id;
    }

    /**
     * Seeds selectedDate and y/m/d from the item's millis. When millisToDate gives null, it falls
     * back to the current date and time, which saveFieldsToItem later truncates to midnight.
     */
    private void loadDateFromItem() {
        // Convert millis to Date
        selectedDate = DateUtils.millisToDate(item.date);
        if (selectedDate == null) {
            selectedDate = new Date();
        }
        calendar.setTime(selectedDate);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

}
