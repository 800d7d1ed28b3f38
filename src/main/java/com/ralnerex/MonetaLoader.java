/*
 * Builds the coin items for one country and category: it decrypts an XML asset, may lay a
 * localized XML asset over it, and then attaches rows from the price table. loadAll is the entry
 * point, and it runs loadXmlData, then loadPrices, then sorts the items and each item's field
 * list. loadXmlData clears and refills the list, and loadPrices replaces each item's fields. The
 * localized overlay and the price query both match items on sortIndex, so it joins the three
 * sources together. getItem never returns null and gives an empty MonetaItem instead.
 */
package com.ralnerex;

import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import com.lormetix.common.CommonUtils;
import com.lormetix.common.CipherHelper;
import com.lormetix.common.FileUtils;
import com.lormetix.common.ItemList;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class MonetaLoader extends ItemList<MonetaItem>
{
    // key of the encrypted asset files, also read by CatalogDatabase
    static final String ASSET_KEY = "Zcvby26\"kbyf11\"ktjyjhf72";

    /**
     * country and category choose the asset path and filter the price rows; a category of zero or
     * less selects the country-level asset.
     */
    public int country;
    public int category;

    private Database db;
    private AppConfig settings;

    @Override
    public MonetaItem getItem(long id)
    {
        return getMonetaItem(id);
    }

    /**
     * Only stores the selection and fetches the shared Database and AppConfig instances; nothing
     * is read until loadAll is called.
     */
    MonetaLoader(Context context, int country, int category)
    {
        super(context);
        this.country = country;
        this.category = category;
        db = Database.getInstance(context);
        settings = AppConfig.getInstance();
    }

    void loadAll()
    {
        loadXmlData();
        loadPrices();
        // The items were already sorted after parsing, but they are sorted again once prices are
        // in; the order comes from the compareTo of MonetaItem and MonetaField.
        Collections.sort(this.getItems());
        for (MonetaItem x : this.getItems())
            Collections.sort(x.fields);
    }

    private void loadXmlData()
    {
        // Clearing first makes a repeated load replace the list rather than append duplicate
        // items.
        this.clear();
        // An empty locale_xml resource skips the localized overlay below; any other value is
        // appended to the asset path as a file-name suffix.
        String m_lang = context.getResources().getString(R.string.locale_xml);
        final XmlPullParser xml = Xml.newPullParser();
        try
        {
            CipherHelper cipher = new CipherHelper();
            // key of the encrypted asset files
            final byte[] m_key = ASSET_KEY.getBytes("UTF-8");
            // m_url opens an HTML anchor, and with the "'>" and "</a>" replacements below, a
            // description holding #1page#2label#3 becomes <a href='PREFIXpage'>label</a>.
            String m_url = "<a href='" + context.getResources().getString(R.string.url_prefix);
            // Nominal names are loaded once for the current language, with no checked or active
            // filter, so every nominal of that language can be looked up.
            final List<NominalItem> nominals = ((NominalTable)db.findTable("nominal")).loadNominals(settings.languageIndex, "", "");
            final String m_prefix = String.valueOf(country) + "/";
            // For country 5 and category 3 this gives 5/3/3, so the file is 5/3/3.dat; for country
            // 5 with category 0 it gives 5/5.dat.
            final String m_assetPath = category > 0 ? (m_prefix + String.valueOf(category) + "/" + String.valueOf(category)) : (m_prefix + String.valueOf(country));
            InputStream m_xml_open = context.getAssets().open(m_assetPath + ".dat");
            String m_xml = "";
            try
            {
                // If decryption fails, only the stack trace is printed and m_xml stays empty, so
                // the parser below is fed an empty string.
                m_xml = cipher.decryptToString(m_xml_open, m_key);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                xml.setInput(new StringReader(m_xml));
                // -1 matches no event type, so the first pass through the loop only advances the
                // parser.
                int event = -1;
                while (event != XmlPullParser.END_DOCUMENT)
                {
                    if (event == XmlPullParser.START_TAG && xml.getName().equalsIgnoreCase("moneta"))
                    {
                        int _n = CommonUtils.getIntAttr(xml, "n");
                        String _nominal_name = "";
                        // This is a linear search of the nominal list; when no id matches, the
                        // nominal name stays an empty string.
                        for (NominalItem x : nominals)
                            if (x.id == _n)
                            {
                                _nominal_name = x.name;
                                break;
                            }
                        // #1..#3 expand to a link to the site
                        String _desc = CommonUtils.getStringAttr(xml, "desc").replaceAll("#1", m_url).replaceAll("#2", "'>").replaceAll("#3", "</a>");
                        String _rev = CommonUtils.getStringAttr(xml, "rev").replaceAll("#1", m_url).replaceAll("#2", "'>").replaceAll("#3", "</a>");
                        this.addItem(new MonetaItem(
                                CommonUtils.getIntAttr(xml, "id")
                                , this.country, this.category, _nominal_name, _desc
                                , CommonUtils.getStringAttr(xml, "obv"), _rev
                                , CommonUtils.getStringAttr(xml, "obvl"), CommonUtils.getStringAttr(xml, "revl")
                                , CommonUtils.getStringAttr(xml, "edge"), CommonUtils.getStringAttr(xml, "cn")
                                , CommonUtils.getStringAttr(xml, "w"), CommonUtils.getStringAttr(xml, "mint")
                                , CommonUtils.getStringAttr(xml, "d")
                                , CommonUtils.getStringAttr(xml, "mt")
                                , _n
                                , CommonUtils.getStringAttr(xml, "sdesc")
                                , CommonUtils.getStringAttr(xml, "obvi")
                                , CommonUtils.getStringAttr(xml, "revi")
                        ));
                    }
                    event = xml.next();
                }
                Collections.sort(this.getItems());
            }
            finally
            {
                // The asset stream is closed in finally, whether parsing finishes or throws.
                m_xml_open.close();
            }
            // DO Locale
            if (m_lang.length() > 0)
            {
                // With a suffix such as _en this opens 5/3/3_en.dat; if that asset is missing,
                // open throws an IOException, which is caught below after the base items are
                // already in place.
                InputStream m_xmlLang_open = context.getAssets().open(m_assetPath + m_lang + ".dat");
                String m_xmlLang = "";
                try
                {
                    m_xmlLang = cipher.decryptToString(m_xmlLang_open, m_key);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    xml.setInput(new StringReader(m_xmlLang));
                    int event = -1;
                    while (event != XmlPullParser.END_DOCUMENT)
                    {
                        if (event == XmlPullParser.START_TAG && xml.getName().equalsIgnoreCase("moneta"))
                        {
                            // A localized entry with no matching base item is ignored.
                            MonetaItem item = findItemById(CommonUtils.getIntAttr(xml, "id"));
                            if (item != null)
                            {
                                // desc is always copied, even when it is empty, so a localized
                                // entry without desc clears nameAlt; each attribute below replaces
                                // its base value only when it is non-empty.
                                item.nameAlt = CommonUtils.getStringAttr(xml, "desc").replaceAll("#1", m_url).replaceAll("#2", "'>").replaceAll("#3", "</a>");
                                String _s;
                                _s = CommonUtils.getStringAttr(xml, "rev").replaceAll("#1", m_url).replaceAll("#2", "'>").replaceAll("#3", "</a>");
                                if (_s.length() > 0)
                                    item.descriptionRev = _s;
                                _s = CommonUtils.getStringAttr(xml, "obv");
                                if (_s.length() > 0)
                                    item.descriptionObv = _s;
                                _s = CommonUtils.getStringAttr(xml, "sdesc");
                                // The localized sdesc goes into fineness, the same as the overlay
                                // rule for the other attributes.
                                if (_s.length() > 0)
                                    item.fineness = _s;
                                _s = CommonUtils.getStringAttr(xml, "edge");
                                if (_s.length() > 0)
                                    item.edge = _s;
                                _s = CommonUtils.getStringAttr(xml, "mint");
                                if (_s.length() > 0)
                                    item.mint = _s;
                                _s = CommonUtils.getStringAttr(xml, "mt");
                                if (_s.length() > 0)
                                    item.material = _s;
                            }
                        }
                        event = xml.next();
                    }
                }
                finally
                {
                    m_xmlLang_open.close();
                }
            }
        }
        catch (final XmlPullParserException e)
        {
            // Parse and I/O errors are only logged; the list keeps every item added before the
            // failure, and loadAll still goes on to prices and sorting.
            FileUtils.logDebug(e.getMessage());
        }
        catch (final IOException e)
        {
            FileUtils.logDebug(e.getMessage());
        }
    }

    /**
     * Runs one query per item, using the item's sortIndex as the mid together with the loader's
     * country and category, and rebuilds that item's fields from the matching rows.
     */
    private void loadPrices()
    {
        PriceTable table = (PriceTable)db.findTable("price");
        String _country = String.valueOf(country);
        String _category = String.valueOf(category);
        for (MonetaItem item : this.getItems())
        {
            // Clearing first stops a repeated load from doubling the fields.
            item.clearFields();
            // setWhereClause changes the shared PriceTable, and after the loop the table keeps the
            // filter for the last item.
            table.setWhereClause("A1.country=" + _country
                    + " AND A1.category=" + _category
                    + " AND A1.mid=" + String.valueOf(item.sortIndex));
            FileUtils.logDebug(table.getFullQuery());
            Cursor cursor = db.rawQuery(table.getFullQuery());
            // When moveToFirst is false there are no price rows, and the item is left with an
            // empty field list.
            if (cursor.moveToFirst())
                do
                    item.addField(new MonetaField(cursor));
                while (cursor.moveToNext());
            cursor.close();
        }
    }

    /**
     * Falls back to an empty MonetaItem, so callers never receive null from here or from getItem.
     */
    public MonetaItem getMonetaItem(long id)
    {
        MonetaItem item = super.getItem(id);
        return item == null ? new MonetaItem() : item;
    }

    /**
     * Linear search by sortIndex that returns null when nothing matches, unlike getMonetaItem.
     */
    MonetaItem findItemById(int _id)
    {
        for (MonetaItem x : this.getItems())
            if (x.sortIndex == _id)
                return x;
        return null;
    }

    /**
     * For each i from 0 to size - 1, takes ItemList.getItem(i) and inserts an empty MonetaField at
     * index 0 of its fields; every call adds one more.
     */
    void insertBlankFields()
    {
        for (int i = 0; i < this.getItems().size(); i++)
        {
            MonetaItem item = super.getItem(i);
            item.fields.add(0, new MonetaField());
        }
    }
}
