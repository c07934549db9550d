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
}
