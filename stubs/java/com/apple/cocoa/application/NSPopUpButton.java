// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSPopUpButton: a menu of items, one of them selected.
package com.apple.cocoa.application;

public class NSPopUpButton extends NSButton {
    final NSMenu menu = new NSMenu();
    NSMenuItem selected;

    public NSMenu menu() {
        return menu;
    }

    public NSMenuItem itemWithTitle(String title) {
        for (NSMenuItem i : menu.items)
            if (i.title.equals(title))
                return i;
        return null;
    }

    public void selectItem(NSMenuItem item) {
        selected = item;
    }

    public void selectItemWithTitle(String title) {
        selected = itemWithTitle(title);
    }

    public void selectItemAtIndex(int index) {
        selected = menu.items.get(index);
    }

    public NSMenuItem selectedItem() {
        return selected;
    }

    public String titleOfSelectedItem() {
        return selected == null ? "" : selected.title;
    }

    public void removeItemWithTitle(String title) {
        NSMenuItem i = itemWithTitle(title);
        menu.items.remove(i);
        if (i == selected)
            selected = menu.items.isEmpty() ? null : menu.items.get(0);
    }

    String consoleValue() {
        StringBuilder s = new StringBuilder(titleOfSelectedItem()).append(" of");
        for (NSMenuItem i : menu.items)
            s.append(" [").append(i.title).append("]");
        return s.toString();
    }
}
