// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSSlider: a number value.
package com.apple.cocoa.application;

public class NSSlider extends NSControl {
}
