/*
 * Shows the owned-item rows of the "mown" table in a list, either for one coin (country, category,
 * mint and round ids come from the host activity's intent extras) or across all countries with a
 * title per row. CoinCursorLoader builds and runs the SQL, and MOwnAdapter binds each row with its
 * price, grade and a catalog value worked out by computePrice. A row's popup menu opens the edit
 * or image activities, or asks before deleting. Their results are saved on background tasks, which
 * then call restartAndSelect. That reload lands in onLoadFinished, which uses pendingSelectId to
 * select the saved row. The options menu adds a filter dialog and a statistics summary.
 */
package com.ralnerex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.Locale;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

import com.lormetix.common.AppPreferences;
import com.lormetix.common.AppUtils;
import com.lormetix.common.BitmapUtils;
import com.lormetix.common.ConfirmCallback;
import com.lormetix.common.ConfirmDialogFragment;
import com.lormetix.common.FileUtils;
import com.lormetix.common.FontUtils;
import com.lormetix.common.ListIdentifier;
import com.lormetix.common.MessageDialogFragment;

/**
 * Loader callbacks are registered under loaderId, so the loader, preference change tracking and
 * forced reloads all refer to the same table index.
 */
public class MOwnListFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Host activities must implement this: onAttach casts the attached context to it. A click or
     * an automatic selection after a load hands the chosen row to it.
     */
    interface OnItemSelectedListener {
        void onItemSelected(MOwnItem selectedItem);
    }

    /**
     * Set in onCreate from the "mown" table's index. It is the id for initLoader, restartLoader,
     * getLoader and the preference change flag.
     */
    private int loaderId;
    private Context context;
    private int roundId;
    private int mintId;
    private CategoryItem category;
    private Country country;
    private String info;
    private String shortInfo;
    private MOwnAdapter adapter;
    /**
     * Starts as, and after onDetach returns to, the no-op listener, so a selection made while
     * detached goes nowhere instead of failing on null.
     */
    private OnItemSelectedListener listener = NO_OP_LISTENER;

    /**
     * Set through setMultiSelect. When true, the list uses single choice mode, checked rows get
     * the blue background in bindView, and onLoadFinished selects a row automatically.
     */
    private boolean multiSelect;
    /**
     * Row id to scroll to after the next load finishes. -1 means nothing is pending, and
     * onLoadFinished resets it to -1 once used.
     */
    private long pendingSelectId = -1;
    /**
     * Saved into the instance state and restored in onViewCreated. INVALID_POSITION means no row
     * is activated and nothing is saved.
     */
    private int activatedPosition = ListView.INVALID_POSITION;

    private Database databaseHelper = Database.getInstance(getActivity());
    private AppPreferences preferences = AppPreferences.getInstance();
    private AppConfig appSettings = AppConfig.getInstance();

    private CurrencyList currencyList;

    /**
     * Result of getDistinctNominals from onCreate. It is passed to the filter dialog as its
     * "nominal" argument.
     */
    private String nominal;

    private static OnItemSelectedListener NO_OP_LISTENER = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(MOwnItem selectedItem) {
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A new loader gets the fragment's current country, category, mint and round, so these
        // must be set in onCreate before onViewCreated calls initLoader.
        return new CoinCursorLoader(context, country, category, mintId, roundId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves closing the old cursor to the loader framework that owns it.
        adapter.swapCursor(data);

        // A pending id comes from restartAndSelect after a save or image update. indexOfId returns
        // a negative index when the row is not in the new cursor, for example when the filter now
        // hides it.
        if (pendingSelectId >= 0) {
            int index = databaseHelper.indexOfId(adapter.getCursor(), pendingSelectId);
            if (index >= 0) {
                getListView().setSelection(index);

                if (multiSelect) {
                    // The view is passed as null because onListItemClick only uses the list and
                    // the position. This call checks the row and tells the listener, as a real tap
                    // would.
                    onListItemClick(getListView(), null, index, 0);
                }
            }

            // Cleared even when the row was not found, so a later unrelated reload does not jump
            // to it.
            pendingSelectId = -1;
        } else {
            if (multiSelect) {
                // With nothing pending (including a delete, which passes -1), single choice mode
                // selects the first row. onListItemClick copes with an empty cursor by sending a
                // blank item.
                onListItemClick(getListView(), null, 0, 0);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * Static so it holds no reference to the fragment. It copies the filter values at creation, so
     * later changes to the fragment's fields need a new loader, not just a forceLoad.
     */
    private static class CoinCursorLoader extends AsyncTaskLoader<Cursor> {
        private final Country country;
        private final CategoryItem category;
        private final int mid;
        private final int rid;

        private Database db;
        private OwnTable ownTable;

        @Override
        public Cursor loadInBackground() {
            return queryCursor();
        }

        CoinCursorLoader(Context context, Country country,
                         CategoryItem category, int mid, int rid) {
            super(context);
            this.db = Database.getInstance(context);
            // The cast requires findTable("mown") to return an OwnTable. Its where clause and full
            // query drive the SQL below.
            this.ownTable = (OwnTable)db.findTable("mown");
            this.country = country;
            this.category = category;
            this.mid = mid;
            this.rid = rid;
        }

        /**
         * Joins the clause already on the table (the user's filter) onto fixed conditions with
         * AND. Then it writes the combined clause back onto the table and runs the table's full
         * query. With a filter "A1.grade=3", a country code 7 and language 0, the clause becomes
         * "A1.country=7 AND ... AND A5.lang=0 AND A1.grade=3".
         */
        public Cursor queryCursor() {
            String where = ownTable.getWhereClause();
            // The " AND " prefix is only added for a non-empty clause, so an unfiltered table ends
            // with the language terms and no trailing AND.
            if (!TextUtils.isEmpty(where)) {
                where = " AND " + where;
            }
            String lang = String.valueOf(AppConfig.getInstance().languageIndex);
            // A non-null country also needs a non-null category, because category.year is read
            // unguarded. onCreate fills both from the same extras.
            if (country != null) {
                ownTable.setWhereClause("A1.country=" + String.valueOf(country.code)
                        + " AND A1.category=" + String.valueOf(category.year)
                        + " AND A1.mid=" + String.valueOf(mid)
                        + " AND A1.rid=" + String.valueOf(rid)
                        + " AND A6.lang=" + lang
                        + " AND A5.lang=" + lang
                        + where);
            } else {
                // Listing across all countries keeps only the language conditions on the A6 and A5
                // joins, plus any user filter.
                ownTable.setWhereClause("A6.lang=" + lang
                        + " AND A5.lang=" + lang
                        + where);
            }

            String query = ownTable.getFullQuery();

            FileUtils.logDebug("SQL: " + query);

            return db.rawQuery(query);
        }
    }

    /**
     * Column indexes are resolved once, on the first bind that has a cursor, and cached in the
     * fields below. This assumes every reloaded cursor comes from the same query and so has the
     * same column order.
     */
    private class MOwnAdapter extends CursorAdapter {
        boolean initialized = false;
        private Context context;
        int idIndex;

        int dateIndex;
        int priceIndex;
        int gradeIndex;
        int gradeNameIndex;
        int obvIndex;
        int revIndex;
        int obviIndex;
        int reviIndex;
        int descriptionIndex;
        int sdescriptionIndex;
        int titleIndex;
        int countryIndex;
        int categoryIndex;
        int noShowSdIndex;
        int priceVfIndex;
        int priceXfIndex;
        int priceUncIndex;

        MOwnAdapter(Context context) {
            // The third argument asks CursorAdapter to requery on content change. Cursors are
            // supplied later through swapCursor in onLoadFinished.
            super(context, null, true);

            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (convertView == null) {
                ViewHolder holder = new ViewHolder();

                // The layout is chosen by whether the fragment shows one coin. The "with_title"
                // variant carries the title text that bindView fills only when country is null.
                if (country != null) {
                    view = LayoutInflater.from(context).inflate(R.layout.mown_row_view, parent, false);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.mown_row_view_with_title, parent, false);
                }

                String currency;

                // A collection currency of 0 means a free-text name is used, and an empty name
                // adds nothing. Any other value is looked up in currencyList for its code, such as
                // " (EUR)".
                if (appSettings.collectionCurrency == 0) {
                    currency = appSettings.collectionCurrencyName.isEmpty() ? "" : " (" + appSettings.collectionCurrencyName + ")";
                } else {
                    currency = " (" + currencyList.findCurrencyByValue(appSettings.collectionCurrency).code + ")";
                }

                String priceText = getString(R.string.price) + currency;

                TextView text = (TextView)view.findViewById(R.id.textPrice);
                text.setText(priceText);

                // The cost header uses the catalog currency, not the collection currency. Its
                // brackets are added here, because getValueCurrency returns the bare code.
                currency = getValueCurrency();

                if (TextUtils.isEmpty(currency)) {
                    priceText = getResources().getString(R.string.coin_cost, "");
                } else {
                    priceText = getResources().getString(R.string.coin_cost, " (" + currency + ")");
                }

                text = (TextView)view.findViewById(R.id.textCost);
                text.setText(priceText);

                holder.idView = (TextView)view.findViewById(R.id.mownId);
                holder.infoView = (TextView)view.findViewById(R.id.mownInfo);
                holder.dateView = (TextView)view.findViewById(R.id.mownDate);
                holder.gradeView = (TextView)view.findViewById(R.id.mownGrade);
                holder.priceView = (TextView)view.findViewById(R.id.mownPrice);
                holder.costView = (TextView)view.findViewById(R.id.mownCost);
                holder.descriptionView = (TextView)view.findViewById(R.id.mownDescription);
                holder.obvImageView = (ImageView)view.findViewById(R.id.imageObv);
                holder.revImageView = (ImageView)view.findViewById(R.id.imageRev);
                holder.funcView = (ImageView)view.findViewById(R.id.func);

                // When images are off, the whole images pane is hidden at inflation. bindView also
                // skips loading images in that case, so the hidden image views are never filled.
                if (!appSettings.showImages) {
                    View group = view.findViewById(R.id.imagesPane);
                    group.setVisibility(View.GONE);
                }

                view.setTag(holder);
            }

            ((ViewGroup)view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            return super.getView(position, view, parent);
        }

        @Override
        public int getViewTypeCount() {
            // All rows use one view type, although the layout differs with country. This holds
            // because country is fixed for the fragment's life, so only one of the two layouts is
            // ever recycled.
            return 1;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return null;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Rebinding never re-resolves indexes, so a column missing from the first cursor stays
            // at -1 for good.
            if (!initialized) {
                if (cursor != null) {
                    idIndex = cursor.getColumnIndex("_id");

                    dateIndex = cursor.getColumnIndex("date");
                    priceIndex = cursor.getColumnIndex("price");
                    gradeNameIndex = cursor.getColumnIndex("grade_name");
                    obvIndex = cursor.getColumnIndex("obv");
                    revIndex = cursor.getColumnIndex("rev");
                    descriptionIndex = cursor.getColumnIndex("mydescription");
                    sdescriptionIndex = cursor.getColumnIndex("sdescription");
                    titleIndex = cursor.getColumnIndex("mown_title");
                    countryIndex = cursor.getColumnIndex("country");
                    categoryIndex = cursor.getColumnIndex("category");
                    gradeIndex = cursor.getColumnIndex("grade");
                    priceVfIndex = cursor.getColumnIndex("price_vf");
                    priceXfIndex = cursor.getColumnIndex("price_xf");
                    priceUncIndex = cursor.getColumnIndex("price_unc");
                    noShowSdIndex = cursor.getColumnIndex("no_show_sd");
                    obviIndex = cursor.getColumnIndex("obvi");
                    reviIndex = cursor.getColumnIndex("revi");

                    initialized = true;
                }
            }

            // A view without a holder is left unbound. Views made in getView always carry one.
            ViewHolder holder = (ViewHolder)view.getTag();

            if (holder != null) {
                final long id = Database.getLongValue(cursor, idIndex);

                // The highlight is recomputed on every bind from the list's checked ids, because
                // recycled views would otherwise keep another row's background.
                if (multiSelect) {
                    boolean activated = false;

                    long[] checkedIds = getListView().getCheckedItemIds();
                    for (long checkedId : checkedIds) {
                        if (checkedId == id) {
                            activated = true;
                            break;
                        }
                    }

                    view.setBackgroundResource(activated
                            ? R.drawable.shadowed_rect_blue : R.drawable.shadowed_rect);
                }

                String description = Database.getStringValue(cursor, descriptionIndex);
                String priceText = Database.getDoubleText(cursor, priceIndex);
                String gradeText = Database.getStringValue(cursor, gradeNameIndex);
                int grade = Database.getIntValue(cursor, gradeIndex);
                // The catalog value is computed from the raw price here. The statistics task
                // rounds the price first.
                double price = computePrice(cursor, grade,
                        priceVfIndex, priceXfIndex, priceUncIndex,
                        Database.getDoubleValue(cursor, priceIndex));

                holder.idView.setText(String.valueOf(id));
                holder.gradeView.setText(gradeText);
                holder.priceView.setText(priceText);
                holder.dateView.setText(Database.getDateText(cursor, dateIndex));
                holder.costView.setText(AppUtils.formatDecimal(price, "-", 1));
                holder.descriptionView.setText(description);

                int category = Database.getIntValue(cursor, categoryIndex);
                int country = Database.getIntValue(cursor, countryIndex);
                String title = "";
                String sd = "";

                // The row's own title and short description are only read and shown in the
                // all-countries list. In the single-coin list info and shortInfo stay empty, and
                // openEditForm falls back to the fragment's own info.
                if (MOwnListFragment.this.country == null) {
                    title = Database.getStringValue(cursor, titleIndex);
                    int noShowSd = Database.getIntValue(cursor, noShowSdIndex);
                    // A no_show_sd value of 1 hides the short description, so the info text is
                    // just the title and not "title (sd)".
                    sd = (noShowSd == 1 ? "" : Database.getStringValue(cursor, sdescriptionIndex));

                    if (TextUtils.isEmpty(sd)) {
                        holder.infoView.setText(title);
                    } else {
                        holder.infoView.setText(title + " (" + sd + ")");
                    }
                }

                final String info = title;
                final String shortInfo = sd;
                final String obv = Database.getStringValue(cursor, obvIndex);
                final String rev = Database.getStringValue(cursor, revIndex);
                String obvLocalPath = null;
                String revLocalPath = null;

                if (appSettings.showImages) {
                    if (appSettings.useLocalImages) {
                        // Local image paths are "country/category/name.png". The category folder
                        // is skipped when category is 0 or less. For country 12, category 5 and
                        // obvi "a", the path is "12/5/a.png". With category 0 it is "12/a.png".
                        String path = String.valueOf(country)
                                + "/" + (category > 0 ? String.valueOf(category) + "/" : "");
                        obvLocalPath = path + Database.getStringValue(cursor, obviIndex) + ".png";
                        revLocalPath = path + Database.getStringValue(cursor, reviIndex) + ".png";
                    }

                    // An empty image name gets offset 0, and getScaledSize is only asked for names
                    // that exist.
                    int obvOffset = !TextUtils.isEmpty(obv) ? appSettings.getScaledSize(obv) : 0;
                    int revOffset = !TextUtils.isEmpty(rev) ? appSettings.getScaledSize(rev) : 0;

                    BitmapUtils.loadImage(context, obv, obvLocalPath, R.drawable.holder, obvOffset, holder.obvImageView);
                    BitmapUtils.loadImage(context, rev, revLocalPath, R.drawable.holder, revOffset, holder.revImageView);
                }

                // The listener is replaced on every bind, so a recycled view's menu always acts on
                // the row it now shows. The values are captured as finals because the cursor moves
                // on after binding.
                holder.funcView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        showRowMenu(view, id, obv, rev, info, shortInfo);
                    }
                });
            }
        }
    }

    /**
     * Holds the row's child views, found once in getView, so that bindView avoids a findViewById
     * call per field on every scroll.
     */
    private class ViewHolder {
        ImageView obvImageView;
        ImageView revImageView;
        ImageView funcView;
        TextView idView;
        TextView infoView;
        TextView dateView;
        TextView gradeView;
        TextView priceView;
        TextView costView;
        TextView descriptionView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The context is taken here and not at field initialisation, because getActivity is only
        // reliable once the fragment is attached.
        context = getActivity();
        currencyList = new CurrencyList(context);
        // The loader id is the "mown" table's index, so it stays stable across recreation and
        // matches the id used for change tracking in preferences.
        loaderId = databaseHelper.findTable("mown").getTableIndex();

        // Extras are read from the host activity's intent, not from fragment arguments. Without
        // extras, country stays null and the fragment lists all countries.
        Bundle b = ((Activity)context).getIntent().getExtras();

        if (b != null) {
            country = b.getParcelable("country");
            category = b.getParcelable("category");
            mintId = b.getInt("mid");
            roundId = b.getInt("rid");
            info = b.getString("info");
            shortInfo = b.getString("short_info");
        }

        OwnTable collection = (OwnTable)databaseHelper.findTable("mown");

        // Listing all countries filters on every field. One coin fixes the nominal and the year,
        // so its filter leaves them out.
        if (country == null) {
            collection.applyFilter(collection.createFilter());
        } else {
            collection.applyFilter(collection.createCoinFilter());
        }

        multiSelect = false;
        // Read after the filter is applied, so the nominals offered to the filter dialog come from
        // the filtered table.
        nominal = collection.getDistinctNominals();

        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = getListView();

        LayoutInflater li = (LayoutInflater)getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The empty-list view is added to the ListView's parent and given to setEmptyView, so it
        // shows in place of the list while the cursor has no rows.
        View v = li.inflate(R.layout.empty_list, null, false);
        ((ViewGroup)listView.getParent()).addView(v, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(v);
        // multiSelect is still false here unless setMultiSelect ran earlier, so the divider is
        // usually 3.
        listView.setDividerHeight(multiSelect ? 5 : 3);

        adapter = new MOwnAdapter(context);
        setListAdapter(adapter);

        LoaderManager lm = getActivity().getSupportLoaderManager();

        // initLoader reuses an existing loader with this id and its cursor after a configuration
        // change. Only the first call creates one through onCreateLoader.
        lm.initLoader(loaderId, null, this);

        // Registering the id lets other screens mark this list as changed through preferences.
        preferences.register(new ListIdentifier(loaderId));

        // Force a load on restart to show changes
        if (preferences.isChanged(loaderId)) {
            preferences.setChanged(loaderId, false);

            lm.restartLoader(loaderId, null, this);
        }
        
        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        } else {
            // Without saved state the first row counts as activated, so it is what gets saved if
            // the fragment is recreated.
            activatedPosition = 0;
        }
    }

    /**
     * The id is wrapped into a one-element array for deleteIn. Nothing is deleted unless the user
     * confirms in the dialog.
     */
    private void deleteItem(long id) {
        final Long[] ids = {id};

        ConfirmCallback callback = new ConfirmCallback() {
            @Override
            public void onConfirm(DialogInterface dialog, Bundle args) {
                class DeleteTask extends AsyncTask<Long, Void, Void> {
                    @Override
                    protected Void doInBackground(Long... params) {
                        return deleteItems(params);
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        onDeleted(result);
                    }

                    protected Void deleteItems(Long ... params) {
                        // Runs on the background thread and deletes by the captured array, which
                        // holds the same single id passed to execute.
                        databaseHelper.deleteIn("mown", "_id", ids);

                        return null;
                    }

                    protected void onDeleted(Void result) {
                        super.onPostExecute(result);

                        // Passing -1 reloads without a pending row, so onLoadFinished takes its
                        // no-pending branch.
                        restartAndSelect(-1);
                    }
                }

                DeleteTask task = new DeleteTask();
                task.execute(ids);
            }
        };

        showDeleteConfirm(getActivity(), callback);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host does not implement OnItemSelectedListener.
        listener = (OnItemSelectedListener)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = NO_OP_LISTENER;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        MOwnItem selectedItem;

        // For a cursor adapter, getItemAtPosition returns the shared cursor moved to that
        // position. MOwnItem is then built from that cursor.
        Cursor cursor = (Cursor)listView.getItemAtPosition(position);

        // An empty cursor, as after the last row is deleted, yields a blank item and checks
        // nothing. The listener is still told, so it can clear its display.
        if (cursor != null && cursor.getCount() > 0) {
            selectedItem = new MOwnItem(cursor);

            listView.setItemChecked(position, true);
        } else {
            selectedItem = new MOwnItem();
        }

        listener.onItemSelected(selectedItem);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (activatedPosition != ListView.INVALID_POSITION) {
            outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
        }
    }

    public void setMultiSelect(boolean on) {
        // Single choice mode is what lets setItemChecked and getCheckedItemIds mark one row. With
        // CHOICE_MODE_NONE the list keeps no checked state.
        getListView().setChoiceMode(on
                ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);

        multiSelect = on;
    }

    private void setActivatedPosition(int position) {
        // Passing INVALID_POSITION unchecks the row that was active before, rather than checking
        // an invalid index.
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }

        activatedPosition = position;
    }

    /**
     * An id of -1 (from the add button) opens an empty form, and SaveItemTask then inserts.
     * Request code 101 routes the result to saveItem in onActivityResult.
     */
    private void openEditForm(long id, String info, String shortInfo) {
        Intent intent = new Intent(getActivity(), CoinEditFormActivity.class);
        Bundle b = new Bundle();

        b.putLong("_id", id);

        // The fragment's own info from the intent wins when present. Otherwise the row's title and
        // short description captured at bind time are used.
        if (TextUtils.isEmpty(this.info)) {
            b.putString("info", info);
            b.putString("short_info", shortInfo);
        } else {
            b.putString("info", this.info);
            b.putString("short_info", this.shortInfo);
        }

        intent.putExtras(b);

        startActivityForResult(intent, 101);
    }

    private void saveItem(Bundle data) {
        // The edit form is expected to return the item as the "mown" parcelable. A result without
        // it saves nothing and does not reload.
        MOwnItem item = data.getParcelable("mown");

        if (item != null) {
            SaveItemTask task = new SaveItemTask();
            task.execute(item);
        }
    }

    /**
     * The database write runs off the main thread. onPostExecute then reloads and selects the
     * saved row on the main thread.
     */
    private class SaveItemTask extends AsyncTask<MOwnItem, Void, Void> {
        private long itemId;

        @Override
        protected Void doInBackground(MOwnItem... items) {
            return saveItemInBackground(items);
        }

        @Override
        protected void onPostExecute(Void result) {
            onSaved(result);
        }

        protected Void saveItemInBackground(MOwnItem ... items) {
            final MOwnItem item = items[0];

            // itemId starts as the form's id and, for new items, is replaced by the id insert
            // returns. This way onSaved selects the new row as well.
            itemId = item.id;

            Locale locale = Locale.getDefault();
            ContentValues values = new ContentValues();

            values.put("grade", item.grade);
            values.put("price", item.price);
            values.put("date", item.date);
            values.put("mydescription", item.description);
            // A lowercased copy of the description is stored next to it, using the device's
            // default locale. A null description would throw here.
            values.put("mydescription_", item.description.toLowerCase(locale));

            // Ids above 0 update the existing row. Zero or -1 insert a row tied to the fragment's
            // country, category, mint and round, so inserting needs the single-coin mode where
            // those are set.
            if (itemId > 0) {
                values.put("_id", item.id);
                databaseHelper.update("mown", values);
            } else {
                values.put("country", country.code);
                values.put("category", category.year);
                values.put("mid", mintId);
                values.put("rid", roundId);
                // New rows start with empty image names. Images are only set later through the
                // image editor.
                values.put("obv", "");
                values.put("rev", "");

                itemId = databaseHelper.insert("mown", values);
            }

            return null;
        }

        protected void onSaved(Void result) {
            super.onPostExecute(result);

            restartAndSelect(itemId);
        }
    }

    /**
     * Called on the main thread, and the load result is delivered back on it later, so setting
     * pendingSelectId right after forceLoad still comes before onLoadFinished reads it.
     */
    private void restartAndSelect(long id) {
        getActivity().getSupportLoaderManager().getLoader(loaderId).forceLoad();
        pendingSelectId = id;
    }

    /**
     * Builds a three-entry popup for one row. Each entry's handler uses the row values captured in
     * bindView, not the cursor's current position.
     */
    private void showRowMenu(View view,
                             final long id,
                             final String obv, final String rev, final String info, final String shortInfo) {

        PopupMenu popup = new PopupMenu(context, view);

        popup.getMenu().add(Menu.NONE, MENU_EDIT, Menu.NONE, R.string.edit_dialog_title)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        openEditForm(id, info, shortInfo);
                        return true;
                    }
                });

        popup.getMenu().add(Menu.NONE, MENU_EDIT_IMAGES, Menu.NONE, R.string.edit_images)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        openImageEditor(id, obv, rev, info, shortInfo);
                        return true;
                    }
                });

        popup.getMenu().add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete_dialog_title)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        deleteItem(id);
                        return true;
                    }
                });

        popup.show();
    }

    /**
     * Request code 102 sends the result to SaveImagesTask, which writes back the "obv" and "rev"
     * values the editor returns.
     */
    private void openImageEditor(long id,
                                 final String obv, final String rev, final String info, final String shortInfo) {
        Intent intent = new Intent(getActivity(), EditCoinImages.class);
        Bundle b = new Bundle();

        b.putLong("_id", id);
        b.putString("obv", obv);
        b.putString("rev", rev);

        if (TextUtils.isEmpty(this.info)) {
            b.putString("info", info);
            b.putString("short_info", shortInfo);
        } else {
            b.putString("info", this.info);
            b.putString("short_info", this.shortInfo);
        }

        // start_page 1 is handed to the image editor as the page it should open on.
        b.putInt("start_page", 1);

        intent.putExtras(b);

        startActivityForResult(intent, 102);
    }

    private void showDeleteConfirm(Context context, ConfirmCallback callback) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();

        fragment.setContentFromResources(R.string.delete_dialog_title,
                R.string.delete_dialog_message,
                R.drawable.ic_warning_black_24dp, context.getResources());

        // The callback is set on the fragment's field before show. The delete itself only starts
        // from onConfirm.
        fragment.confirmCallback = callback;
        fragment.show(getActivity().getSupportFragmentManager(), "query");
    }

    /**
     * Sums the collection's own prices and catalog values over the table's current full query,
     * with a horizontal progress dialog updated from 0 to 100.
     */
    private void showStatistics() {
        class StatsTask extends AsyncTask<Void, Integer, Void> {
            private ProgressDialog progressDialog;
            private double collectionCost = 0;
            private double catalogCost = 0;
            private int count = 0;

            @Override
            protected Void doInBackground(Void ... params) {
                return calculate(params);
            }

            @Override
            protected void onPostExecute(Void result) {
                onCalculated(result);
            }

            @Override
            protected void onProgressUpdate(Integer ... values) {
                onProgress(values);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getResources().getString(R.string.count_data_message));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setProgress(0);
                progressDialog.setMax(100);
                progressDialog.show();
            }

            protected void onProgress(Integer... progress) {
                super.onProgressUpdate(progress);

                progressDialog.setProgress(progress[0]);
            }

            protected Void calculate(Void ... p) {
                OwnTable collection = (OwnTable)databaseHelper.findTable("mown");

                // Uses whatever full query the table holds at that moment, so the totals follow
                // the same where clause the list was last loaded with.
                Cursor c = databaseHelper.rawQuery(collection.getFullQuery());

                int priceIndex = c.getColumnIndex("price");
                int priceVfIndex = c.getColumnIndex("price_vf");
                int priceXfIndex = c.getColumnIndex("price_xf");
                int priceUncIndex = c.getColumnIndex("price_unc");
                int gradeIndex = c.getColumnIndex("grade");

                int position = 0;

                count = c.getCount();

                if (c.moveToFirst()) {
                    do {
                        ++position;

                        // The own price is rounded before it is summed and passed to computePrice,
                        // so collectionCost adds the rounded values.
                        double price = FontUtils.round(Database.getDoubleValue(c, priceIndex), 1);
                        int grade = Database.getIntValue(c, gradeIndex);
                        double priceD = computePrice(c, grade, priceVfIndex, priceXfIndex, priceUncIndex, price);

                        collectionCost += price;
                        catalogCost += priceD;

                        // Integer percent. For count 4 the updates are 25, 50, 75 and 100. An
                        // empty cursor skips the loop, so count is never a divisor when it is 0.
                        publishProgress(position * 100 / count);
                    } while (c.moveToNext());
                }

                c.close();

                return null;
            }

            protected void onCalculated(Void result) {
                super.onPostExecute(result);

                // Both hide and dismiss are called, and only when the dialog is still showing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.hide();
                    progressDialog.dismiss();
                }

                // The collection total is labelled with the collection currency and the catalog
                // total with the catalog currency. Either label can be empty when no currency name
                // is set.
                String message = getResources().getString(R.string.stat_number) + ": " + AppUtils.formatInt(count, "-")
                        + "\n" + getResources().getString(R.string.stat_cost_of_collection) + ": "
                        + AppUtils.formatDecimal(collectionCost, "-", 1) + " " + getCostCurrency()
                        + "\n" + getResources().getString(R.string.stat_cost_of_catalog) + ": "
                        + AppUtils.formatDecimal(catalogCost, "-", 1) + " " + getValueCurrency();

                MessageDialogFragment fragment = new MessageDialogFragment();

                fragment.setContent(getResources().getString(R.string.action_statistics),
                        message,
                        R.drawable.ic_functions_black_24dp);

                fragment.show(getActivity().getSupportFragmentManager(), "info");
            }
        }

        StatsTask task = new StatsTask();
        task.execute();
    }

    /**
     * Picks a catalog price for the grade using priceMode, then scales it with catalogRate through
     * getRatio and rounds it. For mode 1, grade 3, VF 10 and XF 20, the base is 15 before scaling.
     */
    private double computePrice(Cursor c, int grade,
                                int priceVfIndex, int priceXfIndex, int priceUncIndex,
                                double price) {

        double priceD;

        // mode 1 blends neighbouring catalog prices by grade. Any other value takes a single
        // catalog price.
        if (appSettings.priceMode == 1) {
            priceD = computeGradePrice(c, grade, priceVfIndex, priceXfIndex, priceUncIndex);
        } else {
            priceD = computeBasePrice(c, grade, priceVfIndex, priceXfIndex, priceUncIndex);
        }

        // Without a catalog price the own price is scaled instead
        if (priceD == 0) {
            // The fallback first multiplies the own price by priceMultiplier. An own price of 8
            // with multiplier 2 passes 16 to getRatio.
            priceD = FontUtils.round(AppUtils.getRatio(appSettings.catalogRate,
                    appSettings.priceMultiplier * price), 1);
        } else {
            // Both branches pass through catalogRate and round with FontUtils.round and 1, so
            // catalog and fallback values are scaled the same way.
            priceD = FontUtils.round(AppUtils.getRatio(appSettings.catalogRate, priceD), 1);
        }

        return priceD;
    }

    /**
     * Splits grades into five bands. Below 2 uses VF. Grades 2 and 3 average VF and XF. Grade 4
     * uses XF. Grades 5 and 6 average XF and UNC. Grade 7 and above use UNC. Grade 5 with XF 0 and
     * UNC 40 gives 40. A result of 0 sends computePrice to its fallback.
     */
    private double computeGradePrice(Cursor c, int grade,
                                     int priceVfIndex, int priceXfIndex, int priceUncIndex) {
        double priceD;

        if (grade < 2) {
            priceD = Database.getDoubleValue(c, priceVfIndex);
        } else if (grade >= 2 && grade < 4) {
            double priceVf = Database.getDoubleValue(c, priceVfIndex);
            double priceXf = Database.getDoubleValue(c, priceXfIndex);

            // An average is only taken when both prices are positive. Otherwise the positive one
            // is used, or XF (possibly 0) when neither is positive.
            if (priceVf > 0 && priceXf > 0) {
                priceD = (priceVf + priceXf) / 2;
            } else if (priceVf > 0) {
                priceD = priceVf;
            } else {
                priceD = priceXf;
            }
        } else if (grade == 4) {
            priceD = Database.getDoubleValue(c, priceXfIndex);
        } else if (grade > 4 && grade < 7) {
            double priceXf = Database.getDoubleValue(c, priceXfIndex);
            double priceUnc = Database.getDoubleValue(c, priceUncIndex);

            if (priceXf > 0 && priceUnc > 0) {
                priceD = (priceXf + priceUnc) / 2;
            } else if (priceXf > 0) {
                priceD = priceXf;
            } else {
                priceD = priceUnc;
            }
        } else {
            priceD = Database.getDoubleValue(c, priceUncIndex);
        }

        return priceD;
    }

    /**
     * Uses three bands with no averaging. Below 3 uses VF, 3 to 5 use XF, and 6 and above use UNC.
     * So grade 3 reads XF here but averages VF and XF in computeGradePrice.
     */
    private double computeBasePrice(Cursor c, int grade,
                                    int priceVfIndex, int priceXfIndex, int priceUncIndex) {
        double priceD;

        if (grade < 3) {
            priceD = Database.getDoubleValue(c, priceVfIndex);
        } else if (grade < 6) {
            priceD = Database.getDoubleValue(c, priceXfIndex);
        } else {
            priceD = Database.getDoubleValue(c, priceUncIndex);
        }

        return priceD;
    }

    /**
     * Returns the bare catalog currency code or custom name, or "" when a custom name is empty.
     * Callers add any brackets themselves.
     */
    private String getValueCurrency() {
        String currency;

        if (appSettings.catalogCurrency == 0) {
            currency = appSettings.catalogCurrencyName.isEmpty() ? "" : appSettings.catalogCurrencyName;
        } else {
            currency = currencyList.findCurrencyByValue(appSettings.catalogCurrency).code;
        }

        return currency;
    }

    /**
     * Same rule as getValueCurrency, applied to the collection currency. The statistics message
     * uses it for the collection total.
     */
    private String getCostCurrency() {
        String currency;

        if (appSettings.collectionCurrency == 0) {
            currency = appSettings.collectionCurrencyName.isEmpty() ? "" : appSettings.collectionCurrencyName;
        } else {
            currency = currencyList.findCurrencyByValue(appSettings.collectionCurrency).code;
        }

        return currency;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled activities save nothing. Request code 102 comes from openImageEditor and 101
        // from openEditForm.
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();

            switch (requestCode) {
                case 102:
                    SaveImagesTask task = new SaveImagesTask(extras);
                    task.execute();
                    break;
                case 101:
                    saveItem(extras);
                    break;
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The add button lives in the activity layout, so it is looked up there and may be
        // missing. Its id of -1 makes SaveItemTask insert a new row.
        FloatingActionButton fab = (FloatingActionButton)getActivity().findViewById(R.id.action_add);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    openEditForm(-1, info, shortInfo);
                }
            });
        }
    }

    /**
     * Writes back only the image sides the editor reports as changed, then reloads and reselects
     * the coin.
     */
    private class SaveImagesTask extends AsyncTask<Void, Void, Void> {
        private final long id;
        private final String obv;
        private final String rev;
        private final boolean resultObv;
        private final boolean resultRev;

        @Override
        protected Void doInBackground(Void ... params) {
            return saveCoinImages(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            refreshAfterSave(result);
        }

        /**
         * Reads the extras on the main thread at creation, so the background step uses only these
         * final fields.
         */
        SaveImagesTask(Bundle b) {
            id = b.getLong("_id");
            obv = b.getString("obv");
            rev = b.getString("rev");
            resultObv = b.getBoolean("result_tag_obv");
            resultRev = b.getBoolean("result_tag_rev");
        }

        protected Void saveCoinImages(Void ... params) {
            ContentValues values = new ContentValues();

            values.put("_id", id);

            if (resultObv) {
                values.put("obv", obv);
            }

            if (resultRev) {
                values.put("rev", rev);
            }

            // When neither flag is set, the values hold only _id and no update is issued, but the
            // list is still reloaded and the row reselected.
            if (resultObv || resultRev) {
                databaseHelper.update("mown", values);
            }

            return null;
        }

        protected void refreshAfterSave(Void result) {
            super.onPostExecute(result);

            restartAndSelect(id);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Filter and statistics are handled here and return true. Other items go to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_filter:
                showFilterDialog();
                break;
            case R.id.action_statistics:
                showStatistics();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * The dialog is told the table name and the nominals from onCreate. After a filter change,
     * forceLoad reruns queryCursor, which joins the table's updated where clause onto the fixed
     * conditions.
     */
    private void showFilterDialog() {
        FilterListDialog dialog = new FilterListDialog();
        Bundle params = new Bundle();

        params.putString("table_name", "mown");
        params.putString("nominal", nominal);

        dialog.setArguments(params);
        dialog.callback = new FilterListDialog.OnFilterChangedListener() {
            @Override
            public void onFilterChanged(FilterQuery filterQuery) {
                LoaderManager lm = getActivity().getSupportLoaderManager();
                lm.getLoader(loaderId).forceLoad();
            }
        };

        dialog.show(getActivity().getSupportFragmentManager(), "filter_view");
    }

    /**
     * Bundle key for activatedPosition, written in onSaveInstanceState and read in onViewCreated.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    private static final int MENU_EDIT = 102;
    private static final int MENU_EDIT_IMAGES = 102;
    private static final int MENU_DELETE = 101;
}
