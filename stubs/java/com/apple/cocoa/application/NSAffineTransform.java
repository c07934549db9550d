// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSAffineTransform: a scale that applies to sizes.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSize;

public class NSAffineTransform {
    private float sx = 1, sy = 1;

    public static NSAffineTransform transform() {
        return new NSAffineTransform();
    }

    public void scaleXYBy(float x, float y) {
        sx *= x;
        sy *= y;
    }

    public NSSize transformSize(NSSize s) {
        return new NSSize(s.width() * sx, s.height() * sy);
    }
}
