// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSTextField: a text value.
package com.apple.cocoa.application;

public class NSTextField extends NSControl {
}
