/*
 * Shows the coins of one country and category, taken from the launching activity's extras, as an
 * expandable list. Each group is a coin item with its name, alternate text and obverse and reverse
 * images. Child 0 of a group is a detail header, and each later child is a year row with mintage,
 * three prices and an owned count. Tapping an owned count opens MOwnListActivity with request code
 * 1000, and onActivityResult re-reads that one count from the database. The options menu opens a
 * filter dialog whose change re-runs the adapter's filter, and it also offers expand-all and
 * collapse-all over the visible groups.
 */
package com.ralnerex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormetix.common.AppUtils;
import com.lormetix.common.BitmapUtils;

import java.util.ArrayList;
import java.util.Locale;

public class MonetaListFragment extends Fragment {

    private Context context;
    private Country country;
    private CategoryItem category;
    private MonetaListAdapter adapter;
    private Database catalogManager;
    private ExpandableListView expandableListView;
    /**
     * Catalog nominal label, read once in onCreate and passed to the filter dialog as its
     * "nominal" argument.
     */
    private String nominal;
    /**
     * Shared settings singleton. Its filters, mintageInThousands and catalogRate are read at
     * filter and bind time, so a change shows on the next filter run or redraw.
     */
    private final AppConfig appState = AppConfig.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = getActivity();
        // The extras must carry "country" and "category" parcelables, because both are
        // dereferenced right below.
        Bundle extras = ((Activity) context).getIntent().getExtras();
        country = extras.getParcelable("country");
        category = extras.getParcelable("category");
        catalogManager = Database.getInstance(context);

        MonetaLoader loader = new MonetaLoader(context, country.code, category.year);
        // The loader is fully prepared before the adapter is built, because the adapter takes the
        // loader's item list once, in its constructor.
        loader.loadAll();
        loader.insertBlankFields();
        adapter = new MonetaListAdapter(context, loader);
        // Loading the saved filters does not filter the list. It starts unfiltered, and filtering
        // runs only when the filter dialog reports a change.
        appState.loadFilters(context);

        // Получаем надпись номинала
        CatalogDatabase catalogDb = (CatalogDatabase) catalogManager.findTable("catalog");
        nominal = catalogDb.getNominal(country.code, category.year);

        // With a retained instance, onCreate is not re-run when the activity is recreated. The
        // loaded items, the adapter and nominal survive, and onViewCreated attaches the same
        // adapter to the new view.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_monetaitem_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        expandableListView = (ExpandableListView) view.findViewById(R.id.elv);

