// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSColor: named colours that only hold their name.
package com.apple.cocoa.application;

/**
 * Each colour holds only its name, not the colour components that Cocoa colours carry.
 */
public class NSColor {
    static final NSColor selectedControlColor = new NSColor("selectedControlColor");
    private static final NSColor white = new NSColor("white"), black = new NSColor("black"),
        secondarySelected = new NSColor("secondarySelectedControlColor");
    private final String name;

    private NSColor(String name) {
        this.name = name;
    }

    public static NSColor whiteColor() {
        return white;
    }

    public static NSColor blackColor() {
        return black;
    }

    public static NSColor secondarySelectedControlColor() {
        return secondarySelected;
    }

    public String toString() {
        return name;
    }
}
