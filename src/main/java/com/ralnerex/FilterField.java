/*
 * Describes one filter field: key, title, type, from/to text values, integer min and max settings
 * and a hint, and travels between components as a Parcelable. From the type and the min/max
 * settings it derives a list-type flag and two codes, recomputed whenever min or max is set. Only
 * the eight constructor arguments go into the parcel; the derived values are rebuilt by the
 * constructor on read.
 */
package com.ralnerex;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterField implements Parcelable {
    private String key = "";
    private String title = "";
    private FieldType type;
    private String fromValue = "";
    private String toValue = "";
    private int minValue = 0;
    private int maxValue = 0;
    private String hint = "";
    // extra fields
    private boolean listType = false;
    private int minCode = 0;
    private int maxCode = 0;

    public FilterField(String key, String title, FieldType type, String fromValue, String toValue, int minValue, int maxValue, String hint) {
        this.key = key;
        this.title = title;
        this.type = type;
        this.fromValue = fromValue;
        this.toValue = toValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.hint = hint;
        // listType must be set before the codes, because computeCode branches on it first.
        this.listType = computeListType();
        this.minCode = computeCode(minValue, true);
        this.maxCode = computeCode(maxValue, false);
    }

    public FilterField(String key, String title, FieldType type) {
        this(key, title, type, "", "", 0, 0, "");
    }

    public static final Parcelable.Creator<FilterField> CREATOR = new Parcelable.Creator<FilterField>() {

        @Override
        public FilterField createFromParcel(Parcel source) {
            return new FilterField(source);
        }

        @Override
        public FilterField[] newArray(int size) {
            return new FilterField[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes: key, title, type name, from, to, min, max, hint.
     * Java evaluates the arguments left to right, which keeps that order.
     */
    public FilterField(Parcel source) {
        this(source.readString(), source.readString(), FieldType.valueOf(source.readString()),
                source.readString(), source.readString(), source.readInt(), source.readInt(),
                source.readString());
    }

    /**
     * Maps a min or max setting to a code by type. List types: 1 and 2 become 5 and 6, 0 stays 0,
     * anything else adds 6 (3 gives 9). Integer, float and date: a min of 1 or 2 adds 4, 3 and 4
     * pass through, 5 or more adds 2 (5 gives 7), 0 or less gives 0; a max of 0 gives 0, otherwise
     * adds 2. String passes the value through; embedded string maps 1 to 11. Image gives 0.
     */
    private int computeCode(int value, boolean isMin) {
        int result = 0;
        if (this.listType) {
            if ((value >= 1) && (value <= 2))
                result = value + 4;
            else
                if (value == 0)
                    result = 0;
                else
                    result = value + 6;
        } else {
            if (this.type.equals(FieldType.ftInteger) || this.type.equals(FieldType.ftFloat) || this.type.equals(FieldType.ftDate)) {
                if (isMin) {
                    if ((value >= 1) && (value <= 2))
                        result = value + 4;
                    else if ((value >= 3) && (value <= 4))
                        result = value;
                    else if (value >= 5)
                        result = value + 2;
                    else
                        result = 0;
                } else {
                    if (value == 0)
                        result = 0;
                    else
                        result = value + 2;
                }
            } else if (this.type.equals(FieldType.ftString))
                result = value;
            else if (this.type.equals(FieldType.ftEmbededString)) {
                result = value;
                if (value == 1)
                    result = 11;
            }
        }
        return result;
    }

    /**
     * Goes through the full constructor, so the copy gets its own recomputed list flag and codes.
     */
    public FilterField copy() {
        return new FilterField(this.key, this.title, this.type, this.fromValue, this.toValue, this.minValue, this.maxValue, this.hint);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.title);
        // Written as the type's string form and read back with FieldType.valueOf, so that string
        // must match the constant's name.
        dest.writeString(this.type.toString());
        dest.writeString(this.fromValue);
        dest.writeString(this.toValue);
        dest.writeInt(this.minValue);
        dest.writeInt(this.maxValue);
        dest.writeString(this.hint);
    }

    private boolean computeListType() {
        // Any type other than the six listed counts as a list type.
        return !(this.type.equals(FieldType.ftString) || this.type.equals(FieldType.ftInteger) || this.type.equals(FieldType.ftFloat) || this.type.equals(FieldType.ftDate) || this.type.equals(FieldType.ftEmbededString) || this.type.equals(FieldType.ftImage));
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getFromValue() {
        return fromValue;
    }

    public void setFromValue(String fromValue) {
        this.fromValue = fromValue;
    }

    public String getToValue() {
        return toValue;
    }

    public void setToValue(String toValue) {
        this.toValue = toValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Each setter keeps its code in step with the value.
        this.minCode = computeCode(this.minValue, true);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        this.maxCode = computeCode(this.maxValue, false);
    }

    public FieldType getType() {
        return type;
    }

    public boolean isListType() {
        return listType;
    }

    public int getMinCode() {
        return minCode;
    }

    public int getMaxCode() {
        return maxCode;
    }
}
