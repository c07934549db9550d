// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSSystem: logging to stderr and the Foundation version.
package com.apple.cocoa.foundation;

public class NSSystem {
    private NSSystem() {
    }

    public static void log(String message) {
        System.err.println(message);
    }

    // A current Foundation (anything from Mac OS X 10.2 on is above 500).
    public static double foundationVersionNumber() {
        // Fixed here, whereas the real call reports the version of the running Foundation.
        return 1600.0;
    }
}
