// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSMutableData: NSData that can be appended to.
package com.apple.cocoa.foundation;

import java.util.Arrays;

public class NSMutableData extends NSData {
    public NSMutableData() {
    }

    // A null argument (a failed serialization) appends nothing.
    public void appendData(NSData data) {
        if (data == null) {
            return;
        }
        byte[] more = data.bytes;
        byte[] joined = Arrays.copyOf(bytes, bytes.length + more.length);
        System.arraycopy(more, 0, joined, bytes.length, more.length);
        bytes = joined;
    }
}
