// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSTableView: rows from a data source, a set of selected rows.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSIndexSet;
import com.apple.cocoa.foundation.NSRect;
import java.util.ArrayList;
import java.util.TreeSet;

public class NSTableView extends NSControl {
    final ArrayList<NSTableColumn> columns = new ArrayList<NSTableColumn>();
    final TreeSet<Integer> selection = new TreeSet<Integer>();
    Object delegate, dataSource;
    int rowCount;

    public NSTableColumn tableColumnWithIdentifier(String identifier) {
        for (NSTableColumn c : columns)
            if (c.identifier.equals(identifier))
                return c;
        return null;
    }

    public void setDelegate(Object d) {
        delegate = d;
    }

    public void setDataSource(Object d) {
        dataSource = d;
        reloadData();
    }

    public void reloadData() {
        Object n = NSApplication.call(dataSource, "numberOfRowsInTableView", new Class[] {NSTableView.class}, this);
        rowCount = (n == null) ? 0 : ((Integer)n).intValue();
        keepSelection();
    }

    void keepSelection() {
        selection.removeIf(r -> r >= rowCount);
    }

    public int selectedRow() {
        return selection.isEmpty() ? -1 : selection.first();
    }

    public int numberOfSelectedRows() {
        return selection.size();
    }

    public NSIndexSet selectedRowIndexes() {
        return new NSIndexSet(selection);
    }

    public void deselectRow(int row) {
        selection.remove(row);
    }

    Object valueAtRow(int row) {
        return NSApplication.call(dataSource, "tableViewObjectValueForLocation",
            new Class[] {NSTableView.class, NSTableColumn.class, int.class}, this, columns.get(0), row);
    }

    int levelOfRow(int row) {
        return 0;
    }

    /** A line a row: its index, * when selected, an indent by level, and what its cell drew. */
    String consoleRows() {
        StringBuilder s = new StringBuilder();
        for (int row = 0; row < rowCount; row++) {
            NSCell cell = columns.get(0).dataCell;
            cell.setObjectValue(valueAtRow(row));
            cell.highlighted = selection.contains(row);
            String drawn = NSGraphics.draw(cell, new NSRect(0, 17 * row, 300, 17), this);
            s.append(row).append(cell.highlighted ? "*" : " ").append(" ").append("  ".repeat(levelOfRow(row))).append(drawn).append("\n");
        }
        return s.toString();
    }
}
