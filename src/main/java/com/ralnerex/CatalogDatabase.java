/*
 * Loads the catalog from encrypted XML assets into three tables and answers lookups on the catalog
 * table. loadData walks the numbered asset folders and calls loadFile for each catalog file.
 * loadFile decrypts the file through openXml and turns each moneta element into a catalog row plus
 * a language 0 short description. Each price element becomes a price row of the coin above it. It
 * then reads the _en file for language 1 descriptions. Every row goes through save, which updates
 * when the key exists and inserts otherwise, so loading again doesn't duplicate rows.
 */
package com.ralnerex;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.util.Xml;

import com.lormetix.common.CipherHelper;
import com.lormetix.common.CommonUtils;
import com.lormetix.common.FileUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The catalog table: one row per coin of a country and category, with its nominal and image names.
 * It also loads the catalog, price and dop rows from the catalog assets.
 */
public class CatalogDatabase extends BaseTable {

    public CatalogDatabase(Context context) {
        super(context);
    }

    @Override
    public String[] getCreateStatements() {
        // The index covers the key columns that hasCoin and getNominal look rows up by.
        return new String[] {
                "CREATE TABLE catalog (country INTEGER, category INTEGER, mid INTEGER, nominal INTEGER,"
                        + " obvi TEXT, revi TEXT);",
                "CREATE INDEX IDX_catalog ON catalog (country, category, mid)"
        };
    }

    @Override
    public ArrayList<HashMap<String, String>> getRows() {
        return new ArrayList<HashMap<String, String>>();
    }

    @Override
    public String getKeyColumn() {
        return "mid";
    }

    @Override
    public String getTableName() {
        return "catalog";
    }

    @Override
    public void initTable() {
    }

    @Override
    public void initFilterFields() {
    }

    @Override
    public void initLookups() {
    }

    @Override
    public void initSortOrder() {
    }

    /**
     * The distinct nominal ids of one catalog part, for example "3,5,12", or "" when it has none.
     * This is the form NominalTable.loadNominals puts inside IN (...).
     */
    public String getNominal(int country, int category) {
        // DISTINCT and ORDER BY keep the list sorted and free of repeats: nominal rows 5, 3, 5, 12
        // give "3,5,12".
        Cursor cursor = Database.getInstance(context).rawQuery(
                "SELECT DISTINCT nominal FROM catalog WHERE country=? AND category=? ORDER BY nominal",
                new String[] {String.valueOf(country), String.valueOf(category)});
        StringBuilder result = new StringBuilder();
        while (cursor.moveToNext()) {
            // A comma goes before every value except the first.
            if (result.length() > 0) {
                result.append(",");
            }
            result.append(cursor.getLong(0));
        }
        cursor.close();
        return result.toString();
    }

    /**
     * Reads every catalog asset: "<country>/<country>.dat" and "<country>/<year>/<year>.dat", with
     * their English "_en" files. Rows that are there are updated, new ones inserted.
     */
    public void loadData() throws Exception {
        AssetManager assets = context.getAssets();
        for (String country : assets.list("")) {
            // The flag icons live in "0"; other folders that are not numbers are not catalogs.
            if (!country.matches("[1-9][0-9]*")) {
                continue;
            }
            // Inside a country folder, "<country>.dat" is category 0 and each all-digit entry is a
            // category of that number, so "7/1998" loads "7/1998/1998.dat". Any exception
            // propagates and stops the whole load.
            for (String name : assets.list(country)) {
                if (name.equals(country + ".dat")) {
                    loadFile(Integer.parseInt(country), 0, country + "/" + country);
                } else if (name.matches("[0-9]+")) {
                    loadFile(Integer.parseInt(country), Integer.parseInt(name), country + "/" + name + "/" + name);
                }
            }
        }
    }

