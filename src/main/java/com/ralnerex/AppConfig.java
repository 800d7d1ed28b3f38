/*
 * Holds process-wide app settings in one lazily created instance. loadSettings copies the user's
 * stored preferences into fields, and the rate methods turn the catalog and collection currency
 * choices into conversion factors. Screens read the fields directly after getInstance, so
 * loadSettings must run before stored preferences take effect; until then the constructor defaults
 * apply. The locale helpers compare the stored language index with the system language and rewrite
 * the resources configuration when they differ. Static helpers set up the shared toolbar and check
 * for camera and image-picker apps, and loadFilters rebuilds the filter set for nominal, year and
 * description.
 */
package com.ralnerex;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lormetix.common.AppUtils;
import com.lormetix.common.BitmapUtils;
import com.lormetix.common.CurrencyRates;
import com.lormetix.common.FileUtils;
import com.lormetix.common.FontUtils;
import com.lormetix.common.MessageDialogFragment;

import java.util.List;
import java.util.Locale;

public class AppConfig {
    private static AppConfig instance;
    static boolean verbose = true;
    static boolean debugEnabled = false;
    /**
     * Drives both thumbnail-size switches below; it is final, so it cannot change at runtime.
     */
    private final int defaultRows = 5;
    public int rowCount = 0;
    public boolean adsEnabled = true;
    int collectionMode;
    int multiplier;
    boolean showImages = true;
    boolean sortDescending;
    int priceMode;
    int languageIndex;
    String collectionCurrencyName;
    String catalogCurrencyName;
    /**
     * Currency choice codes: 0 uses the rate the user stored in the matching cached rate field, 1
     * means a factor of 1, and any other value is looked up in CurrencyList and converted through
     * CurrencyRates.
     */
    int collectionCurrency;
    int catalogCurrency;
    int extraIndex;
    boolean showNominal;
    boolean showHidden;
    /**
     * Rates read from preferences; they are used only when the matching currency choice is 0.
     */
    double cachedCatalogRate;
    double cachedCollectionRate;
    /**
     * Last results of getCatalogRate and getCollectionRate; those methods never store 0 here.
     */
    double catalogRate = 1.0, collectionRate = 1.0;
    /**
     * Null until the first loadFilters call, which creates it; later calls clear and reuse the
     * same object.
     */
    FilterQuery filters;
    boolean showCatalogPrices;
    boolean showCollectionPrices;
    boolean mintageInThousands;
    boolean useLocalImages;
    double priceMultiplier = 1;

    /**
     * These defaults match the fallbacks loadSettings uses for the language, the two currency
     * choices and the price mode, so a fresh instance agrees with unset preferences.
     */
    public AppConfig() {
        showCatalogPrices = true;
        showCollectionPrices = true;
        collectionCurrency = 1;
        catalogCurrency = 1;
        cachedCatalogRate = 1.0;
        cachedCollectionRate = 1.0;
        languageIndex = 0;
        catalogCurrencyName = "";
        extraIndex = 1;
        collectionCurrencyName = "";
        priceMode = 0;
        collectionMode = 1;
        showNominal = true;
        showHidden = false;
    }

    /**
     * Loads the values of the settings screen from the default SharedPreferences. The rates are
     * not fetched here: getCatalogRate and getCollectionRate do that, off the UI thread.
     */
    public void loadSettings(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The list preferences are stored as strings. Integer.parseInt throws
        // NumberFormatException if one is not a whole number, whereas the rate and multiplier
        // strings go through parseDouble and fall back to 1.
        languageIndex = Integer.parseInt(preferences.getString("language", "0"));
        catalogCurrency = Integer.parseInt(preferences.getString("catalog_currency", "1"));
        catalogCurrencyName = preferences.getString("catalog_currency_name", "");
        cachedCatalogRate = parseDouble(preferences.getString("catalog_currency_rate", "1"));
        collectionCurrency = Integer.parseInt(preferences.getString("collection_currency", "1"));
        collectionCurrencyName = preferences.getString("collection_currency_name", "");
        cachedCollectionRate = parseDouble(preferences.getString("collection_currency_rate", "1"));
        showImages = preferences.getBoolean("show_images", true);
        useLocalImages = preferences.getBoolean("use_local_images", true);
        mintageInThousands = preferences.getBoolean("mintage_in_thousands", false);
        priceMode = Integer.parseInt(preferences.getString("price_mode", "0"));
        priceMultiplier = parseDouble(preferences.getString("price_multiplier", "1"));
        // CurrencyRates takes its source address from the rates_url preference, or the built-in
        // default when that preference is unset.
        CurrencyRates.setUrl(preferences.getString("rates_url",
                "https://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml"));
    }

