/*
 * Drives the main window of an image-shrinking tool: it keeps the files the user adds in a tree
 * for the outline view, keeps the option controls in step with one another, and stores named sets
 * of those options as presets. Each added path becomes a dictionary. Top-level ones go in list for
 * the outline, and each plain file's dictionary is also appended to allfiles, the flat list handed
 * to SIProcessor with buildPrefs' snapshot of the controls. Presets pair a name with such a
 * snapshot, are read from and written to a property-list file, and each has a popup item whose tag
 * is its index in presets. The class also implements the application, toolbar and outline delegate
 * methods, which Cocoa calls by selector name.
 */
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSDraggingInfo;
import com.apple.cocoa.application.NSDrawer;
import com.apple.cocoa.application.NSFileWrapper;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSMatrix;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSOutlineView;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSSlider;
import com.apple.cocoa.application.NSSplitView;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSToolbar;
import com.apple.cocoa.application.NSToolbarItem;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSAppleScript;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSIndexSet;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSPathUtilities;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSystem;
import com.apple.cocoa.foundation.NSUserDefaults;

import java.io.File;

public class SIController extends NSObject {

    public SIInfoController     infoController;
    public NSOutlineView        filesOutline;
    public NSSplitView          mainSplit;
    public NSDrawer             infoDrawer;
    public NSButton             backupOriginals, recompress, removeEXIF, removeICC, removeITPC, removeComment, removeOthers, customPath;
    public NSPopUpButton        presetsPopup, scalingFixedType;
    public NSPanel              savePresetWindow;
    public NSSlider             recompressSlider;
    public NSTextField          suffixField, qualityValue, savePresetName, scalingFactor, scalingFixedValue, customPathField;
    public NSMatrix             scalingType, iconChoice;
    public NSWindow             mainWindow;
    public NSObject             objCProxy;
    public NSButton             customPathBrowse;
    /**
     * Holds the custom-path text while the custom path checkbox is off, because the field then
     * shows a placeholder; customPathDidChange swaps the two.
     */
    public String               customPathBackup = "";
    public NSToolbar            toolbar;

    private NSBundle            myBundle = NSBundle.mainBundle(); // useful for translation
    public NSUserDefaults       userPrefs = NSUserDefaults.standardUserDefaults();
    public PrefsController      prefcontrol;
    public NSApplication        app;
    /**
     * Set by applicationOpenFile when an opened file is processed at once, and cleared by process;
     * processDidEnd reads it so the list is not emptied after such a run.
     */
    public boolean              dropOnIcon = false;
    /**
     * Top-level entries of the outline. Each entry is a dictionary with File, Name and Type keys;
     * a directory entry also has Contents, its child dictionaries, and each child points back to
     * it through Parent.
     */
    public NSMutableArray       list = new NSMutableArray(); // Array containing list of dictionaries for outline
    /**
     * Only plain-file dictionaries are appended here, never directories, so this is the flat input
     * that process hands to SIProcessor; the same dictionary objects also sit in the tree under
     * list.
     */
    public NSMutableArray       allfiles = new NSMutableArray(); // list of all files
    /**
     * Each preset is a dictionary with Name, a String, and Prefs, a dictionary in the form
     * buildPrefs returns.
     */
    public NSMutableArray       presets = new NSMutableArray();
    public MyFilter             filter = new MyFilter();
    /**
     * The tilde expands to the user's home folder. awakeFromNib creates this folder with mkdir,
     * which makes only the last level, and presetsFile is kept inside it.
     */
    public File                 appSupportDir = new File(NSPathUtilities.stringByExpandingTildeInPath("~/Library/Application Support/SmallImage"));
    public File                 presetsFile = new File(appSupportDir.getAbsolutePath()+"/Presets.plist");


    /**
     * Runs once the nib's outlets are connected, so every outlet used here is set. The toolbar and
     * outline are configured first, then presets are loaded, which may call setValuesFrom and fill
     * every control, and only then do scalingTypeDidChange and customPathDidChange run, so the
     * enabled states match whatever values ended up in the controls.
     */
    public void awakeFromNib() {

        // Set application delegate
        app = NSApplication.sharedApplication();
        // As delegate, this object receives applicationOpenFile,
        // applicationShouldTerminateAfterLastWindowClosed and applicationWillTerminate.
        app.setDelegate(this);

        // Open Infos drawer
        infoDrawer.open();

        // Disable keep icon on older systems
        if (NSSystem.foundationVersionNumber()<500) {
            // Tag 2 in iconChoice is the keep-icon choice. On a Foundation older than version 500
            // it stays visible but cannot be chosen.
            iconChoice.cellWithTag(2).setEnabled(false);
        }

        // Create Toolbar
        toolbar = new NSToolbar("SIToolbar");
        // The identifier given to the toolbar is the key under which Cocoa autosaves the user's
        // customized layout; the delegate methods at the end of this class supply the items.
        toolbar.setDelegate(this);
        toolbar.setAllowsUserCustomization(true);
        toolbar.setAutosavesConfiguration(true);
        mainWindow.setToolbar(toolbar);

        // Register for drag&drop on files outline
        filesOutline.registerForDraggedTypes(new NSArray("NSFilenamesPboardType"));

        // Custom cell for the outline
        NameCell myCell = new NameCell();
        myCell.setType(NSCell.TextCellType);
        // This cell receives each row's whole dictionary, since outlineViewObjectValueForItem
        // returns the item itself rather than a string.
        filesOutline.tableColumnWithIdentifier("Name").setDataCell(myCell);


        // Install presets file if necessary and Load presets from file
        if (!appSupportDir.exists())
            appSupportDir.mkdir();
        // With a presets file, its presets fill the popup and the saved default preset is applied.
        // Without one, a single Default preset is built from the controls as they come from the
        // nib; it is not written to disk here.
        if (presetsFile.exists()) {
            loadPresets();
        } else {
            NSMutableDictionary prefs = buildPrefs();
            NSMutableDictionary newPreset = new NSMutableDictionary();
            newPreset.setObjectForKey(NSBundle.localizedString("Default"), "Name");
            newPreset.setObjectForKey(prefs, "Prefs");
            presets.addObject(newPreset);
            // presets.addObject must come first because addToPresetMenu takes the tag from the
            // preset's index; here the tag is 0.
            addToPresetMenu(newPreset);
        }

        // Update cocoa objects if necessary
        scalingTypeDidChange(this);
        customPathDidChange(this);
    }


