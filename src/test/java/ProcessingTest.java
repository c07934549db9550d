/*
 * Drives the image program end to end through its console, typing the events a user would: drops
 * onto the file list, clicks, settings and opening a file. It then checks the JPEGs written into
 * each test's temp folder: stripped or copied-back segments, recompression quality, scaled sizes,
 * output names and folders, replace alerts, progress and stop, emptying of the list and the
 * custom-icon attribute. start removes any saved preset and switches both preferences off, so
 * every test begins from the nib's settings. run types a batch of lines, then blocks until the
 * progress window shows closed and no SIProcessor thread is alive, so a test can change settings
 * and process again in turn. Settings must be typed before the "click Process" that uses them.
 */
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.cocoa.foundation.NSMutableDictionary;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.attribute.UserDefinedFileAttributeView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Processing the list, as a user drives it on the console. */
public class ProcessingTest {
    /**
     * JUnit makes a fresh folder for each test; outputs written beside their inputs land here, so
     * no test sees another's files.
     */
    @TempDir
    File dir;

    /** The program with no saved preset (the nib's settings) and Empty List, Process Now off. */
    private static Console start() throws Exception {
        // Deleting the saved presets first means the settings come from the nib, whatever an
        // earlier test saved.
        new File(Console.home(), "Library/Application Support/SmallImage/Presets.plist").delete();
        Console c = new Console();
        defaults(c, 0, 0);
        return c;
    }

    /** Sets the two defaults in the preferences window, as a user does. */
    private static void defaults(Console c, int emptyList, int processNow) {
        c.type("click Prefs");
        // Clicking a switch flips it, so it is clicked only when the shown value differs. For
        // example, if "show emptyList" gives "emptyList: 1 ..." and 0 is wanted, one click sets it
        // to 0.
        if (!c.type("show emptyList").startsWith("emptyList: " + emptyList))
            c.type("click emptyList");
        if (!c.type("show processNow").startsWith("processNow: " + processNow))
            c.type("click processNow");
        c.type("click save");
    }

    /** Types the lines, then waits until the progress window is closed and the processing thread has ended. */
    private static void run(Console c, String... lines) throws Exception {
        c.type(lines);
        // Blocks on the progress window reading closed; a thread can still be finishing after
        // that, hence the polling below.
        c.await("closed", "show progressWindow");
        // Polls at most 500 times 20 ms, about 10 seconds. It does not fail when time runs out;
        // the assertions that follow do.
        for (int i = 0; i < 500 && busy(); i++)
            Thread.sleep(20);
    }

    private static boolean busy() {
        // Looks through every live thread, so any SIProcessor run counts, whichever console
        // started it.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof SIProcessor);
    }

