// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSText: only the text alignments here.
package com.apple.cocoa.application;

public class NSText {
    public static final int LeftTextAlignment = 0, RightTextAlignment = 1;
}
