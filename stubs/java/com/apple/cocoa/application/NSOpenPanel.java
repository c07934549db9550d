// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSOpenPanel: asks on the console for one line of paths
// (an empty line is Cancel).
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSPathUtilities;
import com.apple.cocoa.foundation.NSSelector;
import java.io.File;

/**
 * Choosing reads one console line of paths instead of showing Cocoa's panel; any path the settings
 * forbid is reported on standard error and dropped.
 */
public class NSOpenPanel extends NSPanel {
    private final NSMutableArray filenames = new NSMutableArray();
    private boolean multiple, directories, files = true, createDirectories;

    public void setAllowsMultipleSelection(boolean b) {
        multiple = b;
    }

    public void setCanChooseDirectories(boolean b) {
        directories = b;
    }

    public void setCanChooseFiles(boolean b) {
        files = b;
    }

    public void setCanCreateDirectories(boolean b) {
        createDirectories = b;
    }

    public NSArray filenames() {
        return filenames;
    }

    /** Only the paths that the panel would let the user choose are kept. */
    public int runModalForTypes(NSArray types) {
        System.out.println("Open: type the paths, or an empty line to cancel");
        String line = NSApplication.sharedApplication().readLine();
        for (String path : NSApplication.tokens(line == null ? "" : line)) {
            File f = new File(path);
            boolean ok = f.isDirectory() ? directories : !f.exists() ? directories && createDirectories
                : files && (types == null || types.containsObject(NSPathUtilities.pathExtension(path).toLowerCase()));
            if (ok) {
                if (multiple || filenames.count() == 0)
                    filenames.addObject(f.getAbsolutePath());
            } else
                System.err.println("Can't choose " + path);
        }
        return filenames.count() > 0 ? OKButton : CancelButton;
    }

    /**
     * The sheet runs synchronously and calls didEnd before returning, whereas Cocoa returns at
     * once and calls it later.
     */
    public void beginSheetForDirectory(String path, String name, NSArray types, NSWindow window, Object delegate, NSSelector didEnd, Object context) {
        int code = runModalForTypes(types != null && types.count() == 1 && "".equals(types.objectAtIndex(0)) ? null : types);
        NSApplication.call(delegate, didEnd.name(), new Class[] {NSOpenPanel.class, int.class, Object.class}, this, code, context);
    }
}
