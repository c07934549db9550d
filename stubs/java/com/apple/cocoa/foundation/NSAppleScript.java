// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSAppleScript: understands only `open location "X"`, which it prints.
package com.apple.cocoa.foundation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NSAppleScript extends NSObject {
    private static final Pattern OPEN_LOCATION = Pattern.compile("open location \"(.*)\"", Pattern.DOTALL);

    private final String source;

    public NSAppleScript(String source) {
        this.source = source;
    }

    // Prints what the host would open; any other script fails with a syntax error.
    public void execute(NSMutableDictionary errors) {
        Matcher m = OPEN_LOCATION.matcher(source == null ? "" : source.trim());
        if (m.matches()) {
            System.out.println("open location " + m.group(1));
        } else if (errors != null) {
            errors.setObjectForKey("The stand-in runs only open location scripts", "NSAppleScriptErrorMessage");
            errors.setObjectForKey(-2741, "NSAppleScriptErrorNumber");
        }
    }
}
