/*
 * Checks presets and preferences by driving the program through Console and by parsing the files
 * it writes with com.dd.plist: Presets.plist, an array of dictionaries each holding a Name and a
 * Prefs dictionary, and the defaults plist with the three switches and DefaultPreset. Most tests
 * start fresh, with the presets file deleted, so the only preset is Default taken from the nib;
 * some end a Console and start another to see what a restart keeps. The save, rename and remove
 * dialogs are answered by typing the alert's button name as the next line.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.apple.cocoa.foundation.NSUserDefaults;
import com.dd.plist.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.jupiter.api.Test;

/** Presets and preferences, as a user drives them. */
public class PresetsTest {
    /**
     * Both files live under the user home that Console.home gives, so tests that delete them reach
     * only the test user's settings.
     */
    static final File PRESETS = new File(Console.home(), "Library/Application Support/SmallImage/Presets.plist");
    static final File DEFAULTS = new File(Console.home(), "Library/Preferences/UserDefaults.plist");
    /**
     * The controls a preset sets, in the order show prints them.
     */
    static final String CONTROLS = "backupOriginals suffixField recompress qualityValue recompressSlider removeEXIF removeICC removeITPC "
        + "removeComment removeOthers scalingFactor scalingFixedType scalingType scalingFixedValue iconChoice customPath customPathField";
    /** A change to every control. */
    static final String[] CHANGES = ("click backupOriginals,set suffixField _s,set qualityValue 30,set recompressSlider 30,click removeEXIF,"
        + "click removeICC,click removeITPC,click removeComment,click removeOthers,set scalingType 1,set scalingFactor 25,set scalingType 2,"
        + "set scalingFixedType Height,set scalingFixedValue 320,set iconChoice 1,click customPath,set customPathField /tmp/out/").split(",");

    /** A first start: no presets file. */
    static Console fresh() throws Exception {
        // Without the file the program starts with just the Default preset.
        PRESETS.delete();
        return new Console();
    }

    static String show(Console c, String names) {
        // One show command per name, typed together, so the outputs come back concatenated in the
        // names' order.
        return c.type(Arrays.stream(names.split(" ")).map(n -> "show " + n).toArray(String[]::new));
    }

    static String values(String shown) {
        // Keeps only the values: "qualityValue: 80 (enabled)" becomes "qualityValue: 80", so
        // controls compare whatever their enabled state.
        return shown.replaceAll(" \\((en|dis)abled\\)", "");
    }

    /** Saves a preset, then answers an alert. */
    static String save(Console c, String name, String answer) {
        // The answer is typed as one more line: an empty line when no alert is expected, or Yes or
        // Cancel for the Replace alert.
        return c.type("click savePreset", "set savePresetName " + name, "click savePresetWithName", answer);
    }

    static List<NSDictionary> presets() throws Exception {
        // The file's root is an array; each element is taken as one preset's dictionary, in file
        // order.
        return Arrays.stream(((NSArray)PropertyListParser.parse(PRESETS)).getArray()).map(p -> (NSDictionary)p).toList();
    }

    static List<String> names() throws Exception {
        return presets().stream().map(p -> p.get("Name").toString()).toList();
    }

    static NSDictionary prefs(int i) throws Exception {
        return (NSDictionary)presets().get(i).get("Prefs");
    }

    static String switches() throws Exception {
        NSDictionary d = (NSDictionary)PropertyListParser.parse(DEFAULTS);
        // The three switches joined in a fixed order, so "101" means Empty List on, Process Now
        // off and Preview on.
        return "" + d.get("Empty List") + d.get("Process Now") + d.get("Preview");
    }

    @Test
    public void firstStartHasDefaultFromTheNib() throws Exception {
        try (Console c = fresh()) {
            String nib = values(show(c, CONTROLS + " presetsPopup"));
            // The popup prints the chosen name, then every item in brackets in menu order.
            assertTrue(nib.contains("\nqualityValue: 80\n") && nib.endsWith("presetsPopup: Default of [Default]\n"));
            c.type(CHANGES);
            // Choosing Default must restore every control CHANGES altered.
            c.type("set presetsPopup Default");
            assertEquals(nib, values(show(c, CONTROLS + " presetsPopup")));
        }
    }