    /******************** PRESET METHODS ******************/
    public void presetsDidChange(Object sender) {
    }

    /**
     * Only brings the naming panel forward; nothing is saved until savePresetWithName runs.
     */
    public void savePreset(Object sender) {
        savePresetWindow.makeKeyAndOrderFront(sender);
    }

    public void savePresetCancel(Object sender) {
        savePresetWindow.close();
    }

    /**
     * Saves the current controls under the name typed in the panel. A new name appends a preset
     * and a popup item. An existing name asks before replacing and, if confirmed, reuses that
     * preset's dictionary so its menu item and tag stay valid. Example: with presets [Default],
     * saving Web appends it at index 1 with tag 1; saving Default again and choosing Yes only
     * replaces Default's Prefs. Returns false only when the user cancels.
     */
    public boolean savePresetWithName(Object sender) {
        savePresetWindow.close();
        boolean addToMenu = true;
        String newPresetName = savePresetName.stringValue();
        NSMutableDictionary newPreset = null;
        if (presets.count()>0) {
            for (int n = 0; n<presets.count(); n++) {
                newPreset = (NSMutableDictionary)presets.objectAtIndex(n);
                String otherName = (String)newPreset.objectForKey("Name");
                // Names are compared exactly and case-sensitively, so web and Web are two presets.
                if (otherName.equals(newPresetName)) {
                    addToMenu = false;
                    int returnCode = NSAlertPanel.runAlert(NSBundle.localizedString("Replace ?"),
                                                           NSBundle.localizedString("Do you want to replace the existing preset with the same name ?"),
                                                           NSBundle.localizedString("Yes"),null,NSBundle.localizedString("Cancel"));
                    // The third ("other") button is Cancel: the popup is set back to the existing preset.
                    if (returnCode==NSAlertPanel.OtherReturn) {
                        presetsPopup.selectItemWithTitle(otherName);
                        return false;
                    } else {
                        // On Yes, newPreset still references the matching preset, which the code
                        // below overwrites in place.
                        break; // exit for loop
                    }
                }
            }
        }

        // Get current preferences
        NSMutableDictionary preferences = buildPrefs();

        // When no name matched, newPreset holds the last preset seen in the loop, so a fresh
        // dictionary must replace it here or that preset would be overwritten.
        if (addToMenu)
            newPreset = new NSMutableDictionary();

        newPreset.setObjectForKey(newPresetName, "Name");
        newPreset.setObjectForKey(preferences, "Prefs");
        // A new preset must be in the array before addToPresetMenu is called, because the menu
        // item's tag is taken from its index there. A replaced one is there already.
        if (addToMenu)
            presets.addObject(newPreset);

        if (addToMenu)
            addToPresetMenu(newPreset);
        // Every successful save rewrites the whole presets file.
        savePresetsToDisk();
        return true;
    }


    /**
     * The menu item's tag is the preset's index in presets, and getValuesFromPreset uses that tag
     * to look the preset up; PrefsController.removePreset renumbers the tags when a preset is
     * removed. Each new item goes to the top of the popup and becomes selected.
     */
    public void addToPresetMenu(NSDictionary preset) {
        String presetName = (String)preset.objectForKey("Name");
        // The selector names getValuesFromPreset with one Object argument; choosing the item calls
        // it with the item as sender.
        NSSelector getValuesSelector = new NSSelector("getValuesFromPreset", new Class[]{Object.class});
        NSMenuItem newMenu = new NSMenuItem(presetName, getValuesSelector, "");
        newMenu.setTarget(this);
        newMenu.setTag(presets.indexOfObject(preset));
        presetsPopup.menu().insertItemAtIndex(newMenu, 0);
        presetsPopup.selectItem(newMenu);
    }

    /**
     * Applies a preset chosen in the popup. A sender that is not an NSMenuItem, null included, is
     * ignored. The item's tag is used directly as an index into presets, so tags must match the
     * array order.
     */
    public void getValuesFromPreset(Object sender) {
        if (sender instanceof NSMenuItem) {
            NSMenuItem mSender = (NSMenuItem)sender;
            int presetTag = mSender.tag();
            NSDictionary preset = (NSDictionary)presets.objectAtIndex(presetTag);
            NSDictionary prefs = (NSDictionary)preset.objectForKey("Prefs");
            setValuesFrom(prefs);
        }
    }

    /**
     * A failed write is only reported on standard output; the in-memory presets and the popup stay
     * as they are.
     */
    public void savePresetsToDisk() {
        try {
            PlistUtils.saveArrayToFile(presets, presetsFile);
        } catch (Exception e) {
            System.out.println("Unable to save file");
        }
    }

