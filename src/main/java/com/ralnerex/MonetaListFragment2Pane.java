/*
 * Lists the same coin items as a flat, selectable list for a two-pane layout and passes the chosen
 * item to the host activity through OnItemSelectedListener. The activated position is saved across
 * recreation and sent to the listener again once the view is ready, by an AsyncTask that does no
 * background work. The filter dialog re-runs the adapter's filter, and each data-set change
 * selects position 0 and reports that item to the listener. The expand-all and collapse-all menu
 * items are hidden here.
 */
package com.ralnerex;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lormetix.common.AppUtils;
import com.lormetix.common.BitmapUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A list fragment representing a list of Monetas. List items are given an 'activated'
 * state upon selection.
 * <p></p>
 * Activities containing this fragment MUST implement the {@link OnItemSelectedListener} interface.
 */
public class MonetaListFragment2Pane extends ListFragment {

    public interface OnItemSelectedListener {
        void onItemSelected(MonetaItem monetaItem);
    }

    /**
     * Stays INVALID_POSITION until onViewCreated either restores the saved value or sets it to 0.
     */
    private int activatedPosition = ListView.INVALID_POSITION;

    /**
     * The activity this fragment is attached to; it receives the selected item.
     */
    private OnItemSelectedListener listener;
    private PaneAdapter adapter;
    private String nominal;
    private final AppConfig appState = AppConfig.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();

        // The extras must hold "country" and "category". The asserts run only when assertions are
        // enabled, and both values are dereferenced right after them.
        Bundle extras = getActivity().getIntent().getExtras();
        Country country = extras.getParcelable("country");
        CategoryItem category = extras.getParcelable("category");
        assert country != null;
        int countryCode = country.code;
        assert category != null;
        int categoryYear = category.year;
        MonetaLoader loader = new MonetaLoader(activity, countryCode, categoryYear);

        loader.loadAll();
        adapter = new PaneAdapter(activity, loader);
        appState.loadFilters(activity);

        // Получаем надпись номинала
        CatalogDatabase catalogDb = (CatalogDatabase) Database.getInstance(activity)
                .findTable("catalog");
        nominal = catalogDb.getNominal(countryCode, categoryYear);

        // The adapter is attached in onCreate. Because the instance is retained, the same adapter
        // persists across activity recreation.
        setListAdapter(adapter);

        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //noinspection ConstantConditions
        ListView listView = getListView();

        // Инициализируем View для пустого списка
        LayoutInflater emptyListInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View emptyListView = emptyListInflater.inflate(R.layout.empty_list, null, false);