    /** A processing thread a failed test left waiting would hold up the next tests. */
    @AfterEach
    public void stopLeftThreads() {
        // Runs after every test, so a processing thread left blocked on an unanswered alert cannot
        // hold up the next tests.
        Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof SIProcessor).forEach(Thread::stop);
    }

    /** A copy of a test JPEG under another name. */
    private File copy(String name, String as) throws Exception {
        File f = new File(dir, as);
        // Console.copy puts the named test JPEG into the folder; the copy is then moved to the
        // requested name.
        Console.copy(name, dir).renameTo(f);
        return f;
    }

    /** The segments before the image data, each whole, then the rest from SOS on, as ISO-8859-1 text. */
    private static List<String> segments(File f) throws Exception {
        // ISO-8859-1 maps each byte to one char from 0 to 255, so charAt gives raw byte values and
        // substrings compare byte for byte.
        String b = new String(Files.readAllBytes(f.toPath()), ISO_8859_1);
        List<String> s = new ArrayList<>();
        // Starts after the two-byte SOI marker. Each segment is FF, a marker byte at p+1 and a
        // big-endian length at p+2..p+3 that counts itself but not the marker. For example, an
        // APP1 at p=2 with length 0x0010 ends at 2+2+16=20. The loop stops at the SOS marker (DA),
        // and everything from there, image data included, becomes one final string.
        int p = 2;
        while (b.charAt(p + 1) != 0xDA) {
            int end = p + 2 + (b.charAt(p + 2) << 8 | b.charAt(p + 3));
            s.add(b.substring(p, end));
            p = end;
        }
        s.add(b.substring(p));
        return s;
    }

    private static String size(File f) throws Exception {
        BufferedImage i = ImageIO.read(f);
        return i.getWidth() + "x" + i.getHeight();
    }

    /** The temp folders of processing runs, less those given. */
    private static List<File> temps(List<File> less) {
        // The pattern needs at least one character after "SmallImage", so a folder named exactly
        // SmallImage is never listed.
        File[] all = new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.matches("SmallImage.+"));
        // Folders present before a test began can be passed in, so only the folders a run created
        // are counted.
        return Arrays.stream(all).filter(f -> !less.contains(f)).collect(Collectors.toList());
    }

    private static boolean customIcon(File f) throws Exception {
        // True when the file's user-defined extended attributes include the custom-icon name.
        return Files.getFileAttributeView(f.toPath(), UserDefinedFileAttributeView.class).list().contains("com.apple.customicon");
    }

    @Test
    public void stripWithoutRecompressingRemovesEachChosenKindOnly() throws Exception {
        // The two arrays line up by index: each kind's "remove" switch should drop exactly the
        // markers at the same position, with Others covering APP3, APP12 and APP14.
        String[] kinds = {"EXIF", "ICC", "ITPC", "Comment", "Others"};
        int[][] markers = {{0xE1}, {0xE2}, {0xED}, {0xFE}, {0xE3, 0xEC, 0xEE}};
        File rich = Console.copy("rich.jpg", dir);
        try (Console c = start()) {
            // The recompress switch is flipped from its nib state, so these runs only strip
            // segments, as the byte-exact checks below require.
            c.type("drop filesOutline " + rich, "click recompress");
            for (String k : kinds) {
                // Each pass gets its own suffix and turns on one remove switch; the click after
                // the run turns it back off, so each output differs from rich.jpg by one kind
                // only.
                run(c, "set suffixField _" + k, "click remove" + k, "click Process");
                c.type("click remove" + k);
            }
        }
        for (int i = 0; i < kinds.length; i++) {
            int[] gone = markers[i];
            // The expected list keeps every source segment whose marker is not removed. This
            // includes the SOS-onwards tail, because DA is in no list, so the image data must also
            // be unchanged.
            List<String> kept = segments(rich).stream().filter(s -> IntStream.of(gone).noneMatch(m -> m == s.charAt(1)))
                .collect(Collectors.toList());
            assertEquals(kept, segments(new File(dir, "rich_" + kinds[i] + ".jpg")), kinds[i]);
        }
    }

    @Test
    public void recompressAtTheChosenQualityCopiesBackTheKeptSegments() throws Exception {
        File plain = Console.copy("plain.jpg", dir), rich = Console.copy("rich.jpg", dir);
        try (Console c = start()) {
            // Both files go through one run at quality 50 with EXIF and comments removed. The
            // output names use the default _small suffix.
            run(c, "drop filesOutline " + plain + " " + rich, "set qualityValue 50", "click removeEXIF", "click removeComment", "click Process");
        }
        File small = new File(dir, "plain_small.jpg");
        // Needs the jhead tool on the path; its report on the output must show an estimated
        // quality of 50.
        Process jhead = new ProcessBuilder("jhead", small.getPath()).start();
        assertTrue(new String(jhead.getInputStream().readAllBytes()).contains("JPEG Quality : 50"));
        assertTrue(small.length() < plain.length());
        List<String> out = segments(new File(dir, "rich_small.jpg"));
        // Segments 2 to 5 of rich.jpg (the marker list in the comment) must reappear byte for byte
        // after recompression; a failure message gives the marker in hex.
        for (String s : segments(rich).subList(2, 6)) // APP13, APP2, APP12, APP14
            assertTrue(out.contains(s), Integer.toHexString(s.charAt(1)));
        // Removed kinds must be absent: no APP1 and no COM segment survives.
        assertTrue(out.stream().noneMatch(s -> s.charAt(1) == 0xE1 || s.charAt(1) == 0xFE));
    }

    @Test
    public void scaleByAFactorOrToEachFixedType() throws Exception {
        // Each row is the fixed type as the popup item's title (quoted because it has spaces), the
        // value and the expected size. The source must be 640x480 for these to hold: for Width 320
        // the height is 480*320/640 = 240. "Only if greater" with 1000 leaves 640x480 unscaled,
        // while 320 scales it.
        String[][] fixed = {{"Width", "320", "320x240"}, {"Height", "240", "320x240"}, {"\"Shorter side\"", "240", "320x240"},
            {"\"Longer side\"", "320", "320x240"}, {"\"Width only if greater\"", "1000", "640x480"},
            {"\"Width only if greater\"", "320", "320x240"}, {"\"Height only if greater\"", "240", "320x240"},
            {"\"Height only if greater\"", "1000", "640x480"}};
        File plain = Console.copy("plain.jpg", dir);
        try (Console c = start()) {
            // Matrix tag 1 picks scaling by factor and tag 2 fixed scaling, as the checked sizes
            // show; 50 halves 640x480 to 320x240.
            run(c, "drop filesOutline " + plain, "set scalingType 1", "set scalingFactor 50", "set suffixField _f", "click Process");
            c.type("set scalingType 2");
            for (int i = 0; i < fixed.length; i++)
                run(c, "set scalingFixedType " + fixed[i][0], "set scalingFixedValue " + fixed[i][1], "set suffixField _" + i, "click Process");
        }
        assertEquals("320x240", size(new File(dir, "plain_f.jpg")));
        for (int i = 0; i < fixed.length; i++)
            assertEquals(fixed[i][2], size(new File(dir, "plain_" + i + ".jpg")), fixed[i][0] + " " + fixed[i][1]);
    }

    @Test
    public void writesBesideWithTheSuffixIntoACustomFolderOrOverTheOriginal() throws Exception {
        // out is not created here; the program must write into it once it is chosen.
        File photo = copy("plain.jpg", "photo.jpg"), out = new File(dir, "out");
        byte[] original = Files.readAllBytes(photo.toPath());
        try (Console c = start()) {
            run(c, "drop filesOutline " + photo, "set suffixField -mini", "click Process");
            assertTrue(new File(dir, "photo-mini.jpg").isFile());
            // The folder path is typed as its own line, which the browse panel reads from the
            // console as its answer. After these clicks the output keeps the original name, as the
            // next check shows.
            c.type("click backupOriginals", "click customPath", "click customPathBrowse", out.getPath());
            run(c, "click Process");
            // Same source and same settings, so the copy in the custom folder must equal the
            // suffixed one byte for byte.
            assertArrayEquals(Files.readAllBytes(new File(dir, "photo-mini.jpg").toPath()), Files.readAllBytes(new File(out, "photo.jpg").toPath()));
            c.type("click customPath", "click Process");
            // With the custom folder switched off, the output would land on photo.jpg itself, so
            // an alert must ask first.
            assertTrue(c.await("replace photo.jpg", "show alertField").contains("alertField: Are you sure you want to replace photo.jpg"));
            // While the alert waits, the original must still be untouched.
            assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
            run(c, "click answerYes");
        }
        // After Yes, the original is replaced by the processed file, which has the same length as
        // the custom-folder output and is smaller than the original.
        assertEquals(new File(out, "photo.jpg").length(), photo.length());
        assertTrue(photo.length() < original.length);
    }

    @Test
    public void replaceAlertAsksAndApplyToAllServesTheLaterFiles() throws Exception {
        // Each n_small.jpg is made in advance as a copy of approx.jpg, so each of the three
        // outputs collides with an existing file holding these bytes.
        byte[] old = Files.readAllBytes(Console.copy("approx.jpg", dir).toPath());
        StringBuilder files = new StringBuilder();
        for (String n : new String[] {"a", "b", "c"}) {
            files.append(" ").append(copy("rich.jpg", n + ".jpg"));
            copy("approx.jpg", n + "_small.jpg");
        }
        try (Console c = start()) {
            c.type("drop filesOutline" + files, "click Process");
            assertTrue(c.await("a_small.jpg", "show alertField").contains("replace a_small.jpg with the new processed file ?"));
            // The replace question is shown as a sheet, not as a separate window.
            assertEquals("alertWindow: open (sheet)\n", c.type("show alertWindow"));
            c.type("click answerYes");
            assertTrue(c.await("b_small.jpg", "show alertField").contains("replace b_small.jpg"));
            // Apply to all plus No answers b.jpg and also c.jpg without asking again; run waits
            // until processing ends.
            run(c, "click applyToAll", "click answerNo");
            assertFalse(busy());
        }
        assertFalse(Arrays.equals(old, Files.readAllBytes(new File(dir, "a_small.jpg").toPath())));
        assertArrayEquals(old, Files.readAllBytes(new File(dir, "b_small.jpg").toPath()));
        assertArrayEquals(old, Files.readAllBytes(new File(dir, "c_small.jpg").toPath()));
    }

    @Test
    public void progressShowsTheFileAndCountAndStopCancels() throws Exception {
        File a = copy("rich.jpg", "a.jpg"), b = copy("rich.jpg", "b.jpg");
        byte[] rich = Files.readAllBytes(a.toPath());
        // A real folder named /tmp/SmallImage is outside the temps() pattern; it must survive the
        // cleanup that follows the stop.
        File other = new File("/tmp/SmallImage/keep"); // another program's folder of that name
        other.getParentFile().mkdirs();
        other.createNewFile();
        List<File> before = temps(List.of());
        try (Console c = start()) {
            c.type("click backupOriginals", "drop filesOutline " + a + " " + b, "click Process");
            // Processing pauses on the replace alert for a.jpg, the first of two files, so the
            // progress fields below are read mid-run.
            c.await("replace a.jpg with", "show alertField");
            String shown = c.type("show progressFileField", "show progressBar");
            // Exactly one new temp folder must exist while the run is paused.
            List<File> temp = temps(before);
            // Stop is clicked with the alert still unanswered; the run must end and remove its
            // temp folder.
            run(c, "click stop");
            assertEquals("progressFileField: Processing a.jpg... (enabled)\nprogressBar: 1/2\n", shown);
            assertEquals(1, temp.size());
            assertFalse(busy());
            assertEquals(List.of(), temps(before));
            assertTrue(other.exists());
        }
        // The question was never answered and b.jpg was never reached, so both originals keep
        // their bytes.
        assertArrayEquals(rich, Files.readAllBytes(a.toPath()));
        assertArrayEquals(rich, Files.readAllBytes(b.toPath()));
    }

    @Test
    public void emptyListAfterProcessingAndProcessNowOnOpen() throws Exception {
        File a = copy("rich.jpg", "a.jpg"), b = copy("rich.jpg", "b.jpg"), opened = copy("rich.jpg", "c.jpg");
        try (Console c = start()) {
            try {
                // Turns on emptying the list after processing and processing on open. The finally
                // block switches both back even when an assertion fails.
                defaults(c, 1, 1);
                run(c, "drop filesOutline " + a, "click Process");
                assertTrue(new File(dir, "a_small.jpg").isFile());
                assertEquals("", c.type("show filesOutline"));
                // Dropping b.jpg does not start processing; opening c.jpg processes only c.jpg and
                // leaves b.jpg alone in the list.
                run(c, "drop filesOutline " + b, "open " + opened);
                assertTrue(new File(dir, "c_small.jpg").isFile());
                assertFalse(new File(dir, "b_small.jpg").exists());
                assertEquals("0  [JPEGFile.tiff] b.jpg\n", c.type("show filesOutline"));
            } finally {
                defaults(c, 0, 0);
            }
        }
    }

    @Test
    public void iconChoiceSetsClearsOrKeepsTheCustomIconFlag() throws Exception {
        File a = copy("rich.jpg", "a.jpg"), b = copy("rich.jpg", "b.jpg");
        // Only a.jpg starts with the custom-icon attribute, so each choice is tried on a file with
        // the flag and on one without.
        Files.getFileAttributeView(a.toPath(), UserDefinedFileAttributeView.class).write("com.apple.customicon", ByteBuffer.wrap("1".getBytes()));
        try (Console c = start()) {
            c.type("drop filesOutline " + a + " " + b);
            for (int i = 0; i < 3; i++)
                run(c, "set iconChoice " + i, "set suffixField _" + i, "click Process");
        }
        for (int i = 0; i < 3; i++) {
            // Choices 0 and 2 must leave the attribute on both outputs and choice 1 on neither,
            // whether or not the source had it.
            assertEquals(i != 1, customIcon(new File(dir, "a_" + i + ".jpg")), "a, choice " + i);
            assertEquals(i != 1, customIcon(new File(dir, "b_" + i + ".jpg")), "b, choice " + i);
        }
    }

    @Test
    public void fixedSidesFollowAPortraitImageAndRoundToWholePixels() throws Exception {
        File tall = new File(dir, "tall.jpg");
        // A 333x500 portrait image, so the shorter side is the width.
        ImageIO.write(new BufferedImage(333, 500, BufferedImage.TYPE_INT_RGB), "jpg", tall);
        try (Console c = start()) {
            c.type("drop filesOutline " + tall, "set scalingType 2", "set scalingFixedValue 100");
            run(c, "set scalingFixedType \"Shorter side\"", "set suffixField _s", "click Process");
            run(c, "set scalingFixedType \"Longer side\"", "set suffixField _l", "click Process");
        }
        // Shorter side 100 scales the width from 333 to 100; the height becomes 500*100/333 =
        // 150.15, which rounds to 150.
        assertEquals("100x150", size(new File(dir, "tall_s.jpg")));
        // Longer side 100 scales the height from 500 to 100; the width becomes 333*100/500 = 66.6,
        // which must round up to 67, not be cut to 66.
        assertEquals("67x100", size(new File(dir, "tall_l.jpg")));
    }

    @Test
    public void destinationKeepsTheLastExtensionAndPutsTheSuffixedNameInTheCustomFolder() throws Exception {
        // Preferences are built directly and handed to the processor, without the console. The
        // target folder new.d does not exist yet.
        NSMutableDictionary prefs = new NSMutableDictionary();
        prefs.setObjectForKey(1, "HasSuffix");
        prefs.setObjectForKey("_s", "Suffix");
        prefs.setObjectForKey(1, "CustomPath");
        prefs.setObjectForKey(dir + "/new.d/", "Path");
        SIProcessor p = new SIProcessor(null, null);
        p.setPrefs(prefs);
        // Only the last ".JPEG" counts as the extension, with its case kept. The suffix goes
        // before it, so "my.photo" keeps its inner dot. The source folder "/x.y" is replaced by
        // the custom folder.
        assertEquals(new File(dir, "new.d/my.photo_s.JPEG"), p.getDest(new File("/x.y/my.photo.JPEG")));
        // getDest must create the missing custom folder as a side effect.
        assertTrue(new File(dir, "new.d").isDirectory());
    }
}
