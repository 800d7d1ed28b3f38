/*
 * Describes the mown table, which holds the user's own coin records keyed by country, category,
 * mid and rid, along with grade, date, price and notes. getRows gives no seed rows, so the table
 * starts empty. The base query joins each record to grade, catalog, price, dop and nominal, so one
 * row carries the grade name, images, year, price columns and a nominal-plus-title string. The
 * class also builds the filter fields, counts the records for a four-part key, loads one record by
 * _id, and lists the nominals present in the collection.
 */
package com.ralnerex;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import com.lormetix.common.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class OwnTable extends BaseTable
{

    public OwnTable(Context context)
    {
        super(context);
    }

    @Override
    public String[] getCreateStatements()
    {
        // The index covers the same four columns that countMown filters on and that the base query
        // joins and sorts by.
        String[] _columns = {"CREATE TABLE mown (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", country INTEGER,category INTEGER,mid INTEGER,rid INTEGER" +
                ",grade INTEGER,obv TEXT,rev TEXT,mydescription TEXT,mydescription_ TEXT" +
                ",date INTEGER,price INTEGER);", "CREATE INDEX IDX_mown ON mown (country,category,mid,rid)" };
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
        return "_id";
    }

    @Override
    public String getTableName()
    {
        return "mown";
    }

    @Override
    public void initTable() { }

    @Override
    public void initSortOrder()
    {
        // Every join is LEFT OUTER, so a record with no grade, catalog, price or nominal row still
        // appears, with nulls in those columns. mown_title and mown_title_ are the same
        // expression: nominal_name "X" and title "1990" give "X 1990", and if either is null, ||
        // makes the whole result null.
        setBaseQuery("SELECT A1._id, A1.country, A1.category, A1.mid, A1.rid" +
                        ", A1.obv, A1.rev, A1.mydescription, A1.mydescription_, A1.grade, A1.price, A1.date" +
                        ", A2.grade_name, A3.obvi, A3.revi, A3.nominal, A6.nominal_name" +
                        ", A4.year, A4.chars, A4.proof, A4.title" +
                        ", A4.price_vf, A4.price_xf, A4.price_unc, A4.no_show_sd" +
                        ", A5.sdescription, A5.sdescription_" +
                        ", A6.nominal_name||' '||A4.title AS mown_title" +
                        ", A6.nominal_name||' '||A4.title AS mown_title_" +
                        " FROM mown A1" +
                        " LEFT OUTER JOIN grade A2 ON A1.grade=A2._id" +
                        " LEFT OUTER JOIN catalog A3 ON A1.country=A3.country" +
                        " AND A1.category=A3.category AND A1.mid=A3.mid" +
                        " LEFT OUTER JOIN price A4 ON A1.country=A4.country AND A1.category=A4.category AND A1.mid=A4.mid AND A1.rid=A4.rid" +
                        " LEFT OUTER JOIN dop A5 ON A1.country=A5.country AND A1.category=A5.category AND A1.mid=A5.mid" +
                        " LEFT OUTER JOIN nominal A6 ON A3.nominal=A6._id");
        setOrderBy("A1.country, A1.category, A1.mid, A1.rid");
        setWhereClause("");
    }

    @Override
    public void initLookups() { }

    /**
     * count always returns one row, so a key with no records gives 0.
     */
    static int countMown(Database db, int country, int category, int mid, int rid)
    {
        int m_cnt = 0;
        String sql = "select count(1) as CNT from mown"
                + " WHERE country=" + String.valueOf(country)
                + " AND category=" + String.valueOf(category)
                + " AND mid=" + String.valueOf(mid)
                + " AND rid=" + String.valueOf(rid);
        FileUtils.logDebug("SQL: " + sql);
        Cursor cursor = db.rawQuery(sql);
        if (cursor.moveToFirst())
        {
            m_cnt = cursor.getInt(0);
        }
        cursor.close();
        return m_cnt;
    }

    public MOwnItem getMownItem(Database db, long id)
    {
        // WHERE is appended right after the base query, which has no WHERE of its own; the table's
        // current where clause and order are not applied here.
        String _sqlCmd = getBaseQuery() + " WHERE A1._id=" + String.valueOf(id);
        Cursor _cursor = db.rawQuery(_sqlCmd);
        // If no row has this _id, an empty MOwnItem is returned rather than null.
        MOwnItem _item = _cursor.moveToFirst() ? new MOwnItem(_cursor) : new MOwnItem();
        _cursor.close();
        return _item;
    }

    @Override
    public FilterQuery createFilter()
    {
        FilterQuery filter = new FilterQuery(context);
        Resources res = context.getResources();
        // The second argument is the column expression the filter works on; A3 and A4 are the
        // catalog and price aliases in the base query, so those fields only work against that
        // joined query.
        filter.addField(new FilterField(res.getString(R.string.nominal), "A3.nominal", FieldType.ftNominal));
        filter.addField(new FilterField(res.getString(R.string.purchase_date), "date", FieldType.ftDate));
        filter.addField(new FilterField(res.getString(R.string.price), "price", FieldType.ftFloat));
        filter.addField(new FilterField(res.getString(R.string.grade), "grade", FieldType.ftGrade));
        filter.addField(new FilterField(res.getString(R.string.description), "mydescription", FieldType.ftString));
        filter.addField(new FilterField(res.getString(R.string.year), "A4.year", FieldType.ftInteger));
        return filter;
    }

    /**
     * Holds the same fields as createFilter except nominal and year, leaving only fields stored on
     * the record itself.
     */
    public FilterQuery createCoinFilter()
    {
        FilterQuery filter = new FilterQuery(context);
        Resources res = context.getResources();
        filter.addField(new FilterField(res.getString(R.string.purchase_date), "date", FieldType.ftDate));
        filter.addField(new FilterField(res.getString(R.string.price), "price", FieldType.ftFloat));
        filter.addField(new FilterField(res.getString(R.string.grade), "grade", FieldType.ftGrade));
        filter.addField(new FilterField(res.getString(R.string.description), "mydescription", FieldType.ftString));
        return  filter;
    }

    @Override
    public void initFilterFields()
    {
        // Clears the active filter and adds the six fields in the same order as createFilter, each
        // one seeded from the matching field of a new createFilter result.
        FilterQuery filter = createFilter();
        getFilter().clearFilters();
        Resources res = context.getResources();
        addFilter(filter, res.getString(R.string.nominal), "A3.nominal", FieldType.ftNominal);
        addFilter(filter, res.getString(R.string.purchase_date), "date", FieldType.ftDate);
        addFilter(filter, res.getString(R.string.price), "price", FieldType.ftFloat);
        addFilter(filter, res.getString(R.string.grade), "grade", FieldType.ftGrade);
        addFilter(filter, res.getString(R.string.description), "mydescription", FieldType.ftString);
        addFilter(filter, res.getString(R.string.year), "A4.year", FieldType.ftInteger);
    }

    // adds a field to the active filter, taking over the values of the same field in the given filter
    private void addFilter(FilterQuery filter, String fieldName, String fieldAlias, FieldType fieldType)
    {
        FilterField field = new FilterField(fieldName, fieldAlias, fieldType);
        // The lookup passes the alias, so fields are matched by column expression; when there is
        // no match, the new field keeps its default values.
        FilterField existing = filter.findFieldByName(fieldAlias);
        if (existing != null)
        {
            field.setFromValue(existing.getFromValue());
            field.setToValue(existing.getToValue());
            field.setMinValue(existing.getMinValue());
            field.setMaxValue(existing.getMaxValue());
        }
        getFilter().addField(field);
    }

    /**
     * Returns the nominal ids present in the collection as a comma-separated string such as
     * "1,5,10", or an empty string when there are no records.
     */
    public String getDistinctNominals()
    {
        Database db = Database.getInstance(context);
        db.beginTransaction();
        String nominals = "";
        try
        {
            Cursor cursor = db.rawQuery("SELECT DISTINCT A3.nominal" +
                    " from mown A1 " +
                    " LEFT OUTER JOIN catalog A3 ON A1.country=A3.country" +
                    " AND A1.category=A3.category AND A1.mid=A3.mid" +
                    " GROUP BY A3.nominal");
            if (cursor.moveToFirst())
            {
                // The first value is added without a comma and each later value is prefixed with
                // one, so the string has no leading or trailing comma.
                nominals = Database.getStringValue(cursor, 0);
                while (cursor.moveToNext())
                    nominals += "," + Database.getStringValue(cursor, 0);
            }
            cursor.close();
        }
        finally
        {
            db.endTransaction();
        }
        return nominals;
    }

}
