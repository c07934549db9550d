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

    public boolean equals(Object other) {
        return other instanceof NSPoint && Float.compare(x, ((NSPoint) other).x) == 0
                && Float.compare(y, ((NSPoint) other).y) == 0;
    }

    public int hashCode() {
        return 31 * Float.hashCode(x) + Float.hashCode(y);
    }
}
