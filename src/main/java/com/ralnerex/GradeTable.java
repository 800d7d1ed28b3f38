/*
 * Describes the grade lookup table: its schema with an index on the name, the seed rows built from
 * two parallel string arrays, and the query used to read it in id order. loadGrades runs that
 * query and marks each grade whose id appears in a list of chosen ids.
 */
package com.ralnerex;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import com.lormetix.common.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GradeTable extends BaseTable {

    public GradeTable(Context context) {
        super(context);
    }

    @Override
    public String[] getCreateStatements() {
        return new String[] {
                "CREATE TABLE grade (" +
                "_id INTEGER PRIMARY KEY, " +
                "grade_name TEXT" +
                ");",
                "CREATE INDEX IDX_grade ON grade (grade_name)",
        };
    }

    @Override
    public ArrayList<HashMap<String, String>> getRows() {
        // Entries are paired by position, so grading_array_en needs at least as many entries as
        // grading_array_values_en. Each value becomes the row's _id, and the name at the same
        // position becomes its grade_name.
        ArrayList<HashMap<String, String>> rows = new ArrayList <> ();
        String[] names = new String[] {
                "_id", "grade_name",
        };
        Resources resources = context.getResources();
        String[] gradeNames = resources.getStringArray(R.array.grading_array_en);
        String[] gradeValues = resources.getStringArray(R.array.grading_array_values_en);

        for (int i = 0; i < gradeValues.length; i++) {
            rows.add(toMap(names, new String[] {
                    gradeValues[i], gradeNames[i],
            }));
        }

        return rows;
    }

    @Override
    public String getKeyColumn() {
        return "_id";
    }

    @Override
    public String getTableName() {
        return "grade";
    }

    @Override
    public void initFilterFields() {

    }

    @Override
    public void initSortOrder() {
        setBaseQuery("SELECT A1._id, A1.grade_name" +
                "\tFROM grade A1");
        setOrderBy("A1._id");
        setWhereClause("");
    }

    @Override
    public void initTable() {

    }

    @Override
    public void initLookups() {

    }

    /**
     * Returns every row of the full query as a GradeItem, in query order, and sets selected when
     * the item's id is among the ids parsed from selectedIds. Each row scans that id list, so k
     * chosen ids cost up to k comparisons per row. The cursor is read inside a transaction, and
     * the finally block ends that transaction even if reading throws.
     */
    public List<GradeItem> loadGrades(String selectedIds) {
        List<GradeItem> result = new ArrayList<> ();
        Database database = Database.getInstance(context);
        String[] idArray = ToastUtils.splitIds(selectedIds);
        Long[] selectedArray = ToastUtils.toLongArray(idArray);

        database.beginTransaction();
        try {
            Cursor cursor = database.rawQuery(getFullQuery());

            if (cursor.moveToFirst()) {
                do {
                    GradeItem item = new GradeItem(cursor);
                    for (long value: selectedArray) {
                        if (value == item.id) {
                            item.selected = true;
                            break;
                        }
                    }
                    result.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } finally {
            database.endTransaction();
        }

        return result;
    }
}
