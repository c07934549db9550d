/*
 * Runs a preferences window, a preset-manager window and a rename sheet, all loaded from a nib
 * that fills the public window, button and field outlets. The caller shares the preset list, the
 * popup that shows it and the file it is saved to. Renaming or deleting a preset updates the
 * entry's "Name", the popup item titles and tags, and then rewrites the file through PlistUtils.
 * Moving between windows stops the running modal session before a new one starts on the other
 * window. The three checkbox states are stored in user defaults.
 */
import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSMenuItem;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSystem;
import com.apple.cocoa.foundation.NSUserDefaults;

import java.io.File;

public class PrefsController extends NSObject 
{
	public NSPopUpButton 	presetsPopup;
	public NSTableView		presetsTable;
	public NSTextField		renameField;		// text of field for renaming
	/**
	 * Each entry is a dictionary whose "Name" value is shown as a table row and is also the title
	 * of a popup item; removePreset keeps each popup item's tag equal to its entry's index.
	 */
	public NSMutableArray	presets;
	public File				presetsFile;
	private final NSBundle	myBundle = NSBundle.mainBundle();
	public NSUserDefaults	userPrefs = NSUserDefaults.standardUserDefaults();
	
	public NSButton emptyList;
	public NSButton processNow;
	public NSButton showPreview;
	public NSButton manageButton;
	
	public NSWindow prefsWindow;
	public NSWindow renameWindow;
	public NSWindow manageWindow;
	
	/**
	 * The nib is loaded with this object as owner so its outlets are filled; if loading fails the
	 * error is only logged and the window fields stay unset.
	 */
	public PrefsController( NSMutableArray pFiles, NSPopUpButton pp, File pf )	{
		if (!NSApplication.loadNibNamed("PrefsInterface.nib", this))
		    NSSystem.log("No nib file for help ?");
		    
		presets = pFiles;
		presetsPopup = pp;
		presetsFile = pf;
	}
	
	/**
	 * Closes both windows, so it ends the modal session no matter which window is running it.
	 */
	public void cancel( Object sender ) {
		NSApplication.sharedApplication().stopModal();
		prefsWindow.close();
		manageWindow.close();
	}
	
	public void cancelRename( Object sender )	{
		NSApplication.sharedApplication().endSheet( renameWindow );
	}
	
	/**
	 * The manager's modal session must be stopped before the preferences window can run its own;
	 * runModalForWindow blocks until stopModal is called again.
	 */
	public void doneManaging( Object sender ) 	{
		NSApplication.sharedApplication().stopModal();
		manageWindow.close();
		NSApplication.sharedApplication().runModalForWindow( prefsWindow );
	}
	
	/**
	 * Stops the preferences window's modal session so the manager window can run its own.
	 */
	public void managePresets( Object sender ) 	{
		NSApplication.sharedApplication().stopModal();
		manageWindow.makeKeyAndOrderFront( this );
		NSApplication.sharedApplication().runModalForWindow( manageWindow );
	}
	
	/**
	 * Runs from the rename sheet, which renamePreset opens only when a row is selected. The popup
	 * item is found by its old title before the entry is renamed. The sheet ends either way, and
	 * that calls sheetDidEnd.
	 */
	public void okForRename( Object sender )
	{
		int row = presetsTable.selectedRow();
		NSMutableDictionary d = (NSMutableDictionary) presets.objectAtIndex( row );
		String newName = renameField.stringValue();
		String oldName = (String) d.objectForKey( "Name" );
		
		// Keeping the same name counts as a duplicate, so nothing changes or is saved.
		if ( !checkIfDuplicate( newName ) && !newName.equals( "" ) )	{
			d.setObjectForKey( newName, "Name" );
			NSMenuItem mi = presetsPopup.itemWithTitle( oldName );
			mi.setTitle( newName );
			savePresetsToDisk();
		}
		NSApplication.sharedApplication().endSheet( renameWindow );
	}
	
	/**
	 * Returns true if any entry's "Name" equals s; with zero or one entry it returns false without
	 * checking.
	 */
	public boolean checkIfDuplicate( String s )	{
		if ( presets.count() > 1 )	{
			String temp;
			NSDictionary d;
			
			for ( int i = 0; i < presets.count(); i++ )	{
				d = (NSDictionary) presets.objectAtIndex(i);
				temp = (String) d.objectForKey( "Name" );
				if ( temp.equals(s) ) return true;
			}
		}
		return false;
	}
	
