/*
 * Holds one catalog entry as int and string attributes plus a list of MonetaField rows, and makes
 * it Parcelable by writing and reading every field in one fixed order. Construction fills any
 * empty image name from category or country and sortIndex. Items sort by group, then by sortIndex.
 * matchesFilter runs three checks in turn, and its numeric check rewrites each row's active flag
 * as a side effect. copy keeps only rows with year 0 or active set, so after matchesFilter it
 * carries just the rows that passed.
 */
package com.ralnerex;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lormetix.common.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * compareTo accepts Object but casts its argument, so comparing with anything other than a
 * MonetaItem throws ClassCastException.
 */
public class MonetaItem implements Parcelable, Comparable<Object> {

    int country;
    /**
     * When positive, category replaces country as the folder part of generated image names.
     */
    int category;
    /**
     * Second sort key after group, and the second part of generated image names.
     */
    int sortIndex;
    /**
     * First sort key, and the value tested by the nominal filter "1".
     */
    int group;
    String name;
    String nameAlt;
    String imageObvName;// Obverse image name
    String imageRevName;// Reverse image name
    String descriptionObv;
    String legendObv;
    String descriptionRev;
    String legendRev;
    String edge;
    String catalogNum;
    String weight;
    String mint;
    String diameter;
    String material;
    String fineness;

    /**
     * Each row's year is tested by the numeric filter, which rewrites the row's active flag; copy
     * reads that flag to decide which rows to keep.
     */
    List<MonetaField> fields;

    @Override
    public int compareTo(Object o) {
        // A null argument throws NullPointerException when compareByGroup reads its group.
        MonetaItem mi = (MonetaItem) o;
        return compareByGroup(mi);
    }

    public MonetaItem() {
        // Every string starts empty rather than null, which fillImageNames and containsText need;
        // the image names are then generated from folder 0 and sortIndex 0.
        this(0, 0, 0, "", "", "", "", "", "", "", "", "", "", "", "", 0, "", "", "");
    }

    /**
     * Callers must pass arguments in this order, which differs from the field order: group and
     * fineness come near the end. imageObvName and imageRevName must be non-null because
     * fillImageNames calls isEmpty on them.
     */
    public MonetaItem(int sortIndex, int country, int category, String name, String nameAlt,
                      String descriptionObv, String descriptionRev, String legendObv,
                      String legendRev, String edge, String catalogNum, String weight,
                      String mint, String diameter, String material, int group, String fineness,
                      String imageObvName, String imageRevName) {
        this.sortIndex = sortIndex;
        this.country = country;
        this.category = category;
        this.name = name;
        this.nameAlt = nameAlt;
        this.fineness = fineness;
        this.descriptionObv = descriptionObv;
        this.descriptionRev = descriptionRev;
        this.legendObv = legendObv;
        this.legendRev = legendRev;
        this.edge = edge;
        this.catalogNum = catalogNum;
        this.weight = weight;
        this.mint = mint;
        this.diameter = diameter;
        this.material = material;
        this.group = group;
        this.imageObvName = imageObvName;
        this.imageRevName = imageRevName;

        // Runs after country, category and sortIndex are set because the generated image names are
        // built from them.
        fillImageNames();

        fields = new ArrayList<>();
    }

    /**
     * Reads in exactly the order writeToParcel writes; swapping two reads of the same type would
     * silently put values in the wrong fields. fillImageNames is not called, so image names come
     * back as they were written.
     */
    protected MonetaItem(Parcel in) {
        this.country = in.readInt();
        this.category = in.readInt();
        this.sortIndex = in.readInt();
        this.name = in.readString();
        this.nameAlt = in.readString();
        this.fineness = in.readString();
        this.descriptionObv = in.readString();
        this.legendObv = in.readString();
        this.descriptionRev = in.readString();
        this.legendRev = in.readString();
        this.edge = in.readString();
        this.catalogNum = in.readString();
        this.imageObvName = in.readString();
        this.imageRevName = in.readString();
        this.mint = in.readString();
        this.weight = in.readString();
        this.diameter = in.readString();
        this.material = in.readString();
        this.group = in.readInt();
        this.fields = in.createTypedArrayList(MonetaField.CREATOR);
    }

    /**
     * Only empty names are replaced, so explicit names survive and a second call changes nothing.
     * Example: category 12 with country 5 uses folder 12; category 0 with country 5 uses folder 5.
     */
    public void fillImageNames() {
        // A positive category takes precedence over the country in the file name.
        int folder = this.category > 0 ? this.category : this.country;
        String fileName = AppUtils.formatWithLeadingZeros(folder, 2) +
                AppUtils.formatWithLeadingZeros(sortIndex, 2);

        if (imageObvName.isEmpty())
            imageObvName = "o" + fileName;  //  o<folder><sort_index>
        if (imageRevName.isEmpty())
            imageRevName = "r" + fileName;
    }

    public void addField(MonetaField field) {
        fields.add(field);
    }

    /**
     * Plain int subtraction, so the sign gives the order. Example: groups 2 and 1 give 1; in equal
     * groups, sortIndex 4 against 6 gives -2.
     */
    public int compareByGroup(MonetaItem o) {
        int result = group - o.group;

        return result == 0 ? sortIndex - o.sortIndex : result;
    }