        // Инициализируем View для пустого списка
        LayoutInflater emptyListInflater = (LayoutInflater) getActivity().getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        // The empty view is inflated without a parent and then added to the list's own parent.
        // setEmptyView then shows it whenever the adapter has zero groups, for example after a
        // filter removes every item.
        View emptyListView = emptyListInflater.inflate(R.layout.empty_list, null, false);
        //noinspection ConstantConditions
        ((ViewGroup) expandableListView.getParent()).addView(emptyListView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)); // location must same as listview
        expandableListView.setEmptyView(emptyListView);

        // The built-in indicator is turned off because getGroupView draws its own plus or minus
        // badge.
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(adapter);
        // The list starts with only the group rows showing.
        collapseAll();
    }

    /**
     * getGroupCount counts the visible, possibly filtered, items, so this loop and the one in
     * collapseAll touch only the groups on screen.
     */
    private void expandAll() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            expandableListView.expandGroup(i);
        }
    }

    private void collapseAll() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            expandableListView.collapseGroup(i);
        }
    }

    /**
     * Packs the request for the owned-coin screen. mid (the item's sortIndex) and rid identify the
     * coin for the database. midp and ridp are adapter positions that come back in the result so
     * the same child can be found. short_info is empty when noShowSd is set or fineness is empty,
     * and otherwise it holds the fineness.
     */
    private void openOwnList(MonetaField value, MonetaItem monetaItem,
                             int midPosition, int ridPosition) {
        Intent intent = new Intent(context, MOwnListActivity.class);
        Bundle bundle = new Bundle();
        String info = monetaItem.name + " " + value.formatLabel(context);
        String shortInfo = value.noShowSd || TextUtils.isEmpty(monetaItem.fineness) ? ""
                : monetaItem.fineness;
        bundle.putParcelable("country", country);
        bundle.putParcelable("category", category);
        bundle.putInt("mid", monetaItem.sortIndex);
        bundle.putInt("rid", value.rid);
        bundle.putString("info", info);
        bundle.putString("short_info", shortInfo);
        bundle.putInt("midp", midPosition);
        bundle.putInt("ridp", ridPosition);
        intent.putExtras(bundle);
        // The request code 1000 must match the check in onActivityResult.
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            // Перечитываем из БД количество монет в наличии
            Bundle bundle = data.getExtras();
            // The result intent is expected to carry the same four keys that openOwnList sent.
            int mid = bundle.getInt("mid");
            int rid = bundle.getInt("rid");
            int midPosition = bundle.getInt("midp");
            int ridPosition = bundle.getInt("ridp");
            // The child is found by its positions in the current visible list. Only its mownCount
            // is replaced, with OwnTable.countMown for this country code, category year, mid and
            // rid, and notifyDataSetChanged then redraws the row.
            MonetaField value = (MonetaField) adapter.getChild(midPosition, ridPosition);
            // Обновляем данные
            value.mownCount = OwnTable.countMown(catalogManager, country.code, category.year, mid, rid);
            adapter.notifyDataSetChanged();
        }
    }

    // Показ диалога настройки фильтра
    private void showFilterDialog() {
        FilterCatalogDialog filterDlg = new FilterCatalogDialog();
        Bundle args = new Bundle();
        args.putString("nominal", nominal);
        filterDlg.setArguments(args);
        filterDlg.listener = new FilterCatalogDialog.FilterCatalogListener() {
            @Override
            public void onChanged() {
                // The null constraint is ignored. performFiltering reads its criteria from
                // appState.filters instead.
                adapter.getFilter().filter(null);
            }
        };
        filterDlg.show(getActivity().getSupportFragmentManager(), "filter_view");
    }

    /**
     * visibleItems is the list on screen. allItems stays null until the first filter run and from
     * then on holds the list the adapter was built with, so every later run filters from the full
     * set and not from earlier results.
     */
    class MonetaListAdapter extends BaseExpandableListAdapter implements Filterable {


        private final Context context;
        ArrayList<MonetaItem> visibleItems;
        ArrayList<MonetaItem> allItems;

        MonetaListAdapter(Context context, MonetaLoader loader) {
            this.context = context;
            // Keeps the list object that getItems returns, cast to ArrayList, so the cast requires
            // that concrete type.
            this.visibleItems = (ArrayList<MonetaItem>) loader.getItems();
        }

        @Override
        public int getGroupCount() {
            //noinspection ConstantConditions
            return visibleItems.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return visibleItems.get(groupPosition).getFieldCount();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return visibleItems.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return visibleItems.get(groupPosition).getField(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // A group's id is its item's sortIndex and a child's id is its field's rid.
            // hasStableIds is false, so the list does not rely on these ids across data changes.
            return visibleItems.get(groupPosition).sortIndex;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return visibleItems.get(groupPosition).getField(childPosition).rid;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {

            ImageRowHolder holder;
            MonetaItem groupItem = (MonetaItem) getGroup(groupPosition);

            // Standard recycling: a new row is inflated with its holder stored in the tag only
            // when no view is offered for reuse.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.elv_group, parent, false);
                holder = new ImageRowHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.text_name);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.text_description);
                holder.obverseView = (ImageView) convertView.findViewById(R.id.image_obv);
                holder.reverseView = (ImageView) convertView.findViewById(R.id.image_rev);
                holder.badgeView = (ImageView) convertView.findViewById(R.id.group_indicator);
                convertView.setTag(holder);
            } else {
                holder = (ImageRowHolder) convertView.getTag();
            }

            // The badge shows a minus when the group is expanded and a plus when it is collapsed.
            int resId = R.drawable.ic_minus_box_white_24dp;
            if (!isExpanded)
                resId = R.drawable.ic_add_box_white_24dp;

            holder.badgeView.setImageResource(resId);
            holder.nameView.setText(groupItem.name);
            AppUtils.setHtmlText(holder.descriptionView, groupItem.nameAlt);
            // Image path is country/[category/]name.png. For example, country 6 with name "obv1"
            // gives "6/obv1.png", and with category 1965 it gives "6/1965/obv1.png". Category 0 or
            // below adds no segment.
            String obvPath = String.valueOf(groupItem.country) + "/";
            if (groupItem.category > 0)
                obvPath += String.valueOf(groupItem.category) + "/";
            obvPath += groupItem.imageObvName + ".png";
            String revPath = String.valueOf(groupItem.country) + "/";
            if (groupItem.category > 0)
                revPath += String.valueOf(groupItem.category) + "/";
            revPath += groupItem.imageRevName + ".png";

            BitmapUtils.loadImageWithAssetFallback(context, true, obvPath, 0, 0, holder.obverseView);
            BitmapUtils.loadImageWithAssetFallback(context, true, revPath, 0, 0, holder.reverseView);
            // Links in the HTML description become clickable. Blocking descendant focus lets the
            // row itself take focus.
            holder.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            // Дочерние View не получают фокус
            ViewGroup lView = (ViewGroup) convertView;
            //noinspection ConstantConditions
            lView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {

            // Reads through the fragment's adapter field, which refers to this same adapter
            // instance.
            final MonetaItem groupItem = (MonetaItem)
                    MonetaListFragment.this.adapter.getGroup(groupPosition);
            View view;

            // Child 0 is always the detail header. It is inflated fresh on every call and
            // convertView is never reused for it, so a recycled year row can never show up as a
            // header.
            if (childPosition == 0) {
                HeaderViewHolder holder = new HeaderViewHolder();

                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.elv_child_header, parent, false);
                holder.descriptionObv = (TextView) view
                        .findViewById(R.id.text_obv_description);
                holder.descriptionRev = (TextView) view
                        .findViewById(R.id.text_rev_description);
                holder.legendObv = (TextView) view
                        .findViewById(R.id.text_obv_legend);
                holder.legendRev = (TextView) view
                        .findViewById(R.id.text_rev_legend);
                holder.edge = (TextView) view.findViewById(R.id.text_edge);
                holder.catalogNum = (TextView) view.findViewById(R.id.text_catalog_num);
                holder.weight = (TextView) view.findViewById(R.id.text_weight);
                holder.diameter = (TextView) view.findViewById(R.id.text_diameter);
                holder.mint = (TextView) view.findViewById(R.id.text_mint);
                holder.material = (TextView) view.findViewById(R.id.text_material);

                // The catalog-number value and its label are made visible only when country.code
                // is 6. For other countries they keep the visibility set in the layout.
                if (country.code == 6) {
                    holder.catalogNum.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.label_catalog_num).setVisibility(View.VISIBLE);
                }

                AppUtils.setHtmlText(holder.descriptionObv, groupItem.descriptionObv);
                AppUtils.setHtmlText(holder.descriptionRev, groupItem.descriptionRev);
                holder.legendObv.setText(groupItem.legendObv);
                holder.legendRev.setText(groupItem.legendRev);
                holder.edge.setText(groupItem.edge);
                // Weight and diameter are formatted through the weight_unit and diameter_unit
                // string resources.
                holder.weight.setText(getString(R.string.weight_unit, groupItem.weight));

                if (country.code == 6) {
                    holder.catalogNum.setText(groupItem.catalogNum);
                }

                holder.diameter.setText(getString(R.string.diameter_unit, groupItem.diameter));
                holder.mint.setText(groupItem.mint);
                holder.material.setText(groupItem.material);
                holder.descriptionObv.setMovementMethod(LinkMovementMethod.getInstance());
                holder.descriptionRev.setMovementMethod(LinkMovementMethod.getInstance());
                // Дочерние View не получают фокус
                ViewGroup lView = (ViewGroup) view;
                //noinspection ConstantConditions
                lView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                // Tapping the header collapses its own group.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        expandableListView.collapseGroup(groupPosition);
                    }
                });
            } else {
                final MonetaField value = (MonetaField) MonetaListFragment.this.adapter.getChild(
                        groupPosition, childPosition);
                ChildViewHolder holder;
                View lView = convertView;
                // convertView может оказаться вьюшкой заголовка, поэтому
                // переиспользуем его только если в нём есть поле года.
                TextView textView = (lView != null ?
                        (TextView) lView.findViewById(R.id.elvYear) : null);

                // A recycled header has no elvYear view, so findViewById returns null for it and a
                // fresh year row is inflated. A recycled year row keeps its ChildViewHolder in the
                // tag.
                if (textView == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    lView = inflater.inflate(R.layout.elv_child, parent, false);
                    holder = new ChildViewHolder();
                    holder.yearView = (TextView) lView.findViewById(R.id.elvYear);
                    holder.mintageView = (TextView) lView.findViewById(R.id.elvMintage);
                    holder.vfView = (TextView) lView.findViewById(R.id.elvVF);
                    holder.xfView = (TextView) lView.findViewById(R.id.elvXF);
                    holder.uncView = (TextView) lView.findViewById(R.id.elvUNC);
                    holder.countView = (TextView) lView.findViewById(R.id.elvCount);
                    lView.setTag(holder);
                } else {
                    holder = (ChildViewHolder) lView.getTag();
                }

                holder.yearView.setText(value.formatLabel(context));
                // Integer division truncates before formatting: a mintage of 2,500,000 passes
                // 2500, and one of 1,999 passes 1.
                if (appState.mintageInThousands) {
                    holder.mintageView.setText(AppUtils.formatLong(value.mintage / 1000L,
                            "-"));
                } else {
                    holder.mintageView.setText(AppUtils.formatLong(value.mintage,
                            "-"));
                }

                // Each of the three prices is first passed through AppUtils.getRatio with
                // catalogRate, and then to formatDecimal.
                holder.vfView.setText(AppUtils.formatDecimal(
                        AppUtils.getRatio(appState.catalogRate, value.priceVf), "-", 0));
                holder.xfView.setText(AppUtils.formatDecimal(
                        AppUtils.getRatio(appState.catalogRate, value.priceXf), "-", 0));
                holder.uncView.setText(AppUtils.formatDecimal(
                        AppUtils.getRatio(appState.catalogRate, value.priceUnc), "-", 0));
                holder.countView.setText(String.valueOf(value.mownCount));
                // The listener is set again on every bind, so the captured value, item and
                // positions always match the row now shown.
                holder.countView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Проверка наличия системного разрешения
                        if (!AppUtils.requestPermission(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                101))
                            return;
                        openOwnList(value, groupItem, groupPosition, childPosition);
                    }
                });

                view = lView;
            }

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Filter getFilter() {
            // A new Filter is made on each call. Its state lives in the adapter's visibleItems and
            // allItems fields.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<MonetaItem> filteredResults = new ArrayList<>();
                    // Captured only on the first run, while visibleItems is still the unfiltered
                    // list. After that, publishResults replaces only visibleItems.
                    if (allItems == null) {
                        allItems = visibleItems;
                    }

                    // When a filter is applied, each item in allItems is tested with matchesFilter
                    // against one copy of the filters taken per run, using a Russian locale and
                    // the app's current locale. Matches are added as item copies.
                    if (appState.filters.isFilterApplied()) {
                        if (allItems != null && allItems.size() > 0) {
                            Locale localeRu = new Locale("ru");
                            Locale locale = AppConfig.getInstance().getLocale(context);
                            FilterQuery query = appState.filters.copy();

                            for (final MonetaItem item : allItems)
                                if (item.matchesFilter(query, localeRu, locale))
                                    filteredResults.add(item.copy());
                        }
                        results.values = filteredResults;
                    } else {
                        // With no filter applied, the full list object itself is shown again, not
                        // copies of its items.
                        results.values = allItems;
                    }

                    return results;
                }

                // Invoked in the UI thread to publish the filtering results in the user interface
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Swaps in the result and redraws. Group positions now index the new list.
                    visibleItems = (ArrayList<MonetaItem>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unhandled menu ids fall through to the superclass.
        switch (item.getItemId()) {
            case R.id.action_filter:
                showFilterDialog();
                return true;
            case R.id.action_expand_all:
                expandAll();
                return true;
            case R.id.action_collapse_all:
                collapseAll();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