    @Test
    public void saveTopsThePopUpAndFileHoldsEveryKey() throws Exception {
        try (Console c = fresh()) {
            assertEquals("savePresetWindow: open\n", c.type("set qualityValue 30", "click savePreset", "show savePresetWindow"));
            // The new preset goes to the top of the popup and becomes the chosen one.
            assertEquals("savePresetWindow: closed\npresetsPopup: Small of [Small] [Default] (enabled)\n",
                c.type("set savePresetName Small", "click savePresetWithName", "show savePresetWindow", "show presetsPopup"));
            // In the file, unlike the popup, the new preset is appended after Default.
            assertEquals(List.of("Default", "Small"), names());
            // Every key the Prefs dictionary of a saved preset must hold, no more and no fewer.
            assertEquals(Set.of(("HasSuffix Recompress Quality RemoveEXIF RemoveICC RemoveITPC RemoveComment RemoveOthers ScalingFactor "
                + "ScalingFixedType ScalingType ScalingFixedValue KeepIcon Suffix Path CustomPath").split(" ")), prefs(1).keySet());
            assertEquals("30", prefs(1).get("Quality").toString());
        }
    }

    @Test
    public void usedNameAsksReplaceYesOverwritesCancelSavesNothing() throws Exception {
        try (Console c = fresh()) {
            save(c, "Small", "");
            c.type("set qualityValue 40");
            // Yes to the Replace alert overwrites Small in place: still two presets, now with
            // quality 40.
            assertTrue(save(c, "Small", "Yes").startsWith("Replace ?\n"));
            assertEquals(List.of("Default", "Small"), names());
            assertEquals("40", prefs(1).get("Quality").toString());
            // Leaving Small and coming back reloads its stored quality.
            assertEquals("qualityValue: 40 (enabled)\n", c.type("set presetsPopup Default", "set presetsPopup Small", "show qualityValue"));
            String file = Files.readString(PRESETS.toPath());
            c.type("set presetsPopup Default", "set qualityValue 50");
            save(c, "Small", "Cancel");
            assertEquals("presetsPopup: Small of [Small] [Default] (enabled)\n", c.type("show presetsPopup"));
            // Cancel writes nothing: the file is byte for byte what it was before the cancelled
            // save.
            assertEquals(file, Files.readString(PRESETS.toPath()));
        }
    }

    @Test
    public void chooseSetsEveryControlAndScalingTurnsRecompressOn() throws Exception {
        String chosen;
        try (Console c = fresh()) {
            c.type(CHANGES);
            // The controls exactly as CHANGES left them, saved as Small just after.
            chosen = values(show(c, CONTROLS));
            save(c, "Small", "");
        }
        // as if kept with recompress off: Small scales, so it must come on
        Files.writeString(PRESETS.toPath(), Files.readString(PRESETS.toPath()).replaceAll("(<key>Recompress</key>\\s*<integer>)1", "$10"));
        try (Console c = new Console()) {
            // Default leaves recompress off, and its slider is disabled while it is.
            assertEquals("recompress: 0 (enabled)\nrecompressSlider: 80 (disabled)\n",
                c.type("set presetsPopup Default", "show recompress", "show recompressSlider"));
            c.type("set presetsPopup Small");
            // Choosing Small must set every control as saved, recompress included, which comes
            // back on because Small scales.
            assertEquals(chosen, values(show(c, CONTROLS)));
        }
    }

    @Test
    public void restartKeepsTheFilesOrderAndTheLastChosen() throws Exception {
        try (Console c = fresh()) {
            c.type("set qualityValue 10");
            save(c, "A", "");
            c.type("set qualityValue 20");
            save(c, "B", "");
            c.type("set presetsPopup A");
            // A is chosen last, so it is the one the quit must store as DefaultPreset.
            assertTrue(c.quit("quit"));
        }
        assertEquals(List.of("Default", "A", "B"), names());
        // (?s) lets .* cross the line breaks between the key and its value.
        assertTrue(Files.readString(DEFAULTS.toPath()).matches("(?s).*<key>DefaultPreset</key>\\s*<string>A</string>.*"));
        try (Console c = new Console()) {
            // After a restart the popup lists presets in file order, with the stored A chosen and
            // its quality 10 loaded.
            assertEquals("presetsPopup: A of [Default] [A] [B] (enabled)\nqualityValue: 10 (enabled)\n",
                c.type("show presetsPopup", "show qualityValue"));
            assertEquals("qualityValue: 20 (enabled)\n", c.type("set presetsPopup B", "show qualityValue"));
        }
    }

