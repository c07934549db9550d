// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSDrawer: open or closed.
package com.apple.cocoa.application;

public class NSDrawer {
    /**
     * The drawer changes at once, while Cocoa's drawer also passes through opening and closing
     * states.
     */
    boolean open;

    public void open() {
        open = true;
    }

    public void close() {
        open = false;
    }

    public void toggle(Object sender) {
        open = !open;
    }

    String consoleValue() {
        return open ? "open" : "closed";
    }
}
