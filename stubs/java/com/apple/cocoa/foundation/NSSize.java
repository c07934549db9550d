// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSSize: a width, height value.
package com.apple.cocoa.foundation;

public class NSSize {
    private final float width;
    private final float height;

    public NSSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public boolean equals(Object other) {
        return other instanceof NSSize && Float.compare(width, ((NSSize) other).width) == 0
                && Float.compare(height, ((NSSize) other).height) == 0;
    }

    public int hashCode() {
        return 31 * Float.hashCode(width) + Float.hashCode(height);
    }
}
