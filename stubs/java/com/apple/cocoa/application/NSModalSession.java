// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSModalSession: only a type here.
package com.apple.cocoa.application;

public class NSModalSession {
}
