/*
 * Builds the currency list from three parallel string arrays of values, names and codes, then
 * sorts it, and offers lookup by id or by numeric value.
 */
package com.ralnerex;

import android.content.Context;

import com.lormetix.common.ItemList;

import java.util.Collections;
import java.util.Iterator;

// In-memory currency list loaded from string resources.
class CurrencyList extends ItemList {

	CurrencyList(Context context)
	{
		super(context);	
		loadCurrencies();
	}

	@Override
	public Object getItem(long id)
	{
		return findCurrency(id);
	}

	private void loadCurrencies()
	{
		clear();
		String[] valueArray = context.getResources().getStringArray(R.array.currency_values);
		String[] nameArray = context.getResources().getStringArray(R.array.currency_names);
		String[] codeArray = context.getResources().getStringArray(R.array.currency_codes);
		// The count comes from the names array, so the value and code arrays need at least as many
		// entries; a non-numeric value entry makes parseInt throw.
		int numberOfCurrencies = nameArray.length;
		for (int i = 0; i < numberOfCurrencies; i++)
		{
			CurrencyItem currency = new CurrencyItem(
					Integer.parseInt(valueArray[i]),
					nameArray[i],
					codeArray[i]);
			addItem(currency);
		}
		
		Collections.sort(getItems());
	}

	public CurrencyItem findCurrency(long id)
	{
		CurrencyItem foundCurrency = (CurrencyItem)super.getItem(id);
		if (foundCurrency != null)
			return foundCurrency;
		else
			foundCurrency = new CurrencyItem();
		return foundCurrency;
	}
	
	/**
	 * Scans the items in order and returns the first one with that value, or null when none
	 * matches, unlike findCurrency, which falls back to an empty item.
	 */
	CurrencyItem findCurrencyByValue(int value)
	{
		CurrencyItem result = null;
		Iterator<CurrencyItem> iterator = getItems().iterator();
		while (iterator.hasNext())
		{
			CurrencyItem currencyItem = iterator.next();
			if (currencyItem.value == value)
			{
				result = currencyItem;
				break;
			}
		}
		return result;
	}
}
