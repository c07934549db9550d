import com.apple.cocoa.application.NSApplication;

/**
 * Starts the program: loads the main nib, whose SIController becomes the application's delegate, then runs the
 * application until it quits.
 */
public class Main {
    public static void main(String[] args) {
        NSApplication app = NSApplication.sharedApplication();
        NSApplication.loadNibNamed("MainMenu.nib", app);
        // Blocks until the application quits.
        app.run();
    }
}
