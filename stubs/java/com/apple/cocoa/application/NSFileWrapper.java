// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSFileWrapper: a file whose icon is an image named after it.
package com.apple.cocoa.application;

public class NSFileWrapper {
    private final String path;

    /**
     * Nothing is read from the file and serializable is ignored, while Cocoa loads the file's
     * contents.
     */
    public NSFileWrapper(String path, boolean serializable) {
        this.path = path;
    }

    // There are no icons here: an image of the file, named by its path.
    public NSImage icon() {
        return new NSImage(path, true);
    }
}
