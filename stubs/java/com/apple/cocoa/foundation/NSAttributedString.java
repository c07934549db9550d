// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSAttributedString: a string and the attributes it was given.
package com.apple.cocoa.foundation;

public class NSAttributedString extends NSObject {
    private final String string;
    private final NSDictionary attributes;

    public NSAttributedString(String string, NSDictionary attributes) {
        this.string = string;
        this.attributes = attributes;
    }

    public String string() {
        return string;
    }
}
