/*
 * Reads and writes XML property lists for dictionaries and arrays. The static methods serialize at
 * once on the caller's thread. An instance holds a dictionary and a file, so that start can save
 * them in the background through run and the instance saveDictToFile. Parse and serialization
 * errors are printed to standard output rather than raised.
 */
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSAutoreleasePool;
import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableData;
import com.apple.cocoa.foundation.NSPropertyListSerialization;

import java.io.File;

public class PlistUtils extends Thread{

    private File file;
    private NSDictionary dict;

    public PlistUtils(NSDictionary dic,File f){
        super();
        dict=dic;
        file=f;
    }
    public PlistUtils(){
        super();
    }

    public void setFile(File f){file=f;}
    public File file(){return file;}
    public void setDictionary(NSDictionary d){dict=d;}
    public NSDictionary dictionary(){return dict;}

    public void run(){
        // Nothing is written unless both the dictionary and the file have been set.
        if((null!=dict)&&(null!=file)){
            try{
                saveDictToFile();
            }catch(Exception e){}
        }
    }

    public static Object loadPlistFile(File f){
        Object toReturn=null;
        // A missing file gives null, and a file that cannot be parsed prints the parser's message.
        if(f.exists()){
            NSData theData=new NSData(f);
            // errorMsg is a one-element array, so the serialization call can hand back its message
            // through it.
            String errorMsg[]={null};
            // The XML property list format is used both for reading here and for writing below.
            toReturn=NSPropertyListSerialization.propertyListFromData(theData,0,new int[] {NSPropertyListSerialization.PropertyListXMLFormat},errorMsg);
            if(errorMsg[0]!=null) System.out.println("Problem reading file: "+errorMsg[0]);
        }
        return toReturn;
    }

    public static void saveDictToFile(NSDictionary dict, File file) throws Exception{
        // The pool releases the temporary Cocoa objects made during serialization once the write
        // is done.
        int pool=NSAutoreleasePool.push();
        NSMutableData theData=new NSMutableData();
        String errorMsg[]={null};
        // If serialization fails the returned data may be null: the error is printed and the
        // file is left as it was.
        theData.appendData(NSPropertyListSerialization.dataFromPropertyList(dict,NSPropertyListSerialization.PropertyListXMLFormat,errorMsg));
        if(errorMsg[0]!=null){
            System.out.println("Problem writing bookmark file: "+errorMsg[0]);
        }
        // writeToURL with true writes atomically through an auxiliary file, so a failed write
        // leaves no half-written file. The write is skipped entirely if serialization reported an
        // error.
        if(errorMsg[0]==null && !theData.writeToURL(file.toURL(),true))
            System.out.println("Error saving BookmarkList to :"+file.toString());
        NSAutoreleasePool.pop(pool);
    }

    /**
     * Same steps as saveDictToFile, with an array as the root object.
     */
    public static void saveArrayToFile(NSArray array, File file) throws Exception{
        int pool=NSAutoreleasePool.push();
        NSMutableData theData=new NSMutableData();
        String errorMsg[]={null};
        theData.appendData(NSPropertyListSerialization.dataFromPropertyList(array,NSPropertyListSerialization.PropertyListXMLFormat,errorMsg));
        if(errorMsg[0]!=null){
            System.out.println("Problem writing bookmark file: "+errorMsg[0]);
        }
        if(errorMsg[0]==null && !theData.writeToURL(file.toURL(),true))
            System.out.println("Error saving BookmarkList to :"+file.toString());
        NSAutoreleasePool.pop(pool);
    }


    public void saveDictToFile() throws Exception{
        int pool=NSAutoreleasePool.push();
        // Unlike the static version, this checks the fields itself, so calling it with either
        // field unset does nothing.
        if((null!=dict)&&(null!=file)){
            NSMutableData theData=new NSMutableData();
            String errorMsg[]={null};
            theData.appendData(NSPropertyListSerialization.dataFromPropertyList(dict,NSPropertyListSerialization.PropertyListXMLFormat,errorMsg));
            if(errorMsg[0]!=null){
                System.out.println("Problem writing bookmark file: "+errorMsg[0]);
            }
            if(errorMsg[0]==null && !theData.writeToURL(file.toURL(),true))
                System.out.println("Error saving BookmarkList to :"+file.toString());
        }
        NSAutoreleasePool.pop(pool);
    }

}
