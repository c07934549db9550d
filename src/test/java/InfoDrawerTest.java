/*
 * Checks the info drawer, an outline of six sections that fills in for the selected file once
 * lookups on background threads deliver their results, and also calls JPEGInfos.getMetadaSize
 * directly. Helper methods build the expected drawer text for each test image; the folder is
 * passed in because the copies live in a temporary directory. Since results arrive late, most
 * checks use Console.await to retype show infoOutline until the expected text appears. The tests
 * also cover which file a late result is shown for, cached results, empty and multiple selections,
 * the preview and folding.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.foundation.NSDictionary;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The info drawer, as a user drives it on the console. */
public class InfoDrawerTest {
    @TempDir
    File dir;

    /**
     * Every section folded: only the six headings remain.
     */
    private static final String SECTIONS = "0  Quality\n1  File Infos\n2  Dimensions\n3  Metadata\n4  Camera Infos\n5  EXIF Infos\n";

    /** The drawer, every section open, for rich.jpg in the folder. */
    private static String rich(File folder) {
        // Sizes below a kilobyte read as Bytes; larger ones are whole kBytes cut down, not
        // rounded: 2594 bytes of ICC gives 2594/1024 = 2.53, shown as 2 kBytes.
        return "0  Quality\n1    Quality: 85\n2  File Infos\n3    Filesize: 3 kBytes\n4    Path: " + folder + "\n"
            + "5  Dimensions\n6    Width: 64\n7    Height: 48\n8    X Density: 300\n9    Y Density: 300\n"
            + "10  Metadata\n11    EXIF: 204 Bytes\n12    ICC: 2 kBytes\n13    ITPC: 44 Bytes\n14    Comment: 9 Bytes\n"
            + "15    Others: 35 Bytes\n16  Camera Infos\n17    Equipment Make: Canon\n18    Camera Model: EOS\n"
            + "19  EXIF Infos\n20    Horizontal Resolution: 300 dpi\n21    Vertical Resolution: 300 dpi\n"
            + "22    Exposure Time: 1/125 sec\n23    Color Space Information: Uncalibrated\n";
    }

    /** The drawer, every section open, for approx.jpg in the folder. */
    private static String approx(File folder) {
        // No IJG table matches approx.jpg exactly, so the nearest Q comes back as 175 and shows as
        // 75 (Approximate); lacking metadata segments, the last three sections are Not available.
        return "0  Quality\n1    Quality: 75 (Approximate)\n2  File Infos\n3    Filesize: 604 Bytes\n"
            + "4    Path: " + folder + "\n5  Dimensions\n6    Width: 64\n7    Height: 48\n8    X Density: 72\n"
            + "9    Y Density: 72\n10  Metadata\n11    Not available\n12  Camera Infos\n13    Not available\n"
            + "14  EXIF Infos\n15    Not available\n";
    }

    /** The drawer, every section open, with only File Infos' line given. */
    private static String bare(String fileInfo) {
        // What a folder row shows, with its parent as Path, and what an empty or multiple
        // selection shows, where File Infos is Not available too.
        return "0  Quality\n1    Not available\n2  File Infos\n3    " + fileInfo + "\n4  Dimensions\n5    Not available\n"
            + "6  Metadata\n7    Not available\n8  Camera Infos\n9    Not available\n10  EXIF Infos\n11    Not available\n";
    }

    /** Adds the files, selects the first one, opens every section and waits for the drawer to show it all. */
    private static void showFirst(Console c, String infos, File... files) {
        StringBuilder paths = new StringBuilder();
        for (File f : files)
            paths.append(f).append(' ');
        // Add File takes all the paths on the following line, separated by spaces.
        c.type("click \"Add File\"", paths.toString().trim(), "select filesOutline 0", "click expandAll");
        assertEquals(infos, c.await(infos, "show infoOutline"));
    }

    @Test
    public void selectingAFileShowsItsSections() throws Exception {
        File rich = Console.copy("rich.jpg", dir), approx = Console.copy("approx.jpg", dir);
        try (Console c = new Console()) {
            showFirst(c, rich(dir), rich, approx);
            assertEquals("filename: rich.jpg (enabled)\n", c.type("show filename"));
            c.type("select filesOutline 1");
            assertEquals(approx(dir), c.await(approx(dir), "show infoOutline"));
        }
    }

    @Test
    public void lateResultsGoToTheFileTheyWereFoundFor() throws Exception {
        File rich = Console.copy("rich.jpg", dir), approx = Console.copy("approx.jpg", dir);
        try (Console c = new Console()) {
            c.type("click \"Add File\"", rich + " " + approx);
            // Both selections happen while results cannot be delivered, so rich.jpg's results land
            // only after approx.jpg is selected; each result carries the dictionary of the file it
            // was found for.
            synchronized (NSApplication.class) { // holds the lookups' results back until another file is selected
                c.type("select filesOutline 0", "select filesOutline 1", "click expandAll");
            }
            assertEquals(approx(dir), c.await(approx(dir), "show infoOutline"));
            // Reselecting rich.jpg must bring back the values that arrived late for it.
            assertEquals(rich(dir), c.await(rich(dir), "select filesOutline 0", "show infoOutline"));
            // No await: approx.jpg's values are already stored, so they show at once.
            assertEquals(approx(dir), c.type("select filesOutline 1", "show infoOutline"));
        }
    }

