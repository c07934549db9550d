// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSParagraphStyle: holds an alignment and a line break mode.
package com.apple.cocoa.application;

public class NSParagraphStyle {
    public static final int LineBreakByTruncatingTail = 4;
    int alignment, lineBreakMode;

    public static NSParagraphStyle defaultParagraphStyle() {
        return new NSParagraphStyle();
    }
}
