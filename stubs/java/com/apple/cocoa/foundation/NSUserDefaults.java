// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSUserDefaults: defaults kept in ~/Library/Preferences/UserDefaults.plist.
package com.apple.cocoa.foundation;

import java.io.File;

/**
 * Loads the file once, on the first standardUserDefaults call; synchronize only writes the
 * dictionary back and never rereads the file. Unlike Cocoa, which searches several domains,
 * lookups see only this one file.
 */
public class NSUserDefaults extends NSObject {
    private static NSUserDefaults standard;

    private final File file;
    private final NSMutableDictionary values = new NSMutableDictionary();

    private NSUserDefaults(File file) {
        this.file = file;
        if (file.exists()) {
            String[] error = {null};
            Object plist = NSPropertyListSerialization.propertyListFromData(new NSData(file), 0, new int[]{100}, error);
            if (plist instanceof NSDictionary) {
                values.setDictionary((NSDictionary) plist);
            } else {
                NSSystem.log("Cannot read " + file + ": " + error[0]);
            }
        }
    }

    public static synchronized NSUserDefaults standardUserDefaults() {
        if (standard == null) {
            standard = new NSUserDefaults(new File(System.getProperty("user.home"),
                    "Library/Preferences/UserDefaults.plist"));
        }
        return standard;
    }

    public synchronized Object objectForKey(String key) {
        return values.objectForKey(key);
    }

    // A null value removes the key, as in Cocoa.
    public synchronized void setObjectForKey(Object value, String key) {
        if (value == null) {
            values.map.remove(key);
        } else {
            values.setObjectForKey(value, key);
        }
    }

    public synchronized boolean synchronize() {
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        String[] error = {null};
        NSData data = NSPropertyListSerialization.dataFromPropertyList(values, 100, error);
        if (data == null) {
            NSSystem.log("Cannot write user defaults: " + error[0]);
            return false;
        }
        return data.writeToPath(file.toPath(), true);
    }
}
