// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSProgressIndicator: a value out of a maximum.
package com.apple.cocoa.application;

public class NSProgressIndicator extends NSView {
    double value, maxValue = 100;
    boolean animating;

    public void setMaxValue(double d) {
        maxValue = d;
    }

    public void setDoubleValue(double d) {
        value = d;
    }

    public void startAnimation(Object sender) {
        animating = true;
    }

    public void stopAnimation(Object sender) {
        animating = false;
    }

    String consoleValue() {
        return Math.round(value) + "/" + Math.round(maxValue) + (animating ? " (animating)" : "");
    }
}
