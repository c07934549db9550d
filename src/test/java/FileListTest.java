/*
 * Checks the main window's file list by driving the program through Console: each test copies test
 * JPEGs into a fresh temporary directory, types commands such as click, drop, edit, select and
 * show, and compares what the program prints. Folder rows expand and fold with edit on their row,
 * and each level indents its rows two more spaces. Processing runs on other threads, so a test
 * waits with await until the progress window reports closed before it checks the results.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file list, as a user drives it on the console. */
public class FileListTest {
    @TempDir
    File dir;

    /**
     * Builds photos/a.jpg and photos/sub/B.JPEG, both from rich.jpg, plus notes.txt, a non-JPEG
     * the list must leave out; the upper-case extension must still be taken.
     */
    private File folder() throws Exception {
        File photos = new File(dir, "photos");
        new File(photos, "sub").mkdirs();
        // Console.copy keeps the source's name, so each copy is renamed afterwards.
        Console.copy("rich.jpg", photos).renameTo(new File(photos, "a.jpg"));
        Console.copy("rich.jpg", new File(photos, "sub")).renameTo(new File(photos, "sub/B.JPEG"));
        Files.writeString(new File(photos, "notes.txt").toPath(), "no");
        return photos;
    }

    @Test
    public void addFolderFilesAndDropsWithoutDuplicates() throws Exception {
        File photos = folder();
        File single = Console.copy("plain.jpg", dir);
        try (Console c = new Console()) {
            c.type("click \"Add File\"", photos + " " + single);
            // Neither the text file nor plain.jpg given twice more adds a row, as the two-row
            // listing below shows.
            c.type("drop filesOutline " + new File(photos, "notes.txt") + " " + single, "open " + single);
            assertEquals("0  [folder16.tiff] photos\n1  [JPEGFile.tiff] plain.jpg\n", c.type("show filesOutline"));
            // Expanding row 0 makes sub row 2, and expanding sub pushes plain.jpg down to row 4.
            assertEquals("0  [folder16.tiff] photos\n1    [JPEGFile.tiff] a.jpg\n2    [folder16.tiff] sub\n"
                + "3      [JPEGFile.tiff] B.JPEG\n4  [JPEGFile.tiff] plain.jpg\n",
                c.type("edit filesOutline 0", "edit filesOutline 2", "show filesOutline"));
            assertEquals("0  [folder16.tiff] photos\n1  [JPEGFile.tiff] plain.jpg\n", c.type("edit filesOutline 0", "show filesOutline"));
            // a file given again is processed once
            c.type("click Process");
            c.await("closed", "show progressWindow");
            // 3/3 counts a.jpg, B.JPEG and plain.jpg, the last given three times.
            assertEquals("progressBar: 3/3\n", c.type("show progressBar"));
        }
    }

    @Test
    public void dropOfAnotherKindIsRefused() throws Exception {
        File photos = folder();
        try (Console c = new Console()) {
            assertTrue(c.type("drop filesOutline " + new File(photos, "notes.txt")).contains("Drop refused"));
            assertEquals("", c.type("show filesOutline"));
            c.type("drop filesOutline " + photos + "/a.jpg");
            assertEquals("0  [JPEGFile.tiff] a.jpg\n", c.type("show filesOutline"));
        }
    }

    @Test
    public void removedFilesLeaveTheListAndTheFilesToProcess() throws Exception {
        File photos = folder();
        File single = Console.copy("plain.jpg", dir);
        try (Console c = new Console()) {
            // With both folders expanded the rows are photos, a.jpg, sub, B.JPEG and plain.jpg, so
            // rows 1 and 3 are the two copies of rich.jpg.
            c.type("drop filesOutline " + photos + " " + single, "edit filesOutline 0", "edit filesOutline 2");
            c.type("select filesOutline 1 3", "click \"Remove File\"");
            assertEquals("0  [folder16.tiff] photos\n1    [folder16.tiff] sub\n2  [JPEGFile.tiff] plain.jpg\n", c.type("show filesOutline"));
            c.type("click Process");
            c.await("closed", "show progressWindow");
            // A processed copy gets _small before its extension, beside its original; the removed
            // files must get none.
            assertFalse(new File(photos, "a_small.jpg").exists());
            assertFalse(new File(photos, "sub/B_small.JPEG").exists());
            assertTrue(new File(dir, "plain_small.jpg").exists());
            assertEquals("", c.type("click \"Remove All\"", "show filesOutline"));
        }
    }

    @Test
    public void toolbarAndInfoDrawer() throws Exception {
        try (Console c = new Console()) {
            assertEquals("mainWindow: open, toolbar: Add File, Remove File, Remove All, Prefs, Process, Infos\n", c.type("show mainWindow"));
            // The drawer starts open, so the first click closes it.
            assertEquals("infoDrawer: closed\n", c.type("click Infos", "show infoDrawer"));
            assertEquals("infoDrawer: open\n", c.type("click Infos", "show infoDrawer"));
        }
    }

    @Test
    public void closingTheWindowQuitsAndSavesTheSelectedPreset() throws Exception {
        // With the defaults file deleted first, a DefaultPreset key found afterwards was written
        // when this run closed.
        File defaults = new File(Console.home(), "Library/Preferences/UserDefaults.plist");
        defaults.delete();
        try (Console c = new Console()) {
            // quit is true only if the program's thread ended within 20 seconds.
            assertTrue(c.quit("close mainWindow"));
            assertTrue(Files.readString(defaults.toPath()).contains("<key>DefaultPreset</key>"));
        }
    }
}
