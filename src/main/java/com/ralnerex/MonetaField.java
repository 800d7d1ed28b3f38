/*
 * Represents one catalog variant of an item: year, mint characters, mintage, four graded prices,
 * and flags for proof strikes and for hiding the short description. A field can be built from
 * explicit values, from a cursor row or from a Parcel. writeToParcel must match the Parcel
 * constructor field by field, with each boolean stored as an int, 1 or 0. compareTo sorts
 * non-proof variants before proof ones and then by ascending year. formatLabel builds the row
 * label used in lists and titles, and copy produces a field-by-field duplicate.
 */
package com.ralnerex;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class MonetaField implements Parcelable, Comparable {
    int rid;
    int year;
    String chars;
    long mintage;
    double priceF;
    double priceVf;
    double priceXf;
    double priceUnc;
    boolean proof;
    /**
     * When true, MonetaDetailFragment.openMownList leaves the item's fineness out of the title it
     * sends.
     */
    boolean noShowSd;
    /**
     * Loaded from the "mown_count" column and carried through Parcel and copy; the constructor
     * that takes explicit values sets it to 0.
     */
    int mownCount;
    boolean active;

    @Override
    public int compareTo(Object another) {
        return compareFields((MonetaField)another);
    }

    public MonetaField() {
        // A default field has empty chars, no prices and noShowSd set to true.
        this(0, 0, "", 0, 0.0, 0.0, 0.0, 0.0, false, true);
    }

    public MonetaField(final int rid, final int year, final String chars, final long mintage, final double priceF, final double priceVf, final double priceXf, final double priceUnc, final boolean proof, final boolean noShowSd) {
        this.rid = rid;
        this.year = year;
        this.chars = chars;
        this.mintage = mintage;
        this.priceF = priceF;
        this.priceVf = priceVf;
        this.priceXf = priceXf;
        this.priceUnc = priceUnc;
        this.proof = proof;
        this.noShowSd = noShowSd;
        this.mownCount = 0;
        this.active = true;
    }

    public MonetaField(final Parcel in) {
        this.rid = in.readInt();
        this.year = in.readInt();
        this.chars = in.readString();
        this.mintage = in.readLong();
        this.priceF = in.readDouble();
        this.priceVf = in.readDouble();
        this.priceXf = in.readDouble();
        this.priceUnc = in.readDouble();
        // Each boolean is decoded as value == 1, the inverse of the 1 or 0 written by
        // writeToParcel.
        this.proof = (in.readInt() == 1);
        this.noShowSd = (in.readInt() == 1);
        this.mownCount = in.readInt();
        this.active = (in.readInt() == 1);
    }

    public MonetaField(final Cursor cursor) {
        this.rid = Database.getIntValue(cursor, cursor.getColumnIndex("rid"));
        this.year = Database.getIntValue(cursor, cursor.getColumnIndex("year"));
        this.chars = Database.getStringValue(cursor, cursor.getColumnIndex("chars"));
        this.mintage = Database.getLongValue(cursor, cursor.getColumnIndex("mintage"));
        this.priceF = Database.getDoubleValue(cursor, cursor.getColumnIndex("price_f"));
        this.priceVf = Database.getDoubleValue(cursor, cursor.getColumnIndex("price_vf"));
        this.priceXf = Database.getDoubleValue(cursor, cursor.getColumnIndex("price_xf"));
        this.priceUnc = Database.getDoubleValue(cursor, cursor.getColumnIndex("price_unc"));
        // Only the value 1 counts as true; any other stored integer gives false.
        this.proof = Database.getIntValue(cursor, cursor.getColumnIndex("proof")) == 1;
        this.noShowSd = Database.getIntValue(cursor, cursor.getColumnIndex("no_show_sd")) == 1;
        this.mownCount = Database.getIntValue(cursor, cursor.getColumnIndex("mown_count"));
        // active is never read from the cursor; every field built here starts active.
        this.active = true;
    }

    /**
     * Worked cases: a non-proof 2005 field against a proof 2001 field gives rc = !false = true and
     * returns -1, so non-proof comes first. Two non-proof fields from 2001 and 2005 return -1. The
     * same proof flag with the same year returns 0, whatever chars differ.
     */
    public int compareFields(final MonetaField field) {
        boolean rc = false;
        if (this.proof == field.proof) {
            if (this.year == field.year)
                return 0;
            rc = (this.year < field.year);
        } else {
            rc = !this.proof;
        }
        return (rc) ? -1 : 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.rid);
        dest.writeInt(this.year);
        dest.writeString(this.chars);
        dest.writeLong(this.mintage);
        dest.writeDouble(this.priceF);
        dest.writeDouble(this.priceVf);
        dest.writeDouble(this.priceXf);
        dest.writeDouble(this.priceUnc);
        // Booleans are written as ints, 1 or 0, in the order proof, noShowSd, mownCount, active,
        // matching the reads in the Parcel constructor.
        dest.writeInt((this.proof) ? 1 : 0);
        dest.writeInt((this.noShowSd) ? 1 : 0);
        dest.writeInt(this.mownCount);
        dest.writeInt((this.active) ? 1 : 0);
    }

    public static final Creator<MonetaField> CREATOR = new Creator<MonetaField>() {
        @Override
        public MonetaField createFromParcel(final Parcel source) {
            return fromParcel(source);
        }

        @Override
        public MonetaField[] newArray(final int size) {
            return arrayOf(size);
        }

        public MonetaField fromParcel(final Parcel parcel) {
            return new MonetaField(parcel);
        }

        public MonetaField[] arrayOf(final int size) {
            return new MonetaField[size];
        }
    };

    public String formatLabel(final Context context) {
        // Example: year 2002, chars "A" and proof give "2002 A " followed by the proof string
        // resource. With empty chars and no proof the label is just "2002". chars must be
        // non-null, because its length is read.
        return String.valueOf(this.year) + ((this.chars.length() > 0) ? " " + this.chars : "") + ((this.proof) ? " " + context.getString(R.string.proof_en) : "");
    }

    /**
     * Starts from the default constructor and then overwrites every field. chars is assigned as
     * the same String reference, not a new string.
     */
    public MonetaField copy() {
        final MonetaField theCopy = new MonetaField();
        theCopy.rid = rid;
        theCopy.year = year;
        theCopy.chars = chars;
        theCopy.noShowSd = noShowSd;
        theCopy.mintage = mintage;
        theCopy.priceF = priceF;
        theCopy.priceVf = priceVf;
        theCopy.priceXf = priceXf;
        theCopy.priceUnc = priceUnc;
        theCopy.proof = proof;
        theCopy.mownCount = mownCount;
        theCopy.active = active;
        return theCopy;
    }
}
