/*
 * Carries a category's display name and year between screens as a Parcelable. toString gives the
 * name, which is the text ArrayAdapter rows show.
 */
package com.ralnerex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A catalog part of a country: its name and the year that names its asset folder. The empty item
 * has year 0 and stands for the country's own catalog.
 */
public class CategoryItem implements Parcelable {
    String name;
    int year;

    public CategoryItem() {
        this("", 0);
    }

    public CategoryItem(String name, int year) {
        this.name = name;
        this.year = year;
    }

    public CategoryItem(Parcel in) {
        // Reads fields in the order writeToParcel writes them, name then year; the two methods
        // must change together.
        name = in.readString();
        year = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(year);
    }

    /**
     * CREATOR rebuilds items from a Parcel, which Parcelable extras require.
     */
    public static final Parcelable.Creator<CategoryItem> CREATOR = new Parcelable.Creator<CategoryItem>() {

        public CategoryItem createFromParcel(Parcel in) {
            return new CategoryItem(in);
        }

        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };

    @Override
    public String toString() {
        return name;
    }
}
