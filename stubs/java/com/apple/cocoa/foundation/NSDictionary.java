// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSDictionary: an insertion-ordered map compared by contents.
package com.apple.cocoa.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class NSDictionary extends NSObject {
    final LinkedHashMap<Object, Object> map = new LinkedHashMap<>();

    public NSDictionary() {
    }

    public NSDictionary(Object value, Object key) {
        put(value, key);
    }

    public NSDictionary(Object[] objects, Object[] keys) {
        if (objects.length != keys.length) {
            throw new IllegalArgumentException("NSDictionary: " + objects.length + " objects for " + keys.length + " keys");
        }
        for (int i = 0; i < keys.length; i++) {
            put(objects[i], keys[i]);
        }
    }

    // Cocoa refuses nil keys and values.
    void put(Object value, Object key) {
        if (value == null || key == null) {
            throw new IllegalArgumentException("NSDictionary: null " + (key == null ? "key" : "value for key " + key));
        }
        map.put(key, value);
    }

    public int count() {
        return map.size();
    }

    public Object objectForKey(Object key) {
        return key == null ? null : map.get(key);
    }

    // A snapshot of the keys, in insertion order.
    public Enumeration<Object> keyEnumerator() {
        return Collections.enumeration(new ArrayList<>(map.keySet()));
    }

    // Entries are compared in this dictionary's insertion order, so a file's "File" is compared
    // before its "Parent".
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof NSDictionary) || ((NSDictionary) other).count() != count()) {
            return false;
        }
        Map<Object, Object> them = ((NSDictionary) other).map;
        for (Map.Entry<Object, Object> e : map.entrySet()) {
            if (!e.getValue().equals(them.get(e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    // The count only: hashing the contents would recurse through a file's Parent.
    public int hashCode() {
        return count();
    }

    public String toString() {
        if (!NSArray.enterPrinting(this)) {
            return "{...}";
        }
        try {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<Object, Object> e : map.entrySet()) {
                b.append(e.getKey()).append(" = ").append(e.getValue()).append("; ");
            }
            return b.append("}").toString();
        } finally {
            NSArray.leavePrinting(this);
        }
    }
}
