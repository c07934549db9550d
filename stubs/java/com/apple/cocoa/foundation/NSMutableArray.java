// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSMutableArray: an NSArray that can change.
package com.apple.cocoa.foundation;

import java.util.ArrayList;

public class NSMutableArray extends NSArray {
    public NSMutableArray() {
    }

    public NSMutableArray(Object object) {
        super(object);
    }

    public NSMutableArray(Object[] objects) {
        super(objects);
    }

    public NSMutableArray(NSArray array) {
        objects.addAll(array.objects);
    }

    public void addObject(Object object) {
        add(object);
    }

    // Removes every element equal to object.
    public void removeObject(Object object) {
        objects.removeIf(o -> o.equals(object));
    }

    public void removeObjectAtIndex(int index) {
        objects.remove(index);
    }

    public void removeAllObjects() {
        objects.clear();
    }

    public void setArray(NSArray array) {
        ArrayList<Object> copy = new ArrayList<>(array.objects);
        objects.clear();
        objects.addAll(copy);
    }
}