    @Override
    public String toString() {
        return name;
    }

    public int getFieldCount() {
        return fields.size();
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException from List.get.
     */
    public MonetaField getField(int position) {
        return fields.get(position);
    }

    /**
     * Rebuilds items through the Parcel constructor, so the read order there must stay in step
     * with writeToParcel.
     */
    public static final Creator<MonetaItem> CREATOR = new Creator<MonetaItem>() {
        @Override
        public MonetaItem createFromParcel(Parcel in) {
            return new MonetaItem(in);
        }

        @Override
        public MonetaItem[] newArray(int size) {
            return new MonetaItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read in MonetaItem(Parcel)
        dest.writeInt(country);
        dest.writeInt(category);
        dest.writeInt(sortIndex);
        dest.writeString(name);
        dest.writeString(nameAlt);
        dest.writeString(fineness);
        dest.writeString(descriptionObv);
        dest.writeString(legendObv);
        dest.writeString(descriptionRev);
        dest.writeString(legendRev);
        dest.writeString(edge);
        dest.writeString(catalogNum);
        dest.writeString(imageObvName);
        dest.writeString(imageRevName);
        dest.writeString(mint);
        dest.writeString(weight);
        dest.writeString(diameter);
        dest.writeString(material);
        dest.writeInt(group);

        // Read back with MonetaField.CREATOR, so MonetaField must write and read its own fields in
        // matching order.
        dest.writeTypedList(fields);
    }

    /**
     * Only the item's strings are lowercased, so key must already be lowercase. Legends are
     * lowercased with legendLocale and all other fields with textLocale. All strings must be
     * non-null.
     */
    public boolean containsText(String key, Locale legendLocale, Locale textLocale) {
        // Evaluation stops at the first string that contains key. An empty key matches every item,
        // since every string contains the empty string.
        boolean result;

        // Перечисляем все строки, которые можно искать key
        result = name.toLowerCase(textLocale).contains(key) ||
                nameAlt.toLowerCase(textLocale).contains(key) ||
                descriptionObv.toLowerCase(textLocale).contains(key) ||
                descriptionRev.toLowerCase(textLocale).contains(key) ||
                legendObv.toLowerCase(legendLocale).contains(key) ||
                legendRev.toLowerCase(legendLocale).contains(key) ||
                edge.toLowerCase(textLocale).contains(key) ||
                catalogNum.toLowerCase(textLocale).contains(key) ||
                weight.toLowerCase(textLocale).contains(key) ||
                mint.toLowerCase(textLocale).contains(key) ||
                diameter.toLowerCase(textLocale).contains(key) ||
                material.toLowerCase(textLocale).contains(key) ||
                fineness.toLowerCase(textLocale).contains(key);

        return result;
    }

    /**
     * All non-empty keys must be found, each possibly in a different string. Null or empty keys
     * are skipped, so an empty array, or one holding only empty keys, gives true. Example:
     * {"gold", "", "1900"} matches only if both "gold" and "1900" occur somewhere in the item.
     */
    public boolean containsAllTexts(String[] keys, Locale legendLocale, Locale textLocale) {
        boolean result = true;

        for(String key : keys) {
            if(!TextUtils.isEmpty(key)) {
                result = containsText(key, legendLocale, textLocale);
                if(!result)
                    return result;
            }
        }

        return result;
    }

    public void clearFields() {
        fields.clear();
    }

    public boolean matchesFilter(FilterQuery query, Locale legendLocale, Locale textLocale) {
        // Filter "1" tests group, "2" tests numeric fields and "3" tests text. The checks
        // short-circuit, so the numeric check, which sets MonetaField.active, runs only when the
        // nominal check passes.
        boolean result = matchesNominalField(query.findFieldByName("1"), this.group);

        if(!result)
            return result;

        result = matchesNumericField(query.findFieldByName("2"));

        if(!result)
            return result;

        result = matchesTextField(query.findFieldByName("3"), legendLocale, textLocale);

        return result;
    }

    /**
     * A missing text filter passes every item.
     */
    private boolean matchesTextField(FilterField field, Locale legendLocale, Locale textLocale) {
        boolean result = true;

        if(field != null) {
            // The query is lowercased with both locales because item strings are lowercased with
            // either one. Splitting on "&" turns it into keys that must all be found.
            String value = field.getFromValue().toLowerCase(textLocale).toLowerCase(legendLocale);
            String[] columns = AppUtils.splitTrimmed(value, "&", false);

            result = containsAllTexts(columns, legendLocale, textLocale);
        }

        return result;
    }

    /**
     * A missing numeric filter marks every row active and passes the item. A filter whose operator
     * is 0 or lacks a value, other than operators 9 and 10, leaves every active flag untouched and
     * passes.
     */
    private boolean matchesNumericField(FilterField field) {
        boolean result = true;

        if(field != null) {
            int op1 = field.getMinCode();
            int op2 = field.getMaxCode();
            int startRange = 0, endRange = 0;
            // The check is active only with an operator and a value, or for operators 9/10, which
            // need no value. A value must parse as an int, or parseInt throws.
            if ((op1 > 0 && field.getFromValue().length() > 0) || op1 == 9 || op1 == 10) {
                // Operators 9 and 10 with an empty value compare against 0.
                startRange = field.getFromValue().length() > 0 ? Integer.parseInt(field.getFromValue()) : 0;

                boolean isBetween = false;

                // A second bound is applied only when getMaxValue() is positive and a to-value is
                // given, and then both operators must hold. Example: op1 7 from 1900, op2 4 to
                // 1910: year 1905 passes, year 1915 fails.
                if (field.getMaxValue() > 0 && field.getToValue().length() > 0) {
                    endRange = Integer.parseInt(field.getToValue());
                    isBetween = true;
                }

                // Clears marks left by an earlier query before the new pass sets them.
                for (int i = 0; i < fields.size(); i++) {
                    fields.get(i).active = false;
                }

                result = true;
                boolean matchedAny = false;

                // Every typed field is tested, so all matching rows stay. Type-0 fields are always
                // kept. The result is true only if some typed field matched, or if there are no
                // typed fields.
                for (int i = 0; i < fields.size(); i++) {
                    MonetaField mf = fields.get(i);

                    if (mf.year > 0) {
                        int mfValue = mf.year;

                        result = compareOperator(op1, mfValue, startRange);
                        if (isBetween && result) {
                            result = compareOperator(op2, mfValue, endRange);
                        }

                        mf.active = result;

                        if (result == true) {
                            matchedAny = true;
                        }
                    } else {
                        mf.active = true;
                    }
                }
                result = result || matchedAny;
            }
        } else {
            // With no numeric filter every row is kept, so copy keeps all of them.
            for (MonetaField mf : fields) {
                mf.active = true;
            }
        }

        return result;
    }

    /**
     * Operators 3 to 10 compare mfValue with bound; any other code, including 0, yields true.
     * Example: op 5 with year 1900 and bound 1900 gives true.
     */
    private boolean compareOperator(int op, int mfValue, int bound) {
        boolean result = true;

        if(op == 3) {
            result = mfValue < bound;
        } else if(op == 4) {
            result = mfValue <= bound;
        } else if(op == 5) {
            result = mfValue == bound;
        } else if(op == 6) {
            result = mfValue != bound;
        } else if(op == 7) {
            result = mfValue >= bound;
        } else if(op == 8) {
            result = mfValue > bound;
        } else if(op == 9) {
            // Is Null
            result = mfValue == 0;
        } else if(op == 10) {
            // Is not Null
            result = mfValue != 0;
        }

        return result;
    }

    /**
     * The from-value only decides whether the filter applies; the selected ids come from the
     * comma-separated to-value. Example: to-value "2,5" with group 5 gives true for op 5 and false
     * for op 6. Op 9 always fails because group is an int, and op 10 and any other code pass.
     */
    private boolean matchesNominalField(FilterField field, int fieldValue) {
        boolean result = true;

        if(field != null) {
            int op = field.getMinCode();

            if((op <= 0 || field.getFromValue().length() <= 0) && op != 9 && op != 10)
                return result;

            int[] fieldSelectedIds = AppUtils.parseIntArray(field.getToValue().split(","));


            if(op == 5) {
                // Contains
                result = containsValue(fieldSelectedIds, fieldValue);
            } else if(op == 6) {
                // Does not contain
                result = !(containsValue(fieldSelectedIds, fieldValue));
            } else if(op == 9) {
                // Is Null
                result = false;
            }
        }

        return result;
    }

    /**
     * Linear scan that stops at the first match; an empty array gives false.
     */
    private boolean containsValue(int[] array, int value) {
        boolean result = false;

        for (int fc : array) {
            if(fc == value) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * The default constructor gives the copy its own empty row list, so adding rows never changes
     * the source. String fields are shared.
     */
    public MonetaItem copy() {
        MonetaItem mi = new MonetaItem();

        mi.sortIndex = sortIndex;
        mi.country = country;
        mi.category = category;
        mi.name = name;
        mi.nameAlt = nameAlt;
        mi.fineness = fineness;
        mi.descriptionObv = descriptionObv;
        mi.legendObv = legendObv;
        mi.descriptionRev = descriptionRev;
        mi.legendRev = legendRev;
        mi.edge = edge;
        mi.catalogNum = catalogNum;
        // These are assigned after the default constructor, so the names it generated for country 0
        // are overwritten.
        mi.imageObvName = imageObvName;
        mi.imageRevName = imageRevName;
        mi.mint = mint;
        mi.weight = weight;
        mi.diameter = diameter;
        mi.material = material;
        mi.group = group;

        for(int i = 0; i < fields.size(); i++) {
            MonetaField srcField = fields.get(i);

            // Rows with year 0 are always kept; typed rows are kept only if the last numeric
            // filter marked them active, and each kept row is copied with MonetaField.copy.
            if(srcField.year == 0 || srcField.active)
                mi.fields.add(srcField.copy());
        }

        return mi;
    }
}
