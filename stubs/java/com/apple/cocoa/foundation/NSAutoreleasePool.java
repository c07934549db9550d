// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSAutoreleasePool: push and pop do nothing but count.
package com.apple.cocoa.foundation;

import java.util.concurrent.atomic.AtomicInteger;

public class NSAutoreleasePool {
    private static final AtomicInteger pools = new AtomicInteger();

    private NSAutoreleasePool() {
    }

    public static int push() {
        return pools.incrementAndGet();
    }

    public static void pop(int pool) {
    }
}