    @Test
    public void preferencesShowSavedDefaultsSaveStoresCancelDoesNot() throws Exception {
        // The three switches are cleared directly in the defaults so the window's starting states
        // do not depend on earlier tests.
        for (String k : List.of("Empty List", "Process Now", "Preview"))
            NSUserDefaults.standardUserDefaults().setObjectForKey(null, k);
        try (Console c = fresh()) {
            assertEquals("prefsWindow: closed\n",
                c.type("click Prefs", "click emptyList", "click showPreview", "click save", "show prefsWindow"));
            assertEquals("101", switches());
            assertEquals("prefsWindow: closed\n",
                c.type("click openPrefs", "click emptyList", "click processNow", "click showPreview", "click cancel", "show prefsWindow"));
            assertEquals("101", switches());
            c.type("click Prefs");
            // Reopened, the window shows the saved switches, not the cancelled ones.
            assertEquals("emptyList: 1\nprocessNow: 0\nshowPreview: 1\n", values(show(c, "emptyList processNow showPreview")));
            c.type("click emptyList", "click showPreview", "click save"); // all off, for other tests
            assertEquals("000", switches());
        }
    }

    @Test
    public void managerRenamesButNotToAnEmptyOrUsedName() throws Exception {
        try (Console c = fresh()) {
            save(c, "Small", "");
            // Row 1 is Small, since the table lists presets in file order.
            c.type("click Prefs", "click manageButton", "select presetsTable 1", "click renamePreset");
            // The rename sheet opens holding the selected preset's current name.
            assertEquals("renameWindow: open (sheet)\nrenameField: Small (enabled)\n", c.type("show renameWindow", "show renameField"));
            c.type("set renameField Tiny", "click okForRename");
            String look = "renameWindow presetsTable presetsPopup", renamed = values(show(c, look));
            assertEquals("renameWindow: closed\n0  Default\n1* Tiny\npresetsPopup: Tiny of [Tiny] [Default]\n", renamed);
            assertEquals(List.of("Default", "Tiny"), names());
            // An empty name, typed as a quoted empty string, and the name of another preset are
            // both refused; the two checks below show nothing changed.
            for (String name : new String[] {"\"\"", "Default"})
                c.type("click renamePreset", "set renameField " + name, "click okForRename");
            assertEquals(renamed, values(show(c, look)));
            assertEquals(List.of("Default", "Tiny"), names());
        }
    }

    @Test
    public void managerRemovesOnYesButNotTheLastAndGoesBack() throws Exception {
        try (Console c = fresh()) {
            // With Default as the only preset, Manage presets is disabled.
            assertEquals("manageButton: Manage presets... (disabled)\n", c.type("click Prefs", "show manageButton", "click cancel"));
            save(c, "Small", "");
            c.type("click Prefs", "click manageButton");
            // Without a selected row the click prints nothing and logs no error.
            assertEquals("", c.type("click removePreset")); // no row selected: nothing to remove
            assertFalse(c.errors().contains("removePreset"));
            c.type("select presetsTable 0");
            // Yes to the Delete alert removes row 0, Default, leaving Small chosen in the popup.
            assertTrue(c.type("click removePreset", "Yes").startsWith("Delete preset ?\n"));
            assertEquals("0* Small\npresetsPopup: Small of [Small] (enabled)\n", c.type("show presetsTable", "show presetsPopup"));
            assertEquals(List.of("Small"), names());
            // Small is the last preset, so this removal is not carried out.
            assertEquals("0* Small\n", c.type("click removePreset", "show presetsTable"));
            String back = "manageWindow: closed\nprefsWindow: open (modal)\n";
            assertEquals(back, c.type("click doneManaging", "show manageWindow", "show prefsWindow"));
            // Done and closing the manager both return to the modal preferences window.
            assertEquals(back, c.type("click manageButton", "close manageWindow", "show manageWindow", "show prefsWindow"));
        }
    }

