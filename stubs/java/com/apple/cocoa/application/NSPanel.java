// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSPanel: a window, and the panels' return codes.
package com.apple.cocoa.application;

public class NSPanel extends NSWindow {
    public static final int OKButton = 1;
    public static final int CancelButton = 0;
}
