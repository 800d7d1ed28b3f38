/*
 * Describes the price table of coin varieties, with one row per rid within a country, category and
 * mid, holding year, mintage, proof flag and four grade price columns. getRows gives no seed rows.
 * The base query adds mown_count, the number of mown records with the same four-part key, so each
 * price row shows how many the user holds. hasPrice checks whether such a key exists.
 */
package com.ralnerex;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public class PriceTable extends BaseTable
{

    public PriceTable(Context context)
    {
        super(context);
    }

    @Override
    public String[] getCreateStatements()
    {
        String[] _columns = {"CREATE TABLE price (rid INTEGER" +
                ", country INTEGER,category INTEGER,mid INTEGER" +
                ",year INTEGER,chars TEXT,title TEXT,mintage INTEGER" +
                ",proof INTEGER,no_show_sd INTEGER" +
                ",price_f REAL,price_vf REAL,price_xf REAL,price_unc REAL);"
                , "CREATE INDEX IDX_price ON price (country,category,mid,rid)" };
        return _columns;
    }

    @Override
    public ArrayList<HashMap<String, String>> getRows()
    {
        return new ArrayList<HashMap<String, String>>();
    }

    @Override
    public String getKeyColumn()
    {
        // rid is reported as the key column, although the index, the ordering and hasPrice all
        // identify a row by country, category, mid and rid together.
        return "rid";
    }

    @Override
    public String getTableName()
    {
        return "price";
    }

    @Override
    public void initFilterFields() {}

    @Override
    public void initTable() { }

    @Override
    public void initSortOrder()
    {
        setBaseQuery("SELECT A1.country, A1.category, A1.mid, A1.rid" +
                ", A1.year, A1.chars, A1.title, A1.mintage" +
                ", A1.proof, A1.no_show_sd" +
                ", A1.price_f, A1.price_vf, A1.price_xf, A1.price_unc" +
                ", (SELECT COUNT(1) FROM mown WHERE country=A1.country AND category=A1.category AND mid=A1.mid AND rid=A1.rid)" +
                " AS mown_count\tFROM price A1");
        setOrderBy("A1.country, A1.category, A1.mid, A1.rid");
        setWhereClause("");
    }

    @Override
    public void initLookups() {}

    /**
     * True when at least one price row has this key.
     */
    public boolean hasPrice(int country, int category, int mid, int rid)
    {
        Database db = Database.getInstance(context);
        boolean found = false;
        // select 1 only tests whether a row exists, and moveToFirst returns true as soon as any
        // row matches.
        Cursor cursor = db.rawQuery("select 1 from price"
                + " WHERE country=" + String.valueOf(country)
                + " AND category=" + String.valueOf(category)
                + " AND mid=" + String.valueOf(mid)
                + " AND rid=" + String.valueOf(rid));
        if (cursor.moveToFirst())
            found = true;
        cursor.close();
        return found;
    }
}