    /**
     * Reads the presets file, which should hold an array of preset dictionaries; anything else is
     * ignored. The array is walked from last to first because addToPresetMenu puts each item at
     * the top. For a file holding A, B, C the popup ends as A, B, C while presets holds C, B, A,
     * with tags 2, 1, 0 following presets. Then the preset named by the DefaultPreset user default
     * is selected and applied.
     */
    public void loadPresets() {
        Object o = PlistUtils.loadPlistFile(presetsFile);
        if (o instanceof NSArray) {
            NSArray a = (NSArray)o;
            for (int i=a.count()-1;i>=0;i--) {
                NSDictionary preset=(NSDictionary)a.objectAtIndex(i);
                // A preset whose name is already in presets is skipped; walking backwards, a later
                // duplicate in the file wins over an earlier one.
                if (presetDoesNotExist(preset)) {
                    presets.addObject(preset);
                    addToPresetMenu(preset);
                }
            }
        }
        Object s = userPrefs.objectForKey("DefaultPreset");
        if (null != s) {
            presetsPopup.selectItemWithTitle((String)s);
            // If no item has that title, itemWithTitle gives null and getValuesFromPreset ignores
            // it, so the controls keep their current values.
            getValuesFromPreset(presetsPopup.itemWithTitle((String)s));
        }
    }

    /**
     * Linear search by exact name over presets; true when presets is empty.
     */
    public boolean presetDoesNotExist(NSDictionary preset) {
        String curPresetName = (String)preset.objectForKey("Name");
        for (int i=0; i<presets.count();i++) {
            NSDictionary otherPreset = (NSDictionary)presets.objectAtIndex(i);
            String otherName = (String)otherPreset.objectForKey("Name");
            if (otherName.equals(curPresetName))
                return false;
        }
        return true;
    }

    /**
     * Copies a prefs dictionary in buildPrefs' form into the controls. Every numeric key read here
     * must be present, as a missing one yields null and throws NullPointerException on intValue.
     * customPathBackup is set before customPathDidChange so that, with the checkbox on, the saved
     * path goes back into the field. uncheckRecompress runs last because scalingTypeDidChange
     * returns early for no scaling and leaves the slider's enabled state to it.
     */
    public void setValuesFrom(NSDictionary dic) {
        backupOriginals.setState(((Number)dic.objectForKey("HasSuffix")).intValue());
        suffixField.setStringValue((String)dic.objectForKey("Suffix"));

        recompress.setState(((Number)dic.objectForKey("Recompress")).intValue());
        qualityValue.setIntValue(((Number)dic.objectForKey("Quality")).intValue());
        // Quality feeds both the text field and the slider so the two show the same value.
        recompressSlider.setDoubleValue(((Number)dic.objectForKey("Quality")).doubleValue());

        removeEXIF.setState(((Number)dic.objectForKey("RemoveEXIF")).intValue());
        removeICC.setState(((Number)dic.objectForKey("RemoveICC")).intValue());
        removeITPC.setState(((Number)dic.objectForKey("RemoveITPC")).intValue());
        removeComment.setState(((Number)dic.objectForKey("RemoveComment")).intValue());
        removeOthers.setState(((Number)dic.objectForKey("RemoveOthers")).intValue());

        scalingFactor.setDoubleValue(((Number)dic.objectForKey("ScalingFactor")).doubleValue());
        scalingFixedType.selectItemAtIndex(((Number)dic.objectForKey("ScalingFixedType")).intValue());
        scalingType.selectCellWithTag(((Number)dic.objectForKey("ScalingType")).intValue());
        scalingFixedValue.setIntValue(((Number)dic.objectForKey("ScalingFixedValue")).intValue());

        iconChoice.selectCellWithTag(((Number)dic.objectForKey("KeepIcon")).intValue());

        // Path may be the Same as original placeholder when the preset was saved with the checkbox
        // off; customPathDidChange turns it into an empty path if the checkbox is switched on
        // later.
        customPathField.setStringValue((String)dic.objectForKey("Path"));
        customPathBackup = (String)dic.objectForKey("Path");
        customPath.setState(((Number)dic.objectForKey("CustomPath")).intValue());

        customPathDidChange(this); // Update cocoas
        scalingTypeDidChange(this);
        uncheckRecompress(this);
    }


    /********************************* CUSTOM PATH **********************************/
    public void getCustomPath(Object sender) {
        // Opens a sheet on the main window for picking one directory, which may also be created
        // from the panel. The result arrives in openSheetDidEnd through the selector, not as a
        // return value.
        NSOpenPanel openDirPanel = new NSOpenPanel();
        NSArray filetypes = NSArray.componentsSeparatedByString("", ",");

        openDirPanel.setAllowsMultipleSelection(false);
        openDirPanel.setCanChooseDirectories(true);
        openDirPanel.setCanChooseFiles(false);
        openDirPanel.setCanCreateDirectories(true);

        NSSelector selectorOpen = new NSSelector("openSheetDidEnd", new Class[] {NSOpenPanel.class, int.class, Object.class});

        // The first two arguments are null, so the panel starts at its default directory with no
        // file name. This object is both the delegate and the context info.
        openDirPanel.beginSheetForDirectory(null, null, filetypes, mainWindow, this, selectorOpen, this);
    }

    /**
     * NSPanel.OKButton means the user confirmed. Only one directory can be selected, so only the
     * first filename is read.
     */
    public void openSheetDidEnd(NSOpenPanel panel, int returnCode, Object o) {
        if (returnCode == NSPanel.OKButton) {
            NSArray fileNames = panel.filenames();
            File file = new File(fileNames.objectAtIndex(0).toString());
            // A trailing slash is appended: choosing /tmp/out fills the field with /tmp/out/.
            customPathField.setStringValue(file.getAbsolutePath()+"/");
        }
    }

