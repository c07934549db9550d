// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSMatrix: cells by tag, one of them selected.
package com.apple.cocoa.application;

import java.util.ArrayList;

/**
 * Cells are a flat list found by tag, without Cocoa's rows and columns.
 */
public class NSMatrix extends NSControl {
    final ArrayList<NSCell> cells = new ArrayList<NSCell>();
    NSCell selected;

    public NSCell cellWithTag(int tag) {
        for (NSCell c : cells)
            if (c.tag == tag)
                return c;
        return null;
    }

    public NSCell selectedCell() {
        return selected;
    }

    public boolean selectCellWithTag(int tag) {
        NSCell c = cellWithTag(tag);
        if (c != null)
            selected = c;
        return c != null;
    }

    String consoleValue() {
        return selected == null ? "" : String.valueOf(selected.tag);
    }
}
