/*
 * Draws a file-browser cell: a 16-point icon followed by the entry's name, taken from an
 * NSDictionary value with "Name" and "Type" keys. Values of any other kind draw nothing beyond
 * what the superclass draws. Both icons are loaded once and shared by every cell.
 */
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSGraphics;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;

public class NameCell extends NSCell{
    public Object objectToDraw;
    public boolean highlighted;
    public NSColor textColor;

    private static final NSImage folderIcon,fileIcon;

    static{
        folderIcon=NSImage.imageNamed("folder16.tiff");
        fileIcon=NSImage.imageNamed("JPEGFile.tiff");
    }

    public NameCell(){
        super();
    }

    public void setObjectValue(Object o){
        objectToDraw=o;
    }

    public void drawInteriorWithFrameInView(NSRect cellFrame,NSView controlView){
        super.drawInteriorWithFrameInView(cellFrame,controlView);
        // Same highlight rule as InfoCell: white text only for a selection not drawn in the
        // secondary colour.
        highlighted=(isHighlighted())&&(!highlightColorWithFrameInView(cellFrame,controlView).equals(NSColor.secondarySelectedControlColor()));
        if(highlighted)
            textColor=NSColor.whiteColor();
        else
            textColor=NSColor.blackColor();

        NSPoint startPoint=cellFrame.origin();
        NSSize size=cellFrame.size();
        if(objectToDraw instanceof NSDictionary){
            NSDictionary d=(NSDictionary)objectToDraw;
            String label=(String)d.objectForKey("Name");
            NSImage i;
            // Type must be present; "Dir" picks the folder icon, and anything else picks the JPEG
            // file icon.
            if(d.objectForKey("Type").equals("Dir"))
                i=folderIcon;
            else
                i=fileIcon;
            // The shared image is rescaled to 16 by 16 on each draw, and the y offset of 16 equals
            // that height.
            i.setScalesWhenResized(true);
            i.setSize(new NSSize(16f,16f));
            i.compositeToPoint(new NSPoint(startPoint.x()+3f,startPoint.y()+16f),NSImage.CompositeSourceOver);
            NSAttributedString as=new NSAttributedString(label,FCGraphics.normalFontOfColor(textColor));
            // The name starts 23 points in, 3 of margin plus 20 for the icon column, and is 1
            // point shorter than the cell.
            NSGraphics.drawAttributedString(as,new NSRect(startPoint.x()+20f+3f,startPoint.y(),size.width()-20f-3f,size.height()-1f));
        }
    }

}
