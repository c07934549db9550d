// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSGraphics: drawing prints text into the view being shown.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSRect;

public class NSGraphics {
    private static StringBuilder canvas;

    public static void drawAttributedString(NSAttributedString s, NSRect rect) {
        drawText(s.string());
    }

    static synchronized void drawText(String s) {
        // Outside draw the text is dropped, while Cocoa would draw into the focused view.
        if (canvas != null)
            canvas.append(canvas.length() > 0 ? " " : "").append(s);
    }

    /** What the cell drew into frame, as text. */
    static synchronized String draw(NSCell cell, NSRect frame, NSView view) {
        canvas = new StringBuilder();
        cell.drawWithFrameInView(frame, view);
        String s = canvas.toString();
        canvas = null;
        return s;
    }
}
