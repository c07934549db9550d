// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSMenuItem: a title, a tag, a target and an action.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

public class NSMenuItem {
    String title = "";
    NSSelector action;
    Object target;
    int tag;

    public NSMenuItem() {
    }

    /**
     * keyEquivalent is ignored, while Cocoa keeps it as the item's shortcut.
     */
    public NSMenuItem(String title, NSSelector action, String keyEquivalent) {
        this.title = title;
        this.action = action;
    }

    public void setTarget(Object t) {
        target = t;
    }

    public void setTag(int t) {
        tag = t;
    }

    public int tag() {
        return tag;
    }

    public void setTitle(String t) {
        title = t;
    }
}
