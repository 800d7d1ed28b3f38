/*
 * Downloads a rate list once per instance, keeps only the currencies that instance was asked for,
 * and answers lookups from it. getInstance shares one instance per symbols string. setUrl drops
 * all instances so the next getInstance starts empty, while an instance obtained earlier keeps
 * what it already read. getRate calls load, which reads over HTTP the first time and then reuses
 * the map. read takes every Cube element that has currency and rate attributes.
 */
package com.lormetix.common;

import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

// The European Central Bank's daily reference rates (units of a currency for one euro), read
// from the XML form of eurofxref-daily.xml at the URL set by setUrl. Network use: call it off
// the UI thread.
public class CurrencyRates {

    private static final int TIMEOUT_MS = 10000;
    /**
     * Keyed by the exact symbols text, so "USD,RUB" and "usd,rub" are two instances for the same
     * currencies.
     */
    private static final Map<String, CurrencyRates> instances = new HashMap<>();
    private static String url;

    private final String[] symbols;
    private Map<String, Double> rates;

    private CurrencyRates(String symbols) {
        // Uppercased and split at commas with the spaces around them, so "usd, rub" gives {"USD",
        // "RUB"}. An empty string gives {""}, which wanted treats as every currency.
        this.symbols = symbols.toUpperCase(Locale.US).split("\\s*,\\s*");
    }

    // Rates already read are dropped when the URL changes.
    public static synchronized void setUrl(String newUrl) {
        if (newUrl != null && newUrl.trim().isEmpty()) newUrl = null;
        // Setting the same URL again keeps the instances and their rates; a blank URL counts as
        // null.
        if (newUrl == null ? url != null : !newUrl.equals(url)) {
            url = newUrl;
            instances.clear();
        }
    }

    // The rates of the given currencies, e.g. "USD,RUB".
    public static synchronized CurrencyRates getInstance(String symbols) {
        CurrencyRates instance = instances.get(symbols);
        if (instance == null) {
            instance = new CurrencyRates(symbols);
            instances.put(symbols, instance);
        }
        return instance;
    }

    // Units of the currency for one euro (1 for EUR), read once; 0 when the rates can't be read
    // (they are read again on the next call) or the currency is not listed.
    public double getRate(String code) {
        if ("EUR".equalsIgnoreCase(code)) return 1.0;
        Map<String, Double> loaded = load();
        // code must not be null: only the EUR check tolerates it, and the next step uppercases it.
        Double rate = loaded != null ? loaded.get(code.toUpperCase(Locale.US)) : null;
        return rate != null ? rate : 0.0;
    }

    private synchronized Map<String, Double> load() {
        String source;
        // url is read under the class lock, which setUrl writes under. Lock order is instance then
        // class, and the static methods take only the class lock, so they can't wait on each other
        // in a cycle.
        synchronized (CurrencyRates.class) {
            source = url;
        }
        // The instance lock is held across the download, so concurrent calls on one instance wait
        // and read once. With no URL the map stays null and getRate gives 0.
        if (rates == null && source != null) {
            try {
                rates = read(source);
            } catch (Exception e) {
                FileUtils.logDebug("Rates from " + source + ": " + e);
            }
        }
        return rates;
    }

    private Map<String, Double> read(String source) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try (InputStream in = connection.getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces on, getName gives the local name, so "Cube" matches whatever prefix
            // the document uses.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            Map<String, Double> result = new HashMap<>();
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Cube elements that only wrap others have no currency attribute and are skipped
                // by the null check.
                if (event == XmlPullParser.START_TAG && "Cube".equals(parser.getName())) {
                    String currency = parser.getAttributeValue(null, "currency");
                    String rate = parser.getAttributeValue(null, "rate");
                    if (currency != null && rate != null && wanted(currency.trim().toUpperCase(Locale.US))) {
                        result.put(currency.trim().toUpperCase(Locale.US), Double.parseDouble(rate.trim()));
                    }
                }
            }
            // An empty result is treated as a failure, so it is not cached and the next call reads
            // again.
            if (result.isEmpty()) throw new Exception("No rates");
            return result;
        } finally {
            connection.disconnect();
        }
    }

    private boolean wanted(String currency) {
        for (String symbol : symbols) {
            // An empty symbol accepts any currency.
            if (symbol.equals(currency) || symbol.isEmpty()) return true;
        }
        return false;
    }
}
