// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSApplication: loads the text nibs and runs the console,
// one event a line on standard input, through which a user drives the program here.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSSelector;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NSApplication {
    private static NSApplication shared;
    /** The nibs' objects and the toolbar items, by name: what the console's events name. */
    final Map<String, Object> names = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    private final Map<NSWindow, Object[]> sheets = new ConcurrentHashMap<NSWindow, Object[]>();
    private Object delegate;
    private BufferedReader input;
    private boolean running;
    NSWindow modalWindow;

    public static synchronized NSApplication sharedApplication() {
        if (shared == null) {
            shared = new NSApplication();
            // As on a Mac, these folders are there.
            new File(System.getProperty("user.home"), "Library/Application Support").mkdirs();
            new File(System.getProperty("user.home"), "Library/Preferences").mkdirs();
        }
        return shared;
    }

    public void setDelegate(Object d) {
        delegate = d;
    }

    /** Creates the nib's objects, sets their keys, connects the outlets by name, then calls awakeFromNib in file order. */
    public static boolean loadNibNamed(String nib, Object owner) {
        // Reads a text nib from the class path, one object per line as name, class and key=value
        // pairs, where Cocoa loads a compiled nib. A missing or unreadable file gives false.
        InputStream in = NSApplication.class.getClassLoader().getResourceAsStream(nib);
        if (in == null)
            return false;
        LinkedHashMap<String, Object> objects = new LinkedHashMap<String, Object>();
        LinkedHashMap<String, List<String>> keys = new LinkedHashMap<String, List<String>>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            for (String line; (line = r.readLine()) != null;) {
                List<String> t = tokens(line);
                if (t.size() >= 2) {
                    objects.put(t.get(0), instantiate(t.get(1)));
                    keys.put(t.get(0), t.subList(2, t.size()));
                }
            }
            ArrayList<NSWindow> visible = new ArrayList<NSWindow>();
            for (String name : objects.keySet())
                for (String kv : keys.get(name))
                    setKey(objects.get(name), kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1), objects, owner, visible);
            connect(owner, objects);
            for (Object o : objects.values()) {
                connect(o, objects);
                // Controls and menu items left without a target get the nib's owner here. In Cocoa
                // an unset target stays nil and the action goes up the responder chain.
                if (!(owner instanceof NSApplication) && o instanceof NSControl && ((NSControl)o).target == null)
                    ((NSControl)o).target = owner;
                if (!(owner instanceof NSApplication) && o instanceof NSMenuItem && ((NSMenuItem)o).target == null)
                    ((NSMenuItem)o).target = owner;
            }
            sharedApplication().names.putAll(objects);
            for (Object o : objects.values())
                call(o, "awakeFromNib", new Class[0]);
            for (NSWindow w : visible)
                w.makeKeyAndOrderFront(null);
            return true;
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            System.err.println(nib + ": " + e);
            return false;
        }
    }

    private static Object instantiate(String cls) throws ReflectiveOperationException {
        for (String p : new String[] {"com.apple.cocoa.application.", "com.apple.cocoa.foundation.", ""}) {
            try {
                java.lang.reflect.Constructor<?> c = Class.forName(p + cls).getDeclaredConstructor();
                c.setAccessible(true);
                return c.newInstance();
            } catch (ClassNotFoundException e) {
            }
        }
        throw new ClassNotFoundException(cls);
    }

    private static void setKey(Object o, String key, String v, Map<String, Object> objects, Object owner, List<NSWindow> visible) {
        Object ref = "owner".equals(v) ? owner : objects.get(v);
        String[] list = v.split(",");
        switch (key) {
        case "target":
            if (o instanceof NSMenuItem) ((NSMenuItem)o).target = ref; else ((NSControl)o).target = ref;
            break;
        case "action":
            NSSelector sel = new NSSelector(v, new Class[] {Object.class});
            if (o instanceof NSMenuItem) ((NSMenuItem)o).action = sel; else ((NSControl)o).action = sel;
            break;
        case "delegate":
            if (o instanceof NSWindow) ((NSWindow)o).delegate = ref; else ((NSTableView)o).delegate = ref;
            break;
        case "dataSource":
            ((NSTableView)o).dataSource = ref;
            break;
        case "title":
            if (o instanceof NSMenuItem) ((NSMenuItem)o).title = v; else ((NSButton)o).title = v;
            break;
        case "tag":
            ((NSMenuItem)o).tag = Integer.parseInt(v);
            break;
        case "state":
            ((NSButton)o).state = Integer.parseInt(v);
            ((NSButton)o).isSwitch = true;
            break;
        case "stringValue":
            ((NSControl)o).setStringValue(v);
            break;
        case "intValue":
            ((NSControl)o).setIntValue(Integer.parseInt(v));
            break;
        case "doubleValue":
            ((NSControl)o).setDoubleValue(Double.parseDouble(v));
            break;
        case "columns":
            for (String id : list)
                ((NSTableView)o).columns.add(new NSTableColumn(id));
            break;
        case "cells":
            NSMatrix m = (NSMatrix)o;
            for (String tag : list) {
                NSCell c = new NSCell();
                c.tag = Integer.parseInt(tag);
                m.cells.add(c);
            }
            m.selected = m.cells.get(0);
            break;
        case "items":
            NSPopUpButton p = (NSPopUpButton)o;
            for (String item : list) {
                NSMenuItem i = new NSMenuItem(item.substring(0, item.lastIndexOf(':')), null, "");
                i.tag = Integer.parseInt(item.substring(item.lastIndexOf(':') + 1));
                p.menu.items.add(i);
            }
            p.selected = p.menu.items.get(0);
            break;
        case "selected":
            if (o instanceof NSMatrix) ((NSMatrix)o).selectCellWithTag(Integer.parseInt(v)); else ((NSPopUpButton)o).selectItemAtIndex(Integer.parseInt(v));
            break;
        case "frameAutosaveName":
            ((NSWindow)o).frameAutosaveName = v;
            break;
        case "visible":
            if (Boolean.parseBoolean(v))
                visible.add((NSWindow)o);
            break;
        default:
            throw new IllegalArgumentException("unknown key " + key);
        }
    }

    /** Sets every public field of o whose name is an object's name and whose type takes it. */
    private static void connect(Object o, Map<String, Object> objects) throws IllegalAccessException {
        for (Field f : o.getClass().getFields()) {
            Object v = objects.get(f.getName());
            if (v != null && f.getType().isInstance(v) && (f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0)
                f.set(o, v);
        }
    }

    /** Calls a method of the target with exactly these parameter types, if it has one; null otherwise. */
    static Object call(Object target, String name, Class[] types, Object... args) {
        NSSelector sel = new NSSelector(name, types);
        return sel.implementedByObject(target) ? invoke(sel, target, args) : null;
    }

    private static Object invoke(NSSelector sel, Object target, Object... args) {
        try {
            return sel.invoke(target, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error)
                throw (Error)e.getCause();
            System.err.println(sel.name() + ": " + e.getCause());
            e.getCause().printStackTrace();
        } catch (ReflectiveOperationException e) {
            System.err.println(sel.name() + ": " + e);
        }
        return null;
    }

    /**
     * Shows the window and returns 0 at once; modalWindow only marks it for show. Cocoa's
     * runModalForWindow runs a modal loop and returns only after stopModal or abortModal.
     */
    public int runModalForWindow(NSWindow w) {
        w.makeKeyAndOrderFront(null);
        modalWindow = w;
        return 0;
    }

    public void stopModal() {
        modalWindow = null;
    }

    public void abortModal() {
        modalWindow = null;
    }

    public void beginSheet(NSWindow sheet, NSWindow window, Object delegate, NSSelector didEnd, Object context) {
        sheets.put(sheet, new Object[] {delegate, didEnd, context});
        sheet.makeKeyAndOrderFront(null);
    }

    public void endSheet(NSWindow sheet) {
        Object[] s = sheets.remove(sheet);
        if (s != null && s[1] != null)
            invoke((NSSelector)s[1], s[0], sheet, 0, s[2]);
    }

    public boolean sendActionToTargetFromSender(NSSelector action, Object target, Object sender) {
        // Only the given target is asked. Cocoa, given a null target, searches the responder
        // chain.
        if (!action.implementedByObject(target))
            return false;
        invoke(action, target, sender);
        return true;
    }

    /** The console's next line, for the events and for the panels that ask; null at the end of input. */
    synchronized String readLine() {
        try {
            return input == null ? null : input.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    /** Words of a line; double quotes group, and a word starting with # ends the line. */
    static List<String> tokens(String line) {
        List<String> t = new ArrayList<String>();
        StringBuilder cur = null;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                if (cur == null)
                    cur = new StringBuilder();
            } else if (!quoted && Character.isWhitespace(c)) {
                if (cur != null)
                    t.add(cur.toString());
                cur = null;
            } else if (!quoted && c == '#' && cur == null) {
                break;
            } else {
                if (cur == null)
                    cur = new StringBuilder();
                cur.append(c);
            }
        }
        if (cur != null)
            t.add(cur.toString());
        return t;
    }

    /** Reads events from standard input, one a line, until quit, the end of input or the last window's close. */
    public void run() {
        input = new BufferedReader(new InputStreamReader(System.in));
        running = true;
        for (String line; running && (line = readLine()) != null;) {
            try {
                List<String> t = tokens(line);
                if (!t.isEmpty())
                    event(t.get(0), t.size() > 1 ? t.get(1) : null, t.subList(Math.min(2, t.size()), t.size()));
            } catch (RuntimeException e) {
                System.err.println("Can't do \"" + line + "\": " + e);
            }
            System.out.flush();
        }
        NSNotification n = new NSNotification("NSApplicationWillTerminateNotification", this);
        // Cocoa hands the delegate an NSNotification here. This stub first tries a variant taking
        // the NSApplication and uses the notification form only when that variant is absent.
        if (!new NSSelector("applicationWillTerminate", new Class[] {NSApplication.class}).implementedByObject(delegate))
            call(delegate, "applicationWillTerminate", new Class[] {NSNotification.class}, n);
        else
            call(delegate, "applicationWillTerminate", new Class[] {NSApplication.class}, this);
    }

    private void event(String verb, String name, List<String> args) {
        if (verb.equals("quit")) {
            running = false;
            return;
        }
        if (verb.equals("open")) {
            call(delegate, "applicationOpenFile", new Class[] {NSApplication.class, String.class}, this, new File(name).getAbsolutePath());
            return;
        }
        Object o = names.get(name);
        if (o == null)
            throw new IllegalArgumentException("no object named " + name);
        if ((verb.equals("click") || verb.equals("set")) && o instanceof NSControl && !((NSControl)o).enabled)
            throw new IllegalStateException(name + " is disabled");
        switch (verb) {
        case "click":
            if (o instanceof NSButton && ((NSButton)o).isSwitch)
                ((NSButton)o).state = 1 - ((NSButton)o).state;
            if (o instanceof NSMenuItem)
                send(((NSMenuItem)o).action, ((NSMenuItem)o).target, o, name);
            else if (o instanceof NSToolbarItem)
                send(((NSToolbarItem)o).action, ((NSToolbarItem)o).target, o, name);
            else
                send(((NSControl)o).action, ((NSControl)o).target, o, name);
            break;
        case "set":
            set((NSControl)o, args.get(0));
            break;
        case "select":
            NSTableView v = (NSTableView)o;
            v.selection.clear();
            for (String row : args)
                if (Integer.parseInt(row) >= 0 && Integer.parseInt(row) < v.rowCount)
                    v.selection.add(Integer.parseInt(row));
                else
                    System.err.println("No row " + row);
            call(v.delegate, (o instanceof NSOutlineView ? "outlineView" : "tableView") + "SelectionDidChange",
                new Class[] {NSNotification.class}, new NSNotification("SelectionDidChange", o));
            break;
        case "edit":
            int row = Integer.parseInt(args.get(0));
            if (o instanceof NSOutlineView)
                call(((NSOutlineView)o).delegate, "outlineViewShouldEditTableColumn", new Class[] {NSOutlineView.class, NSTableColumn.class, Object.class},
                    o, ((NSOutlineView)o).columns.get(0), ((NSOutlineView)o).itemAtRow(row));
            else
                call(((NSTableView)o).delegate, "tableViewShouldEditLocation", new Class[] {NSTableView.class, NSTableColumn.class, int.class},
                    o, ((NSTableView)o).columns.get(0), row);
            break;
        case "drop":
            drop((NSOutlineView)o, args);
            break;
        case "close":
            NSWindow w = (NSWindow)o;
            if (Boolean.FALSE.equals(call(w.delegate, "windowShouldClose", new Class[] {Object.class}, w)))
                break;
            w.close();
            synchronized (names) {
                for (Object x : names.values())
                    if (x instanceof NSWindow && ((NSWindow)x).visible)
                        return;
            }
            running = !Boolean.TRUE.equals(call(delegate, "applicationShouldTerminateAfterLastWindowClosed", new Class[] {NSApplication.class}, this));
            break;
        case "show":
            System.out.print(show(o, name));
            break;
        default:
            throw new IllegalArgumentException("no event " + verb);
        }
    }

    /** Sends the action to its target, else to the delegate; a button or menu item named after an action sends that one. */
    private void send(NSSelector action, Object target, Object sender, String name) {
        if (target == null)
            target = delegate;
        // A button or menu item with no action sends a selector named after the object, so "click
        // Process" reaches a method named Process; in Cocoa an unset action sends nothing.
        if (action == null && name != null && (sender instanceof NSButton || sender instanceof NSMenuItem))
            action = new NSSelector(name, new Class[] {Object.class});
        if (action != null && action.implementedByObject(target))
            invoke(action, target, sender);
    }

    private void set(NSControl c, String value) {
        if (c instanceof NSPopUpButton) {
            NSMenuItem i = ((NSPopUpButton)c).itemWithTitle(value);
            if (i == null)
                throw new IllegalArgumentException("no item " + value);
            ((NSPopUpButton)c).selectItem(i);
            if (i.action != null)
                send(i.action, i.target, i, null);
            else
                send(c.action, c.target, c, null);
            return;
        }
        if (c instanceof NSMatrix) {
            if (!((NSMatrix)c).selectCellWithTag(Integer.parseInt(value)))
                throw new IllegalArgumentException("no cell " + value);
        } else
            c.setStringValue(value);
        send(c.action, c.target, c, null);
    }

    /** Files dragged from another program: the data source validates the drop, then accepts it. */
    private void drop(NSOutlineView view, List<String> paths) {
        Object[] files = new Object[paths.size()];
        for (int i = 0; i < files.length; i++)
            files[i] = new File(paths.get(i)).getAbsolutePath();
        final NSPasteboard pasteboard = new NSPasteboard("NSFilenamesPboardType", new NSArray(files));
        NSDraggingInfo info = new NSDraggingInfo() {
            public NSPasteboard draggingPasteboard() {
                return pasteboard;
            }

            public Object draggingSource() {
                return null;
            }
        };
        view.setDropItemAndDropChildIndex(null, -1);
        Object op = call(view.dataSource, "outlineViewValidateDrop", new Class[] {NSOutlineView.class, NSDraggingInfo.class, Object.class, int.class},
            view, info, null, -1);
        if (op == null || ((Integer)op).intValue() == NSDraggingInfo.DragOperationNone
            || !Boolean.TRUE.equals(call(view.dataSource, "outlineViewAcceptDrop", new Class[] {NSOutlineView.class, NSDraggingInfo.class, Object.class, int.class},
                view, info, view.dropItem, view.dropIndex)))
            System.out.println("Drop refused");
    }

    private String show(Object o, String name) {
        if (o instanceof NSTableView)
            return ((NSTableView)o).consoleRows();
        String v;
        if (o instanceof NSControl)
            v = ((NSControl)o).consoleValue() + (((NSControl)o).enabled ? " (enabled)" : " (disabled)");
        else if (o instanceof NSWindow)
            v = ((NSWindow)o).consoleValue() + (sheets.containsKey(o) ? " (sheet)" : "") + (o == modalWindow ? " (modal)" : "");
        else if (o instanceof NSDrawer)
            v = ((NSDrawer)o).consoleValue();
        else if (o instanceof NSProgressIndicator)
            v = ((NSProgressIndicator)o).consoleValue();
        else if (o instanceof NSMenuItem)
            v = ((NSMenuItem)o).title;
        else if (o instanceof NSToolbarItem)
            v = ((NSToolbarItem)o).label;
        else
            v = String.valueOf(o);
        return name + ": " + v + "\n";
    }
}
