/*
 * Builds and shows an outline of facts about a selected image file or folder: quality, file size
 * and path, pixel size and density, metadata, camera data and EXIF data. Each file dictionary
 * caches its computed sections under "Infos" and its loaded image under "Preview", so returning to
 * a file restores the sections instead of running the external tools again. setCurrentFile stores
 * the file and calls getValuesForCurrentFile, which resets all six sections to "Not available" and
 * then fills them by running the getters or by copying cached entries back. Quality and metadata
 * can arrive later through setResult and infoRetreiverIsDone. The class is also the outline view's
 * data source: the six section dictionaries are the top-level rows, and each one's "value" array
 * gives its children.
 */
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSImageRep;
import com.apple.cocoa.application.NSImageView;
import com.apple.cocoa.application.NSOutlineView;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSUserDefaults;

import java.io.File;

public class SIInfoController extends NSObject {
	public NSTextField filename;
	public NSImageView preview;
	public NSOutlineView infoOutline;
	public NSProgressIndicator progress;
	public NSObject objCProxy;
	
	
	private final NSBundle myBundle = NSBundle.mainBundle();
	public NSUserDefaults prefs = NSUserDefaults.standardUserDefaults();
	/**
	 * Placeholder rows; niArray and cpArray wrap them so a section's value array can have its
	 * contents replaced by the single placeholder row through setArray.
	 */
	private final NSDictionary noinfo = new NSDictionary(myBundle.localizedString("Not available"),"name");
	private final NSDictionary compinfo = new NSDictionary(myBundle.localizedString("Computing..."),"name");
	private final NSArray niArray = new NSArray(noinfo);
	private final NSArray cpArray = new NSArray(compinfo);

	/**
	 * Section dictionaries, each holding "name" (the localized title) and "value" (an array of
	 * one-key row dictionaries). The outline uses these objects as its top-level items, so they
	 * are changed in place and never replaced.
	 */
	private NSMutableDictionary qd = new NSMutableDictionary();
	private NSMutableDictionary fd = new NSMutableDictionary(); 
	private NSMutableDictionary dd = new NSMutableDictionary();
	private NSMutableDictionary md = new NSMutableDictionary(); 
	private NSMutableDictionary cd = new NSMutableDictionary();
	private NSMutableDictionary ed = new NSMutableDictionary();
	
	/**
	 * Per-section row arrays that clearInfos puts back under each section's "value"; the getters
	 * refill them in place, so the outline picks up new rows on its next reload.
	 */
	private NSMutableArray qvalue = new NSMutableArray();
	private NSMutableArray fvalue = new NSMutableArray();
	private NSMutableArray dvalue = new NSMutableArray();
	private NSMutableArray mvalue = new NSMutableArray();
	private NSMutableArray cvalue = new NSMutableArray();
	private NSMutableArray evalue = new NSMutableArray();
	
	/**
	 * Order of the top-level outline rows; expandAll and collapseAll walk it too.
	 */
	private final NSMutableArray list = new NSMutableArray(new NSMutableDictionary[] {qd,fd,dd,md,cd,ed});
	
	public NSMutableDictionary currentFile;
	/**
	 * Tool paths are wrapped in double quotes so a bundle path with spaces stays one word on the
	 * shell command line.
	 */
	private final String jhead = "\"" + myBundle.pathForResource("jhead","") + "\"";
	private final String exiftags = "\"" + myBundle.pathForResource("exiftags","") + "\""; 
	private final NSImage blank = new NSImage();

