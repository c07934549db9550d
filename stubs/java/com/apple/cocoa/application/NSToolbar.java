// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSToolbar: builds its items from its delegate's default
// identifiers when a window gets it; the standard NSToolbar... items are left out.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import java.util.LinkedHashMap;

public class NSToolbar {
    final String identifier;
    final LinkedHashMap<String, NSToolbarItem> items = new LinkedHashMap<String, NSToolbarItem>();
    Object delegate;
    boolean allowsUserCustomization, autosavesConfiguration;

    public NSToolbar(String identifier) {
        this.identifier = identifier;
    }

    public void setDelegate(Object d) {
        delegate = d;
    }

    public void setAllowsUserCustomization(boolean b) {
        allowsUserCustomization = b;
    }

    public void setAutosavesConfiguration(boolean b) {
        autosavesConfiguration = b;
    }

    void build() {
        items.clear();
        NSArray ids = (NSArray)NSApplication.call(delegate, "toolbarDefaultItemIdentifiers", new Class[] {NSToolbar.class}, this);
        for (int i = 0; ids != null && i < ids.count(); i++) {
            String id = (String)ids.objectAtIndex(i);
            if (id.startsWith("NSToolbar"))
                continue;
            NSToolbarItem item = (NSToolbarItem)NSApplication.call(delegate, "toolbarItemForItemIdentifier",
                new Class[] {NSToolbar.class, String.class, boolean.class}, this, id, true);
            if (item != null) {
                items.put(id, item);
                NSApplication.sharedApplication().names.put(id, item);
            }
        }
    }
}
