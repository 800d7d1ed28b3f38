/*
 * Lists every field of one table's filter and lets the user edit them before applying.
 * onCreateDialog finds the table named by "table_name" in Database, takes a cloneFilter copy of
 * its current filter into filters, and binds that copy's fields to FilterAdapter. Each row's
 * button opens an editor chosen by field type; its confirm callback writes the results into the
 * field and refreshes the list. OK applies the edited copy to the table and reports it through
 * callback, Clear applies a new filter from createFilter instead, and Cancel applies nothing.
 */
package com.ralnerex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lormetix.common.ConfirmCallback;
import com.lormetix.common.DateUtils;
import com.lormetix.common.SimpleDialogFragment;

import java.util.List;

public class FilterListDialog extends SimpleDialogFragment {

    /**
     * Working copy edited by the row editors; the table receives it only through applyFilter when
     * OK is pressed.
     */
    private FilterQuery filters;
    /**
     * Word placed between the two condition descriptions of a row.
     */
    private String andLabel;
    /**
     * Read from the "nominal" argument and forwarded to CatalogFilterDialog for list-type fields.
     */
    private String nominal;

    private FilterAdapter adapter;

    /**
     * Optional; when the caller sets it, it receives the filter the table ends up with after OK or
     * Clear.
     */
    public OnFilterChangedListener callback;

    public interface OnFilterChangedListener {
        void onFilterChanged(final FilterQuery filter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.catalog, null);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Context context = getActivity();
        Bundle args = getArguments();

        String tableName = args.getString("table_name");

        nominal = args.getString("nominal");

        final BaseTable table = Database
                .getInstance(context)
                .findTable(tableName);

