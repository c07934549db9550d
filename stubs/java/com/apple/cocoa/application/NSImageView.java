// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSImageView: holds the image it shows.
package com.apple.cocoa.application;

public class NSImageView extends NSControl {
    NSImage image;

    public void setImage(NSImage i) {
        image = i;
    }

    String consoleValue() {
        return (image == null || image.name() == null) ? "blank" : "[" + image.name() + "]";
    }
}
