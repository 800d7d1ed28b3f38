/*
 * Holds one nominal entry: an id, a display name and a selection flag. It can be built from
 * values, from a database cursor row or from a Parcel, and entries sort by ascending id. The
 * Parcel form writes the id, the name and the flag in that order, with the flag stored as the int
 * 1 or 0.
 */
package com.ralnerex;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class NominalItem implements Parcelable, Comparable {
    long id;
    String name;
    boolean selected;

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException when the argument is not a NominalItem.
        return compareById((NominalItem)another);
    }

    public NominalItem() {
        this(0, "", false);
    }

    public NominalItem(long id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    /**
     * The read order must match writeToParcel exactly: long, string, then int.
     */
    public NominalItem(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.selected = in.readInt() == 1;
    }

    /**
     * Reads the "_id" and "nominal_name" columns. An entry loaded from the database always starts
     * unselected.
     */
    public NominalItem(Cursor cursor) {
        this.id = Database.getLongValue(cursor,
                cursor.getColumnIndex("_id"));
        this.name = Database.getStringValue(cursor,
                cursor.getColumnIndex("nominal_name"));
        this.selected = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.selected ? 1 : 0);
    }

    public static final Parcelable.Creator<NominalItem> CREATOR = new Parcelable.Creator<NominalItem>() {

        @Override
        public NominalItem createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public NominalItem[] newArray(int size) {
            return createArray(size);
        }

        public NominalItem fromParcel(Parcel in) {
            return new NominalItem(in);
        }

        public NominalItem[] createArray(int size) {
            return new NominalItem[size];
        }
    };

    @Override
    public String toString() {
        return name;
    }

    /**
     * Orders entries by ascending id.
     */
    public int compareById(NominalItem other) {
        // Long.compare avoids the overflow that subtracting two large long ids could cause.
        return Long.compare(this.id, other.id);
    }

    /**
     * Copies the id and the name but always clears selected rather than copying it.
     */
    public void copyFrom(NominalItem other) {
        this.id = other.id;
        this.name = other.name;
        this.selected = false;
    }
}
