/*
 * Holds a grade's id, name and selection flag, built from values, a parcel or a database cursor
 * row, and ordered by id.
 */
package com.ralnerex;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class GradeItem implements Parcelable, Comparable {
    int   id;
    String  name;
    boolean selected;

    public static final Parcelable.Creator<GradeItem> CREATOR = new Parcelable.Creator<GradeItem>() {

        @Override
        public GradeItem createFromParcel(Parcel source) {
            return new GradeItem(source);
        }

        @Override
        public GradeItem[] newArray(int size) {
            return new GradeItem[size];
        }
    };

    public GradeItem() {
        this(0, "", false);
    }

    public GradeItem(int id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public GradeItem(Parcel source) {
        this.id = source.readInt();
        this.name = source.readString();
        // The flag travels as an int, 1 for true and 0 for false, matching writeToParcel.
        this.selected = (source.readInt() == 1);
    }

    public GradeItem(Cursor cursor) {
        // Reads the _id and grade_name columns; a freshly loaded grade starts unselected.
        this.id = Database.getIntValue(cursor, cursor.getColumnIndex("_id"));
        this.name = Database.getStringValue(cursor, cursor.getColumnIndex("grade_name"));
        this.selected = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.id);
        parcel.writeString(this.name);
        parcel.writeInt(this.selected ? 1 : 0);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compareTo(Object another) {
        // The argument is cast to GradeItem, so comparing with another type throws
        // ClassCastException; Integer.compare orders by ascending id without the overflow a
        // subtraction could hit.
        return compareById((GradeItem) another);
    }

    public int compareById(GradeItem another) {
        return Integer.compare(this.id, another.id);
    }

    /**
     * Takes the id and name but clears the selection instead of copying it.
     */
    public void copyFrom(GradeItem source) {
        this.id = source.id;
        this.name = source.name;
        this.selected = false;
    }
}
