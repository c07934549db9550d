// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSView: the base of the views, which draw as text here.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;

public class NSView {
    public void registerForDraggedTypes(NSArray types) {
    }
}
