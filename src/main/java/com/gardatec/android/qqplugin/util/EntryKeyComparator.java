/*
 * Orders Map.Entry objects by the natural String order of their keys.
 */
package com.gardatec.android.qqplugin.util;

import java.util.Comparator;
import java.util.Map;

final class EntryKeyComparator implements Comparator {

    public int compareEntryKeys(Map.Entry<String, String> e1, Map.Entry<String, String> e2){
        return  e1.getKey().toString().compareTo(e2.getKey().toString());
    }

    @Override
    public int compare(Object o1, Object o2) {
        // The raw arguments are cast to entries, so anything that is not a Map.Entry throws
        // ClassCastException.
        return compareEntryKeys((Map.Entry<String, String>)o1, (Map.Entry<String, String>)o2);
    }

}
