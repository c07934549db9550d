/*
 * Builds drawing helpers for table cells: a rounded-rectangle outline, and attribute dictionaries
 * for 11-point system text in a given colour. The paragraph styles are built once in the static
 * block and shared by every dictionary that uses them. The cell classes pass these dictionaries to
 * NSAttributedString before drawing.
 */
import com.apple.cocoa.application.NSBezierPath;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSMutableParagraphStyle;
import com.apple.cocoa.application.NSParagraphStyle;
import com.apple.cocoa.application.NSText;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRect;

public class FCGraphics{
    private static NSMutableParagraphStyle PARAGRAPH_STYLE_LEFT_ALIGNMENT;
    private static NSMutableParagraphStyle PARAGRAPH_STYLE_RIGHT_ALIGNMENT;

    static{
        // Both styles start from the default paragraph style and truncate overflowing text at its
        // end instead of wrapping it.
        PARAGRAPH_STYLE_LEFT_ALIGNMENT=new NSMutableParagraphStyle();
        PARAGRAPH_STYLE_LEFT_ALIGNMENT.setParagraphStyle(NSParagraphStyle.defaultParagraphStyle());
        PARAGRAPH_STYLE_LEFT_ALIGNMENT.setAlignment(NSText.LeftTextAlignment);
        PARAGRAPH_STYLE_LEFT_ALIGNMENT.setLineBreakMode(NSParagraphStyle.LineBreakByTruncatingTail);

        PARAGRAPH_STYLE_RIGHT_ALIGNMENT=new NSMutableParagraphStyle();
        PARAGRAPH_STYLE_RIGHT_ALIGNMENT.setParagraphStyle(NSParagraphStyle.defaultParagraphStyle());
        PARAGRAPH_STYLE_RIGHT_ALIGNMENT.setAlignment(NSText.RightTextAlignment);
        PARAGRAPH_STYLE_RIGHT_ALIGNMENT.setLineBreakMode(NSParagraphStyle.LineBreakByTruncatingTail);
    }

    public static NSBezierPath drawBezierInRect(NSRect r){

        //declaration des points
        NSPoint p1,p2,p3,p4,p5a,p5b,p6a,p7a,p7b,p8a,p8b,p9a,p9b;
        NSBezierPath b=new NSBezierPath();

        //x et y pts courants
        float cx=r.x(),cy=r.y();
        //hauteur de la case
        float h=r.height();
        //largeur de la case
        float w=r.width();

        //taille de l'arrondi
        float a=h/2.5f;
        // The corner size is 40% of the height, capped at 15: a 20-high rect gets 8, and a 50-high
        // rect gets 15.
        if(a>15f) a=15f;

        p1=new NSPoint(cx,cy);
        p2=new NSPoint(cx+w,cy);
        p3=new NSPoint(cx+w,cy+h);
        p4=new NSPoint(cx,cy+h);
        p5a=new NSPoint(cx,cy+a);
        p5b=p5a;
        p6a=new NSPoint(cx+a,cy);
        p7a=new NSPoint(cx+w-a,cy);
        p8a=new NSPoint(cx+w,cy+a);
        p9a=new NSPoint(cx+w,cy+h-a);
        p9b=new NSPoint(cx+w-a,cy+h);
        p8b=new NSPoint(cx+a,cy+h);
        p7b=new NSPoint(cx,cy+h-a);

        // The outline starts on the left edge, a above the first corner, and goes round all four
        // corners. Each curve ends at the point after the corner, using the corner itself as the
        // first control point and the end point as the second.
        b.moveToPoint(p5a);
        b.curveToPoint(p6a,p1,p6a);
        b.lineToPoint(p7a);
        b.curveToPoint(p8a,p2,p8a);
        b.lineToPoint(p9a);
        b.curveToPoint(p9b,p3,p9b);
        b.lineToPoint(p8b);
        b.curveToPoint(p7b,p4,p7b);
        // p5b is the same point as p5a, so this last line closes the shape without closePath.
        b.lineToPoint(p5b);

        return b;
    }

    public static NSDictionary normalFontOfColor(NSColor c){
        // The keys are the attribute names NSAttributedString understands for font and foreground
        // colour.
        Object[] keys=new Object[]{"NSFont","NSColor"};
        Object[] objects=new Object[]{NSFont.systemFontOfSize(11f),c};
        return new NSDictionary(objects,keys);
    }

    public static NSDictionary boldFontOfColor(NSColor c){
        Object[] keys=new Object[]{"NSFont","NSColor"};
        Object[] objects=new Object[]{NSFont.boldSystemFontOfSize(11f),c};
        return new NSDictionary(objects,keys);
    }

    public static NSDictionary normalFontOfColorAlignedRight(NSColor c){
        Object[] keys=new Object[]{"NSFont","NSColor","NSParagraphStyle"};
        Object[] objects=new Object[]{NSFont.systemFontOfSize(11f),c,PARAGRAPH_STYLE_RIGHT_ALIGNMENT};
        return new NSDictionary(objects,keys);
    }
}
