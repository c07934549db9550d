/*
 * Draws one line of text in a table cell from whatever value the table last gave it. The value may
 * be a String, an NSDictionary whose "name" entry is shown, or an NSArray whose first element is
 * shown. Any other value leaves only what the superclass draws. Text is white on an active
 * selection and black otherwise, and uses the shared font dictionary from FCGraphics.
 */
import com.apple.cocoa.application.NSCell;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSGraphics;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSAttributedString;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSize;

public class InfoCell extends NSCell{
    public Object objectToDraw;
    public boolean highlighted;
    public NSColor textColor;

    public void setObjectValue(Object o){
        objectToDraw=o;
    }

    public void drawWithFrameInView(NSRect cellFrame,NSView controlView){
        super.drawWithFrameInView(cellFrame,controlView);
    }

    public void drawInteriorWithFrameInView(NSRect cellFrame,NSView controlView){
        super.drawInteriorWithFrameInView(cellFrame,controlView);
        // White text is used only when the row is highlighted in a colour other than the secondary
        // selection colour, the one used when the table is not focused.
        highlighted=(isHighlighted())&&(!highlightColorWithFrameInView(cellFrame,controlView).equals(NSColor.secondarySelectedControlColor()));
        if(highlighted)
            textColor=NSColor.whiteColor();
        else
            textColor=NSColor.blackColor();

        NSPoint startPoint=cellFrame.origin();
        NSSize size=cellFrame.size();
        if(objectToDraw instanceof String){
            String label=(String)objectToDraw;
            NSAttributedString as=new NSAttributedString(label,FCGraphics.normalFontOfColor(textColor));
            // The text box is moved down 1 point and made 2 points shorter, leaving a 1-point
            // margin above and below.
            NSGraphics.drawAttributedString(as,new NSRect(startPoint.x(),startPoint.y()+1f,size.width(),size.height()-2f));
        }else if (objectToDraw instanceof NSDictionary){
            NSDictionary d=(NSDictionary)objectToDraw;
            String label=(String)d.objectForKey("name");
            NSAttributedString as=new NSAttributedString(label,FCGraphics.normalFontOfColor(textColor));
            NSGraphics.drawAttributedString(as,new NSRect(startPoint.x(),startPoint.y()+1f,size.width(),size.height()-2f));
        }else if (objectToDraw instanceof NSArray){
            NSArray a=(NSArray)objectToDraw;
            String label=(String)a.objectAtIndex(0);
            NSAttributedString as=new NSAttributedString(label,FCGraphics.normalFontOfColor(textColor));
            NSGraphics.drawAttributedString(as,new NSRect(startPoint.x(),startPoint.y()+1f,size.width(),size.height()-2f));
        }
    }
}
