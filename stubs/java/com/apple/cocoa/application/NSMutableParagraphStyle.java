// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSMutableParagraphStyle: a paragraph style that can be set.
package com.apple.cocoa.application;

public class NSMutableParagraphStyle extends NSParagraphStyle {
    /**
     * Copies only alignment and line break mode, while Cocoa copies every attribute.
     */
    public void setParagraphStyle(NSParagraphStyle p) {
        alignment = p.alignment;
        lineBreakMode = p.lineBreakMode;
    }

    public void setAlignment(int a) {
        alignment = a;
    }

    public void setLineBreakMode(int m) {
        lineBreakMode = m;
    }
}
