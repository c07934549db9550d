// Stand-in for the Cocoa Java bridge's com.apple.cocoa.application.NSBitmapImageRep: a decoded image that encodes as JPEG.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSDictionary;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Encodes to JPEG only: in this stub any other file type gives null from representationUsingType,
 * whereas Cocoa also writes TIFF, BMP, GIF and PNG from a bitmap.
 */
public class NSBitmapImageRep extends NSImageRep {
    public static final int JPEGFileType = 3;
    final BufferedImage image;

    // Decodes JPEG, TIFF or PNG data; throws IllegalArgumentException when the data can't be decoded.
    public NSBitmapImageRep(NSData data) {
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(data.bytes()));
        } catch (IOException e) {
            img = null;
        }
        if (img == null) {
            throw new IllegalArgumentException("NSBitmapImageRep: cannot decode the image data");
        }
        image = img;
        wide = img.getWidth();
        high = img.getHeight();
    }

    // JPEGFileType only: a baseline RGB JPEG at quality props["NSImageCompressionFactor"]; else null.
    public NSData representationUsingType(int type, NSDictionary props) {
        if (type != JPEGFileType) {
            return null;
        }
        Object q = props == null ? null : props.objectForKey("NSImageCompressionFactor");
        float quality = q instanceof Number ? ((Number) q).floatValue() : 0.75f;
        BufferedImage rgb = image;
        if (image.getType() != BufferedImage.TYPE_INT_RGB) {
            rgb = new BufferedImage(wide, high, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            ImageWriteParam p = writer.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionQuality(Math.max(0f, Math.min(1f, quality)));
            writer.setOutput(ios);
            writer.write(null, new IIOImage(rgb, null, null), p);
        } catch (IOException e) {
            return null;
        } finally {
            writer.dispose();
        }
        return new NSData(out.toByteArray());
    }
}
