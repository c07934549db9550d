// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSPathUtilities: tilde expansion and path extensions.
package com.apple.cocoa.foundation;

public class NSPathUtilities {
    private NSPathUtilities() {
    }

    public static String stringByExpandingTildeInPath(String path) {
        if (path.equals("~") || path.startsWith("~/")) {
            return System.getProperty("user.home") + path.substring(1);
        }
        return path;
    }

    // The dot that starts the last component's extension, or -1. A leading dot (".profile")
    // starts no extension.
    private static int extensionDot(String path) {
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') + 1 ? dot : -1;
    }

    public static String pathExtension(String path) {
        int dot = extensionDot(path);
        return dot < 0 ? "" : path.substring(dot + 1);
    }

    public static String stringByDeletingPathExtension(String path) {
        int dot = extensionDot(path);
        return dot < 0 ? path : path.substring(0, dot);
    }
}
