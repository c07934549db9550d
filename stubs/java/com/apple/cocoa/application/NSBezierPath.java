// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSBezierPath: holds the points it is given.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSPoint;
import java.util.ArrayList;

public class NSBezierPath {
    /**
     * Only the points are kept, in Cocoa's element order, so whether each began a move, line or
     * curve is lost.
     */
    final ArrayList<NSPoint> points = new ArrayList<NSPoint>();

    public void moveToPoint(NSPoint p) {
        points.add(p);
    }

    public void lineToPoint(NSPoint p) {
        points.add(p);
    }

    public void curveToPoint(NSPoint end, NSPoint control1, NSPoint control2) {
        points.add(control1);
        points.add(control2);
        points.add(end);
    }
}
