// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSCell: draws its object value as text.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSRect;

/**
 * Drawing only appends the object value's text to the NSGraphics text canvas, where Cocoa renders
 * the cell's pixels.
 */
public class NSCell {
    public static final int OffState = 0, OnState = 1;
    public static final int TextCellType = 1;

    Object objectValue;
    int tag, type;
    boolean enabled = true, highlighted;

    public void setObjectValue(Object o) {
        objectValue = o;
    }

    public void setType(int t) {
        type = t;
    }

    public int tag() {
        return tag;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public NSColor highlightColorWithFrameInView(NSRect frame, NSView view) {
        return NSColor.selectedControlColor;
    }

    public void drawWithFrameInView(NSRect frame, NSView view) {
        drawInteriorWithFrameInView(frame, view);
    }

    public void drawInteriorWithFrameInView(NSRect frame, NSView view) {
        if (objectValue != null)
            NSGraphics.drawText(objectValue.toString());
    }
}
