/*
 * Keeps the user's answer from a replace yes/no panel loaded from a nib. Each answer action sets
 * replace and ends the sheet on the panel, and applyToAll reports the checkbox state.
 */
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSModalSession;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSystem;

public class ReplaceAlert extends NSObject
{
	/**
	 * False until answerYes runs; answerNo sets it back to false.
	 */
	public boolean 			replace = false;
	public NSPanel 			alertWindow;	// replace, yes/no ?
	public NSModalSession 	ms;
	public NSApplication 	app;
	public NSButton 		applyToAll;
	public NSTextField		alertField;
	
	public ReplaceAlert()
	{
		if (!NSApplication.loadNibNamed("ReplaceAlertWindow.nib", this))
		    NSSystem.log("No nib file for help ?");
		
		app = NSApplication.sharedApplication();
	}
	
	public void answerNo( Object sender)	{
		replace = false;
		app.endSheet( alertWindow );
	}
	
	public void answerYes( Object sender)	{
		replace = true;
		app.endSheet( alertWindow );
	}
	
	/**
	 * True only when the checkbox is in the on state.
	 */
	public boolean applyToAll() {
		return applyToAll.state() == NSCell.OnState;
		
	}
	
	public void setAlertMessage( String m )	{
		alertField.setStringValue( m );
	}
	
}