    /**
     * Enables the path field and Browse button only when the checkbox is on, swapping the field's
     * text with customPathBackup. Turning it off saves the typed path and shows the localized Same
     * as original. Turning it on restores the saved path, or an empty field if the saved text is
     * that placeholder. Example: with the field at /tmp/out/, unchecking stores /tmp/out/ and
     * shows the placeholder; checking shows /tmp/out/ again.
     */
    public void customPathDidChange(Object sender) {
        boolean enableButton = (customPath.state()==NSCell.OnState);
        customPathField.setEnabled(enableButton);
        customPathBrowse.setEnabled(enableButton);
        if (enableButton) {

            if (customPathBackup.equals(NSBundle.localizedString("Same as original")))
                customPathBackup="";
            customPathField.setStringValue(customPathBackup);
        } else {
            customPathBackup = customPathField.stringValue();
            customPathField.setStringValue(NSBundle.localizedString("Same as original"));
        }
    }


    /****************************** PREFERENCES **************************/
    public void uncheckRecompress(Object sender) {
        // Tag 0 is no scaling. With any scaling the recompress checkbox is forced on, so
        // recompression can be turned off only when images are not scaled; either way the slider
        // and quality field follow the checkbox's final state.
        boolean uncheckRecompress = (scalingType.selectedCell().tag()==0);
        if (!uncheckRecompress)
            recompress.setState(NSCell.OnState); // Be sure it's checked if not no scaling
        if (recompress.state()==NSCell.OffState) {
            recompressSlider.setEnabled(false);
            qualityValue.setEnabled(false);
        } else {
            recompressSlider.setEnabled(true);
            qualityValue.setEnabled(true);
        }
    }

    /**
     * Enables only the inputs of the selected scaling mode: none for tag 0, the factor field for
     * tag 1, and the fixed-size popup and value for any other tag. Both scaling modes also force
     * recompression on and enable its slider and quality field. The no-scaling branch leaves the
     * recompress controls alone, which is why setValuesFrom calls uncheckRecompress afterwards.
     */
    public void scalingTypeDidChange(Object sender) {
        int selectedTag = scalingType.selectedCell().tag();
        if (selectedTag==0) { // No scaling
            scalingFactor.setEnabled(false);
            scalingFixedType.setEnabled(false);
            scalingFixedValue.setEnabled(false);
            return;
        }
        if (selectedTag==1) { // Scaling by factor
            recompressSlider.setEnabled(true);
            recompress.setState(NSCell.OnState); // Must check recompress
            qualityValue.setEnabled(true);
            scalingFactor.setEnabled(true);
            scalingFixedType.setEnabled(false);
            scalingFixedValue.setEnabled(false);
            return;
        }
        // Scaling to fixed value
        recompressSlider.setEnabled(true);
        recompress.setState(NSCell.OnState); // Must check recompress
        qualityValue.setEnabled(true);
        scalingFactor.setEnabled(false);
        scalingFixedType.setEnabled(true);
        scalingFixedValue.setEnabled(true);
    }


    /***************************** FILES / DIRECTORIES MANIPULATION ********************/
    public void addFile(String path) {
        // A path that is already shown is skipped. Otherwise every file found, including files
        // inside a directory, is appended to allfiles.
        File inputFile = new File(path);
        // The path's own dictionary becomes a top-level outline entry with no Parent key.
        if (fileNotInArray(inputFile,list))
            list.addObject(dictForFileAddTo(inputFile,allfiles));
    }

    public void addDir(String path) {
        addFile(path); // addFile handles directories too
    }

