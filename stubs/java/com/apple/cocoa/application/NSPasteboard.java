// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSPasteboard: the property list of one dragged type.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;

public class NSPasteboard {
    private final String type;
    private final Object plist;

    NSPasteboard(String type, Object plist) {
        this.type = type;
        this.plist = plist;
    }

    public String availableTypeFromArray(NSArray types) {
        return types.containsObject(type) ? type : null;
    }

    public Object propertyListForType(String t) {
        return type.equals(t) ? plist : null;
    }
}
