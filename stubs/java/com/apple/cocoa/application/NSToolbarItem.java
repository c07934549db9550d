// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSToolbarItem: a label, an image, a target and an action.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

public class NSToolbarItem {
    final String identifier;
    String label, paletteLabel, toolTip;
    NSImage image;
    Object target;
    NSSelector action;

    public NSToolbarItem(String identifier) {
        this.identifier = identifier;
    }

    public void setLabel(String s) {
        label = s;
    }

    public void setPaletteLabel(String s) {
        paletteLabel = s;
    }

    public void setToolTip(String s) {
        toolTip = s;
    }

    public void setImage(NSImage i) {
        image = i;
    }

    public void setTarget(Object t) {
        target = t;
    }

    public void setAction(NSSelector a) {
        action = a;
    }
}
