// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSMutableDictionary: an NSDictionary that can change.
package com.apple.cocoa.foundation;

import java.util.LinkedHashMap;

public class NSMutableDictionary extends NSDictionary {
    public NSMutableDictionary() {
    }

    public void setObjectForKey(Object value, Object key) {
        put(value, key);
    }

    // Replaces the contents with those of the other dictionary.
    public void setDictionary(NSDictionary dictionary) {
        LinkedHashMap<Object, Object> copy = new LinkedHashMap<>(dictionary.map);
        map.clear();
        map.putAll(copy);
    }
}
