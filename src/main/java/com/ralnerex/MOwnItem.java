/*
 * Holds one owned collection item: catalog ids, price, grade, date, paths to obverse and reverse
 * image files, descriptions, and a few display-only fields. An item can be built from explicit
 * values, from a database cursor row or from a Parcel. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order and with the same types, so adding a field means
 * changing both. compareTo sorts by sortRank ascending and then by price descending. CREATOR lets
 * Android rebuild items passed through Intents, such as the "mown" extra sent to the detail
 * activity.
 */
package com.ralnerex;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class MOwnItem implements Parcelable, Comparable {
    long id;
    int country;
    int category;
    int mid;
    int rid;
    double price;
    long grade;
    long date;
    String obverse;
    String reverse;
    String description;
    String shortDescription;
    String mownTitle;

    /**
     * sortRank, notes and flags are not loaded from explicit values or a cursor. Those
     * constructors set them to 0, "" and 0; only the Parcel constructor restores stored values.
     */
    int sortRank;
    String notes;
    int flags;

    @Override
    public int compareTo(Object another) {
        return compareItems((MOwnItem)another);
    }

    public MOwnItem() {
        // The default item has id 0 and empty strings. MOwnDetailFragment.showItem treats an id of
        // 0 as no item.
        this(0, 0, 0, 0, 0, 0.0, 0, 0, "", "", "", "");
    }

    public MOwnItem(final long id, final int country, final int category, final int mid, final int rid, final double price, final long grade, final long date, final String obverse, final String reverse, final String description, final String shortDescription) {
        this.id = id;
        this.country = country;
        this.category = category;
        this.mid = mid;
        this.rid = rid;
        this.price = price;
        this.grade = grade;
        this.date = date;
        this.obverse = obverse;
        this.reverse = reverse;
        this.description = description;
        this.shortDescription = shortDescription;
        // mownTitle is not a parameter of this constructor, so explicitly built items always start
        // with an empty title.
        this.mownTitle = "";
        this.sortRank = 0;
        this.notes = "";
        this.flags = 0;
    }

    public MOwnItem(final Parcel in) {
        this.id = in.readLong();
        this.country = in.readInt();
        this.category = in.readInt();
        this.mid = in.readInt();
        this.rid = in.readInt();
        this.price = in.readDouble();
        this.grade = in.readLong();
        this.date = in.readLong();
        this.obverse = in.readString();
        this.reverse = in.readString();
        this.description = in.readString();
        this.shortDescription = in.readString();
        this.mownTitle = in.readString();
        this.sortRank = in.readInt();
        this.notes = in.readString();
        this.flags = in.readInt();
    }

    public MOwnItem(final Cursor cursor) {
        // Fields map to differently named columns: obverse and reverse come from "obv" and "rev",
        // and description comes from "mydescription".
        this.id = Database.getLongValue(cursor, cursor.getColumnIndex("_id"));
        this.country = Database.getIntValue(cursor, cursor.getColumnIndex("country"));
        this.category = Database.getIntValue(cursor, cursor.getColumnIndex("category"));
        this.mid = Database.getIntValue(cursor, cursor.getColumnIndex("mid"));
        this.rid = Database.getIntValue(cursor, cursor.getColumnIndex("rid"));
        this.price = Database.getDoubleValue(cursor, cursor.getColumnIndex("price"));
        this.grade = Database.getLongValue(cursor, cursor.getColumnIndex("grade"));
        this.date = Database.getLongValue(cursor, cursor.getColumnIndex("date"));
        this.obverse = Database.getStringValue(cursor, cursor.getColumnIndex("obv"));
        this.reverse = Database.getStringValue(cursor, cursor.getColumnIndex("rev"));
        this.description = Database.getStringValue(cursor, cursor.getColumnIndex("mydescription"));
        this.mownTitle = Database.getStringValue(cursor, cursor.getColumnIndex("mown_title"));
        // Only the value 1 hides the short description. In that case it is forced to "" and
        // "sdescription" is never read; any other value, including 0, reads it.
        final boolean notShowSd = Database.getIntValue(cursor, cursor.getColumnIndex("no_show_sd")) == 1;
        if (notShowSd) {
            this.shortDescription = "";
        } else {
            this.shortDescription = Database.getStringValue(cursor, cursor.getColumnIndex("sdescription"));
        }
        this.sortRank = 0;
        this.notes = "";
        this.flags = 0;
    }

    /**
     * Worked cases: ranks 1 and 2 return -1, so the lower rank comes first. With equal ranks,
     * prices 10.0 and 5.0 set rc to true and return -1, so the higher price comes first. Equal
     * ranks with equal prices return 0.
     */
    public int compareItems(final MOwnItem item) {
        boolean rc = false;
        if (this.sortRank != item.sortRank) {
            rc = this.sortRank < item.sortRank;
        } else {
            if (this.price == item.price)
                return 0;
            rc = this.price > item.price;
        }
        return (rc) ? -1 : 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order must match the read order in MOwnItem(Parcel) exactly. Strings and ints
        // must not be reordered.
        dest.writeLong(this.id);
        dest.writeInt(this.country);
        dest.writeInt(this.category);
        dest.writeInt(this.mid);
        dest.writeInt(this.rid);
        dest.writeDouble(this.price);
        dest.writeLong(this.grade);
        dest.writeLong(this.date);
        dest.writeString(this.obverse);
        dest.writeString(this.reverse);
        dest.writeString(this.description);
        dest.writeString(this.shortDescription);
        dest.writeString(this.mownTitle);
        dest.writeInt(this.sortRank);
        dest.writeString(this.notes);
        dest.writeInt(this.flags);
    }

    /**
     * Android uses CREATOR to rebuild items from a Parcel. createFromParcel delegates to the
     * Parcel constructor, and newArray allocates an array of the requested size.
     */
    public static final Creator<MOwnItem> CREATOR = new Creator<MOwnItem>() {
        @Override
        public MOwnItem createFromParcel(final Parcel source) {
            return fromParcel(source);
        }

        @Override
        public MOwnItem[] newArray(final int size) {
            return arrayOf(size);
        }

        public MOwnItem fromParcel(final Parcel parcel) {
            return new MOwnItem(parcel);
        }

        public MOwnItem[] arrayOf(final int size) {
            return new MOwnItem[size];
        }
    };
}
