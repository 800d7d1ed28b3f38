/*
 * Parcelable value object holding a numeric code, a name, a short name and an image string.
 * Instances sort case-insensitively by name and print as their name.
 */
package com.ralnerex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Uses raw Comparable, so compareTo casts its argument and throws ClassCastException for anything
 * but a Country.
 */
public class Country implements Parcelable, Comparable {

    int code;
    String name;
    String shortName;
    String image;

    @Override
    public int compareTo(Object another) {
        Country c = (Country)another;
        return compareName(c);
    }

    public Country() {
        // Defaults to code 0 and empty strings, so compareName and toString never see null here.
        this(0, "", "", "");
    }

    public Country(int code, String name, String shortName, String image) {
        this.code = code;
        this.name = name;
        this.shortName = shortName;
        this.image = image;
    }

    /**
     * The read order must match writeToParcel exactly: code, name, short name, then image.
     */
    public Country(Parcel in) {
        code   = in.readInt();
        name        = in.readString();
        shortName   = in.readString();
        image = in.readString();
    }

    public int compareName(Country c) {
        // Case-insensitive, so "austria" sorts before "Brazil".
        return this.name.compareToIgnoreCase(c.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.name);
        dest.writeString(this.shortName);
        dest.writeString(this.image);
    }

    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {

        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    @Override
    public String toString() {
        // Returns only the name, so adapters that call toString display the name.
        return name;
    }

}
