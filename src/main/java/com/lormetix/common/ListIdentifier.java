/*
 * Pairs a fixed list id, which AppPreferences stores it under, with a changed flag that can be
 * set.
 */
package com.lormetix.common;

// A list whose data can change elsewhere; AppPreferences keeps its changed flag.
public class ListIdentifier {
    public final int id;
    public boolean changed;

    public ListIdentifier(int id) {
        this.id = id;
    }
}
