/*
 * Checks the conversion of catalog prices and collection costs, using a local HTTP server that
 * serves a copy of the stub rates file. The server's address is stored in the "rates_url"
 * preference before each test. A currency that the rates or their server can't supply gets the
 * rate 1.
 */
package com.ralnerex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import eu.europa.ecb.RatesServer;

public class CurrencyRatesTest extends AppTestCase {

    // stubs/'s rates file: RUB 93.825 for one euro.
    private static final double EUR = 93.825;

    private File rates;
    private HttpServer server;
    private String url;

    @Before
    public void startRatesServer() throws Exception {
        // The stub is copied to a temporary file so that a test can edit the rates without
        // changing it.
        rates = File.createTempFile("rates", ".xml");
        Files.copy(new File("stubs/eu/europa/ecb/eurofxref-daily.xml").toPath(), rates.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        server = RatesServer.start(0, rates);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        setRatesUrl(url);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopRatesServer() {
        // Stops at once and deletes the copy, so no test sees another's rates.
        server.stop(0);
        rates.delete();
    }

    private static void setRatesUrl(String url) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("rates_url", url).commit();
    }

    /** VF, XF and UNC of a catalog price row. */
    private static List<String> prices(View row) {
        return Arrays.asList(text(row, R.id.elvVF), text(row, R.id.elvXF), text(row, R.id.elvUNC));
    }

    @Test
    public void valueAndCostCurrenciesConvertAndLabelPrices() throws Exception {
        MainActivity main = startApp();
        SettingsActivity settings = openSettings(main);
        choose(settings, "catalog_currency", 3);
        choose(settings, "collection_currency", 2);

        // Austria, 5 schilling 1975 PROOF: VF 400, XF 500, UNC 650 roubles
        Activity catalog = openCatalog(main, R.id.id_01);
        // In the chosen catalog currency, the 400, 500 and 650 rouble prices show as 5, 6 and 8.
        assertEquals(Arrays.asList("5", "6", "8"), prices(catalogRow(catalog, 2, 3)));
        Activity own = openOwnList(catalog, 2, 3);
        Activity form = openAddForm(own);
        // The add form labels the price with the collection currency's symbol.
        assertEquals("€", text(form, R.id.textPrice));
        save(own, form, "250", 1);
        View row = ownRow(own, 0);
        // The price column is labelled with the collection currency and the value column with the
        // catalog currency.
        assertEquals(Arrays.asList("Цена (EUR)", "Стоимость (USD)", "250.0", "4.6"), Arrays.asList(
                text(row, R.id.textPrice), text(row, R.id.textCost), text(row, R.id.mownPrice), text(row, R.id.mownCost)));

        // "Other" currencies with their own names and rates
        choose(settings, "catalog_currency", 0);
        // An "other" currency divides the rouble prices by its rate: 400/50 = 8, 500/50 = 10 and
        // 650/50 = 13.
        type(settings, "catalog_currency_name", "Gold");
        type(settings, "catalog_currency_rate", "50");
        choose(settings, "collection_currency", 0);
        type(settings, "collection_currency_name", "Silver");
        assertEquals(Arrays.asList("8", "10", "13"), prices(catalogRow(catalog, 2, 3)));
        row = ownRow(own, 0);
        // The coin's value of 8.0 is its 400-rouble price at the rate 50, and the labels now carry
        // the currencies' own names.
        assertEquals(Arrays.asList("Цена (Silver)", "Стоимость (Gold)", "8.0"),
                Arrays.asList(text(row, R.id.textPrice), text(row, R.id.textCost), text(row, R.id.mownCost)));
        assertEquals("Silver", text(openAddForm(own), R.id.textPrice));
    }

    @Test
    public void aRateMissingFromTheRatesOrTheirServerIsOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig config = AppConfig.getInstance();
        // Rates without USD: the dollar falls back to 1, the euro keeps its rate.
        Files.write(rates.toPath(), new String(Files.readAllBytes(rates.toPath()), "UTF-8")
                .replaceAll("<Cube currency='USD'[^>]*>", "").getBytes("UTF-8"));
        // Settings are loaded first and the currencies are set afterwards, so the reload can't
        // overwrite them; 2 is the euro and 3 the dollar, as the labels in the first test show.
        config.loadSettings(context);
        config.catalogCurrency = 2;
        config.collectionCurrency = 3;
        assertEquals(EUR, config.getCatalogRate(context), 0);
        assertEquals(1.0, config.getCollectionRate(context), 0);

        // No rates server: both fall back to 1.
        server.stop(0);
        // The preference now points at a path on the stopped server, so the reload below can fetch
        // nothing, not even the euro rate.
        setRatesUrl(url + "stopped");
        config.loadSettings(context);
        config.catalogCurrency = 2;
        config.collectionCurrency = 3;
        assertEquals(1.0, config.getCatalogRate(context), 0);
        assertEquals(1.0, config.getCollectionRate(context), 0);
    }
}
