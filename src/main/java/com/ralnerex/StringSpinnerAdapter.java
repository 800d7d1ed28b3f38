/*
 * Shows an array of strings in a spinner, inflating the platform's simple spinner layouts itself
 * and filling their text1 TextView, which is why the resource id given to ArrayAdapter is 0.
 * getView and getDropDownView share createView and differ only in layout; the drop-down row also
 * gets the light list selector background.
 */
package com.ralnerex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

// Adapter for string-based spinner items.
class StringSpinnerAdapter extends ArrayAdapter<String> {

	AppConfig appConfig = AppConfig.getInstance();
	private Context context;

	public StringSpinnerAdapter(Context context, String[] items)
	{
		super(context, 0, items);
		this.context = context;
	}

	/**
	 * A new row caches its TextView in a CheckRowHolder stored as the view tag; a recycled row
	 * reads the holder back instead of calling findViewById again.
	 */
	private View createView(
			int position,
			View convertView,
			ViewGroup parent,
			int layoutResId)
	{
		String currentItem = getItem(position);
		CheckRowHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater =
					LayoutInflater.from(context);
			convertView = inflater.inflate(
					layoutResId,
					parent,
					false);
			holder = new CheckRowHolder();
			holder.textView =
					(TextView) convertView.findViewById(
							android.R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (CheckRowHolder) convertView.getTag();
		}

		holder.textView.setText(currentItem);
		return convertView;
	}

	@Override
	public View getView(int position,
			View convertView,
			ViewGroup parent)
	{
		return createView(
				position,
				convertView,
				parent,
				android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(
			int position,
			View convertView,
			ViewGroup parent)
	{
		View view = createView(
				position,
				convertView,
				parent,
				android.R.layout.simple_spinner_dropdown_item);
		view.setBackgroundResource(R.drawable.list_common_selector_light);
		return view;
	}

}
