// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSPoint: an x, y value.
package com.apple.cocoa.foundation;

public class NSPoint {
    private final float x;
    private final float y;

    public NSPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }
}