    /**
     * Searches the tree recursively: a top-level entry, or any entry inside a directory's
     * Contents, with an equal File makes the result false. File.equals compares path names, not
     * the files on disk, so the same file reached through a different path string counts as new.
     * Example: with directory /tmp/pics shown, adding /tmp/pics/a.jpg finds it in Contents and is
     * skipped.
     */
    public boolean fileNotInArray(File file, NSArray array) {
        for (int i=0;i<array.count();i++) {
            NSDictionary d = (NSDictionary)array.objectAtIndex(i);
            File f2 = (File)d.objectForKey("File");
            if (f2.equals(file)) {
                return false;
            }
            // isDirectory asks the disk each time, so the Contents of an entry whose directory no
            // longer exists are not searched.
            if (f2.isDirectory()) {
                NSArray f2contents = (NSArray)d.objectForKey("Contents");
                if (!fileNotInArray(file, f2contents)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds the outline dictionary for file and, for a directory, its whole subtree at once by
     * recursion through getContentsOfFileAddTo; the recursion goes as deep as the folders do. Only
     * plain files are appended to addTo, so directories never reach the processing list. The
     * caller sets Parent, and a top-level dictionary has none.
     */
    public NSMutableDictionary dictForFileAddTo(File file, NSMutableArray addTo) {
        NSMutableDictionary dic = new NSMutableDictionary();
        dic.setObjectForKey(file, "File");
        dic.setObjectForKey(file.getName(), "Name");
        if (file.isDirectory()) {
            dic.setObjectForKey("Dir", "Type");
            dic.setObjectForKey(getContentsOfFileAddTo(dic, addTo), "Contents");
        } else {
            dic.setObjectForKey("File", "Type");
            addTo.addObject(dic);
        }
        return dic;
    }

    /**
     * Each child gets a Parent entry pointing at dic, which removeItemFromOutline uses to find the
     * array to remove the child from.
     */
    public NSMutableArray getContentsOfFileAddTo(NSMutableDictionary dic, NSMutableArray addTo) {
        NSMutableArray contents = new NSMutableArray();
        File startDir = (File)dic.objectForKey("File");
        // Entries are filtered by MyFilter. An unreadable directory, for which listFiles returns
        // null, is left empty.
        File filelist[] = startDir.listFiles(filter);
        for (int i=0;null!=filelist && i<filelist.length;i++) {
            NSMutableDictionary newdic = dictForFileAddTo(filelist[i],addTo);
            newdic.setObjectForKey(dic,"Parent");
            contents.addObject(newdic);
        }
        return contents;
    }

    /**
     * Returns the icon that NSFileWrapper gives for the file at that absolute path.
     */
    public NSImage getIcon(File file) {
        NSFileWrapper fWrap = new NSFileWrapper(file.getAbsolutePath(), false);
        return fWrap.icon();
    }

    /**
     * Shows a modal panel that allows several files and folders, limited to
     * MyFilter.allowedExtensions. Each choice is added, and the outline is reloaded once at the
     * end, also after Cancel.
     */
    public void addFileButton(Object sender) {
        NSOpenPanel openPanel = new NSOpenPanel();
        NSArray fileTypes = MyFilter.allowedExtensions;
        openPanel.setAllowsMultipleSelection(true);
        openPanel.setCanChooseDirectories(true);
        openPanel.setCanChooseFiles(true);
        // filenames() is called again on every loop test and read; it holds full paths.
        if (openPanel.runModalForTypes(fileTypes)==NSPanel.OKButton) {
            for (int i=0; i<openPanel.filenames().count(); i++) {
                File f = new File(openPanel.filenames().objectAtIndex(i).toString());
                if (f.isDirectory()) {
                    addDir(f.getAbsolutePath());
                } else {
                    addFile(f.getAbsolutePath());
                }
            }
        }
        filesOutline.reloadData();
    }

    /**
     * Removes every selected row, walking the selected indexes from highest to lowest with
     * indexLessThanIndex and stopping after count rows. Because reloadData runs only after the
     * loop, each row is looked up against the outline as it was when the selection was made. Each
     * removed item leaves list or its parent's Contents, and its file, or all files under it,
     * leave allfiles.
     */
    public void removeFile(Object sender) {
        NSIndexSet indexSet = filesOutline.selectedRowIndexes();
        int index = indexSet.lastIndex();
        int count = indexSet.count();
        while (count>0) {
            Object item = filesOutline.itemAtRow(index);
            if (item instanceof NSDictionary) {
                removeItemFromOutline((NSDictionary)item);
                removeItemFromFilesList((NSDictionary)item);
                filesOutline.deselectRow(index);
            }
            index=indexSet.indexLessThanIndex(index);
            count--;
        }
        filesOutline.reloadData();
    }

    /**
     * Prints the Name of each file dictionary in allfiles to standard output, one per line.
     */
    public void printallFiles() {
        for (int i=0;i<allfiles.count();i++) {
            NSDictionary curdic = (NSDictionary)allfiles.objectAtIndex(i);
            String name = (String)curdic.objectForKey("Name");
            System.out.println(name);
        }
    }

    /**
     * Top-level items, which have no Parent key, are removed from list; any other item is removed
     * from the Contents array of its parent directory.
     */
    public void removeItemFromOutline(NSDictionary item) {
        if (null==item.objectForKey("Parent")) {
            list.removeObject(item);
        } else {
            NSMutableDictionary parentDir = (NSMutableDictionary)item.objectForKey("Parent");
            NSMutableArray parentContents = (NSMutableArray)parentDir.objectForKey("Contents");
            parentContents.removeObject(item);
        }
    }

    /**
     * A file dictionary leaves allfiles. A directory passes each of its children down recursively,
     * so all files of a subtree leave allfiles, while removeItemFromOutline unlinks the tree
     * itself.
     */
    public void removeItemFromFilesList(NSDictionary item) {
        String type = (String)item.objectForKey("Type");
        if (type.equals("File")) {
            allfiles.removeObject(item);
        } else {
            NSMutableArray contents = (NSMutableArray)item.objectForKey("Contents");
            for (int i=0; i<contents.count(); i++) {
                removeItemFromFilesList((NSDictionary)contents.objectAtIndex(i));
            }
        }
    }

    /**
     * Clears both the outline tree and the processing list; they must be cleared together because
     * allfiles holds the same dictionaries as the tree.
     */
    public void removeAll(Object sender) {
        list.removeAllObjects();
        allfiles.removeAllObjects();
        filesOutline.reloadData();
    }


    /********************************** PREFERENCES AND PROCESS **********************************/
    public void toggleInfos(Object sender) {
        infoDrawer.toggle(sender);
    }

    /**
     * Created on first use and kept afterwards; it is given the presets array, the popup and the
     * presets file.
     */
    public void openPrefs(Object sender) {
        if (prefcontrol==null)
            prefcontrol=new PrefsController(presets, presetsPopup, presetsFile);
        prefcontrol.openPrefs();
    }

    /**
     * Processes every file in allfiles with a snapshot of the current controls. runModalForWindow
     * keeps this method from returning until the modal session for the progress window ends.
     * dropOnIcon is cleared first so processDidEnd may empty the list afterwards.
     */
    public void process(Object sender) {
        dropOnIcon = false;
        SIProcessor siprocess = new SIProcessor(this, allfiles, buildPrefs(), objCProxy);
        siprocess.start();
        siprocess.progressWindow.makeKeyAndOrderFront(this);
        app.runModalForWindow(siprocess.progressWindow);
    }

    /**
     * Empties the list after processing when the Empty List user default is 1. It is kept after
     * applicationOpenFile processed a file at once, since that run never used the list.
     */
    public void processDidEnd(Integer returnCode) {
        Object o = userPrefs.objectForKey("Empty List");
        if (null != o) {
            if (((Number)o).intValue()==1 && !dropOnIcon)
                removeAll(this);
        }
    }

    /**
     * Snapshots every option control into a new dictionary whose keys match those setValuesFrom
     * reads. Checkbox states, tags, Quality and ScalingFixedValue are stored as Integers and
     * ScalingFactor as a Double. Path stores whatever the field shows, which is the Same as
     * original placeholder when the custom path checkbox is off.
     */
    public NSMutableDictionary buildPrefs() {
        NSMutableDictionary mydic = new NSMutableDictionary();
        mydic.setObjectForKey(new Integer(backupOriginals.state()),"HasSuffix");

        mydic.setObjectForKey(new Integer(recompress.state()),"Recompress");
        mydic.setObjectForKey(new Integer(qualityValue.intValue()),"Quality");

        mydic.setObjectForKey(new Integer(removeEXIF.state()),"RemoveEXIF");
        mydic.setObjectForKey(new Integer(removeICC.state()),"RemoveICC");
        mydic.setObjectForKey(new Integer(removeITPC.state()),"RemoveITPC");
        mydic.setObjectForKey(new Integer(removeComment.state()),"RemoveComment");
        mydic.setObjectForKey(new Integer(removeOthers.state()),"RemoveOthers");

        mydic.setObjectForKey(new Double(scalingFactor.doubleValue()),"ScalingFactor");
        mydic.setObjectForKey(new Integer(scalingFixedType.selectedItem().tag()),"ScalingFixedType");
        mydic.setObjectForKey(new Integer(scalingType.selectedCell().tag()),"ScalingType");
        mydic.setObjectForKey(new Integer(scalingFixedValue.intValue()),"ScalingFixedValue");

        mydic.setObjectForKey(new Integer(iconChoice.selectedCell().tag()),"KeepIcon");
        mydic.setObjectForKey(suffixField.stringValue(),"Suffix");
        mydic.setObjectForKey(customPathField.stringValue(),"Path");
        mydic.setObjectForKey(new Integer(customPath.state()),"CustomPath");

        return mydic;
    }

    public void openHelp(Object sender) {
        // Builds a file URL to the bundle's html resource named by the localized string for
        // Readme, then opens it through an AppleScript open location command; errors receives any
        // error the script reports.
        String readme="file://"+myBundle.pathForResource(NSBundle.localizedString("Readme"),"html");
        NSAppleScript s = new NSAppleScript("open location \""+readme+"\"");
        NSMutableDictionary errors=new NSMutableDictionary();
        s.execute(errors);
    }

    public void donate(Object sender) {
        // Opens a fixed web page through AppleScript in the same way as openHelp.
        String readme="https://www.paypal.com/cgi-bin/webscr?cmd=_xclick&business=author%40mail%2eexample&item_name=SmallImage2&no_shipping=0&no_note=1&tax=0&currency_code=EUR&bn=PP%2dDonationsBF&charset=UTF%2d8";
        NSAppleScript s = new NSAppleScript("open location \""+readme+"\"");
        NSMutableDictionary errors=new NSMutableDictionary();
        s.execute(errors);
    }

    public void contactMe(Object sender) {
        // Opens a mail link through AppleScript the same way.
        String contactMe="mailto:author@mail.example?Subject=SmallImage2";
        NSAppleScript s = new NSAppleScript("open location \""+contactMe+"\"");
        NSMutableDictionary errors=new NSMutableDictionary();
        s.execute(errors);
    }

    public void visitHomepage(Object sender) {
        // Opens the home page through AppleScript the same way.
        String visitPage="http://www.mail.example/smallimage2/";
        NSAppleScript s = new NSAppleScript("open location \""+visitPage+"\"");
        NSMutableDictionary errors=new NSMutableDictionary();
        s.execute(errors);
    }


    /*************** TOOLBAR DELEGATE METHODS **************/
    public boolean validateToolbarItem(NSToolbarItem toolbarItem) {
        return true; // All items are always enabled.
    }


    /**
     * Builds a toolbar item for each of the six custom identifiers, each wired by selector name to
     * one action method of this class that takes a single Object. Any other identifier is logged
     * and null is returned, so no item is made for it.
     */
    public NSToolbarItem toolbarItemForItemIdentifier(NSToolbar toolbar, String itemIdentifier, boolean willBeInsertedIntoToolbar) {
        NSToolbarItem newItem = new NSToolbarItem(itemIdentifier);
        if (itemIdentifier.equals("Add File")) {
            newItem.setLabel(NSBundle.localizedString("Add File"));
            newItem.setPaletteLabel(NSBundle.localizedString("Add File"));
            newItem.setToolTip(NSBundle.localizedString("Add file(s) to the list"));
            newItem.setImage(NSImage.imageNamed("AddFile.tiff"));
            newItem.setTarget(this);
            newItem.setAction(new NSSelector("addFileButton", new Class[]{Object.class}));
        } else if (itemIdentifier.equals("Remove File")) {
            newItem.setLabel(NSBundle.localizedString("Remove File"));
            newItem.setPaletteLabel(NSBundle.localizedString("Remove File"));
            newItem.setToolTip(NSBundle.localizedString("Remove selected file(s)"));
            newItem.setImage(NSImage.imageNamed("RemoveFile.tiff"));
            newItem.setTarget(this);
            newItem.setAction(new NSSelector("removeFile", new Class[]{Object.class}));
        } else if (itemIdentifier.equals("Remove All")) {
            newItem.setLabel(NSBundle.localizedString("Remove All"));
            newItem.setPaletteLabel(NSBundle.localizedString("Remove All"));
            newItem.setToolTip(NSBundle.localizedString("Remove all files"));
            newItem.setImage(NSImage.imageNamed("RemoveAll.tiff"));
            newItem.setTarget(this);
            newItem.setAction(new NSSelector("removeAll", new Class[]{Object.class}));
        } else if (itemIdentifier.equals("Infos")) {
            newItem.setLabel(NSBundle.localizedString("Infos"));
            newItem.setPaletteLabel(NSBundle.localizedString("Infos"));
            newItem.setToolTip(NSBundle.localizedString("Open infos drawer"));
            newItem.setImage(NSImage.imageNamed("Infos.tiff"));
            newItem.setTarget(this);
            newItem.setAction(new NSSelector("toggleInfos", new Class[]{Object.class}));
        } else if (itemIdentifier.equals("Prefs")) {
            newItem.setLabel(NSBundle.localizedString("Prefs"));
            newItem.setPaletteLabel(NSBundle.localizedString("Prefs"));
            newItem.setToolTip(NSBundle.localizedString("Open preferences"));
            newItem.setImage(NSImage.imageNamed("Prefs.tiff"));
            newItem.setTarget(this);
            newItem.setAction(new NSSelector("openPrefs", new Class[]{Object.class}));
        } else if (itemIdentifier.equals("Process")) {
            newItem.setLabel(NSBundle.localizedString("Process Files"));
            newItem.setPaletteLabel(NSBundle.localizedString("Process Files"));
            newItem.setToolTip(NSBundle.localizedString("Process Files"));
            newItem.setImage(NSImage.imageNamed("SmallImage2.icns"));
            newItem.setTarget(this);
            newItem.setAction(new NSSelector("process", new Class[]{Object.class}));
        } else {
            System.out.println("Unable to find "+itemIdentifier);
            newItem = null;
        }
        return newItem;
    }


    /**
     * This order is the toolbar's layout before the user customizes it; the NS identifiers are
     * Cocoa's standard separator, customize and flexible-space items.
     */
    public NSArray toolbarDefaultItemIdentifiers(NSToolbar toolbar) {
        return new NSArray(new Object[] {"Add File", "Remove File", "Remove All", "Prefs", "Process",
                                         "NSToolbarSeparatorItem", "NSToolbarCustomizeToolbarItem", "NSToolbarFlexibleSpaceItem", "Infos"});
    }

    public NSArray toolbarAllowedItemIdentifiers(NSToolbar toolbar) {
        // Everything the customization palette may offer: all six custom items plus the standard
        // space, separator, flexible-space and customize items, so every default identifier is
        // also allowed.
        return new NSArray(new Object[] {"Add File", "Remove File", "Remove All", "Prefs", "Process", "Infos",
                                         "NSToolbarCustomizeToolbarItem", "NSToolbarSpaceItem", "NSToolbarSeparatorItem", "NSToolbarFlexibleSpaceItem"});
    }



    /************************* NSOUTLINE DELEGATE AND SOURCE METHODS *********************/
    public boolean outlineViewIsItemExpandable(NSOutlineView outlineView, java.lang.Object item) {
        // A null item is the outline's invisible root; a dictionary is expandable only when its
        // Type is Dir.
        if (null==item) {
            return true;
        } else if (item instanceof NSDictionary) {
            NSDictionary currentDic = (NSDictionary)item;
            return ((String)currentDic.objectForKey("Type")).equals("Dir");
        }
        return false;
    }

    /**
     * The root's children are the entries of list and a directory's are its Contents; files and
     * anything else have none. This method, outlineViewChildOfItem and outlineViewIsItemExpandable
     * must agree, or the outline asks for children that do not exist.
     */
    public int outlineViewNumberOfChildrenOfItem(NSOutlineView outlineView, java.lang.Object item) {
        if (null==item) {
            return list.count();
        } else if (item instanceof NSDictionary) {
            NSDictionary currentDic = (NSDictionary)item;
            String itemType = (String)currentDic.objectForKey("Type");
            if (itemType.equals("Dir")) {
                NSArray itemArray = (NSArray)currentDic.objectForKey("Contents");
                return itemArray.count();
            }
            return 0;
        }
        return 0;
    }

    /**
     * Returns the very dictionaries stored in list and Contents, so the outline's items are the
     * objects the remove methods and infoController work on.
     */
    public java.lang.Object outlineViewChildOfItem(NSOutlineView outlineView, int index, java.lang.Object item) {
        if (null==item) {
            return list.objectAtIndex(index);
        } else if (item instanceof NSDictionary) {
            NSDictionary currentDic = (NSDictionary)item;
            String itemType = (String)currentDic.objectForKey("Type");
            if (itemType.equals("Dir")) {
                NSArray itemArray = (NSArray)currentDic.objectForKey("Contents");
                return itemArray.objectAtIndex(index);
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the whole dictionary for every column, so the cell set up in awakeFromNib receives
     * the dictionary rather than just a name.
     */
    public java.lang.Object outlineViewObjectValueForItem(NSOutlineView outlineView, NSTableColumn tableColumn, java.lang.Object item) {
        if (item instanceof NSDictionary) {
            return item;
        } else {
            return "";
        }
    }

    // Update selection
    public void outlineViewSelectionDidChange(NSNotification aNotification) {
        // Info is shown only for exactly one selected row; none or several rows clear it. The cast
        // holds because each row item is built by dictForFileAddTo as a mutable dictionary.
        if (filesOutline.numberOfSelectedRows()==1) {
            int selectedRow = filesOutline.selectedRow();
            NSMutableDictionary file=(NSMutableDictionary)filesOutline.itemAtRow(selectedRow);
            infoController.setCurrentFile(file);
        } else {
            infoController.clearInfos();
        }
    }

    // Toggle expansion on click instead of editing
    public boolean outlineViewShouldEditTableColumn(NSOutlineView outlineView, NSTableColumn tableColumn, java.lang.Object item) {
        // Editing is never allowed; a click that would start editing a row expands or collapses it
        // instead.
        if (item instanceof NSDictionary) {
            if (!outlineView.isItemExpanded(item))
                outlineView.expandItem(item);
            else
                outlineView.collapseItem(item);
        }
        return false; // Cell won't be editable
    }

    // Optional delegate methods
    public void         outlineViewDidClickTableColumn(NSOutlineView outlineView, NSTableColumn tableColumn) {}
    /**
     * These delegate methods accept every expand and collapse and ignore header clicks.
     */
    public void         outlineViewMouseDownInHeaderOfTableColumn(NSOutlineView outlineView, NSTableColumn tableColumn) {}
    public boolean      outlineViewShouldExpandItem(NSOutlineView outlineView, java.lang.Object item) {return true;}
    public boolean      outlineViewShouldCollapseItem(NSOutlineView outlineView, java.lang.Object item) {return true;}

    // Drag&drop : validate drop
    public int outlineViewValidateDrop(NSOutlineView outlineView, NSDraggingInfo info, java.lang.Object item, int index) {
        // Validate only external files
        if (info.draggingPasteboard().availableTypeFromArray(new NSArray("NSFilenamesPboardType")) != null) {
            // A null draggingSource means the drag began in another application, so rows dragged
            // within this one are refused. Retargeting to the root at child 0 makes the drop land
            // on the whole outline rather than inside a folder row; new entries still go to the
            // end of list.
            if (null == info.draggingSource()) {
                outlineView.setDropItemAndDropChildIndex(null, 0);
                return NSDraggingInfo.DragOperationCopy;
            }
        }
        return NSDraggingInfo.DragOperationNone;
    }

    /**
     * Adds each dragged path: directories always, plain files only when MyFilter accepts them. The
     * return value tells Cocoa whether any path qualified; a path already shown still counts,
     * although addFile skips it. Dropping only files the filter rejects returns false.
     */
    public boolean outlineViewAcceptDrop(NSOutlineView outlineView, NSDraggingInfo info, java.lang.Object item, int index) {
        if (info.draggingPasteboard().availableTypeFromArray(new NSArray("NSFilenamesPboardType")) != null) {
            String path;
            boolean filesAdded=false;
            Object file = info.draggingPasteboard().propertyListForType("NSFilenamesPboardType");
            if (file instanceof NSArray) {
                NSArray files = (NSArray)file;
                for (int i = 0; i < files.count(); i++) {
                    path = (String)files.objectAtIndex(i);
                    File currentFile = new File(path);
                    if (currentFile.isDirectory()) {
                        filesAdded=true;
                        addDir(path);
                    } else if (filter.accept(currentFile)) {
                        filesAdded=true;
                        addFile(path);
                    }
                }
                // Reloaded once per drop, after all paths are added.
                filesOutline.reloadData();
            }
            return filesAdded;
        }
        return false;
    }


    /************************* NSAPPLICATION DELEGATE **********************/


    public boolean applicationShouldTerminateAfterLastWindowClosed(NSApplication sender) {
        // Quits the application when its last window closes.
        return true;
    }

    /**
     * Handles a file opened through the application. When the Process Now user default is 1, the
     * file, or all files under a folder, are collected into a temporary array and processed at
     * once without touching the list, and dropOnIcon is set so processDidEnd leaves the list
     * alone. Otherwise, including when the default is missing, the path joins the outline. Always
     * reports success.
     */
    public boolean applicationOpenFile(NSApplication sender, String filename) {

        Object o=userPrefs.objectForKey("Process Now");
        if (null != o) {
            if (((Number)o).intValue()==1) {
                dropOnIcon = true;
                NSMutableArray array = new NSMutableArray();
                // Only array receives the file dictionaries; the returned top-level dictionary is
                // not kept.
                dictForFileAddTo(new File(filename), array);
                SIProcessor siprocess = new SIProcessor(this, array, buildPrefs(), objCProxy);
                siprocess.start();
                siprocess.progressWindow.makeKeyAndOrderFront(this);
                app.runModalForWindow(siprocess.progressWindow);
            } else {
                addFile(filename);
                filesOutline.reloadData();
            }
        } else {
                addFile(filename);
                filesOutline.reloadData();
        }
        return true;
    }

    public void applicationDidFinishLaunching(NSNotification aNotification) {
    }

    public void applicationWillFinishLaunching(NSNotification notification) {
    }

    // Save preferences
    public boolean applicationWillTerminate(NSApplication sender) {
        // Save default preset
        String defaultPreset = presetsPopup.titleOfSelectedItem();
        // This title is what loadPresets selects and applies on the next launch.
        userPrefs.setObjectForKey(defaultPreset,"DefaultPreset");
        // synchronize writes the defaults out now, before the application exits.
        userPrefs.synchronize();
        return true;
    }

    public boolean windowShouldClose(java.lang.Object sender) {
        // Closes the drawer first; returning true lets the window close, and if it is the last
        // window the application then quits.
        infoDrawer.close();
        return true;
    }
}
