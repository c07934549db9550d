/*
 * Gathers a list of text lines describing one file on a background thread and hands them back to
 * the application. run brackets the work in an autorelease pool and fills values through
 * getMetadata. It then sends setMetadata: to objCProxy with the retriever as sender, so the
 * receiver can read values and currentFile from it. currentFile must be set before start.
 */
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.foundation.NSAutoreleasePool;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSelector;

import java.io.File;
import java.util.Enumeration;

public class InfoRetreiver extends Thread{

    public NSMutableArray values;
    public NSMutableDictionary currentFile;
    public Object delegate;
    public NSObject objCProxy;
    private final NSBundle myBundle=NSBundle.mainBundle();

    public InfoRetreiver(NSMutableDictionary file, Object sender,NSObject pipe){
        currentFile=file;
        delegate=sender;
        objCProxy=pipe;
    }

    public void setCurrentFile(NSMutableDictionary f){
        currentFile=f;
    }

    public void run(){

        int pool=NSAutoreleasePool.push();

        getMetadata();

        NSSelector sel=new NSSelector("setMetadata", new Class[]{InfoRetreiver.class});

        // The array is delivered by sending setMetadata: to objCProxy via the application rather
        // than calling the delegate directly; the retriever is the sender, so that the array goes
        // with the file it was read from.
        NSApplication.sharedApplication ().sendActionToTargetFromSender (sel,objCProxy,this);

        NSAutoreleasePool.pop(pool);
    }

    public void getMetadata(){
        // A stored "Preview" array is copied as it is. Otherwise the "File" entry is read, and
        // each name and byte count from JPEGInfos becomes a line such as "name: 3 k" followed by
        // the localized Bytes word.
        if(null==currentFile.objectForKey("Preview")){
            NSDictionary d=JPEGInfos.getMetadaSize((File)currentFile.objectForKey("File"));
            values=new NSMutableArray();
            String name;

            Enumeration k=d.keyEnumerator();
            while(k.hasMoreElements()){
                name=(String)k.nextElement();
                Long size=(Long)d.objectForKey(name);
                values.addObject(name+": "+getHumanSize(size));
            }
        }else{ //Get metadata from the dictionary
            values=new NSMutableArray((NSMutableArray)currentFile.objectForKey("Preview"));
        }
    }

    public String getHumanSize(Long s){
        String result;
        long size=s.longValue();
        // Sizes use powers of 1024 and integer division, so 1536 gives 1 k and 1048575 still gives
        // 1023 k.
        if(size<1024)
    	    result=size+" " ;
        else if(size<1048576)
        	result=(size/1024)+" k";
        else if(size<1073741824)
        	result=(size/1048576)+" M";
        else
        	result=(size/1073741824)+" G";
        return result+myBundle.localizedString("Bytes");
    }
}
