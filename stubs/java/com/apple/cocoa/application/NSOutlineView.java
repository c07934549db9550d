// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSOutlineView: rows asked of the data source at reload,
// expand and collapse, and kept until the next one; expanded items are held by identity.
package com.apple.cocoa.application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Rows are a depth-first walk of the data source's children with their levels, kept until
 * reloadData rebuilds them; expand and collapse also call reloadData. Each row's value is asked
 * for the first column only, where Cocoa asks for each column.
 */
public class NSOutlineView extends NSTableView {
    private final ArrayList<Object> items = new ArrayList<Object>();
    private final ArrayList<Integer> levels = new ArrayList<Integer>();
    private final Set<Object> expanded = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    Object dropItem;
    int dropIndex = -1;

    public synchronized void reloadData() {
        items.clear();
        levels.clear();
        addChildren(null, 0);
        rowCount = items.size();
        keepSelection();
    }

    private void addChildren(Object item, int level) {
        for (Object child : children(item)) {
            items.add(child);
            levels.add(level);
            if (expanded.contains(child) && isExpandable(child))
                addChildren(child, level + 1);
        }
    }

    private ArrayList<Object> children(Object item) {
        ArrayList<Object> c = new ArrayList<Object>();
        Object n = NSApplication.call(dataSource, "outlineViewNumberOfChildrenOfItem", new Class[] {NSOutlineView.class, Object.class}, this, item);
        for (int i = 0; n != null && i < ((Integer)n).intValue(); i++)
            c.add(NSApplication.call(dataSource, "outlineViewChildOfItem", new Class[] {NSOutlineView.class, int.class, Object.class}, this, i, item));
        return c;
    }

    private boolean isExpandable(Object item) {
        return Boolean.TRUE.equals(NSApplication.call(dataSource, "outlineViewIsItemExpandable", new Class[] {NSOutlineView.class, Object.class}, this, item));
    }

    public synchronized Object itemAtRow(int row) {
        return (row >= 0 && row < items.size()) ? items.get(row) : null;
    }

    public boolean isItemExpanded(Object item) {
        return expanded.contains(item);
    }

    public void expandItem(Object item) {
        expandItemAndChildren(item, false);
    }

    public void collapseItem(Object item) {
        collapseItemAndChildren(item, false);
    }

    public void expandItemAndChildren(Object item, boolean children) {
        // Expanding or collapsing here rebuilds every row and posts no expand or collapse
        // notifications, unlike Cocoa.
        expandOrCollapse(item, children, true);
        reloadData();
    }

    public void collapseItemAndChildren(Object item, boolean children) {
        expandOrCollapse(item, children, false);
        reloadData();
    }

    private void expandOrCollapse(Object item, boolean children, boolean expand) {
        if (!isExpandable(item))
            return;
        if (expand)
            expanded.add(item);
        else
            expanded.remove(item);
        if (children)
            for (Object child : children(item))
                expandOrCollapse(child, true, expand);
    }

    public void setDropItemAndDropChildIndex(Object item, int index) {
        dropItem = item;
        dropIndex = index;
    }

    synchronized Object valueAtRow(int row) {
        return NSApplication.call(dataSource, "outlineViewObjectValueForItem",
            new Class[] {NSOutlineView.class, NSTableColumn.class, Object.class}, this, columns.get(0), items.get(row));
    }

    synchronized int levelOfRow(int row) {
        return levels.get(row);
    }
}
