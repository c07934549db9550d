// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSObject: the empty root class.
package com.apple.cocoa.foundation;

public class NSObject {
    public NSObject() {
    }
}
