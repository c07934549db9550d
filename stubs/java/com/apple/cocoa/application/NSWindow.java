// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSWindow: shown or closed, a delegate and a toolbar.
package com.apple.cocoa.application;

public class NSWindow {
    volatile boolean visible;
    Object delegate;
    String frameAutosaveName = "";
    NSToolbar toolbar;

    public void makeKeyAndOrderFront(Object sender) {
        visible = true;
    }

    public void close() {
        visible = false;
    }

    public String frameAutosaveName() {
        return frameAutosaveName;
    }

    public void setToolbar(NSToolbar t) {
        toolbar = t;
        t.build();
    }

    String consoleValue() {
        return (visible ? "open" : "closed") + (toolbar == null ? "" : ", toolbar: " + String.join(", ", toolbar.items.keySet()));
    }
}
