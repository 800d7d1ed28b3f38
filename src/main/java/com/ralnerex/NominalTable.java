/*
 * Defines the nominal lookup table, which holds a display name for each nominal id in each
 * language, and seeds it from string-array resources. getRows gives two rows per id, lang 0 from
 * the Russian array and lang 1 from the English one. loadNominals reads the rows for one language,
 * can limit them to a list of ids, and marks as selected the ids found in checkedNominals.
 */
package com.ralnerex;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;

import com.lormetix.common.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NominalTable extends BaseTable
{

    public NominalTable(Context context)
    {
        super(context);
    }

    @Override
    public String[] getCreateStatements()
    {
        return new String[] { "CREATE TABLE nominal (_id INTEGER, lang INTEGER, nominal_name TEXT);"
                , "CREATE INDEX IDX_nominal ON nominal (lang, _id)" };
    }

    @Override
    public ArrayList<HashMap<String, String>> getRows()
    {
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        String[] fields = new String[] { "_id", "lang", "nominal_name" };
        Resources res = context.getResources();
        String[] nominalNamesEn = res.getStringArray(R.array.nominal_names_en);
        String[] nominalNamesRu = res.getStringArray(R.array.nominal_names_ru);
        String[] nominalIds = res.getStringArray(R.array.nominal_values);
        for (int i = 0; i < nominalIds.length; i++)
        {
            // With nominal_values {"1","5"} this yields (1,0,ru[0]), (1,1,en[0]), (5,0,ru[1]),
            // (5,1,en[1]); both name arrays must be at least as long as nominal_values and in the
            // same order.
            result.add(toMap(fields, new String[]{ nominalIds[i], "0", nominalNamesRu[i] }));
            result.add(toMap(fields, new String[]{ nominalIds[i], "1", nominalNamesEn[i] }));
        }
        return result;
    }

    @Override
    public String getKeyColumn()
    {
        return "_id";
    }

    @Override
    public String getTableName()
    {
        return "nominal";
    }

    @Override
    public void initFilterFields() { }

    @Override
    public void initTable() { }

    @Override
    public void initSortOrder()
    {
        setBaseQuery("SELECT A1._id, A1.lang, A1.nominal_name\tFROM nominal A1");
        setOrderBy("A1._id");
        setWhereClause("");
    }

    @Override
    public void initLookups() { }

    public List<NominalItem> loadNominals(int langIndex, String checkedNominals, String activeNominals)
    {
        List<NominalItem> result = new ArrayList<NominalItem>();
        String filter = "A1.lang=" + String.valueOf(langIndex);
        if (!TextUtils.isEmpty(activeNominals))
            filter += " AND _id IN (" + activeNominals + ")";
        // The where clause stays on the table after this call, so later getFullQuery calls reuse
        // it until it is reset.
        setWhereClause(filter);
        Database db = Database.getInstance(context);
        Long[] ids = ToastUtils.toLongArray(ToastUtils.splitIds(checkedNominals));
        // The query runs inside a transaction that is ended in finally, even if reading throws.
        db.beginTransaction();
        try
        {
            Cursor cursor = db.rawQuery(getFullQuery());
            if (cursor.moveToFirst())
            {
                do
                {
                    NominalItem item = new NominalItem(cursor);
                    // is checked?
                    for (Long x : ids)
                        if (x == item.id)
                        {
                            // The first checked id that matches marks the item as selected and
                            // stops the scan for that row.
                            item.selected = true;
                            break;
                        }
                    result.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        finally
        {
            db.endTransaction();
        }
        return result;
    }

}
