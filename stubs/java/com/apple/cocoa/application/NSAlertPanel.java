// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSAlertPanel: prints the alert on the console and reads
// the title of the button pressed.
package com.apple.cocoa.application;

public class NSAlertPanel {
    public static final int DefaultReturn = 1, AlternateReturn = 0, OtherReturn = -1;

    public static int runAlert(String title, String message, String defaultButton, String alternateButton, String otherButton) {
        String[] buttons = {defaultButton, alternateButton, otherButton};
        int[] codes = {DefaultReturn, AlternateReturn, OtherReturn};
        StringBuilder s = new StringBuilder();
        for (String b : buttons)
            if (b != null)
                s.append("[").append(b).append("] ");
        System.out.println(title + "\n" + message + "\n" + s.toString().trim());
        String line;
        while ((line = NSApplication.sharedApplication().readLine()) != null) {
            for (int i = 0; i < 3; i++)
                if (line.trim().equals(buttons[i]))
                    return codes[i];
            System.err.println("No button " + line);
        }
        // At the end of input the last button, the one that changes least, is pressed.
        return otherButton != null ? OtherReturn : AlternateReturn;
    }
}