	public void removePreset( Object sender )	{
		// The last remaining preset can never be deleted, and nothing is deleted while no row is selected.
		if ( presets.count() > 1 && presetsTable.selectedRow() != -1 )
		{
			String key;
			int row = presetsTable.selectedRow();	// the row to be deleted
			NSMutableDictionary d = (NSMutableDictionary) presets.objectAtIndex( row );
			key = (String) d.objectForKey( "Name" );
			String message = myBundle.localizedString( "Are you sure you want to delete the preset \"" ) + key + "\" ?";
			int result = NSAlertPanel.runAlert( myBundle.localizedString( "Delete preset ?" ), 
				message,	myBundle.localizedString( "Yes" ), myBundle.localizedString( "No" ), null );
			if ( result == NSAlertPanel.DefaultReturn )
			{
				presets.removeObjectAtIndex( presetsTable.selectedRow() );
				// Each popup item's tag is its preset's index in presets: the presets after the removed one move up.
				for ( int i = row; i < presets.count(); i++ )
					presetsPopup.itemWithTitle( (String) ((NSDictionary) presets.objectAtIndex(i)).objectForKey( "Name" ) ).setTag( i );
				presetsTable.reloadData();
				// This item was found by its saved name, because the entry has already been
				// removed from presets.
				presetsPopup.removeItemWithTitle( key );
				savePresetsToDisk();
			}
		}
	}
	
	/**
	 * Fills the field with the current name and attaches the rename sheet to the manager window;
	 * endSheet in okForRename or cancelRename then calls sheetDidEnd.
	 */
	public void renamePreset( Object sender )	{
		int row = presetsTable.selectedRow();	// the row to be renamed
		NSMutableDictionary d;
		
		if ( row != -1 )
		{
			d = (NSMutableDictionary) presets.objectAtIndex(row);
			renameField.setStringValue( (String) d.objectForKey( "Name" ) );
			// This signature must match sheetDidEnd's parameters, or the sheet's end callback is
			// not found.
			NSSelector endSelector = new NSSelector( "sheetDidEnd", new Class[] { NSWindow.class, int.class, Object.class } );
			
			NSApplication.sharedApplication().beginSheet(renameWindow, manageWindow, this, endSelector, this);	
		}
	}
	
	public void sheetDidEnd( NSWindow sheet, int returnCode, Object contextInfo)	{
        sheet.close();
    }
	
	/**
	 * If writing fails, only a message is printed; the changes stay in memory and are not
	 * reverted.
	 */
	public void savePresetsToDisk()	{
		try {
			PlistUtils.saveArrayToFile( presets, presetsFile );
		}
		catch (Exception e) {
			System.out.println( "Unable to save file" );	
		}
	}
	
	public void save( Object sender )	{
		// States are stored as Integers under the keys that openPrefs reads back.
		userPrefs.setObjectForKey( new Integer(emptyList.state()), "Empty List" );
		userPrefs.setObjectForKey( new Integer(processNow.state()), "Process Now" );
		userPrefs.setObjectForKey( new Integer(showPreview.state()), "Preview" );

		userPrefs.synchronize();
		// cancel stops the modal session and closes both windows once the defaults are written.
		cancel(sender);
	}
	
	public void openPrefs()
	{
		// The manage button works only when there is more than one preset, and only then does this
		// object become the table's delegate and data source.
		if ( presets.count() <= 1 )
			manageButton.setEnabled( false );
		else	{
			manageButton.setEnabled( true );
			presetsTable.setDelegate( this );
			presetsTable.setDataSource( this );
		}

		// Only the first key is checked, because save always writes all three together.
		if ( null != userPrefs.objectForKey("Empty List") )	{
			Number n = (Number) userPrefs.objectForKey("Empty List");
			emptyList.setState( n.intValue() );
			
			n = (Number) userPrefs.objectForKey("Process Now");
			processNow.setState( n.intValue() );
			
			n = (Number) userPrefs.objectForKey("Preview");
			showPreview.setState( n.intValue() );
		}
		
		prefsWindow.makeKeyAndOrderFront( this );
		NSApplication.sharedApplication().runModalForWindow( prefsWindow );
	}
	
	/**
	 * When the window with autosave name "manager" closes, control returns to the preferences
	 * window's modal loop; any other window only ends its modal session.
	 */
	public boolean windowShouldClose( Object sender )	{
		NSWindow temp = (NSWindow) sender;
		NSApplication.sharedApplication().stopModal();
		
		if ( temp.frameAutosaveName().equals( "manager" ) )	{
			manageWindow.close();
			NSApplication.sharedApplication().runModalForWindow( prefsWindow );
		}
		return true;
	}
	
	public int numberOfRowsInTableView(NSTableView aTableView)  {
		return presets.count();
    }
    
	public Object tableViewObjectValueForLocation( NSTableView tableView, NSTableColumn tableColumn, int row ) {
		NSMutableDictionary d = (NSMutableDictionary) presets.objectAtIndex(row);
		return d.objectForKey( "Name" );
    }

	/**
	 * Editing in the table is turned off, so names change only through the rename sheet and its
	 * duplicate check.
	 */
	public boolean tableViewShouldEditLocation( NSTableView tableView, NSTableColumn tableColumn, int row ) {
		return false;
    }

}
