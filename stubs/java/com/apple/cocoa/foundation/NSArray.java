// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSArray: an ordered list compared by contents.
package com.apple.cocoa.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class NSArray extends NSObject {
    public static final int NotFound = Integer.MAX_VALUE;

    // Collections being printed on this thread, so that cycles (a file's Parent) print as "...".
    private static final ThreadLocal<Set<Object>> PRINTING =
            ThreadLocal.withInitial(() -> Collections.newSetFromMap(new IdentityHashMap<>()));

    final ArrayList<Object> objects = new ArrayList<>();

    public NSArray() {
    }

    public NSArray(Object object) {
        add(object);
    }

    public NSArray(Object[] objects) {
        for (Object o : objects) {
            add(o);
        }
    }

    // Cocoa refuses nil elements.
    void add(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("NSArray: attempt to insert a null object");
        }
        objects.add(object);
    }

    public static NSArray componentsSeparatedByString(String string, String separator) {
        NSArray result = new NSArray();
        int start = 0;
        int at;
        while (!separator.isEmpty() && (at = string.indexOf(separator, start)) >= 0) {
            result.objects.add(string.substring(start, at));
            start = at + separator.length();
        }
        result.objects.add(string.substring(start));
        return result;
    }

    public int count() {
        return objects.size();
    }

    public Object objectAtIndex(int index) {
        return objects.get(index);
    }

    public boolean containsObject(Object object) {
        return indexOfObject(object) != NotFound;
    }

    public int indexOfObject(Object object) {
        int i = object == null ? -1 : objects.indexOf(object);
        return i < 0 ? NotFound : i;
    }

    public boolean equals(Object other) {
        return other == this || (other instanceof NSArray && objects.equals(((NSArray) other).objects));
    }

    // The count only: hashing the contents would recurse through a file's Parent.
    public int hashCode() {
        return count();
    }

    public String toString() {
        if (!enterPrinting(this)) {
            return "(...)";
        }
        try {
            StringBuilder b = new StringBuilder("(");
            for (int i = 0; i < objects.size(); i++) {
                b.append(i > 0 ? ", " : "").append(objects.get(i));
            }
            return b.append(")").toString();
        } finally {
            leavePrinting(this);
        }
    }

    static boolean enterPrinting(Object collection) {
        return PRINTING.get().add(collection);
    }

    static void leavePrinting(Object collection) {
        PRINTING.get().remove(collection);
    }
}
