// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSDraggingInfo: what a drop carries.
package com.apple.cocoa.application;

public interface NSDraggingInfo {
    int DragOperationNone = 0;
    int DragOperationCopy = 1;

    NSPasteboard draggingPasteboard();

    Object draggingSource();
}
