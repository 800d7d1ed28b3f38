/*
 * Loads grade rows from the database each time the dialog is built, marking those whose ids appear
 * in selectedIds, and shows them as checkbox rows. Selection state lives only in each GradeItem's
 * selected flag. A checkbox change listener writes that flag, and a row click toggles the
 * checkbox, so both paths end at the same flag. OK builds its result from these flags, and the
 * result is handed back through the inherited primaryListener or secondaryListener.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.util.List;

/**
 * Multi-select list of grades from the "grade" table, the given ids checked. OK returns the selected
 * grades and their ids joined by commas. "All rows" returns an empty array.
 */
public class GradeSelectDialog extends com.lormetix.common.SimpleDialogFragment {

    /**
     * Filled in onCreateDialog; both the adapter and the OK handler work on this same list.
     */
    private List<GradeItem> gradeItems;
    /**
     * Must be set with setSelectedIds before the dialog is created, because loadGrades reads it
     * only in onCreateDialog.
     */
    private String selectedIds = "";

    public void setSelectedIds(String ids) {
        selectedIds = ids;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.catalog, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.grade);
        builder.setView(dialogView);

        // cancelable is inherited. Only when it is true does the dialog offer the "All rows"
        // button.
        if (cancelable) {
            builder.setNeutralButton(R.string.all_rows, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (primaryListener != null) {
                        Bundle arguments = new Bundle();
                        // The clear result carries a zero-length "grade" array and no "selected"
                        // key. It goes to primaryListener.onClear, not to secondaryListener.
                        GradeItem[] parcelables = {};
                        arguments.putParcelableArray("grade", parcelables);
                        primaryListener.onClear(dialog, arguments);
                    }
                    getDialog().dismiss();
                }
            });
        }

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (secondaryListener != null) {
                    StringBuilder sb = new StringBuilder();
                    Bundle arguments = new Bundle();
                    // The first pass counts the selected rows so the array can be sized exactly.
                    // The second pass fills it with new GradeItems copied via copyFrom.
                    int k = 0;
                    for (GradeItem item : gradeItems) {
                        if (item.selected) {
                            k++;
                        }
                    }
                    GradeItem[] parcelables = new GradeItem[k];

                    k = 0;
                    for (int i = 0; i < gradeItems.size(); i++) {
                        GradeItem row = gradeItems.get(i);
                        if (row.selected) {
                            parcelables[k] = new GradeItem();
                            parcelables[k].copyFrom(row);
                            // Each id is written with a leading comma, and the first character is
                            // cut afterwards: ids 3 and 7 give ",3,7" and then "3,7". With nothing
                            // selected, s stays "" and the array is empty.
                            sb.append(","); sb.append(row.id);
                            k++;
                        }
                    }
                    String s = sb.toString();
                    if (!s.isEmpty()) {
                        s = s.substring(1);
                    }

                    arguments.putParcelableArray("grade", parcelables);
                    arguments.putString("selected", s);
                    secondaryListener.onConfirm(dialog, arguments);
                }
                // The dialog is dismissed even when no listener is set.
                getDialog().dismiss();
            }
        });

        GradeTable gr = (GradeTable) Database.getInstance(getActivity()).findTable("grade");
        gradeItems = gr.loadGrades(selectedIds);

        GradeAdapter adapter = new GradeAdapter(getActivity(), gradeItems);
        ListView list = dialogView.findViewById(android.R.id.list);
        list.setAdapter(adapter);
        list.setItemsCanFocus(false);
        list.setChoiceMode(ListView.CHOICE_MODE_NONE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // A row click flips the checkbox rather than the item. The checkbox listener then
                // stores the new state in the item.
                CheckRowHolder holder = (CheckRowHolder) view.getTag();

                GradeItem item = (GradeItem) holder.checkBox.getTag();
                holder.checkBox.setChecked(!item.selected);
            }
        });

        return builder.create();
    }

    private class GradeAdapter extends ArrayAdapter<GradeItem> {

        private Context context;

        public GradeAdapter(Context context, List<GradeItem> items) {
            // Resource 0 is passed because getView inflates checkbox_row_view itself.
            super(context, 0, items);
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GradeItem item = getItem(position);

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.checkbox_row_view, parent, false);
                final CheckRowHolder holder = new CheckRowHolder();

                holder.idView = convertView.findViewById(R.id.textId);
                holder.nameView = convertView.findViewById(R.id.textName);
                holder.checkBox = convertView.findViewById(R.id.checkbox);
                // Attached once per inflated view. It reads the checkbox tag at event time, so it
                // always updates whichever item the recycled view currently shows.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        GradeItem tag = (GradeItem) holder.checkBox.getTag();
                        tag.selected = buttonView.isChecked();
                    }
                });

                convertView.setTag(holder);
                // The tag must be set before the setChecked below, because a check change runs the
                // listener, which writes into the tagged item. With a stale tag, the new item's
                // state would overwrite the previous item's flag.
                holder.checkBox.setTag(item);
            } else {
                CheckRowHolder holder = (CheckRowHolder) convertView.getTag();
                holder.checkBox.setTag(item);
            }

            CheckRowHolder holder = (CheckRowHolder) convertView.getTag();
            if (holder != null) {
                holder.idView.setText(String.valueOf(item.id));
                holder.nameView.setText(item.name);
                holder.checkBox.setChecked(item.selected);
            }

            return convertView;
        }

    }

}