	/**
	 * Installs InfoCell in the "Infos" column and gives each section its title. It has to run
	 * before any setCurrentFile, because clearInfos attaches the value arrays that the data source
	 * methods read.
	 */
	public void awakeFromNib() 
	{
		InfoCell cell = new InfoCell();
		cell.setType(NSCell.TextCellType);
		infoOutline.tableColumnWithIdentifier("Infos").setDataCell(cell);
		qd.setObjectForKey(myBundle.localizedString("Quality"),"name");
		fd.setObjectForKey(myBundle.localizedString("File Infos"),"name");
		dd.setObjectForKey(myBundle.localizedString("Dimensions"),"name");
		md.setObjectForKey(myBundle.localizedString("Metadata"),"name");
		cd.setObjectForKey(myBundle.localizedString("Camera Infos"),"name");
		ed.setObjectForKey(myBundle.localizedString("EXIF Infos"),"name");
		clearInfos();
		
	}
	/**
	 * The progress indicator started here is stopped at the end of getValuesForCurrentFile; the
	 * dictionary must hold "Name", "Type" and "File".
	 */
	public void setCurrentFile(NSMutableDictionary thefile)
	{
		progress.startAnimation(this);
		currentFile = thefile;
		filename.setStringValue((String)currentFile.objectForKey("Name"));
		getValuesForCurrentFile();
	}
	/**
	 * Blanks the preview and shows "Not available" in every section. It also points each section's
	 * "value" back at its own array, which undoes the dictionaries copied in by a cached restore.
	 */
	public void clearInfos()
	{
		preview.setImage(blank);
		qvalue.setArray(niArray);
		fvalue.setArray(niArray);
		dvalue.setArray(niArray);
		mvalue.setArray(niArray);
		cvalue.setArray(niArray);
		evalue.setArray(niArray);
		qd.setObjectForKey(qvalue,"value");
		fd.setObjectForKey(fvalue,"value");
		dd.setObjectForKey(dvalue,"value");
		md.setObjectForKey(mvalue, "value");
		cd.setObjectForKey(cvalue,"value");
		ed.setObjectForKey(evalue,"value");
		infoOutline.reloadData();
	}
	/**
	 * Whether "Infos" is present decides the path: if it is absent, the getters compute and cache
	 * each section; if it is present, the cached sections are copied back.
	 */
	public void getValuesForCurrentFile()
	{
		String whichType = (String)currentFile.objectForKey("Type");
		clearInfos();
		if (null == currentFile.objectForKey("Infos"))
		{
			// The empty array is stored before any getter runs because each getter appends its
			// section to it.
			NSMutableArray tempinfos = new NSMutableArray();
			currentFile.setObjectForKey(tempinfos,"Infos");
			if (whichType.equals("File"))
			{
				getFileInfos();
				getQuality();
				getSize();
				getMetadata();
				getCameraInfo();
				getEXIFInfo();
				// With no "Preview" preference the preview stays blank from clearInfos; a value of
				// 1 loads it.
				if (null != prefs.objectForKey("Preview"))
				{
					if (((Number)prefs.objectForKey("Preview")).intValue() == 1)	getPreview(this);
					else preview.setImage(blank);
				}
			}
			else getDirInfos();
		}
		else
		{
			// A file that already has a cached image always shows it, whatever the preference is
			// now.
			if (null != currentFile.objectForKey("Preview"))
			{
				getPreview(this);
			}
			else
			{
				if (null != prefs.objectForKey("Preview") && ((Integer)prefs.objectForKey("Preview")).intValue() == 1) getPreview(this);
				else preview.setImage(blank);
			}
			NSMutableArray infos = (NSMutableArray)currentFile.objectForKey("Infos");
			// Cached entries are matched to sections by localized title, so a later entry with the
			// same title overwrites an earlier one. A section with no cached entry (an empty
			// metadata result, or a quality still being computed) keeps "Not available".
			for (int i = 0;i < infos.count();i++)
			{
				NSDictionary mytmp = (NSDictionary)infos.objectAtIndex(i);
				String mytmpname = (String)mytmp.objectForKey("name");
				if (mytmpname.equals(myBundle.localizedString("Quality")))
				{
					qd.setDictionary(mytmp);
				}
				else if (mytmpname.equals(myBundle.localizedString("Metadata")))
				{
					md.setDictionary(mytmp);
				}
				else if (mytmpname.equals(myBundle.localizedString("Camera Infos")))
				{
					cd.setDictionary(mytmp);
				}
				else if (mytmpname.equals(myBundle.localizedString("EXIF Infos")))
				{
					ed.setDictionary(mytmp);
				}
				else if (mytmpname.equals(myBundle.localizedString("Dimensions")))
				{
					dd.setDictionary(mytmp);
				}
				else if (mytmpname.equals(myBundle.localizedString("File Infos")))
				{
					fd.setDictionary(mytmp);
				}
			}
		}
		
		infoOutline.reloadData();
		progress.stopAnimation(this);
	}
	/**
	 * Values above 100 mark an approximate quality: 185 gives "Quality: 85 (Approximate)", while
	 * 85 gives "Quality: 85".
	 */
	public void setResult(Integer qual, NSMutableDictionary file)
	{
		int selquality = qual.intValue();
		String finalQual;
		if (selquality > 100)
		{
			selquality -= 100;
			finalQual = myBundle.localizedString("Quality") 
			+ ": " + selquality
			+ myBundle.localizedString(" (Approximate)");
		}
		else
		{
			finalQual = myBundle.localizedString("Quality") 
			+ ": "
			+ selquality;
		}
		// The quality is kept with the file it was computed for, and shown only while that file is
		// still the selected one.
		NSMutableArray infos = (NSMutableArray)file.objectForKey("Infos");
		// The entry is cached on the given file even if another file is now selected, so a later
		// visit to that file restores it.
		NSMutableDictionary myinfo = new NSMutableDictionary();
		myinfo.setObjectForKey(myBundle.localizedString("Quality"),"name");
		NSDictionary q = new NSDictionary(finalQual,"name");
		NSMutableArray myvalue = new NSMutableArray(q);
		myinfo.setObjectForKey(myvalue,"value");
		infos.addObject(myinfo);
		if (file == currentFile) qvalue.setArray(myvalue);
		infoOutline.reloadData();
	}
	/**
	 * Runs jhead -v through grep. If the output holds "Compression", that trimmed line becomes the
	 * quality row and is cached at once. Otherwise the section shows "Computing..." and a
	 * JPEGInfos worker is started with this object as delegate, and with both the File and the
	 * file dictionary so its result can be tied to the right file.
	 */
	public void getQuality()
	{
		File whichFile =  (File)currentFile.objectForKey("File");
		StringBuffer jproc = Commande.execute(jhead + " -v " + quoteForShell(whichFile.getAbsolutePath()) + " | grep Compression");
		String compression = jproc.toString();
		String myresult;
		if (compression.indexOf("Compression") == -1)
		{
			qvalue.setArray(cpArray);
			JPEGInfos jpginfo = new JPEGInfos(objCProxy);
			jpginfo.setDelegate(this);
			jpginfo.setWhatInfo("quality");
			jpginfo.setFile(whichFile);
			jpginfo.setCurrentFile(currentFile);
			jpginfo.start();
		}
		else
		{
			myresult = compression.trim();
			NSMutableArray infos = (NSMutableArray)currentFile.objectForKey("Infos");
			NSMutableDictionary myinfo = new NSMutableDictionary();
			myinfo.setObjectForKey(myBundle.localizedString("Quality"),"name");
			NSDictionary q = new NSDictionary(myresult,"name");
			NSMutableArray myvalue = new NSMutableArray(q);
			myinfo.setObjectForKey(myvalue,"value");
			infos.addObject(myinfo);
			qvalue.setArray(myvalue);
		}	
	}
	/**
	 * Shows "Computing..." and hands the file dictionary to an InfoRetreiver started on its own;
	 * its result comes back through infoRetreiverIsDone.
	 */
	public void getMetadata()
	{
		mvalue.setArray(cpArray);
		InfoRetreiver getmd = new InfoRetreiver(currentFile,this,objCProxy);
		getmd.start();
	}
	/**
	 * Called when the background metadata lookup for file finishes; an empty result shows "Not
	 * available" and nothing is cached, so that section is not restored on later visits. The
	 * result is shown only while file is still the selected one.
	 */
	public void infoRetreiverIsDone(NSMutableArray infos, NSMutableDictionary file)
	{
		if (infos.count()>0)
		{
			NSMutableArray holdinfos = (NSMutableArray)file.objectForKey("Infos");
			NSMutableDictionary holdinfo = new NSMutableDictionary();
			holdinfo.setObjectForKey(myBundle.localizedString("Metadata"),"name");
			NSMutableArray myvalue = new NSMutableArray();
			for (int i=0;i<infos.count();i++)
			{
			myvalue.addObject(new NSDictionary(infos.objectAtIndex(i),"name"));
			}
			holdinfo.setObjectForKey(myvalue,"value");
			holdinfos.addObject(holdinfo);
			if (file == currentFile) mvalue.setArray(myvalue);
		}
		else if (file == currentFile)
		{
		mvalue.setArray(niArray);
		}
		infoOutline.reloadData();
	}
	/**
	 * Runs exiftags -qc. Output containing "find Exif data" means no section. Otherwise each line
	 * that is not blank and does not contain "exiftags:" becomes one row; for example, three lines
	 * where one is blank and one carries the "exiftags:" prefix give a single row.
	 */
	public void getCameraInfo()
	{
		
		File whichFile =  (File)currentFile.objectForKey("File");
		StringBuffer cproc = Commande.execute(exiftags + " -qc " + quoteForShell(whichFile.getAbsolutePath()));
		String cameradata = cproc.toString();
		if (cameradata.indexOf("find Exif data") == -1)
		{
			NSMutableArray myresults = new NSMutableArray();
			String[] myarray = cameradata.split("\n");
			for (int i = 0;i < myarray.length;i++)
			{
				if (myarray[i].indexOf("exiftags:") == -1)
					if (!myarray[i].trim().equals(""))
					{
						myresults.addObject(new NSDictionary(myarray[i],"name"));
					}
			}
			// Only a non-empty result is cached, so a file without camera rows runs the tool again
			// on a fresh computation but shows "Not available" on a restore.
			if (myresults.count()>0)
			{
				NSMutableArray infos = (NSMutableArray)currentFile.objectForKey("Infos");
				NSMutableDictionary myinfo = new NSMutableDictionary();
				myinfo.setObjectForKey(myBundle.localizedString("Camera Infos"),"name");
				myinfo.setObjectForKey(myresults,"value");
				infos.addObject(myinfo);
				cvalue.setArray(myresults);
			}
			else
			{
			cvalue.setArray(niArray);
			}
		}
		else
		{
			cvalue.setArray(niArray);
		}  
	}
	/**
	 * Same parsing as getCameraInfo, but with the -qi option, and it fills the EXIF section.
	 */
	public void getEXIFInfo()
	{
		
		File whichFile =  (File)currentFile.objectForKey("File");
		StringBuffer eproc = Commande.execute(exiftags + " -qi " + quoteForShell(whichFile.getAbsolutePath()));
		String exifdata = eproc.toString();
		if (exifdata.indexOf("find Exif data") == -1)
		{
			NSMutableArray myresults = new NSMutableArray();
			String[] myarray = exifdata.split("\n");
			for (int i = 0;i < myarray.length;i++)
			{
				if (myarray[i].indexOf("exiftags:") == -1)
					if (!myarray[i].trim().equals(""))
					{
						myresults.addObject(new NSDictionary(myarray[i],"name"));
					}
			}
			if (myresults.count()>0)
			{
				NSMutableArray infos = (NSMutableArray)currentFile.objectForKey("Infos");
				NSMutableDictionary myinfo = new NSMutableDictionary();
				myinfo.setObjectForKey(myBundle.localizedString("EXIF Infos"),"name");
				myinfo.setObjectForKey(myresults,"value");
				infos.addObject(myinfo);
				evalue.setArray(myresults);
			}
			else
			{
			evalue.setArray(niArray);
			}
		}
		else
		{
			evalue.setArray(niArray);
		}  
	}
	/**
	 * Loads the image at most once per file and caches it under "Preview"; every later call reuses
	 * that cached object.
	 */
	public void getPreview(Object sender)
	{
		if (null == currentFile.objectForKey("Preview"))
		{
			File whichFile =  (File)currentFile.objectForKey("File");
			NSImage myimage = new NSImage(whichFile.getAbsolutePath(), true);
			myimage.setScalesWhenResized(true);	
			preview.setImage(myimage);
			currentFile.setObjectForKey(myimage,"Preview");
		}
		else
		{
		NSImage myimage = (NSImage)currentFile.objectForKey("Preview");
		preview.setImage(myimage);
		}
	}
	/**
	 * Density is pixels divided by the image size in points, times 72. For example, 3000 pixels
	 * across a width of 1440 points gives 150.
	 */
	public void getSize()
	{
		File whichFile =  (File)currentFile.objectForKey("File");
		NSMutableArray result = new NSMutableArray();
		NSImageRep rep = NSImageRep.imageRepWithContentsOfFile(whichFile.getAbsolutePath());
		result.addObject(new NSDictionary(myBundle.localizedString("Width: ") + rep.pixelsWide(),"name"));
		result.addObject(new NSDictionary(myBundle.localizedString("Height: ") + rep.pixelsHigh(),"name"));
		result.addObject(new NSDictionary(myBundle.localizedString("X Density: ") + Math.round((rep.pixelsWide()/rep.size().width())*72), "name"));
		result.addObject(new NSDictionary(myBundle.localizedString("Y Density: ") + Math.round((rep.pixelsHigh()/rep.size().height())*72), "name"));
		NSMutableArray infos = (NSMutableArray)currentFile.objectForKey("Infos");
		NSMutableDictionary myinfo = new NSMutableDictionary();
		myinfo.setObjectForKey(myBundle.localizedString("Dimensions"),"name");
		myinfo.setObjectForKey(result,"value");
		infos.addObject(myinfo);
		dvalue.setArray(result);
	}
	public void getFileInfos()
	{
		File whichFile =  (File)currentFile.objectForKey("File");
		// the resource fork counts towards the file size
		File resourceFile = new File(whichFile.getAbsolutePath() + "/rsrc");
		NSMutableArray result = new NSMutableArray();
		Long filesize = new Long(whichFile.length() + resourceFile.length());
		result.addObject(new NSDictionary(myBundle.localizedString("Filesize: ") + getHumanSize(filesize),"name"));
		// Shows the parent directory, not the full path of the file.
		result.addObject(new NSDictionary(myBundle.localizedString("Path: ") + whichFile.getParent(),"name"));
		NSMutableArray infos = (NSMutableArray)currentFile.objectForKey("Infos");
		NSMutableDictionary myinfo = new NSMutableDictionary();
		myinfo.setObjectForKey(myBundle.localizedString("File Infos"),"name");
		myinfo.setObjectForKey(result,"value");
		infos.addObject(myinfo);
		fvalue.setArray(result);
	}
	/**
	 * A folder gets only the path row; every other section stays "Not available".
	 */
	public void getDirInfos()
	{
		File whichFile =  (File)currentFile.objectForKey("File");
		NSMutableArray result = new NSMutableArray();
		result.addObject(new NSDictionary(myBundle.localizedString("Path: ") + whichFile.getParent(),"name"));
		NSMutableArray infos = (NSMutableArray)currentFile.objectForKey("Infos");
		NSMutableDictionary myinfo = new NSMutableDictionary();
		myinfo.setObjectForKey(myBundle.localizedString("File Infos"),"name");
		myinfo.setObjectForKey(result,"value");
		infos.addObject(myinfo);
		fvalue.setArray(result);
	}
	/**
	 * Wraps the string in double quotes and puts a backslash before the four characters a POSIX
	 * shell still treats as special inside double quotes. For example, a"b becomes "a\"b".
	 */
	private static String quoteForShell(String s)
	{
		StringBuffer out = new StringBuffer("\"");
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' || c == '"' || c == '$' || c == '`') out.append('\\');
			out.append(c);
		}
		out.append('"');
		return out.toString();
	}
	/**
	 * Integer division truncates: 1536000 bytes is at least 1048576, so it gives "1 M" followed by
	 * the localized "Bytes". 512 gives "512 " followed by the same word.
	 */
	public String getHumanSize(Long filesize)
	{
		long fsize = filesize.longValue();
		String human;
		if (fsize < 1024)
		{
			human = fsize + " ";
		}
		else 
			if (fsize < 1048576)
		{
			human = (fsize / 1024) + " k";
		}
			else if (fsize < 1073741824)
		{
			human = (fsize / 1048576) + " M";
		}
			else
		{
			human = (fsize / 1073741824) + " G";
		}
		return (human + myBundle.localizedString("Bytes"));
	}
	/**
	 * Passing the section dictionaries works because outlineViewChildOfItem returns those same
	 * objects for the root.
	 */
	public void collapseAll(Object sender)
	{
		for (int i=0; i < list.count(); i++)
		{
			infoOutline.collapseItemAndChildren(list.objectAtIndex(i),true);
		}
	}
	public void expandAll(Object sender)
	{
		for (int i=0; i < list.count(); i++)
		{
			infoOutline.expandItemAndChildren(list.objectAtIndex(i),true);
		}
	}
	
	/**
	 * A null item is the root. Rows inside a section have only "name", so they are not expandable.
	 */
	public boolean outlineViewIsItemExpandable(NSOutlineView outlineView, Object item) 
	{
		boolean result = false;
		if (null == item)
		{
			result = true;
		}
		else
		{
			if (item instanceof NSDictionary)
			{
				if (null != ((NSDictionary)item).objectForKey("value"))
				{
					result = true;
				}
			}
		}
		return result;
	}
	/**
	 * The root has one child per section; a section has one child per entry in its "value" array.
	 */
	public int outlineViewNumberOfChildrenOfItem(NSOutlineView outlineView, Object item) 
	{
		int result = 0;
		if (null == item)
		{
			return list.count();
		}
		else if (item instanceof NSDictionary)
		{
			NSDictionary hold = (NSDictionary)item;
			if (null != hold.objectForKey("value"))
			{
				result = ((NSArray)hold.objectForKey("value")).count();
			}
			else
			{
				result = 1;
			}
			return result;
		}
		return 0;
	}
	/**
	 * The index is supplied by the outline and is below the count given by
	 * outlineViewNumberOfChildrenOfItem.
	 */
	public Object outlineViewChildOfItem(NSOutlineView outlineView, int index, Object item) 
	{
		if (null == item)
		{
			return list.objectAtIndex(index);
		}
		else if (item instanceof NSDictionary)
		{
			NSDictionary hold = (NSDictionary)item;
			if (null != hold.objectForKey("value"))
			{
				return ((NSArray)hold.objectForKey("value")).objectAtIndex(index);
			}
			else
			{
				return null;
			}
		}
		return null;
	}
	/**
	 * Returns the whole dictionary rather than a string, so the column's InfoCell receives the row
	 * dictionary itself.
	 */
	public Object outlineViewObjectValueForItem(NSOutlineView outlineView, NSTableColumn tableColumn, Object item) 
	{
		if (item instanceof NSDictionary)
		{
			return item;
		}
		else if (item instanceof NSArray)
		{
			return item;
		}
		
		return null;
	}
	public void outlineViewSelectionDidChange (NSNotification notification)
    {
		
    }
	public boolean outlineViewShouldEditTableColumn(NSOutlineView outlineView, NSTableColumn tableColumn, Object item)
	{
		// clicking a section toggles it instead of editing it
		if (item instanceof NSDictionary)
		{
			if (!outlineView.isItemExpanded(item))
			{
			outlineView.expandItem(item);
			}
			else
			{
			outlineView.collapseItem(item);
			}
		}
		// Always false, so no cell ever enters editing.
		return false;
	}
	/**
	 * Every item may expand and collapse; outlineViewIsItemExpandable alone decides which rows
	 * have disclosure triangles.
	 */
	public boolean outlineViewShouldExpandItem(NSOutlineView outlineView, Object item)
	{
		return true;
	}
	public boolean outlineViewShouldCollapseItem(NSOutlineView outlineView, Object item)
	{
		return true;
	}
}
