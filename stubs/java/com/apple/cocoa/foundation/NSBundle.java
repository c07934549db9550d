// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSBundle: resources from the classpath, helper programs from PATH, no strings table.
package com.apple.cocoa.foundation;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public class NSBundle extends NSObject {
    private static final NSBundle MAIN = new NSBundle();

    private NSBundle() {
    }

    public static NSBundle mainBundle() {
        return MAIN;
    }

    // No strings table ships, so every string is its own translation.
    public static String localizedString(String key) {
        return key;
    }

    // The classpath resource when it is a file, else the first executable of that name on PATH.
    public String pathForResource(String name, String extension) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        String fullName = extension == null || extension.isEmpty() ? name : name + "." + extension;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = NSBundle.class.getClassLoader();
        }
        URL url = loader.getResource(fullName);
        if (url != null && "file".equals(url.getProtocol())) {
            try {
                return new File(url.toURI()).getAbsolutePath();
            } catch (URISyntaxException | IllegalArgumentException e) {
                // fall through to PATH
            }
        }
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File f = new File(dir.isEmpty() ? "." : dir, fullName);
                if (f.isFile() && f.canExecute()) {
                    return f.getAbsolutePath();
                }
            }
        }
        return null;
    }
}
