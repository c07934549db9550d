// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSImageRep: pixel size and size in points of an image file.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSize;
import java.io.File;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a file's pixel size and, for a JPEG, its density without decoding any pixels, whereas
 * Cocoa returns a drawable representation of a suitable subclass.
 */
public class NSImageRep {
    int wide, high;
    float dpiX = 72, dpiY = 72;

    NSImageRep() {
    }

    public int pixelsWide() {
        return wide;
    }

    public int pixelsHigh() {
        return high;
    }

    // Points at 72 per inch.
    public NSSize size() {
        return new NSSize(wide * 72f / dpiX, high * 72f / dpiY);
    }

    // Reads the pixel size and, for a JPEG, the JFIF density; null when the file can't be read.
    public static NSImageRep imageRepWithContentsOfFile(String path) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
            Iterator<ImageReader> it = in == null ? null : ImageIO.getImageReaders(in);
            if (it == null || !it.hasNext()) {
                return null;
            }
            ImageReader reader = it.next();
            try {
                reader.setInput(in);
                NSImageRep rep = new NSImageRep();
                rep.wide = reader.getWidth(0);
                rep.high = reader.getHeight(0);
                IIOMetadata meta = reader.getImageMetadata(0);
                // Only a JPEG's JFIF density is read here; every other file is sized at 72 dpi,
                // unlike Cocoa, which also honours resolutions stored in formats such as TIFF.
                if (meta != null && "javax_imageio_jpeg_image_1.0".equals(meta.getNativeMetadataFormatName())) {
                    NodeList jfif = ((Element) meta.getAsTree("javax_imageio_jpeg_image_1.0"))
                            .getElementsByTagName("app0JFIF");
                    if (jfif.getLength() > 0) {
                        Element e = (Element) jfif.item(0);
                        int units = Integer.parseInt(e.getAttribute("resUnits"));
                        int dx = Integer.parseInt(e.getAttribute("Xdensity"));
                        int dy = Integer.parseInt(e.getAttribute("Ydensity"));
                        float f = units == 1 ? 1f : units == 2 ? 2.54f : 0f;
                        if (f > 0 && dx > 0 && dy > 0) {
                            rep.dpiX = dx * f;
                            rep.dpiY = dy * f;
                        }
                    }
                }
                return rep;
            } finally {
                reader.dispose();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
