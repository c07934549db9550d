// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSMenu: an ordered list of items.
package com.apple.cocoa.application;

import java.util.ArrayList;

public class NSMenu {
    final ArrayList<NSMenuItem> items = new ArrayList<NSMenuItem>();

    public void insertItemAtIndex(NSMenuItem item, int index) {
        items.add(index, item);
    }
}
