/*
 * Builds an SQL query string from a base query, an optional WHERE clause and an optional ORDER BY,
 * and recomputes the combined text each time one of them changes through its setter. The
 * constructor creates the table's own FilterQuery and then runs the four abstract init hooks.
 * applyFilter copies another filter into that one and turns it into the WHERE clause.
 */
package com.ralnerex;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

// Base class for a table query built from a base query, a filter and a sort order.
public abstract class BaseTable {

	private String baseQuery = "";
	private String whereClause = "";
	private String orderBy = "";
	private String fullQuery = "";
	private FilterQuery filter;
	protected abstract void initTable();
	protected abstract void initLookups();
	protected abstract void initFilterFields();
	protected abstract void initSortOrder();
	public abstract String getKeyColumn();
	public abstract String getTableName();
	public abstract String[] getCreateStatements();
	public abstract ArrayList<HashMap<String, String>> getRows();
	Context context;
	private int tableIndex = -1;

	public int getTableIndex()
	{
		return tableIndex;
	}

	public void setTableIndex(int tableIndex)
	{
		this.tableIndex = tableIndex;
	}

	/**
	 * Pairs columns and values by index, so values must be at least as long as columns; a repeated
	 * column name keeps the last value.
	 */
	public HashMap<String, String> toMap(String[] columns, String[] values)
	{
		HashMap<String, String> result = new HashMap<String, String>();
		for (int i = 0; i < columns.length; i++)
		{
			result.put(columns[i], values[i]);
		}
		return result;
	}

	public String getBaseQuery() {
		return baseQuery;
	}

	public void setBaseQuery(String baseQuery) {
		this.baseQuery = baseQuery;
		rebuildQuery();
	}

	public String getFullQuery() {
		return 	fullQuery;
	}

	/**
	 * With a null or empty base query the result stays empty, whatever the other parts hold; for
	 * example, base "SELECT * FROM t", where "A1.x=1" and order "name" give "SELECT * FROM t WHERE
	 * A1.x=1 ORDER BY name".
	 */
	private void rebuildQuery()
	{
		fullQuery = "";
		if (baseQuery != null && baseQuery.length() > 0)
		{
			fullQuery = baseQuery;
			if (whereClause != null && whereClause.length() > 0)
				fullQuery += " WHERE " + whereClause;
			if (orderBy != null && orderBy.length() > 0)
				fullQuery += " ORDER BY " + orderBy;
		}
	}
	
	public void setOrderBy(String orderBy)
	{
		this.orderBy = orderBy;
		rebuildQuery();
	}
	
	public String getWhereClause() {
		return whereClause;
	}

	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
		rebuildQuery();
	}
	
	/**
	 * The hooks run in this fixed order from the superclass constructor, so a subclass's own field
	 * initializers have not yet run when they are called.
	 */
	public BaseTable(Context context)
	{
		this.context = context;
		filter = new FilterQuery(this.context);
		initTable();
		initFilterFields();
		initLookups();
		initSortOrder();
	}
	
	public FilterQuery createFilter()
	{
		return new FilterQuery(context);
	}
	
	public FilterQuery getFilter()
	{
		return filter;
	}
	
	public void applyFilter(FilterQuery newFilter)
	{
		filter.copyFrom(newFilter);
		setWhereClause(filter.buildWhereClause());
	}
	
	public FilterQuery cloneFilter(FilterQuery source)
	{
		FilterQuery result = new FilterQuery(context);
		result.copyFrom(source);
		return result;
	}
}
