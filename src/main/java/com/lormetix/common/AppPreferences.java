/*
 * Keeps one shared registry of ListIdentifier objects by id, so one screen can set a list's
 * changed flag and another can read it later. All access goes through the single instance made on
 * first use. Every method locks that instance, so threads see one consistent map.
 */
package com.lormetix.common;

import java.util.HashMap;
import java.util.Map;

// Changed flags of the registered lists, kept in memory for the life of the process.
public class AppPreferences {

    private static AppPreferences instance;
    private final Map<Integer, ListIdentifier> lists = new HashMap<>();

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    // A list registered again keeps its flag.
    public synchronized void register(ListIdentifier list) {
        if (!lists.containsKey(list.id)) {
            lists.put(list.id, list);
        }
    }

    public synchronized boolean isChanged(int id) {
        ListIdentifier list = lists.get(id);
        // An id never registered or set reads as unchanged.
        return list != null && list.changed;
    }

    public synchronized void setChanged(int id, boolean changed) {
        ListIdentifier list = lists.get(id);
        // An unknown id gets its own entry here, so a later register of that id is ignored and
        // this flag stays.
        if (list == null) {
            list = new ListIdentifier(id);
            lists.put(id, list);
        }
        list.changed = changed;
    }
}
