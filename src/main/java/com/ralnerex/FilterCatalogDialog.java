/*
 * Shows the shared filter set as a list of rows, each with its index, key and a button describing
 * its current condition, and lets the user edit a row through a sub-dialog picked by the row's
 * kind. The rows come from the filters object held by AppConfig. Each sub-dialog's confirm
 * callback writes new conditions and values into a FilterField and calls notifyDataSetChanged, so
 * the button text is rebuilt. OK calls refreshFilterApplied and Clear calls loadFilters; each then
 * calls listener.onChanged and dismisses the dialog, while Cancel has no handler.
 */
package com.ralnerex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import java.util.List;

public class FilterCatalogDialog extends com.lormetix.common.SimpleDialogFragment {

    /**
     * The caller sets this before showing the dialog. It is called after OK or Clear, and it may
     * be left null.
     */
    public FilterCatalogListener listener;

    public interface FilterCatalogListener {
        void onChanged();
     }

    /**
     * Read from the "nominal" argument and passed on only to the list-type sub-dialog.
     */
    private String nominal;
    /**
     * Localized joiner placed between the from and to descriptions when a row has a second
     * condition.
     */
    private String andLabel;
    private FilterAdapter adapter;
    /**
     * Supplies the row list and the describeFilter text. For numeric and date rows it also
     * supplies the FilterField that the callbacks update by position.
     */
    private FilterQuery filterStore;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.catalog, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final Context context = getActivity();
        // Must be non-null, because getString is called on it without a check. A missing "nominal"
        // key only leaves nominal null.
        Bundle arguments = getArguments();

