// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSFont: holds a name and a size.
package com.apple.cocoa.application;

public class NSFont {
    final String name;
    final float size;

    private NSFont(String name, float size) {
        this.name = name;
        this.size = size;
    }

    /**
     * A size of 0 stays 0 here, while Cocoa gives the default system font size.
     */
    public static NSFont systemFontOfSize(float size) {
        return new NSFont("System", size);
    }

    public static NSFont boldSystemFontOfSize(float size) {
        return new NSFont("System Bold", size);
    }
}