    /**
     * An empty or unreadable number counts as 1, the value that leaves prices unchanged.
     */
    private static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 1.0;
        }
    }

    /**
     * Synchronized so that two threads calling at once get the same instance; a new instance holds
     * only the constructor defaults until loadSettings runs.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }

        return instance;
    }

    /**
     * The system language maps to index 0 for Russian and to 1 for anything else, and applyLocale
     * runs only when the stored languageIndex disagrees. For example, languageIndex 0 on an
     * English system compares 0 with 1, so the locale is rewritten; languageIndex 1 on that system
     * leaves it alone.
     */
    public void syncLocale(Context context) {
        int currentLanguageIndex = 1;
        String language;

        // API 24 added a locale list; older versions expose only the single deprecated locale
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = getLocaleApi24(context.getResources().getConfiguration()).getLanguage();
        } else {
            language = getLocaleLegacy(context.getResources().getConfiguration()).getLanguage();

        }
        if (language.equalsIgnoreCase("ru")) {
            currentLanguageIndex = 0;
        }

        if (languageIndex != currentLanguageIndex) {
            applyLocale(context);
        }
    }

    @SuppressWarnings("deprecation")
    private static Locale getLocaleLegacy(Configuration config) {
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Locale getLocaleApi24(Configuration config) {
        return config.getLocales().get(0);
    }

    /**
     * Finds the position of languageIndex in lang_values and uses the string at that same position
     * in lang_names as the language of the new Locale, so lang_names needs at least as many
     * entries as lang_values. Locale.setDefault changes the default for the whole process, and
     * updateConfiguration applies the locale to this context's resources.
     */
    public void applyLocale(Context context) {
        String[] languages = context.getResources().getStringArray(R.array.lang_names);
        String[] indices = context.getResources().getStringArray(R.array.lang_values);
        String index = String.valueOf(languageIndex);
        int i = 0;
        // The loop stops at the first match; with no match it leaves i equal to indices.length.
        for (;i < indices.length; i++) {
            if (indices[i].equals(index)) break;
        }
        // Fall back to the first language when the index is unknown
        if (i >= indices.length) i = 0;
        Locale locale = new Locale(languages[i]);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setLocaleApi24(config, locale);
        } else {
            setLocaleLegacy(config, locale);
        }
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
    }

    @SuppressWarnings("deprecation")
    private static void setLocaleLegacy(Configuration config, Locale locale) {
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static void setLocaleApi24(Configuration config, Locale locale) {
        config.setLocale(locale);
    }

    /**
     * Computes the catalog conversion factor and stores it in catalogRate. For a currency whose
     * code is EUR, the factor is the CurrencyRates rate for RUB. For USD it is RUB divided by USD,
     * passed with 4 to FontUtils.round. Any other code keeps 1.0. A zero result becomes 1.0,
     * including the USD case when the USD rate is 0. Example: RUB 100 and USD 1.25 give 100 / 1.25
     * = 80.
     */
    public double getCatalogRate(Context context) {
        double rate = 1.0;
        if (catalogCurrency == 0) {
            rate = cachedCatalogRate;
        } else if (catalogCurrency == 1) {
            rate = 1.0;
        } else {
            CurrencyRates ecbRates = CurrencyRates.getInstance("USD,RUB");
            CurrencyList currencyList = new CurrencyList(context);
            CurrencyItem catalogCurrency = currencyList.findCurrencyByValue(this.catalogCurrency);
            if (catalogCurrency.code.equalsIgnoreCase("EUR")) {
                rate = ecbRates.getRate("RUB");
            } else if (catalogCurrency.code.equalsIgnoreCase("USD")) {
                double rateRUB = ecbRates.getRate("RUB");
                double rateUSD = ecbRates.getRate("USD");
                if (rateUSD != 0.0) {
                    rate = FontUtils.round(rateRUB / rateUSD, 4);
                } else {
                    rate = 0.0;
                }
            }
        }
        catalogRate = rate == 0.0? 1.0 : rate;
        FileUtils.logDebug("getCatalogRate: " + String.valueOf(catalogRate));

        return catalogRate;
    }

    /**
     * Same rules as getCatalogRate, applied to collectionCurrency and cachedCollectionRate, with
     * the result stored in collectionRate.
     */
    public double getCollectionRate(Context context) {
        double rate = 1.0;
        if (collectionCurrency == 0) {
            rate = cachedCollectionRate;
        } else if (collectionCurrency == 1) {
            rate = 1.0;
        } else {
            CurrencyRates ecbRates = CurrencyRates.getInstance("USD,RUB");
            CurrencyList currencyList = new CurrencyList(context);
            CurrencyItem collectionCurrency = currencyList.findCurrencyByValue(this.collectionCurrency);
            if (collectionCurrency.code.equalsIgnoreCase("EUR")) {
                rate = ecbRates.getRate("RUB");
            } else if (collectionCurrency.code.equalsIgnoreCase("USD")) {
                double rateRUB = ecbRates.getRate("RUB");
                double rateUSD = ecbRates.getRate("USD");
                if (rateUSD != 0.0) {
                    rate = FontUtils.round(rateRUB / rateUSD, 4);
                } else {
                    rate = 0.0;
                }
            }
        }
        collectionRate = rate == 0.0? 1.0 : rate;
        FileUtils.logDebug("getCollectionRate: " + String.valueOf(collectionRate));

        return collectionRate;
    }

    /**
     * Applies the same rules as the two rate getters to any currency choice and stored rate, but
     * only returns the factor and leaves catalogRate and collectionRate unchanged. Example:
     * currency 0 with cachedRate 0 gives 1.0, because the zero check runs after every branch.
     */
    public double resolveRate(Context context, int currency, double cachedRate) {
        double rate = 1.0;
        if (currency == 0) {
            rate = cachedRate;
        } else if (currency == 1) {
            rate = 1.0;
        } else {
            CurrencyRates ecbRates = CurrencyRates.getInstance("USD,RUB");
            CurrencyList currencyList = new CurrencyList(context);
            CurrencyItem currencyItem = currencyList.findCurrencyByValue(currency);
            if (currencyItem.code.equalsIgnoreCase("EUR")) {
                rate = ecbRates.getRate("RUB");
            } else if (currencyItem.code.equalsIgnoreCase("USD")) {
                double rateRUB = ecbRates.getRate("RUB");
                double rateUSD = ecbRates.getRate("USD");
                if (rateUSD != 0.0) {
                    rate = FontUtils.round(rateRUB / rateUSD, 4);
                } else {
                    rate = 0.0;
                }
            }
        }
        rate = rate == 0.0? 1.0 : rate;

        return rate;
    }

    /**
     * Installs the activity's R.id.toolbar as its action bar and writes the texts into the
     * toolbar's own R.id.title and R.id.subtitle views. It clears the action bar title so only
     * those views show text. In landscape the subtitle view is hidden and a non-empty subtitle is
     * joined to the title, so "Coins" and "Europe" become "Coins, Europe". In portrait the
     * subtitle gets its own view, which is hidden when the subtitle is empty. Without an action
     * bar, nothing after setSupportActionBar runs.
     */
    public static void setupToolbar(AppCompatActivity activity, CharSequence title, CharSequence subtitle) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            actionBar.setDisplayHomeAsUpEnabled(true);
            boolean landscape = AppUtils.isLandscapeRotation(activity);
            actionBar.setTitle(null);
            TextView titleTextView = toolbar.findViewById(R.id.title);
            TextView subtitleTextView = toolbar.findViewById(R.id.subtitle);
            boolean hasSubtitle = !TextUtils.isEmpty(subtitle);
            if (landscape) {
                subtitleTextView.setVisibility(View.GONE);
                if (hasSubtitle) {
                    titleTextView.setText(title + ", " + subtitle);
                } else {
                    titleTextView.setText(title);
                }
            } else {
                if (hasSubtitle) {
                    subtitleTextView.setVisibility(View.VISIBLE);
                    subtitleTextView.setText(subtitle);
                    titleTextView.setText(title);
                } else {
                    subtitleTextView.setVisibility(View.GONE);
                    titleTextView.setText(title);
                }
            }
        }
    }

    /**
     * With defaultRows fixed at 5 this returns 1200; the other cases apply only if that constant
     * is changed.
     */
    int getThumbnailSize() {
        switch (defaultRows) {
            case 1:
                return 0;
            case 2:
                return 300;
            case 4:
                return 800;
            case 5:
                return 1200;
            default:
                return 500;
        }
    }

    /**
     * In case 1 the size follows the image: a third of its largest side, capped at 220, so 900
     * gives 220 and 450 gives 150. The other cases are fixed sizes.
     */
    private int getThumbnailSizeFor(String path) {
        switch (defaultRows) {
            case 1:
                return Math.min(BitmapUtils.getImageMaxDimension(path) / 3, 220);
            case 2:
                return 120;
            case 4:
                return 180;
            case 5:
                return 200;
            default:
                return 150;
        }
    }

    /**
     * Scales the per-row size by multiplier; a multiplier of 0, the field's initial value, gives
     * 0.
     */
    int getScaledSize(String path) {
        return getThumbnailSizeFor(path) * multiplier;
    }

    /**
     * When no camera app matches, a dialog tagged "info" is shown as a side effect. That path
     * casts context, so the context must then be an android.support.v4.app.FragmentActivity.
     */
    static boolean hasCameraApp(Context context) {
        boolean result = false;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

        result = activities.size() > 0;
        if (!result) {
            MessageDialogFragment messageFragment = new MessageDialogFragment();
            messageFragment.setContentFromResources(R.string.dialog_no_camera_title,
                    R.string.dialog_no_camera_message, R.drawable.ic_info_black_24dp,
                    context.getResources());
            messageFragment.show(((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager(), "info");
        }

        return result;
    }

    static boolean hasPickerApp(Context context) {
        boolean result = false;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

        result = activities.size() > 0;
        if (!result) {
            MessageDialogFragment messageFragment = new MessageDialogFragment();
            messageFragment.setContentFromResources(R.string.dialog_no_media_title,
                    R.string.dialog_no_media_message, R.drawable.ic_info_black_24dp,
                    context.getResources());
            messageFragment.show(((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager(), "info");
        }

        return result;
    }

    /**
     * Builds a fresh set with three fields keyed "1" for nominal, "2" for year and "3" for
     * description; loadFilters uses it as the source of carried-over ranges.
     */
    private FilterQuery createDefaultFilters(Context context) {
        FilterQuery filters = new FilterQuery(context);
        Resources resources = context.getResources();

        filters.addField(new FilterField(
                        resources.getString(R.string.nominal),
                        "1",
                        FieldType.ftNominal));
        filters.addField(new FilterField(
                        resources.getString(R.string.description),
                        "3",
                        FieldType.ftEmbededString));
        filters.addField(new FilterField(
                        resources.getString(R.string.year),
                        "2",
                        FieldType.ftInteger));

        return filters;
    }

    /**
     * Adds the new field to this.filters, not to the filters argument. The argument only supplies
     * the from, to, min and max values, and only when it has a field with the same name; otherwise
     * the new field keeps FilterField's own initial values.
     */
    private void addFilter(FilterQuery filters, String label, String name, FieldType type) {
        FilterField filter = new FilterField(label, name, type);
        FilterField existingFilter = filters.findFieldByName(name);
        if (existingFilter != null) {
            filter.setFromValue(existingFilter.getFromValue());
            filter.setToValue(existingFilter.getToValue());
            filter.setMinValue(existingFilter.getMinValue());
            filter.setMaxValue(existingFilter.getMaxValue());
        }
        this.filters.addField(filter);
    }

    /**
     * Rebuilds this.filters with nominal, year and description, in that order. An existing set is
     * cleared and reused rather than replaced, and each field copies its range values from the
     * default set built first.
     */
    public void loadFilters(Context context) {
        FilterQuery filters = createDefaultFilters(context);

        if (this.filters == null)
            this.filters = new FilterQuery(context);
        else
            this.filters.clearFilters();

        Resources resources = context.getResources();
        addFilter(filters, resources.getString(R.string.nominal), "1", FieldType.ftNominal);
        addFilter(filters, resources.getString(R.string.year), "2", FieldType.ftInteger);
        addFilter(filters, resources.getString(R.string.description), "3", FieldType.ftEmbededString);
    }

    /**
     * Reports the first locale of the context's current configuration, read the same way as in
     * syncLocale.
     */
    public Locale getLocale(Context context) {
        final Configuration sysConfig = context.getResources().getConfiguration();

        return
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N?
                getLocaleApi24(sysConfig) : getLocaleLegacy(sysConfig);
    }
}