        this.nominal = arguments.getString("nominal");
        builder.setTitle(R.string.select_filter);
        builder.setView(dialogView);
        builder.setNegativeButton(android.R.string.cancel, null);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK is the only button that calls refreshFilterApplied, and it does so before
                // onChanged, so the listener runs after it.
                filterStore.refreshFilterApplied();
                if (listener != null) {
                    listener.onChanged();
                }
                getDialog().dismiss();
            }
        });

        builder.setNeutralButton(R.string.clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clear calls loadFilters with the activity context instead of editing rows, then
                // notifies the listener and dismisses just as OK does.
                AppConfig.getInstance().loadFilters(context);

                if (listener != null) {
                    listener.onChanged();
                }
                getDialog().dismiss();
            }
        });

        // Fetched once here rather than in each getView call.
        andLabel = context.getResources().getString(R.string.filter_and);

        filterStore = AppConfig.getInstance().filters;
        // The adapter holds the list returned by getFilterFields. The list and string callbacks
        // change these FilterField items directly.
        adapter = new FilterAdapter(context, R.layout.filter_row_view, filterStore.getFilterFields());
        ListView list = dialogView.findViewById(android.R.id.list);
        list.setAdapter(adapter);
        // Rows themselves are not selectable; all editing goes through each row's value button.
        list.setChoiceMode(ListView.CHOICE_MODE_NONE);
        list.setTextFilterEnabled(true);

        return builder.create();
    }


    private class FilterAdapter extends ArrayAdapter<FilterField> {
        final Context context;
        /**
         * Holds the layout resource passed to the constructor. getView inflates filter_row_view
         * directly.
         */
        final int layoutResId;

        public FilterAdapter(Context context, int layoutResId, List<FilterField> rows) {
            super(context, layoutResId, rows);
            this.layoutResId = layoutResId;
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final FilterField item = getItem(position);
            FilterViewHolder holder;

            // Views are looked up once per inflated row and cached in its tag, so recycled rows
            // skip findViewById.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.filter_row_view, parent, false);
                holder = new FilterViewHolder();

                holder.idView = convertView.findViewById(R.id.filterId);
                holder.labelView = convertView.findViewById(R.id.filterLabel);
                holder.valueButton = convertView.findViewById(R.id.filterValue);

                convertView.setTag(holder);
            } else {
                holder = (FilterViewHolder) convertView.getTag();
            }

            // Shows the list position, not any id stored in the field.
            holder.idView.setText(String.valueOf(position));
            holder.labelView.setText(item.getKey());
            String v1 = item.getFromValue();
            String v2 = item.getToValue();
            // Date fields keep from and to as millisecond counts in strings. Non-empty ones are
            // parsed with Long.parseLong and formatted by DateUtils before being described; empty
            // ones stay empty.
            if (item.getType() == FieldType.ftDate) {
                if (!v1.isEmpty()) {
                    v1 = DateUtils.formatDate(DateUtils.millisToDate(Long.parseLong(v1)));
                }
                if (!v2.isEmpty()) {
                    v2 = DateUtils.formatDate(DateUtils.millisToDate(Long.parseLong(v2)));
                }
            }
            // describeFilter pairs a value with a condition code. The second part is appended only
            // when getMaxValue() is above 0, giving "first andLabel second"; with a max value of 0
            // the button shows only the first part.
            String value = filterStore.describeFilter(v1, item.getMinCode());
            if (item.getMaxValue() > 0) {
                value = value + " " + andLabel + " " + filterStore.describeFilter(v2, item.getMaxCode());
            }
            holder.valueButton.setText(value);
            // A fresh listener is set on every getView call, so a recycled button always acts on
            // the position it currently shows. The row is fetched again from the adapter at click
            // time.
            holder.valueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterField row = adapter.getItem(position);
                    Bundle arguments = new Bundle();

                    // The list-type check comes before any type check, and only list-type rows
                    // also receive "nominal". The callback reads "condition", "value1" and
                    // "value2".
                    if (row.isListType()) {
                        arguments.putParcelable("field", row);
                        arguments.putString("nominal", nominal);

                        CatalogFilterDialog newFragment = new CatalogFilterDialog();
                        newFragment.setArguments(arguments);
                        newFragment.secondaryListener = new ConfirmCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog, Bundle arguments) {
                                row.setMinValue(arguments.getInt("condition"));
                                row.setFromValue(arguments.getString("value1"));
                                row.setToValue(arguments.getString("value2"));

                                adapter.notifyDataSetChanged();
                            }
                        };
                        newFragment.show(getActivity().getSupportFragmentManager(), "get_filter_catalog_view");
                    } else {
                        // The remaining rows dispatch on getType(). A type that matches none of
                        // the branches opens no dialog.
                        arguments.putParcelable("field", row);
                        // ftString and ftEmbededString open different dialog classes, but both
                        // return "value" and "condition" and both use the same fragment tag.
                        if (row.getType().equals(FieldType.ftString)) {
                            StringFilterDialog2 newFragment = new StringFilterDialog2();
                            newFragment.setArguments(arguments);
                            newFragment.secondaryListener = new ConfirmCallback() {
                                @Override
                                public void onConfirm(DialogInterface dialog, Bundle arguments) {
                                    String newValue = arguments.getString("value");
                                    row.setMinValue(arguments.getInt("condition"));
                                    row.setFromValue(newValue);
                                    adapter.notifyDataSetChanged();
                                }
                            };
                            newFragment.show(getActivity().getSupportFragmentManager(), "get_filter_string_view");
                        } else if (row.getType().equals(FieldType.ftEmbededString)) {
                            StringFilterDialog newFragment = new StringFilterDialog();
                            newFragment.setArguments(arguments);
                            newFragment.secondaryListener = new ConfirmCallback() {
                                @Override
                                public void onConfirm(DialogInterface dialog, Bundle arguments) {
                                    String newValue = arguments.getString("value");
                                    row.setMinValue(arguments.getInt("condition"));
                                    row.setFromValue(newValue);
                                    adapter.notifyDataSetChanged();
                                }
                            };
                            newFragment.show(getActivity().getSupportFragmentManager(), "get_filter_string_view");
                        } else if ((row.getType().equals(FieldType.ftInteger)) ||
                                (row.getType().equals(FieldType.ftFloat))) {
                            // Integer and float rows share NumFilterDialog, which itself switches
                            // to decimal input for ftFloat. The callback stores both condition
                            // pairs through filterStore.getFilterField(position) rather than
                            // through row.
                            NumFilterDialog newFragment = new NumFilterDialog();
                            newFragment.setArguments(arguments);
                            newFragment.secondaryListener = new ConfirmCallback() {
                                @Override
                                public void onConfirm(DialogInterface dialog, Bundle arguments) {
                                    String v1 = arguments.getString("value1");
                                    String v2 = arguments.getString("value2");
                                    filterStore.getFilterField(position).setMinValue(arguments.getInt("condition1"));
                                    filterStore.getFilterField(position).setMaxValue(arguments.getInt("condition2"));
                                    filterStore.getFilterField(position).setFromValue(v1);
                                    filterStore.getFilterField(position).setToValue(v2);
                                    adapter.notifyDataSetChanged();
                                }
                            };
                            newFragment.show(getActivity().getSupportFragmentManager(), "get_filter_num_view");
                        } else if (row.getType().equals(FieldType.ftDate)) {
                            // Date rows use the same four result keys as numbers. getView above
                            // later parses the stored values as millisecond strings.
                            DateFilterDialog newFragment = new DateFilterDialog();
                            newFragment.setArguments(arguments);
                            newFragment.secondaryListener = new ConfirmCallback() {
                                @Override
                                public void onConfirm(DialogInterface dialog, Bundle arguments) {
                                    String v1 = arguments.getString("value1");
                                    String v2 = arguments.getString("value2");
                                    filterStore.getFilterField(position).setMinValue(arguments.getInt("condition1"));
                                    filterStore.getFilterField(position).setMaxValue(arguments.getInt("condition2"));
                                    filterStore.getFilterField(position).setFromValue(v1);
                                    filterStore.getFilterField(position).setToValue(v2);
                                    adapter.notifyDataSetChanged();
                                }
                            };
                            newFragment.show(getActivity().getSupportFragmentManager(), "get_filter_date_view");
                        }
                    }
                }
            });

            return convertView;
        }

        /**
         * Row views cached in each row's tag by getView.
         */
        private class FilterViewHolder {
            TextView idView;
            TextView labelView;
            Button valueButton;
        }
    }

}
