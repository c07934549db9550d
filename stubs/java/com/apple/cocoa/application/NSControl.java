// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSControl: a value, the enabled state, a target and an action.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

public class NSControl extends NSView {
    String value = "";
    boolean enabled = true;
    Object target;
    NSSelector action;

    public String stringValue() {
        return value;
    }

    public void setStringValue(String s) {
        value = (s == null) ? "" : s;
    }

    public int intValue() {
        return (int)doubleValue();
    }

    public void setIntValue(int i) {
        value = String.valueOf(i);
    }

    // Like Cocoa, the leading number of the text counts and anything else gives 0.
    public double doubleValue() {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*[-+]?(\\d+\\.?\\d*|\\.\\d+)").matcher(value);
        return m.find() ? Double.parseDouble(m.group().trim()) : 0;
    }

    public void setDoubleValue(double d) {
        value = (d == Math.rint(d)) ? String.valueOf((long)d) : String.valueOf(d);
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    String consoleValue() {
        return value;
    }
}
