/*
 * Defines the dop table: its columns, one composite index, no seed rows and mid as the key column
 * used by Database.update. initSortOrder sets the base query and its order, and hasEntry checks
 * whether a row exists for a given country, category, mid and lang combination.
 */
package com.ralnerex;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

public class DopTable extends BaseTable {
	
	private Context context;

	public DopTable(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public String[] getCreateStatements() {
		// The index leads with lang, then country, category and mid, which matches all four
		// columns that hasEntry filters on.
		return new String[] {
				"CREATE TABLE dop (mid INTEGER, country INTEGER," +
                "category INTEGER,lang INTEGER,sdescription TEXT,sdescription_ TEXT);",

                "CREATE INDEX IDX_dop"
                        + " ON dop"
                        + " (lang, country,category,mid)"
		};
	}

	@Override
	public ArrayList<HashMap<String, String>> getRows() {
		// An empty list means Database.onCreate inserts no rows for this table.
		return new ArrayList<HashMap<String, String>>();
	}

	@Override
	public String getKeyColumn() {
		return "mid";
	}

	@Override
	public String getTableName() {
		return "dop";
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
        // The query selects sdescription_ next to sdescription and orders rows by country,
        // category and lang, with no filter.
        setBaseQuery("SELECT A1.mid, A1.country, A1.category, A1.lang, A1.sdescription, A1.sdescription_"
                + "\tFROM dop A1");
        setOrderBy("A1.country, A1.category, A1.lang");
        setWhereClause("");
	}

	/**
	 * Returns true when at least one matching row exists. The cursor is closed before the result
	 * is returned.
	 */
	public boolean hasEntry(int country, int category, int mid, int lang) {

		Database db = Database.getInstance(context);

		Cursor cursor = db.rawQuery(
                "select 1 from dop WHERE country="
				+ String.valueOf(country) + " AND category="
				+ String.valueOf(category) + " AND mid="
				+ String.valueOf(mid)+ " AND lang="
                + String.valueOf(lang));

		boolean result = cursor.moveToFirst();

		cursor.close();

		return result;
	}
}
