// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSRect: an origin and a size.
package com.apple.cocoa.foundation;

public class NSRect {
    private final NSPoint origin;
    private final NSSize size;

    public NSRect(float x, float y, float width, float height) {
        origin = new NSPoint(x, y);
        size = new NSSize(width, height);
    }

    public NSPoint origin() {
        return origin;
    }

    public NSSize size() {
        return size;
    }

    public float x() {
        return origin.x();
    }

    public float y() {
        return origin.y();
    }

    public float width() {
        return size.width();
    }

    public float height() {
        return size.height();
    }

    public boolean equals(Object other) {
        return other instanceof NSRect && origin.equals(((NSRect) other).origin) && size.equals(((NSRect) other).size);
    }

    public int hashCode() {
        return 31 * origin.hashCode() + size.hashCode();
    }
}
