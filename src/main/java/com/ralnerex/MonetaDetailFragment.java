/*
 * Lists the dated variants of one catalog item. Each row shows a year label, the mintage, three
 * catalog prices scaled by a rate, and how many of that variant the user owns. setData must be
 * called after onCreate, because it builds the adapter with the context captured there. Tapping a
 * row's count asks for storage write permission and, once granted, opens MOwnListActivity for that
 * variant with request code 1000. When that activity returns, onActivityResult refreshes the list
 * so the counts are read again from the database.
 */
package com.ralnerex;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lormetix.common.AppUtils;

public class MonetaDetailFragment extends ListFragment {
    private Database dbHelper;
    private CategoryItem category;
    private MonetaItem item;
    private Country country;
    private Context context;
    /**
     * The settings are read each time a row is bound, so changes to mintageInThousands or
     * catalogRate show up on the next refresh.
     */
    private final AppConfig settings = AppConfig.getInstance();
    private MonetaDetailFragment.FieldAdapter adapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the hosting activity. It is used for inflating rows, formatting labels and
        // building Intents.
        this.context = getActivity();
        this.dbHelper = Database.getInstance(this.context);

        setHasOptionsMenu(true);
    }

    /*
        Initialises all control data
     */
    public void setData(final MonetaItem item, final Country country, final CategoryItem category) {
        this.item = item;
        this.country = country;
        this.category = category;

        // Each call replaces the adapter. The outer item set here is also what getView uses for
        // its count query.
        adapter = new MonetaDetailFragment.FieldAdapter(context, this.item);
        setListAdapter(adapter);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        final ListView lv = getListView();
        // The divider height is set before calling super.onViewCreated.
        lv.setDividerHeight(3);
        super.onViewCreated(view, savedInstanceState);
    }

    /*
        opens own items
     */
    private void openMownList(final MonetaField field, final int pos) {
        final Intent intent = new Intent(context, MOwnListActivity.class);
        final Bundle bundle = new Bundle();

        // Example: an item named "1 Euro" with label "2002 A" and fineness "925" gives "1 Euro
        // 2002 A (925)". The fineness is appended only when the field's noShowSd is false and the
        // fineness is non-empty.
        String infoLine = item.name + " " + field.formatLabel(context);
        if (!field.noShowSd && item.fineness.length() > 0) {
            infoLine += " (" + item.fineness + ")";
        }
        bundle.putParcelable("country", this.country);
        bundle.putParcelable("category", this.category);
        // mid is the item's sortIndex, rid is the field's rid, and ridp is the row position, with
        // midp always 0. MOwnListActivity sends these values back in its result.
        bundle.putInt("mid", item.sortIndex);
        bundle.putInt("rid", field.rid);
        bundle.putString("info", infoLine);
        bundle.putInt("midp", 0);
        bundle.putInt("ridp", pos);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1000);
    }

    /*
        Result of MOwnListActivity returns here
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so the list is refreshed for any result code,
        // including a cancelled one.
        if (requestCode == 1000) {
            adapter.notifyDataSetChanged();
        }
    }

    private class FieldAdapter extends ArrayAdapter {
        final MonetaItem item;
        final Context context;

        public FieldAdapter(final Context context, final MonetaItem item) {
            super(context, 0);
            this.item = item;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Without an item the list is empty, and getField returns null for every index.
            return (item != null) ? item.getFieldCount() : 0;
        }

        public MonetaField getField(final int idx) {
            return (item != null) ? item.getField(idx) : null;
        }

        @Override
        public Object getItem(final int idx) {
            return getField(idx);
        }

        @Override
        public View getView(final int position, final View childView, final ViewGroup parentView) {
            final MonetaField field = getField(position);
            View theView = null;
            if (field == null) {
                return null;
            } else {
                theView = childView;
                ChildViewHolder holder = null;
                // A new row is inflated only when no recycled view is passed in. Its holder is
                // stored in the tag so that later binds can skip the findViewById lookups.
                if (theView == null) {
                    theView = LayoutInflater.from(context).inflate(R.layout.elv_child, parentView, false);
                    holder = new ChildViewHolder();
                    holder.yearView = (TextView) theView.findViewById(R.id.elvYear);
                    holder.mintageView = (TextView) theView.findViewById(R.id.elvMintage);
                    holder.vfView = (TextView) theView.findViewById(R.id.elvVF);
                    holder.xfView = (TextView) theView.findViewById(R.id.elvXF);
                    holder.uncView = (TextView) theView.findViewById(R.id.elvUNC);
                    holder.countView = (TextView) theView.findViewById(R.id.elvCount);
                    theView.setTag(holder);
                } else {
                    holder = (ChildViewHolder) theView.getTag();
                }
                // date / year
                holder.yearView.setText(field.formatLabel(context));
                // mintage
                if (settings.mintageInThousands) {
                    // Integer division truncates: a mintage of 2,499 is shown as 2 when thousands
                    // are selected.
                    holder.mintageView.setText(AppUtils.formatLong(field.mintage / 1000, "-"));
                } else {
                    holder.mintageView.setText(AppUtils.formatLong(field.mintage, "-"));
                }

                // Each price is passed to AppUtils.getRatio together with settings.catalogRate.
                // The formatter is given "-" and 1 as its other arguments.
                holder.vfView.setText(AppUtils.formatDecimal(AppUtils.getRatio(settings.catalogRate, field.priceVf), "-", 1));
                holder.xfView.setText(AppUtils.formatDecimal(AppUtils.getRatio(settings.catalogRate, field.priceXf), "-", 1));
                holder.uncView.setText(AppUtils.formatDecimal(AppUtils.getRatio(settings.catalogRate, field.priceUnc), "-", 1));
                // The count is queried from the database on every bind using the outer item's
                // country, category and sortIndex plus the field's rid, not the cached
                // field.mownCount.
                int mownCount = OwnTable.countMown(dbHelper, MonetaDetailFragment.this.item.country,
                        MonetaDetailFragment.this.item.category, MonetaDetailFragment.this.item.sortIndex, field.rid);
                holder.countView.setText(String.valueOf(mownCount));

                // The listener is replaced on every bind, so a recycled row always opens the field
                // and position it currently shows.
                holder.countView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // check required permissions first
                        if (AppUtils.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, 101)) {
                            openMownList(field, position);
                        }
                    }
                });
            }
            return theView;
        }
    }
}