    @Test
    public void afterARemovalEachPresetStillChoosesItsOwn() throws Exception {
        try (Console c = fresh()) {
            c.type("set qualityValue 40");
            save(c, "Small", "");
            c.type("set qualityValue 60");
            save(c, "Mid", "");
            // Row 0 is Default, so its removal moves Small and Mid down one index; each must still
            // load its own quality.
            c.type("click openPrefs", "click manageButton", "select presetsTable 0", "click removePreset", "Yes", "click doneManaging", "click cancel");
            assertEquals("qualityValue: 40 (enabled)\n", c.type("set presetsPopup Small", "show qualityValue"));
            assertEquals("qualityValue: 60 (enabled)\n", c.type("set presetsPopup Mid", "show qualityValue"));
        }
    }

    @Test
    public void aListThatCannotBeWrittenLeavesTheFileAsItWas() throws Exception {
        File f = File.createTempFile("presets", ".plist");
        Files.writeString(f.toPath(), "kept");
        // An array holding a java.io.File, which is not a property-list type, cannot be written,
        // and the earlier contents must survive.
        PlistUtils.saveArrayToFile(new com.apple.cocoa.foundation.NSArray(f), f);
        assertEquals("kept", Files.readString(f.toPath()));
        f.delete();
    }

    @Test
    public void scalingTypeEnablesItsFieldsAndRecompressTheQuality() throws Exception {
        String f = "scalingFactor scalingFixedType scalingFixedValue recompressSlider qualityValue";
        try (Console c = fresh()) {
            // recompress, then e(nabled) or d(isabled) a field
            java.util.function.UnaryOperator<String> after =
                l -> c.type(l, "show recompress").charAt(12) + show(c, f).replaceAll("(?m)^.*\\((.)\\w+\\)\\n", "$1");
            // No scaling: the three scaling fields are disabled, and the slider and quality value
            // are enabled.
            assertEquals("1dddee", after.apply(""));
            // Recompress off disables the slider and the quality value too.
            assertEquals("0ddddd", after.apply("click recompress"));
            // Scaling by factor enables the factor and turns recompress on.
            assertEquals("1eddee", after.apply("set scalingType 1"));
            assertEquals("1eddee", after.apply("click recompress")); // not off while scaling
            // Fixed scaling enables the fixed type and value instead of the factor.
            assertEquals("1deeee", after.apply("set scalingType 2"));
            // Back to no scaling, recompress stays on as it was.
            assertEquals("1dddee", after.apply("set scalingType 0"));
        }
    }

    @Test
    public void customPathOffShowsSameAsOriginalOnBringsThePathBack() throws Exception {
        String p = "customPathField customPathBrowse";
        try (Console c = fresh()) {
            // Turning the custom path on gives an empty, enabled field with its Browse button.
            assertEquals("customPathField:  (enabled)\ncustomPathBrowse: Browse... (enabled)\n", c.type("click customPath") + show(c, p));
            c.type("set customPathField /tmp/out/", "click customPath");
            // Off, the field shows Same as original and both controls are disabled.
            assertEquals("customPathField: Same as original (disabled)\ncustomPathBrowse: Browse... (disabled)\n", show(c, p));
            // Turning it back on restores the path typed before.
            assertEquals("customPathField: /tmp/out/ (enabled)\n", c.type("click customPath", "show customPathField"));
            // kept with the path off, a preset holds the placeholder: not a path
            c.type("click customPath");
            save(c, "Off", "");
            // Because the saved path is the placeholder, turning the path on after choosing Off
            // gives an empty field.
            assertEquals("customPathField:  (enabled)\n", c.type("set presetsPopup Off", "click customPath", "show customPathField"));
        }
    }

    @Test
    public void helpAndLinksOpenTheirLocations() throws Exception {
        try (Console c = fresh()) {
            String help = c.type("click openHelp");
            assertTrue(help.matches("open location file:///.*/Readme\\.html\n"));
            assertTrue(new File(help.substring(21).trim()).isFile());
            // Each link button prints one open location line, in click order: an https page, a
            // mailto address, then an http page.
            assertTrue(c.type("click donate", "click contactMe", "click visitHomepage").matches("open location https://www\\.paypal\\.com/"
                + "\\S+\nopen location mailto:author@mail\\.example\\S*\nopen location http://www\\.mail\\.example/smallimage2/\n"));
        }
    }
}
