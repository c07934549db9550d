// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSRect: an origin and a size.
package com.apple.cocoa.foundation;

/**
 * An immutable origin point and size; the four getters read through them.
 */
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
}
