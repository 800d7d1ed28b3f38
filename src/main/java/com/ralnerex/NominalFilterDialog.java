/*
 * Shows a checklist of nominals loaded from the nominal table and reports the choice to the
 * listeners of SimpleDialogFragment. onCreateDialog loads the items using the stored language
 * index, the ids set through setCheckedIds and the "nominal" argument. The list adapter keeps each
 * item's selected flag in step with its checkbox. OK hands copies of the selected items and their
 * comma-joined ids to secondaryListener. The neutral button, added only when cancelable, sends an
 * empty array to primaryListener. setCheckedIds must be called before the dialog is created, since
 * onCreateDialog reads the field then.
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

import com.lormetix.common.SimpleDialogFragment;

import java.util.List;

public class NominalFilterDialog extends SimpleDialogFragment {
    /**
     * Ids to pre-check, passed to loadNominals; the field stays empty unless setCheckedIds is
     * called.
     */
    private String checkedIds = "";
    private List<NominalItem> nominalItems;

    public void setCheckedIds(String checkedIds) {
        this.checkedIds = checkedIds;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppConfig appConfig = AppConfig.getInstance();
        // The fragment must have an arguments Bundle, since args is read directly.
        Bundle args = getArguments();
        // The nominal ids of the listed coins come as "nominal"; a missing argument reads as "".
        String activeNominals = args.getString("nominal", "");
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The catalog layout must contain a ListView with the id android.R.id.list, which is
        // looked up below.
        View layout = inflater.inflate(R.layout.catalog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.nominal);
        builder.setView(layout);
        if (cancelable) {
            builder.setNeutralButton(R.string.all_rows, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (primaryListener != null) {
                        Bundle params = new Bundle();
                        params.putParcelableArray("nominal", new NominalItem[0]);
                        primaryListener.onClear(dialogInterface, params);
                    }
                    getDialog().dismiss();
                }
            });
        }
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (secondaryListener != null) {
                    StringBuilder selectedItems = new StringBuilder();
                    Bundle params = new Bundle();
                    int selectedCount = 0;

                    // Counting first lets the array be sized exactly before the second pass fills
                    // it.
                    for (NominalItem item : nominalItems) {
                        if (item.selected) selectedCount++;
                    }

                    NominalItem[] nominalArray = new NominalItem[selectedCount];
                    int index = 0;

                    for (int j = 0; j < nominalItems.size(); j++) {
                        NominalItem item = nominalItems.get(j);
                        if (item.selected) {
                            nominalArray[index] = new NominalItem();
                            nominalArray[index].copyFrom(item);
                            // Each id is preceded by a comma and the leading comma is cut below,
                            // so ids 3 and 7 give "3,7" and no selection gives an empty string.
                            selectedItems.append(",").append(item.id);
                            index++;
                        }
                    }
                    String selected = selectedItems.toString();
                    selected = (selected.isEmpty()? selected : selected.substring(1));
                    params.putParcelableArray("nominal", nominalArray);
                    params.putString("selected", selected);
                    secondaryListener.onConfirm(dialogInterface, params);
                }
                getDialog().dismiss();
            }
        });
        Database database = Database.getInstance(getActivity());
        NominalTable nominalTable = (NominalTable)database.findTable("nominal");
        nominalItems = nominalTable.loadNominals(appConfig.languageIndex, checkedIds, activeNominals);
        NominalAdapter nominalAdapter = new NominalAdapter (getActivity(), nominalItems);
        ListView listView = layout.findViewById(android.R.id.list);
        listView.setAdapter(nominalAdapter);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Toggling the checkbox fires its change listener in the adapter, which writes the
                // new state into item.selected; this click handler itself does not touch the item.
                CheckRowHolder holder = (CheckRowHolder) view.getTag();
                NominalItem item = (NominalItem)holder.checkBox.getTag();
                holder.checkBox.setChecked(!item.selected);
            }
        });
        return builder.create();
    }

    private class NominalAdapter extends ArrayAdapter<NominalItem> {
        private final Context context;

        public NominalAdapter(Context context, List<NominalItem> items) {
            super(context, 0, items);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            // Get the data item for this position
            final NominalItem item = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.checkbox_row_view, parent, false);
                final CheckRowHolder holder = new CheckRowHolder();
                holder.idView = convertView.findViewById(R.id.textId);
                holder.nameView = convertView.findViewById(R.id.textName);
                holder.checkBox = convertView.findViewById(R.id.checkbox);
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                        NominalItem item = (NominalItem) holder.checkBox.getTag();
                        item.selected = checkBox.isChecked();
                    }
                });
                convertView.setTag(holder);
                // The checkbox tag names the item that its change listener updates.
                holder.checkBox.setTag(item);
            } else {
                CheckRowHolder holder = (CheckRowHolder) convertView.getTag();
                // A recycled row still points at its previous item, so the tag is moved to the
                // current item before setChecked below. Otherwise the listener fired by setChecked
                // would write the current item's state into the old item.
                holder.checkBox.setTag(item);
            }
            // Populate the data into the template view using the data object
            CheckRowHolder holder = (CheckRowHolder) convertView.getTag();
            if (holder != null) {
                holder.idView.setText(String.valueOf(item.id));
                holder.nameView.setText(item.name);
                holder.checkBox.setChecked(item.selected);
            }
            // Return the completed view to render on screen
            return convertView;
        }
    }
}
