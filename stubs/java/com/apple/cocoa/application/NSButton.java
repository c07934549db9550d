// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSButton: a push button or, with a state, a switch.
package com.apple.cocoa.application;

public class NSButton extends NSControl {
    int state;
    boolean isSwitch;
    String title = "";

    public int state() {
        return state;
    }

    public void setState(int s) {
        state = s;
    }

    String consoleValue() {
        return isSwitch ? String.valueOf(state) : title;
    }
}