    private void loadFile(int country, int category, String path) throws Exception {
        FileUtils.logDebug("Catalog: " + path);
        XmlPullParser xml = openXml(path + ".dat");
        // mid carries over between elements: a price element belongs to the last moneta above it,
        // and a price element before any moneta gets mid 0.
        int mid = 0;
        for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (xml.getName().equalsIgnoreCase("moneta")) {
                mid = CommonUtils.getIntAttr(xml, "id");
                ContentValues values = keyValues(country, category, mid);
                values.put("nominal", CommonUtils.getIntAttr(xml, "n"));
                values.put("obvi", CommonUtils.getStringAttr(xml, "obvi"));
                values.put("revi", CommonUtils.getStringAttr(xml, "revi"));
                // hasCoin is checked before writing, so a reload updates the coin in place.
                save("catalog", values, hasCoin(country, category, mid), "country", "category", "mid");
                saveDescription(country, category, mid, 0, CommonUtils.getStringAttr(xml, "sdesc"));
            } else if (xml.getName().equalsIgnoreCase("price")) {
                // The price element's attributes are named as the price table's columns.
                ContentValues values = keyValues(country, category, mid);
                // Attributes are added after the key columns, so an attribute named country,
                // category or mid replaces the value set by keyValues.
                for (int i = 0; i < xml.getAttributeCount(); i++) {
                    values.put(xml.getAttributeName(i), xml.getAttributeValue(i));
                }
                PriceTable prices = (PriceTable) Database.getInstance(context).findTable("price");
                // rid is the fourth key of a price row and is read back from the attributes as an
                // integer.
                save("price", values, prices.hasPrice(country, category, mid, values.getAsInteger("rid")),
                        "country", "category", "mid", "rid");
            }
        }
        // lang 1 takes the short descriptions of the English file
        xml = openXml(path + "_en.dat");
        // Only moneta ids and their sdesc are read here; price elements in the English file are
        // ignored. A missing _en asset makes open throw, which aborts the load.
        for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            if (event == XmlPullParser.START_TAG && xml.getName().equalsIgnoreCase("moneta")) {
                saveDescription(country, category, CommonUtils.getIntAttr(xml, "id"), 1,
                        CommonUtils.getStringAttr(xml, "sdesc"));
            }
        }
    }

    private XmlPullParser openXml(String asset) throws Exception {
        InputStream in = context.getAssets().open(asset);
        XmlPullParser xml = Xml.newPullParser();
        try {
            // The whole asset is decrypted into a string before parsing, which is why the stream
            // can be closed here while the parser is still unread.
            xml.setInput(new StringReader(new CipherHelper().decryptToString(in,
                    MonetaLoader.ASSET_KEY.getBytes("UTF-8"))));
        } finally {
            in.close();
        }
        return xml;
    }

    private void saveDescription(int country, int category, int mid, int lang, String text) {
        ContentValues values = keyValues(country, category, mid);
        values.put("lang", lang);
        values.put("sdescription", text);
        // sdescription_ keeps the text lower-cased with the default locale, beside the original.
        values.put("sdescription_", text.toLowerCase(Locale.getDefault()));
        DopTable dop = (DopTable) Database.getInstance(context).findTable("dop");
        save("dop", values, dop.hasEntry(country, category, mid, lang), "country", "category", "mid", "lang");
    }

    /**
     * exists decides between update and insert; keys names the columns that identify the row to
     * update.
     */
    private void save(String table, ContentValues values, boolean exists, String... keys) {
        Database db = Database.getInstance(context);
        if (exists) {
            db.updateWhere(table, values, keys);
        } else {
            db.insert(table, values);
        }
    }

    private boolean hasCoin(int country, int category, int mid) {
        Cursor cursor = Database.getInstance(context).rawQuery(
                "SELECT 1 FROM catalog WHERE country=? AND category=? AND mid=?",
                new String[] {String.valueOf(country), String.valueOf(category), String.valueOf(mid)});
        // moveToFirst returns true when at least one row matches.
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * The key columns that every catalog, price and dop row starts from.
     */
    private static ContentValues keyValues(int country, int category, int mid) {
        ContentValues values = new ContentValues();
        values.put("country", country);
        values.put("category", category);
        values.put("mid", mid);
        return values;
    }
}
