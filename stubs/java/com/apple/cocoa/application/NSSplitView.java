// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSSplitView: a plain container.
package com.apple.cocoa.application;

public class NSSplitView extends NSView {
}
