/*
 * Generic base for an ordered list of items tied to an Android Context. Subclasses add items in
 * sequence and readers fetch them by position.
 */
package com.lormetix.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemList<T> {
    public final Context context;

    private int selectedIndex = -1;
    private final List<T> items = new ArrayList<T>();

    public ItemList(Context context) {
        this.context = context;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * An id that is negative or at least the count returns null instead of throwing. The long is
     * range-checked before the int cast, so large values cannot wrap.
     */
    public T getItem(long id) {
        return id >= 0L && id < items.size() ? items.get((int) id) : null;
    }

    /**
     * Returns the backing list itself, so changes made through it change this collection.
     */
    public List<T> getItems() {
        return items;
    }

    public void clear() {
        items.clear();
    }

    public void addItem(T item) {
        items.add(item);
    }

}