        builder.setTitle(R.string.select_filter);
        builder.setView(layout);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // refreshFilterApplied runs on the edited copy before the table and the callback
                // receive it.
                filters.refreshFilterApplied();
                table.applyFilter(filters);
                if (callback != null)
                    callback.onFilterChanged(filters);
                getDialog().dismiss();
            }
        });

        builder.setNeutralButton(R.string.clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clear ignores the edited copy: the table gets a fresh filter from createFilter,
                // and the callback gets table.getFilter(), the filter the table now holds.
                table.applyFilter(table.createFilter());
                if (callback != null)
                    callback.onFilterChanged(table.getFilter());
                getDialog().dismiss();
            }
        });

        Resources res = context.getResources();
        andLabel = res.getString(R.string.filter_and);

        // The button listeners above read filters only when clicked, so assigning it here, after
        // they are built, still gives them this copy.
        filters = table.cloneFilter(table.getFilter());

        // ArrayAdapter keeps the given list, so getItem returns the field objects from
        // filters.getFilterFields(), and notifyDataSetChanged redraws their edited values.
        adapter = new FilterAdapter(
                context,
                R.layout.filter_row_view,
                filters.getFilterFields());

        ListView lview = (ListView) layout.findViewById(android.R.id.list);
        lview.setAdapter(adapter);
        lview.setChoiceMode(ListView.CHOICE_MODE_NONE);
        lview.setTextFilterEnabled(true);

        return builder.create();
    }

    /**
     * One row per filter field: its position, its key, and a button that shows its conditions and
     * opens the matching editor.
     */
    class FilterAdapter extends ArrayAdapter<FilterField> {  // Adapter

        final int layoutResId;

        Context context;

        private class ViewHolder {
            TextView idView;
            TextView labelView;
            Button valueView;
        }

        public FilterAdapter(Context context, int layoutResId, List<FilterField> data) {
            super(context, layoutResId, data);

            this.layoutResId = layoutResId;
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final FilterField item = getItem(position);

            final ViewHolder holder;

            // Rows are recycled: a new view caches its three child views in a ViewHolder tag, and
            // a reused view reads them back.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.filter_row_view, parent, false);

                holder = new ViewHolder();

                holder.idView = (TextView) convertView.findViewById(R.id.filterId);
                holder.labelView = (TextView) convertView.findViewById(R.id.filterLabel);
                holder.valueView = (Button) convertView.findViewById(R.id.filterValue);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The id column shows the row position, not an id taken from the field.
            holder.idView.setText(String.valueOf(position));

            holder.labelView.setText(item.getKey());

            String value1 = item.getFromValue();
            String value2 = item.getToValue();

            // Date values are stored as millisecond strings, so they are formatted for display the
            // same way DateFilterDialog formats them when it opens.
            if (item.getType() == FieldType.ftDate) {
                if (!value1.isEmpty())
                    value1 = DateUtils.formatDate(
                            DateUtils.millisToDate(Long.parseLong(value1))
                    );

                if (!value2.isEmpty())
                    value2 = DateUtils.formatDate(
                            DateUtils.millisToDate(Long.parseLong(value2))
                    );
            }

            String firstCondition = filters.describeFilter(value1, item.getMinCode());
            // The second condition appears only when the field's max value is above 0. The row
            // then reads first description, andLabel, second description, so "A" and "B" become
            // "A", the and word, "B".
            String secondCondition = item.getMaxValue() > 0
                    ? filters.describeFilter(value2, item.getMaxCode()) : "";
            String value = item.getMaxValue() > 0
                    ? firstCondition + " " + andLabel + " " + secondCondition : firstCondition;

            holder.valueView.setText(value);

            // The listener is set on every bind, so a recycled button captures this row's
            // position.
            holder.valueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final FilterField field = adapter.getItem(position);
                    Bundle args = new Bundle();

                    // List-type fields go to CatalogFilterDialog with the nominal value; its
                    // result sets the min value from "condition" and the from and to values from
                    // "value1" and "value2".
                    if (field.isListType()) {
                        args.putParcelable("field", field);
                        args.putString("nominal", nominal);
                        CatalogFilterDialog dlg = new CatalogFilterDialog();
                        dlg.setArguments(args);
                        dlg.secondaryListener = new ConfirmCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog, Bundle args) {
                                field.setMinValue(args.getInt("condition"));
                                field.setFromValue(args.getString("value1"));
                                field.setToValue(args.getString("value2"));
                                adapter.notifyDataSetChanged();
                            }
                        };
                        dlg.show(getActivity().getSupportFragmentManager(), "get_filter_catalog_view");
                    } else {
                        args.putParcelable("field", field);
                        // String fields keep one condition: only the min value and the from value
                        // are updated, from "condition" and "value".
                        if (field.getType().equals(FieldType.ftString)) {
                            StringFilterDialog2 dlg = new StringFilterDialog2();
                            dlg.setArguments(args);
                            dlg.secondaryListener = new ConfirmCallback() {
                                @Override
                                public void onConfirm(DialogInterface dialog, Bundle args) {
                                    String value1 = args.getString("value");
                                    field.setMinValue(args.getInt("condition"));
                                    field.setFromValue(value1);
                                    adapter.notifyDataSetChanged();
                                }
                            };
                            dlg.show(getActivity().getSupportFragmentManager(), "get_filter_string_view");
                        } else if (   (field.getType().equals(FieldType.ftInteger))
                                   || (field.getType().equals(FieldType.ftFloat))) {
                            NumFilterDialog dlg = new NumFilterDialog();
                            dlg.setArguments(args);
                            dlg.secondaryListener = new ConfirmCallback() {
                                @Override
                                public void onConfirm(DialogInterface dialog, Bundle args) {
                                    String value1 = args.getString("value1");
                                    String value2 = args.getString("value2");
                                    filters.getFilterField(position).setMinValue(args.getInt("condition1"));
                                    filters.getFilterField(position).setMaxValue(args.getInt("condition2"));
                                    filters.getFilterField(position).setFromValue(value1);
                                    filters.getFilterField(position).setToValue(value2);
                                    adapter.notifyDataSetChanged();
                                }
                            };
                            dlg.show(getActivity().getSupportFragmentManager(), "get_filter_num_view");
                        } else if (field.getType().equals(FieldType.ftDate)) {
                            DateFilterDialog dlg = new DateFilterDialog();
                            dlg.setArguments(args);
                            dlg.secondaryListener = new ConfirmCallback() {
                                @Override
                                public void onConfirm(DialogInterface dialog, Bundle args) {
                                    String value1 = args.getString("value1");
                                    String value2 = args.getString("value2");
                                    filters.getFilterField(position).setMinValue(args.getInt("condition1"));
                                    filters.getFilterField(position).setMaxValue(args.getInt("condition2"));
                                    filters.getFilterField(position).setFromValue(value1);
                                    filters.getFilterField(position).setToValue(value2);
                                    adapter.notifyDataSetChanged();
                                }
                            };
                            dlg.show(getActivity().getSupportFragmentManager(), "get_filter_date_view");
                        }
                    }
                }
            });

            return convertView;
        }
    }


}
