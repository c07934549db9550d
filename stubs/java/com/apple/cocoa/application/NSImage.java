// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSImage: a named image that renders its bitmap at its size and draws as text.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSSize;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class NSImage {
    public static final int CompositeSourceOver = 2;
    private static final Map<String, NSImage> named = new HashMap<>();
    private String name, path;
    private NSSize size;
    private NSBitmapImageRep bitmap;

    public NSImage() {
    }

    public NSImage(String path, boolean byReference) {
        this.path = path;
        this.name = path;
    }

    public NSImage(NSSize size) {
        this.size = size;
    }

    // The resource found as NSBundle finds it, or an executable on PATH; null when there is none.
    public static NSImage imageNamed(String name) {
        synchronized (named) {
            NSImage img = named.get(name);
            if (img == null) {
                String p = NSBundle.mainBundle().pathForResource(name, "");
                if (p == null) {
                    return null;
                }
                img = new NSImage(p, true);
                img.name = name;
                named.put(name, img);
            }
            return img;
        }
    }

    String name() {
        return name;
    }

    /**
     * Ignored here, while in Cocoa it decides whether representations are scaled to a new size.
     */
    public void setScalesWhenResized(boolean b) {
    }

    public void setSize(NSSize s) {
        size = s;
    }

    // The size set, else the file's size in points, else the bitmap's pixel size, else zero.
    public NSSize size() {
        if (size != null) {
            return size;
        }
        NSImageRep rep = path != null ? NSImageRep.imageRepWithContentsOfFile(path) : bitmap;
        return rep != null ? rep.size() : new NSSize(0, 0);
    }

    public void addRepresentation(NSImageRep rep) {
        if (rep instanceof NSBitmapImageRep) {
            bitmap = (NSBitmapImageRep) rep;
        }
    }

    /**
     * Does nothing here, while Cocoa sends drawing into rep until unlockFocus.
     */
    public void lockFocusOnRepresentation(NSImageRep rep) {
    }

    public void unlockFocus() {
    }

    // The bitmap (or the image's file) drawn at the image's size with the current interpolation, as TIFF; null when there is no image.
    public NSData TIFFRepresentation() {
        // Cocoa gives the representations' own pixels, but here the bitmap is resampled to size().
        BufferedImage src = bitmap != null ? bitmap.image : null;
        try {
            if (src == null && path != null) {
                src = ImageIO.read(new File(path));
            }
            if (src == null) {
                return null;
            }
            NSSize s = size();
            int w = Math.max(1, Math.round(s.width())), h = Math.max(1, Math.round(s.height()));
            BufferedImage dst = new BufferedImage(w, h, src.getColorModel().hasAlpha()
                    ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = dst.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    NSGraphicsContext.currentContext().interpolationHint());
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(dst, "tiff", out);
            return new NSData(out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }

    // Views draw as text.
    public void compositeToPoint(NSPoint p, int op) {
        // The point and the operation are ignored.
        NSGraphics.drawText("[" + name + "]");
    }
}
