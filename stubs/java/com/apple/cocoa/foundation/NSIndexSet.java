// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSIndexSet: a sorted set of row indexes.
package com.apple.cocoa.foundation;

import java.util.SortedSet;
import java.util.TreeSet;

public class NSIndexSet extends NSObject {
    private final TreeSet<Integer> indexes;

    public NSIndexSet(SortedSet<Integer> indexes) {
        this.indexes = new TreeSet<>(indexes);
    }

    public int count() {
        return indexes.size();
    }

    // -1 when empty.
    public int lastIndex() {
        return indexes.isEmpty() ? -1 : indexes.last();
    }

    // The greatest index below the given one, or -1 when none.
    public int indexLessThanIndex(int index) {
        Integer lower = indexes.lower(index);
        return lower == null ? -1 : lower;
    }
}