        //noinspection ConstantConditions
        ((ViewGroup) listView.getParent()).addView(emptyListView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT)); // location must same as listview

        listView.setEmptyView(emptyListView);
        // setDividerHeight takes pixels, so the gap is 5 px whatever the screen density.
        listView.setDividerHeight(5);
        // A saved position is restored through setActivatedPosition, which also marks it checked.
        // The default path only sets the field to 0, and PreloadTask later selects that position
        // through onListItemClick.
        if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
            // Restore the previously serialized activated item position.
            setActivatedPosition(savedInstanceState.getInt("activated_position"));
        } else {
            // По умолчанию активна первая позиция
            activatedPosition = 0;
        }
        // PreloadTask does no background work. Its completion selects the active item once the view
        // is attached, so the listener receives an initial item.
        new PreloadTask().execute();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must implement OnItemSelectedListener, otherwise this cast throws
        // ClassCastException.
        listener = (OnItemSelectedListener) activity;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // getItemAt returns null when shownItems is empty, so the listener can receive null, for
        // example when a filter leaves no items and notifyDataSetChanged selects position 0.
        MonetaItem monetaItem = adapter.getItemAt(position);
        setActivatedPosition(position);
        listener.onItemSelected(monetaItem);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An invalid position is not saved, so restoring falls back to position 0.
        if (activatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt("activated_position", activatedPosition);
        }
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        getListView().setChoiceMode(activateOnItemClick
                ? ListView.CHOICE_MODE_SINGLE
                : ListView.CHOICE_MODE_NONE);
    }

    /**
     * INVALID_POSITION unchecks the previously activated row. Any other value checks the new row.
     * The field is updated in both cases.
     */
    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        activatedPosition = position;
    }

    private void showFilterDialog() {
        FilterCatalogDialog filterDlg = new FilterCatalogDialog();
        Bundle args = new Bundle();
        args.putString("nominal", nominal);
        filterDlg.setArguments(args);
        filterDlg.listener = new FilterCatalogDialog.FilterCatalogListener() {
            @Override
            public void onChanged() {
                adapter.getFilter().filter(null);
            }
        };
        filterDlg.show(getActivity().getSupportFragmentManager(), "filter_view");
    }

    /**
     * Runs after the view exists, so getListView is available when onPostExecute selects the
     * activated item on the UI thread.
     */
    private class PreloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return loadData(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }

        protected Void loadData(Void... params) {
            return null;
        }

        protected void onLoadFinished(Void data) {
            super.onPostExecute(data);
            // Simulates a tap on the active position with a null view and id 0.
            onListItemClick(getListView(), null, activatedPosition, 0L);
        }
    }

    /**
     * shownItems is the displayed list. allItems captures the full list on the first filter run.
     */
    private class PaneAdapter extends ArrayAdapter<MonetaItem> implements Filterable {

        /**
         * Both lists follow the same scheme as the expandable-list adapter: allItems is set once
         * and shownItems is replaced by each filter result.
         */
        ArrayList<MonetaItem> shownItems;
        ArrayList<MonetaItem> allItems;

        final Context context;

        @Override
        public MonetaItem getItem(int position) {
            return this.getItemAt(position);
        }

        PaneAdapter(Context context, MonetaLoader loader) {
            // Resource 0 because getView inflates its own layout. The superclass's storage stays
            // empty, and getCount reads shownItems instead.
            super(context, 0);
            //noinspection ConstantConditions
            this.shownItems = (ArrayList<MonetaItem>) loader.getItems();
            this.context = context;
        }

        @Override
        public int getCount() {
            //noinspection ConstantConditions
            return shownItems.size();
        }

        /**
         * Returns null only when the list is empty. An out-of-range position on a non-empty list
         * throws from get.
         */
        public MonetaItem getItemAt(int position) {
            //noinspection ConstantConditions
            return (shownItems.size() > 0 ? shownItems.get(position) : null);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final MonetaItem monetaItem = getItemAt(position);
            View view;
            ImageRowHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.elv_group, parent, false);
                holder = new ImageRowHolder();
                holder.nameView = (TextView) view.findViewById(R.id.text_name);
                holder.descriptionView = (TextView) view.findViewById(R.id.text_description);
                holder.obverseView = (ImageView) view.findViewById(R.id.image_obv);
                holder.reverseView = (ImageView) view.findViewById(R.id.image_rev);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ImageRowHolder) convertView.getTag();
            }

            // Фон выбранного элемента
            view.setBackgroundResource(MonetaListFragment2Pane.this.getListView().isItemChecked(position)
                    ? R.drawable.shadowed_rect_blue : R.drawable.shadowed_rect);

            assert monetaItem != null;
            holder.nameView.setText(monetaItem.name);
            AppUtils.setHtmlText(holder.descriptionView, monetaItem.nameAlt);
            // Same path scheme as the expandable list. For example, country 6 with category 0 and
            // obverse name "obv1" gives "6/obv1.png".
            String obvPath = String.valueOf(monetaItem.country) + "/";
            if (monetaItem.category > 0)
                obvPath += String.valueOf(monetaItem.category) + "/";

            obvPath += monetaItem.imageObvName + ".png";
            String revPath = String.valueOf(monetaItem.country) + "/";
            if (monetaItem.category > 0)
                revPath += String.valueOf(monetaItem.category) + "/";
            revPath += monetaItem.imageRevName + ".png";

            BitmapUtils.loadImageWithAssetFallback(context, true, obvPath, 0, 0, holder.obverseView);
            BitmapUtils.loadImageWithAssetFallback(context, true, revPath, 0, 0, holder.reverseView);
            holder.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            // Дочерние View не получают фокус
            ViewGroup lView = (ViewGroup) view;
            //noinspection ConstantConditions
            lView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            return view;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<MonetaItem> filteredResults = new ArrayList<>();

                    // Captured only on the first run, while shownItems is still the unfiltered
                    // list from the loader.
                    if (allItems == null)
                        allItems = shownItems;

                    // No size check is needed here, because an empty allItems just yields an empty
                    // result list.
                    if (appState.filters.isFilterApplied()) {
                        Locale localeRu = new Locale("ru");
                        Locale locale = appState.getLocale(context);
                        FilterQuery query = appState.filters.copy();

                        for (final MonetaItem item : allItems) {
                            if (item.matchesFilter(query, localeRu, locale))
                                filteredResults.add(item.copy());
                        }

                        results.values = filteredResults;
                    } else {
                        // With no filter applied, the original full list object is restored.
                        results.values = allItems;
                    }

                    return results;
                }

                // Invoked in the UI thread to publish the filtering results in the user interface
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    //noinspection unchecked
                    shownItems = (ArrayList<MonetaItem>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public void notifyDataSetChanged() {
            // Every change, including each published filter result, selects position 0. That
            // position becomes activatedPosition and its item goes to the listener.
            super.notifyDataSetChanged();
            // Эмулируем выбор первого элемента после изменения данных.
            MonetaListFragment2Pane.this.onListItemClick(MonetaListFragment2Pane.this.getListView(), null, 0, 0L);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet;

        switch (item.getItemId()) {
            case R.id.action_filter:
                showFilterDialog();
                bRet = true;
                break;
            default:
                bRet = super.onOptionsItemSelected(item);
        }

        return bRet;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Both items are hidden only if the menu contains them.
        MenuItem collapseAllItem = menu.findItem(R.id.action_collapse_all);
        if (collapseAllItem != null)
            collapseAllItem.setVisible(false);
        MenuItem expandAllItem = menu.findItem(R.id.action_expand_all);
        if (expandAllItem != null)
            expandAllItem.setVisible(false);
    }

}
