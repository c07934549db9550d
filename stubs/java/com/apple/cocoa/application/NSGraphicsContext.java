// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSGraphicsContext: one shared context holding the image interpolation.
package com.apple.cocoa.application;

import java.awt.RenderingHints;

public class NSGraphicsContext {
    public static final int ImageInterpolationHigh = 3;
    /**
     * One context serves all threads and focus, unlike Cocoa's current context, which is per
     * thread.
     */
    private static final NSGraphicsContext current = new NSGraphicsContext();
    private int interpolation;

    public static NSGraphicsContext currentContext() {
        return current;
    }

    // 0 default, 1 none, 2 low, 3 high.
    public void setImageInterpolation(int i) {
        interpolation = i;
    }

    // The AWT interpolation hint for the interpolation set: 3 bicubic, 1 nearest neighbour, else bilinear.
    Object interpolationHint() {
        return interpolation == ImageInterpolationHigh ? RenderingHints.VALUE_INTERPOLATION_BICUBIC
                : interpolation == 1 ? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR
                : RenderingHints.VALUE_INTERPOLATION_BILINEAR;
    }
}
