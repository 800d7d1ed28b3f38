/*
 * Holds one shared SQLite connection to "ralnerex.db" at schema version 2, together with an
 * ordered registry of BaseTable definitions. The constructor registers six tables, and each
 * table's list position becomes its index. On first open, DatabaseHelper runs every table's create
 * statements and then inserts their seed rows. Upgrading from version 1 adds two catalog columns.
 * Most access methods open the writable database lazily. The static cursor helpers log read errors
 * and return 0, "" or null instead of throwing.
 */
package com.ralnerex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lormetix.common.AppUtils;
import com.lormetix.common.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Database {

    /**
     * Created on the first getInstance call and reused afterwards, so the context of that first
     * call is the one the helper and tables keep.
     */
    private static Database instance;
    private DatabaseHelper helper;
    private ArrayList<BaseTable> tables = new ArrayList<BaseTable>();

    private SQLiteDatabase db;

    /**
     * Registration order is the order of table creation in onCreate. It also fixes each table's
     * index, which getTableIndex returns: GradeTable is 0 through OwnTable at 5.
     */
    private Database(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade on existing files with
        // their old version.
        helper = new DatabaseHelper(context, "ralnerex.db", null, 2);

        addTable(new GradeTable(context));
        addTable(new NominalTable(context));
        addTable(new DopTable(context));
        addTable(new CatalogDatabase(context));
        addTable(new PriceTable(context));
        addTable(new OwnTable(context));

    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized Database getInstance(Context context) {

        if (instance == null) {
            instance = new Database(context);
        }

        return instance;
    }

    /**
     * Opens the database when no call has opened it yet.
     */
    public void beginTransaction() {
        if (db == null || !db.isOpen()) {
            openDatabase();
        }

        // From API 11 a non-exclusive transaction is used. Older platforms only offer the
        // exclusive beginTransaction.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            db.beginTransactionNonExclusive();
        } else {
            db.beginTransaction();
        }
    }

    /**
     * Assumes db was opened by an earlier beginTransaction, because this method does not open it.
     */
    public void endTransaction() {
        db.endTransaction();
    }

    void openDatabase() throws SQLException {
        // The first call creates or upgrades the file through DatabaseHelper.
        this.db = helper.getWritableDatabase();
    }

    public long insert(String tableName, ContentValues contentValues) {

        if (db == null || !db.isOpen()) {
            openDatabase();
        }

        return db.insert(tableName, null, contentValues);
    }

    /**
     * Takes the database as a parameter because onCreate passes the helper's open database while
     * it is being created. Every value is stored as a string.
     */
    long insertMap(SQLiteDatabase db, String tableName, HashMap<String, String> values) {

        if (db == null || !db.isOpen()) {
            openDatabase();
        }

        ContentValues contentValues = new ContentValues();

        for (String k : values.keySet()) {
            contentValues.put(k, values.get(k));
        }

        return db.insert(tableName, null, contentValues);
    }

    public void update(String tableName, ContentValues contentValues) {

        if (db == null || !db.isOpen()) {
            openDatabase();
        }

        String key = getKeyColumn(tableName);

        // The key column comes from the registered table and its value from contentValues, which
        // must contain it. For example, table dop with mid 7 gives the clause "mid = 7".
        db.update(tableName, contentValues, key + " = " + contentValues.get(key).toString(), null);
    }

    public void updateWhere(String tableName, ContentValues contentValues, String[] conditions) {

        if (db == null || !db.isOpen()) {
            openDatabase();
        }

        // With no conditions nothing is updated, rather than every row.
        if (conditions.length == 0) return;

        StringBuilder where = new StringBuilder();

        where.append(conditions[0]);

        where.append("=");

        where.append(contentValues.get(conditions[0]));

        // Each extra condition adds an AND. The columns country and mid with values 3 and 7 give
        // "country=3=AND..." no: they give "country=3 AND mid=7".
        for (int i = 1; i < conditions.length; i++) {
            where.append(" AND ");
            where.append(conditions[i]);
            where.append("=");
            where.append(contentValues.get(conditions[i]));
        }

        db.update(tableName, contentValues, where.toString(), null);
    }


    /**
     * Returns true only when the statement ran. A SQLException ends the transaction without
     * marking it successful, so the change rolls back and false is returned.
     */
    boolean execSafely(String sql) {

        boolean result = false;

        beginTransaction();

        try {
            db.execSQL(sql);
            db.setTransactionSuccessful();
            result = true;
        } catch (SQLException ignore) {

        } finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * Returns the zero-based position of the row whose _id matches, or -1 for a null cursor, an
     * empty cursor or no match. For ids 10, 20 and 30, searching 20 returns 1. The cursor is left
     * on the matching row.
     */
    public int indexOfId(Cursor cursor, long id) {

        int result = -1;

        if (cursor != null) {

            boolean found = false;

            int idIndex = -1;

            if (cursor.moveToFirst()) {
                idIndex = cursor.getColumnIndex("_id");
                do {
                    result++;
                    if (cursor.getLong(idIndex) == id) {
                        found = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }

            if (!found) {
                result = - 1;
            }
        }

        return result;
    }

    public Cursor rawQuery(String sql) {

        if (db == null || !db.isOpen()) {
            openDatabase();
        }

        return db.rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] args) {

        if (db == null || !db.isOpen()) {
            openDatabase();
        }

        return db.rawQuery(sql, args);
    }


    /**
     * The table's index is its position in the list, so the first registered table is 0. False is
     * returned only if the list did not grow.
     */
    public boolean addTable(BaseTable table) {

        int currentSize = tables.size();

        tables.add(table);

        if (tables.size() == currentSize + 1) {
            table.setTableIndex(tables.size() - 1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tables are matched by their SQL table name. Returns null when none matches.
     */
    public BaseTable findTable(String name) {

        for (BaseTable table : tables) {
            if (table.getTableName().equals(name)) {
                return table;
            }
        }

        return null;
    }

    /**
     * Returns null when no registered table has that name.
     */
    String getKeyColumn(String tableName) {

        BaseTable table = findTable(tableName);

        return table != null ? table.getKeyColumn() : null;
    }

    /**
     * The name must belong to a registered table, since the lookup result is used without a null
     * check.
     */
    public int getTableIndex(String tableName) {
        return findTable(tableName).getTableIndex();
    }

    // onUpgrade db = 2
    // changes in catalog:
    // add columns: revi, obvi
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int databaseVersion) {
            super(context, name, factory, databaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // create table
            for (BaseTable table : tables) {
                // All statements of one table run in order, for example CREATE TABLE before its
                // CREATE INDEX. Seed rows are inserted only after every table exists.
                String[] cols = table.getCreateStatements();
                for (int i = 0; i < cols.length; i++) {
                    db.execSQL(cols[i]);
                }
            }

            // create data

            for (BaseTable table : tables) {
                ArrayList<HashMap<String, String>> data = table.getRows();
                for (HashMap<String, String> map : data) {
                    insertMap(db, table.getTableName(), map);
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Files at version 1 get the obvi and revi columns in catalog.
            if (oldVersion < 2) {
                // add columns to catalog

                db.execSQL("ALTER TABLE catalog add column obvi TEXT;");
                db.execSQL("ALTER TABLE catalog add column revi TEXT;");
            }
        }

        /**
         * An empty override replaces SQLiteOpenHelper's default, which throws on a downgrade, so a
         * newer file opens without changes.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public static long getLongValue(Cursor c, int colIndex) {
        try {
            return c.getLong(colIndex);
        } catch (Exception e) {
            AppUtils.log("Field: " + e.getMessage() + " " + colIndex);
            return 0;
        }
    }

    public static int getIntValue(Cursor c, int colIndex) {
        try {
            return c.getInt(colIndex);
        } catch (Exception e) {
            AppUtils.log("Field: " + e.getMessage() + " " + colIndex);
            return 0;
        }
    }


    /**
     * A negative index, as getColumnIndex returns for an unknown column, yields "".
     */
    public static String getStringValue(Cursor c, int colIndex) {
        if (colIndex < 0) {
            return "";
        } else {
            try {
                String v = c.getString(colIndex);
                return v != null ? v : "";
            } catch (Exception e) {
                AppUtils.log("Field: " + e.getMessage() + " " + colIndex);
                return "";
            }
        }
    }

    public static double getDoubleValue(Cursor c, int colIndex) {
        try {
            return c.getDouble(colIndex);
        } catch (Exception e) {
            AppUtils.log("Field: " + e.getMessage() + " " + colIndex);
            return 0;
        }
    }

    /**
     * Zero is shown as empty text. For example, 2.5 gives "2.5" and 0 gives "".
     */
    public static String getDoubleText(Cursor c, int colIndex) {
        double value = getDoubleValue(c, colIndex);
        return value != 0 ? String.valueOf(value) : "";
    }

    /**
     * A stored 0 means no date and returns null. Unlike the other helpers, the getLong call itself
     * is not guarded.
     */
    public static Date getDate(Cursor c, int colIndex) {
        Long val = c.getLong(colIndex);

        if (val == 0) return null;

        try {
            return new Date(val);
        } catch (Exception e) {
            AppUtils.log("Field: " + e.getMessage() + " " + colIndex);
            return new Date();
        }

    }

    public static String getDateText(Cursor c, int colIndex) {
        Date d = getDate(c, colIndex);
        return d != null ? DateFormatter.formatDate(d) : "";
    }

    public void deleteIn(String table, String field, Long[] values) {
        // Values are joined with commas, so {1, 2} produces "delete from t where f in (1,2)". It
        // runs through execSafely, so SQL errors are swallowed.
        execSafely("delete from " + table + " where " + field + " in (" + join(values) + ")");
    }

    public void deleteAll(String table) {
        execSafely("delete from " + table);
    }

    /**
     * Joins values with commas and no spaces, and an empty array gives "".
     */
    private static String join(final Object[] objs) {

        final StringBuilder buf = new StringBuilder();

        if (objs.length > 0) {
            buf.append(objs[0].toString());
        }

        for (int i = 1; i < objs.length; i++) {
            buf.append(",").append(objs[i]);
        }

        return buf.toString();
    }
}
