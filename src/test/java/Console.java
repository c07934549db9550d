import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Drives the program as a user does: starts Main with a console whose lines the test types, and gives back what the
 * program printed. Only one runs at a time.
 */
public class Console implements AutoCloseable {
    /**
     * Captured once, when the class loads, so close always restores the streams that were there
     * before any Console ran.
     */
    private static final PrintStream realOut = System.out, realErr = System.err;
    private final PipedOutputStream keys = new PipedOutputStream();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
    /**
     * Main runs on its own thread because the application's run loop does not return until the
     * program quits.
     */
    private final Thread main = new Thread(() -> Main.main(new String[0]));
    private int lines;

    public Console() throws IOException {
        // The pipe holds 64 KiB; once it is full, write blocks until the program reads.
        System.setIn(new PipedInputStream(keys, 1 << 16));
        System.setOut(new PrintStream(tee(out, realOut), true, "UTF-8"));
        System.setErr(new PrintStream(tee(err, realErr), true, "UTF-8"));
        main.start();
    }

    /** The user's home of the tests (set by Surefire), where the program keeps its settings. */
    public static File home() {
        return new File(System.getProperty("user.home"));
    }

    /** A copy of a test JPEG in the folder. */
    public static File copy(String name, File folder) throws IOException {
        File f = new File(folder, name);
        Files.copy(Path.of("src/test/resources", name), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    /** Types the lines and gives what the program printed while it did them. */
    public String type(String... typed) {
        int start = text(out).length();
        // The marker is unique per call, so an echo left over from an earlier call cannot end this
        // wait.
        String marker = "end-of-lines-" + (++lines);
        for (String l : typed)
            write(l);
        // Input is read in order, so once the marker shows on stderr the lines typed before it
        // have been handled.
        write("show " + marker);
        long until = System.currentTimeMillis() + 20000;
        while (!text(err).contains(marker)) {
            // After 20 s, or once the program has ended, the output so far is returned instead of
            // waiting forever.
            if (System.currentTimeMillis() > until || !main.isAlive())
                return text(out).substring(start);
            pause();
        }
        return text(out).substring(start);
    }

    /** Types the lines again until what they print contains the text: for work done on other threads. */
    public String await(String text, String... typed) {
        // The deadline is checked only between tries, and each type call can itself take up to 20
        // s.
        long until = System.currentTimeMillis() + 20000;
        String s = type(typed);
        while (!s.contains(text) && System.currentTimeMillis() < until) {
            pause();
            s = type(typed);
        }
        return s;
    }

    /** What the program reported on stderr so far. */
    public String errors() {
        return text(err);
    }

    /** Quits, as the end of input does, and says whether the program ended. */
    public boolean quit(String how) {
        write(how);
        try {
            main.join(20000);
        } catch (InterruptedException e) {
        }
        return !main.isAlive();
    }

    public void close() throws IOException {
        // Quits a program that is still running before the streams are restored.
        if (main.isAlive())
            quit("quit");
        keys.close();
        System.setOut(realOut);
        System.setErr(realErr);
    }

    private void write(String line) {
        try {
            keys.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            keys.flush();
        } catch (IOException e) {
            throw new IllegalStateException("the program no longer reads its console", e);
        }
    }

    private static String text(ByteArrayOutputStream b) {
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
        }
    }

    private static OutputStream tee(OutputStream a, OutputStream b) {
        return new OutputStream() {
            // Every byte goes to both the captured buffer and the real stream, so test output
            // stays visible.
            public void write(int c) throws IOException {
                a.write(c);
                b.write(c);
            }

            public void write(byte[] buf, int off, int len) throws IOException {
                a.write(buf, off, len);
                b.write(buf, off, len);
            }
        };
    }
}