    @Test
    public void lowQualityTableIsMatchedExactly() throws Exception {
        File q20 = Console.copy("q20.jpg", dir);
        try (Console c = new Console()) {
            c.type("click \"Add File\"", q20.toString(), "select filesOutline 0", "click expandAll");
            // Waiting on the prefix alone also ends on a wrong reading such as 120, which the
            // exact line check then rejects; at Q 20 the scale is 5000/20 = 250, so the first
            // entry is (16*250+50)/100 = 40.
            String s = c.await("Quality: 2", "show infoOutline");
            assertEquals("1    Quality: 20", s.split("\n")[1]);
        }
    }

    @Test
    public void metadataSizesCountWholeSegmentsByKind() {
        NSDictionary d = JPEGInfos.getMetadaSize(new File("src/test/resources/rich.jpg"));
        // Each kind sums whole segments, marker and length bytes included; approx.jpg has none of
        // these kinds, so its dictionary is empty.
        assertEquals(new NSDictionary(new Object[] {204L, 2594L, 44L, 9L, 35L},
            new Object[] {"EXIF", "ICC", "ITPC", "Comment", "Others"}), d);
        assertEquals(0, JPEGInfos.getMetadaSize(new File("src/test/resources/approx.jpg")).count());
    }

    @Test
    public void previewFollowsThePreviewDefault() throws Exception {
        File rich = Console.copy("rich.jpg", dir), approx = Console.copy("approx.jpg", dir);
        try (Console c = new Console()) {
            c.type("click \"Add File\"", rich + " " + approx);
            setPreview(c, 1);
            assertEquals("preview: [" + rich + "] (enabled)\n", c.type("select filesOutline 0", "show preview"));
            setPreview(c, 0);
            assertEquals("preview: blank (enabled)\n", c.type("select filesOutline 1", "show preview"));
        }
    }

    /** Sets the user default Preview as a user does, in the preferences window. */
    private static void setPreview(Console c, int state) {
        c.type("click Prefs");
        // The checkbox is clicked only when its shown state differs, since a click toggles it.
        if (!c.type("show showPreview").startsWith("showPreview: " + state))
            c.type("click showPreview");
        assertEquals("showPreview: " + state + " (enabled)\n", c.type("show showPreview"));
        c.type("click save");
    }

    @Test
    public void againFromCacheFolderByPathNoneOrSeveralNotAvailable() throws Exception {
        File photos = new File(dir, "photos");
        photos.mkdir();
        File rich = Console.copy("rich.jpg", photos);
        try (Console c = new Console()) {
            c.type("click \"Add File\"", photos.toString(), "edit filesOutline 0");
            c.type("select filesOutline 1", "click expandAll");
            assertEquals(rich(photos), c.await(rich(photos), "show infoOutline"));
            // the file changes: a second look shows what the first one found
            Files.copy(Path.of("src/test/resources/approx.jpg"), rich.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Row 0 is the folder, so only its path, the temporary directory, is shown.
            assertEquals(bare("Path: " + dir), c.type("select filesOutline 0", "show infoOutline"));
            // The values first found are shown again even though the file now holds approx.jpg.
            assertEquals(rich(photos), c.type("select filesOutline 1", "show infoOutline"));
            assertEquals(bare("Not available"), c.type("select filesOutline 0 1", "show infoOutline"));
            c.type("select filesOutline 1");
            // A select with no rows clears the selection.
            assertEquals(bare("Not available"), c.type("select filesOutline", "show infoOutline"));
        }
    }

    @Test
    public void sectionsFoldAndUnfold() throws Exception {
        File rich = Console.copy("rich.jpg", dir);
        try (Console c = new Console()) {
            showFirst(c, rich(dir), rich);
            assertEquals(SECTIONS, c.type("click collapseAll", "show infoOutline"));
            // edit on a heading's row unfolds just that section; the same edit folds it again.
            assertEquals("0  Quality\n1  File Infos\n2    Filesize: 3 kBytes\n3    Path: " + dir + "\n4  Dimensions\n"
                + "5  Metadata\n6  Camera Infos\n7  EXIF Infos\n", c.type("edit infoOutline 1", "show infoOutline"));
            assertEquals(SECTIONS, c.type("edit infoOutline 1", "show infoOutline"));
            assertEquals(rich(dir), c.type("click expandAll", "show infoOutline"));
        }
    }
}
