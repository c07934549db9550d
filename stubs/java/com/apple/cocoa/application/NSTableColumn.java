// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSTableColumn: an identifier and the cell that draws its rows.
package com.apple.cocoa.application;

public class NSTableColumn {
    final String identifier;
    NSCell dataCell = new NSCell();

    NSTableColumn(String identifier) {
        this.identifier = identifier;
    }

    public void setDataCell(NSCell c) {
        dataCell = c;
    }
}
