/*
 * Accepts directories, and files whose lowercased extension is jpg or jpeg. PHOTO.JPG passes, and
 * a file with no extension does not.
 */
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSPathUtilities;

import java.io.File;
import java.io.FileFilter;

public class MyFilter implements FileFilter{
    public static final NSArray allowedExtensions=new NSArray(new String[] {"jpg","jpeg"});

    public MyFilter(){
        super();
    }

    public boolean accept(File f){
        String extension=NSPathUtilities.pathExtension(f.getName()).toLowerCase();
        if(f.isDirectory())return true;
        return allowedExtensions.containsObject(extension);
    }
}
