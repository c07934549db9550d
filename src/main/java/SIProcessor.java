/*
 * Processes a list of image files on a background thread, writing each result to a destination
 * path chosen from a preferences dictionary. A file is either re-encoded as a JPEG at a set
 * quality, and optionally scaled, with chosen metadata segments copied back, or it is kept as is
 * with chosen segments stripped. Metadata work is done by building command strings around the
 * bundled rdjpgcom and wrjpgcom tools and passing them to Commande.execute. run creates a temp
 * directory, calls startProcess, then tears down the progress panel, deletes the temp directory
 * and sends processDidEnd to the delegate. Before an existing destination is overwritten,
 * canReplace shows a sheet and blocks the worker until sheetDidEnd sets a volatile flag.
 */
import com.apple.cocoa.application.NSAffineTransform;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSBitmapImageRep;
import com.apple.cocoa.application.NSGraphicsContext;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSPanel;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSPathUtilities;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSSize;
import com.apple.cocoa.foundation.NSSystem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class SIProcessor extends Thread{
    
    /**
     * Outlets filled in when the constructor loads the nib with this object as owner; they stay
     * null if loading fails.
     */
    public NSPanel progressWindow;
    public NSProgressIndicator progressBar;
    public NSTextField progressField,progressFileField;
    /**
     * Each element is an NSDictionary whose "File" key holds a java.io.File; startProcess reads
     * only that key.
     */
    public NSMutableArray files;
    public NSDictionary prefs;
    public NSObject objCProxy;
    public Object delegate;
    public ReplaceAlert alert;
    /**
     * Set by sheetDidEnd on the main thread and polled by canReplace on the worker thread.
     */
    public volatile boolean alertIsReady=false;
    private final NSBundle myBundle = NSBundle.mainBundle();
    /**
     * Each bundled tool path is wrapped in double quotes so it can be spliced straight into a
     * command string even when the bundle path contains spaces.
     */
    private final String
    wrjpgcom='"'+myBundle.pathForResource("wrjpgcom","")+'"',
    rdjpgcom='"'+myBundle.pathForResource("rdjpgcom","")+'"',
    setfile='"'+myBundle.pathForResource("SetFile","")+'"',
    getfile='"'+myBundle.pathForResource("GetFileInfo","")+'"';
    /**
     * Null until run creates the directory; run checks it before calling deleteTemp, while cancel
     * calls deleteTemp without a check.
     */
    private File tmp;
    
    /**
     * Loading the nib connects the progress outlets; a failure is only logged, and later calls on
     * those outlets would then hit null.
     */
    public SIProcessor(Object delegate,NSObject objCProxy){
        this.delegate=delegate;
        if(!NSApplication.loadNibNamed("ProcessInterface.nib",this))
            NSSystem.log("No nib file for help ?");
        this.objCProxy=objCProxy;
    }
    
    /**
     * The list is copied into a new mutable array, so later changes to the caller's array are not
     * seen here.
     */
    public SIProcessor(Object delegate,NSArray files,NSDictionary prefs,NSObject objCProxy){
        this(delegate,objCProxy);
        this.files=new NSMutableArray(files);
        this.prefs=prefs;
    }
    
    public void setFiles(NSArray files){
        this.files=new NSMutableArray(files);
    }
    
    public void setPrefs(NSDictionary prefs){
        this.prefs=prefs;
    }
    
    /**
     * The temp directory must exist before processing, because every temp JPEG and extracted
     * segment is written there. Each run makes its own, with a new name that only this user can
     * open, and empties and removes it only after the loop ends.
     */
    public void run(){
        try{
            tmp=Files.createTempDirectory("SmallImage").toFile();
            startProcess();
        }catch(IOException e){
            System.out.println("Temp folder error:"+e);
        }
        // Reached both after processing and after a temp-directory IOException; in the second case
        // tmp stays null and deleteTemp is skipped.
        NSApplication app=NSApplication.sharedApplication();
        progressWindow.close();
        app.abortModal();
        if(null!=tmp)
            deleteTemp();
        // The delegate is found by selector name with one Integer argument and always receives 1;
        // a lookup or invocation failure is only printed.
        NSSelector processDidEnd = new NSSelector("processDidEnd",new Class[]{Integer.class});
        try{
            processDidEnd.invoke(delegate,new Integer(1));
        }catch(Exception e){
            System.out.println("Erreur Selector: "+e);
        }
    }
    
    public void deleteTemp(){
        // Only the direct children are deleted, and they must go first, because File.delete cannot
        // remove a directory that still has entries.
        File temps[]=tmp.listFiles();
        for(int i=0;i<temps.length;i++){
            temps[i].delete();
        }
        tmp.delete();
    }
    
    /**
     * Thread.stop throws ThreadDeath in the worker, which run does not catch, so when run is
     * interrupted this way processDidEnd is not sent to the delegate.
     */
    public void cancel(Object sender){
        NSApplication app=NSApplication.sharedApplication();
        app.stopModal();
        progressWindow.close();
        deleteTemp();
        this.stop();
    }
    
    public void startProcess(){
        // Without both a file list and prefs nothing is done, and run goes straight to teardown.
        if(null==files || null==prefs)
            return;
        progressBar.setMaxValue(files.count());
        progressBar.setDoubleValue(0d);
        for(int i=0;i<files.count();i++){
            // The bar is set to i+1 before the file is processed, so with 4 files it reads 1 while
            // the first is being handled.
            progressBar.setDoubleValue(i+1);
            File file=(File)((NSDictionary)files.objectAtIndex(i)).objectForKey("File");
            progressFileField.setStringValue(myBundle.localizedString("Processing ")+file.getName()+"...");
            // Recompress equal to 1 selects re-encoding; any other value selects stripping without
            // re-encoding.
            if(((Integer)prefs.objectForKey("Recompress")).intValue()==1){
                File dest=getDest(file);
                // The replace check comes first, so a declined file is never decoded or written to
                // the temp directory.
                if(canReplace(file,dest)){
                    // Quality is stored as a whole percentage, so 80 becomes a compression factor
                    // of 0.8.
                    File temp=makeJPEGWithQualityAndScale(file,((Integer)prefs.objectForKey("Quality")).floatValue()/100f);
                    if(null!=temp){
                        // Segments are copied into the temp JPEG before it is copied to the
                        // destination, so the destination gets the new pixels and the kept
                        // metadata together.
                        addProfilesFromFileToFile(file,temp);
                        copyfile(temp,dest);
                        processIconForFileWithOrig(dest,file);
                    }
                }
            }
            else{
                File dest=getDest(file);
                if(canReplace(file,dest)){
                    File temp=stripProfilesFrom(file);
                    if(null!=temp){
                        copyfile(temp,dest);
                        processIconForFileWithOrig(dest,file);
                    }
                }
            }
        }
    }
    
    public File makeJPEGWithQualityAndScale(File src,float quality){
        // The temp name comes from the source File's hashCode, and stripProfilesFrom builds the
        // same name for the same source.
        File dest=new File(tmp,"temp"+src.hashCode()+".jpg");
        NSData data = new NSData(src);
        NSBitmapImageRep rep=new NSBitmapImageRep(data);
        NSDictionary dico = new NSDictionary(new Float(quality),"NSImageCompressionFactor");
        int scalingType=((Integer)prefs.objectForKey("ScalingType")).intValue();
        // ScalingType 0 means no scaling; 1 is a percentage and 2 a fixed size; any other non-zero
        // value leaves both factors at 1 but still redraws the image.
        if(scalingType!=0){//Scaling is here
            float factorX=1,factorY=1;
            int type;
            float nbPixels;
            NSAffineTransform transform=NSAffineTransform.transform();
            if(scalingType==1){//ScalingType by percentage
                factorX=((Number)prefs.objectForKey("ScalingFactor")).floatValue()/100f;
                factorY=factorX;
            }
            else if(scalingType==2){//Scaling by size
                // Fixed types: 0 fits width, 1 fits height, 2 fits the shorter side, 3 fits the
                // longer side, 4 fits width only when it is larger, and any other value fits
                // height only when it is larger.
                type=((Integer)prefs.objectForKey("ScalingFixedType")).intValue();
                nbPixels=((Number)prefs.objectForKey("ScalingFixedValue")).floatValue();
                float hSize=rep.pixelsHigh(),wSize=rep.pixelsWide();
                if(type==0){//Width
                    factorX=getFactorForLengthAndFactor(wSize,nbPixels/wSize);
                    factorY=getFactorForLengthAndFactor(hSize,nbPixels/wSize);
                }
                else if(type==1){//Height
                    factorX=getFactorForLengthAndFactor(wSize,nbPixels/hSize);
                    factorY=getFactorForLengthAndFactor(hSize,nbPixels/hSize);
                }
                else if(type==2){
                    // For a landscape 4000x3000 image with 1000 pixels, height is the reference:
                    // factor 1000/3000, so X gives round(1333.3)/4000 = 0.33325 and Y gives
                    // 0.33333.
                    if(hSize<wSize){
                        factorX=getFactorForLengthAndFactor(wSize,nbPixels/hSize);
                        factorY=getFactorForLengthAndFactor(hSize,nbPixels/hSize);
                    }
                    else{
                        factorX=getFactorForLengthAndFactor(wSize,nbPixels/wSize);
                        factorY=getFactorForLengthAndFactor(hSize,nbPixels/wSize);
                    }
                }
                else if(type==3){
                    if(hSize>wSize){
                        factorX=getFactorForLengthAndFactor(wSize,nbPixels/hSize);
                        factorY=getFactorForLengthAndFactor(hSize,nbPixels/hSize);
                    }
                    else{
                        factorX=getFactorForLengthAndFactor(wSize,nbPixels/wSize);
                        factorY=getFactorForLengthAndFactor(hSize,nbPixels/wSize);
                    }
                }
                else if(type==4){//Width only if greater
                    if(wSize>nbPixels){
                        factorX=getFactorForLengthAndFactor(wSize,nbPixels/wSize);
                        factorY=getFactorForLengthAndFactor(hSize,nbPixels/wSize);
                    }
                    //else no resizing
                }
                else{//Height only if greater
                    if(hSize>nbPixels){
                        factorX=getFactorForLengthAndFactor(wSize,nbPixels/hSize);
                        factorY=getFactorForLengthAndFactor(hSize,nbPixels/hSize);
                    }
                    //else no resizing
                }
            }
            transform.scaleXYBy (factorX,factorY);
            // The canvas size is the original pixel size run through the scale transform, so
            // 4000x3000 at 0.25 becomes 1000x750.
            NSImage img=new NSImage(transform.transformSize(new NSSize(rep.pixelsWide(),rep.pixelsHigh())));
            img.setScalesWhenResized(true);
            img.addRepresentation(rep);
            img.lockFocusOnRepresentation(rep);
            NSGraphicsContext.currentContext().setImageInterpolation(NSGraphicsContext.ImageInterpolationHigh);
            // The image's TIFF data, taken while focus is locked with high interpolation set,
            // replaces rep, so JPEG encoding below works on the scaled pixels.
            rep=new NSBitmapImageRep(img.TIFFRepresentation());
            img.unlockFocus();
        }
        // The quality from prefs goes in as the compression factor.
        NSData subdata=rep.representationUsingType(NSBitmapImageRep.JPEGFileType,dico);
        try{
            // The write is atomic; a false result or any exception gives null, and startProcess
            // then skips the file.
            if(subdata.writeToURL(dest.toURL(),true)){
                return dest;
            }
            else{
                return null;
            }
        }
        catch(Exception e){
            return null;
        }
    }
    
    
    /**
     * Wraps a value in double quotes and backslash-escapes the four characters that stay special
     * inside double quotes in a POSIX shell, so a"b becomes "a\"b".
     */
    private static String quote(String s){
        StringBuffer buf=new StringBuffer(s.length()+2);
        buf.append('"');
        for(int i=0;i<s.length();i++){
            char c=s.charAt(i);
            if(c=='"' || c=='\\' || c=='$' || c=='`')
                buf.append('\\');
            buf.append(c);
        }
        buf.append('"');
        return buf.toString();
    }
    
    /**
     * Rounds length*factor to a whole pixel count and divides back by length: 3000 at 0.25 gives
     * 750/3000 = 0.25, while 4000 at 1/3 gives 1333/4000 = 0.33325.
     */
    public float getFactorForLengthAndFactor(float length,float factor){
        return (float)FCMathTools.decimal((double)Math.round(length*factor)/length,5.0);
    }
    
    public void addProfilesFromFileToFile(File src,File dest){
        boolean 
        removeEXIF=((Integer)prefs.objectForKey("RemoveEXIF")).intValue()==1,
        removeITPC=((Integer)prefs.objectForKey("RemoveITPC")).intValue()==1,
        removeICC=((Integer)prefs.objectForKey("RemoveICC")).intValue()==1,
        removeComment=((Integer)prefs.objectForKey("RemoveComment")).intValue()==1,
        removeOthers=((Integer)prefs.objectForKey("RemoveOthers")).intValue()==1;
        // Each kept segment is first extracted from the source into its own file under
        // the temp directory. A wrjpgcom stage is then appended that writes that file back into the
        // new JPEG. A segment is restored only when its Remove flag is not 1.
        String command="cat "+quote(dest.getAbsolutePath());
        // The pipeline starts from the new JPEG, and each kept segment adds one wrjpgcom stage, in
        // the order EXIF, ITPC, ICC, comment, others.
        if(!removeEXIF){
            //Add EXIF = APP1
            Commande.execute(rdjpgcom+" -raw APP1 "+quote(src.getAbsolutePath())+" >"+quote(tmp+"/exif"));
            command=command+" | "+wrjpgcom+" -app1 "+quote(tmp+"/exif");
        }
        if(!removeITPC){
            //Add ITPC = APP13
            Commande.execute(rdjpgcom+" -raw APP13 "+quote(src.getAbsolutePath())+" >"+quote(tmp+"/itpc"));
            command=command+" | "+wrjpgcom+" -app13 "+quote(tmp+"/itpc");
        }
        if(!removeICC){
            //Add ICC = APP2
            Commande.execute(rdjpgcom+" -raw APP2 "+quote(src.getAbsolutePath())+" >"+quote(tmp+"/icc"));
            command=command+" | "+wrjpgcom+" -app2 "+quote(tmp+"/icc");
        }
        if(!removeComment){
            //Add Comment= COM
            Commande.execute(rdjpgcom+" -raw COM "+quote(src.getAbsolutePath())+" >"+quote(tmp+"/com"));
            command=command+" | "+wrjpgcom+" -cfile "+quote(tmp+"/com");
        }
        // The other segments are APP3, APP12 and APP14, each extracted into its own file and
        // written back by its own stage.
        if(!removeOthers){
            //Add OTHERS APP3/12/14
            Commande.execute(rdjpgcom+" -raw APP3 "+quote(src.getAbsolutePath())+" >"+quote(tmp+"/app3"));
            Commande.execute(rdjpgcom+" -raw APP12 "+quote(src.getAbsolutePath())+" >"+quote(tmp+"/app12"));
            Commande.execute(rdjpgcom+" -raw APP14 "+quote(src.getAbsolutePath())+" >"+quote(tmp+"/app14"));
            
            command=command+" | "+wrjpgcom+" -app3 "+quote(tmp+"/app3");
            command=command+" | "+wrjpgcom+" -app12 "+quote(tmp+"/app12");
            command=command+" | "+wrjpgcom+" -app14 "+quote(tmp+"/app14");
        }
        // Output goes to a sibling .tmp file because redirecting straight onto dest would truncate
        // it before cat reads it; when called from startProcess that file lies in tmp and
        // deleteTemp removes it.
        Commande.execute(command+" > "+quote(dest.getAbsolutePath()+".tmp"));
        copyfile(new File(dest.getAbsolutePath()+".tmp"),dest);
    }
    
    /**
     * Inverse of addProfilesFromFileToFile: the source is streamed through one wrjpgcom stage fed
     * /dev/null for each segment whose Remove flag is 1, and with no flags set the command is
     * plain cat, so the file is copied unchanged.
     */
    public File stripProfilesFrom(File src){
        File dest=new File(tmp,"temp"+src.hashCode()+".jpg");
        boolean
        removeEXIF=((Integer)prefs.objectForKey("RemoveEXIF")).intValue()==1,
        removeITPC=((Integer)prefs.objectForKey("RemoveITPC")).intValue()==1,
        removeICC=((Integer)prefs.objectForKey("RemoveICC")).intValue()==1,
        removeComment=((Integer)prefs.objectForKey("RemoveComment")).intValue()==1,
        removeOthers=((Integer)prefs.objectForKey("RemoveOthers")).intValue()==1;
        String command="cat "+quote(src.getAbsolutePath());
        if(removeEXIF){
            command=command+" | "+wrjpgcom+" -app1 /dev/null";
        }
        if(removeITPC){
            command=command+" | "+wrjpgcom+" -app13 /dev/null";
        }
        if(removeICC){
            command=command+" | "+wrjpgcom+" -app2 /dev/null";
        }
        if(removeComment){
            command=command+" | "+wrjpgcom+" -cfile /dev/null";
        }
        if(removeOthers){
            //add APP 3/12/14 to command
            command=command+" | "+wrjpgcom+" -app3 /dev/null";
            command=command+" | "+wrjpgcom+" -app12 /dev/null";
            command=command+" | "+wrjpgcom+" -app14 /dev/null";
        }
        Commande.execute(command+" > "+quote(dest.getAbsolutePath()));
        // dest is returned whatever the command produced, so the null check in startProcess never
        // skips a file on this path.
        return dest;
    }
    
    public File getDest(File src){
        String path=src.getAbsolutePath();
        // With CustomPath 1 the file keeps its name but moves into the Path folder; mkdir creates
        // only that last folder level.
        if(((Integer)prefs.objectForKey("CustomPath")).intValue()==1){
            File folder=new File((String)prefs.objectForKey("Path"));
            if(!folder.exists())
                folder.mkdir();
            path=folder.getAbsolutePath()+"/"+src.getName();
        }
        if(((Integer)prefs.objectForKey("HasSuffix")).intValue()==1){
            String suffix=(String)prefs.objectForKey("Suffix");
            String extension=NSPathUtilities.pathExtension(path);
            // The suffix goes before the extension: photo.jpg with "_small" becomes
            // photo_small.jpg, and a name with no extension just gets the suffix.
            path=NSPathUtilities.stringByDeletingPathExtension(path)+suffix+(extension.equals("") ? "" : "."+extension);
        }
        // With neither option set the destination is the source itself, so canReplace asks before
        // the original is overwritten.
        return new File(path);
    }
    
    public boolean canReplace(File src,File dest){
        if(dest.exists()){
            // One alert is created lazily and reused for later files, so its apply-to-all choice
            // carries across the rest of the run.
            if(null==alert){
                alert=new ReplaceAlert();
            }
            if(alert.applyToAll())
                return alert.replace;
            else{
                alert.setAlertMessage(myBundle.localizedString("Are you sure you want to replace ")+dest.getName()+myBundle.localizedString(" with the new processed file ?"));
                NSSelector selector=new NSSelector("sheetDidEnd",new Class[]{NSWindow.class,Integer.TYPE,Object.class});
                // The sheet reports back through sheetDidEnd. This thread spins until that
                // callback sets alertIsReady, which is volatile so that the loop sees the write.
                NSApplication.sharedApplication().beginSheet(alert.alertWindow,progressWindow,this,selector,this);
                while(!alertIsReady);
                // The flag is cleared so the next prompt waits again rather than passing straight
                // through.
                alertIsReady=false;
                return alert.replace;
            }
        }
        else
            return true;
    }
    
    /**
     * Sheet-end callback named by the selector in canReplace; returnCode is not read, since the
     * answer comes from alert.replace.
     */
    public void sheetDidEnd(NSWindow sheet,int returnCode,Object contextInfo){
        sheet.close();
        alertIsReady=true;
    }
    
    /**
     * Any existing destination is deleted first, then the source is streamed over in 1000-byte
     * chunks; any exception is printed and gives false, a value the callers here ignore.
     */
    public boolean copyfile(File src,File dest){
        try{
            if(dest.exists())
                dest.delete();
            BufferedInputStream inStream=new BufferedInputStream(new FileInputStream(src));
            BufferedOutputStream outStream=new BufferedOutputStream(new FileOutputStream(dest));
            int read;
            byte buffer[]=new byte[1000];
            while((read=inStream.read(buffer))!=-1)
                outStream.write(buffer,0,read);
            inStream.close();
            outStream.flush();
            outStream.close();
            return true;
        }catch(Exception e){
            System.out.println("Copy File error:"+e);
        }
        return false;
    }
    
    public void processIconForFileWithOrig(File theDest,File src){
        // KeepIcon 0 copies the source icon, 1 strips it, 2 keeps only a custom icon, and any
        // other value leaves the command empty so nothing runs.
        int ico=((Integer)prefs.objectForKey("KeepIcon")).intValue();
        String command="";
        switch(ico){
            case 0://Keep Icon
                // The resource fork is reached through the /..namedfork/rsrc path; the copy is
                // skipped when destination and source are the same file, since that file already
                // holds its fork.
                if (!theDest.getAbsolutePath().equals(src.getAbsolutePath())){
                    command="cp "+quote(src.getAbsolutePath()+"/..namedfork/rsrc")+" "+quote(theDest.getAbsolutePath()+"/..namedfork/rsrc")+"; "+setfile+" -a C "+quote(theDest.getAbsolutePath());
                }
                break;
            case 1://Strip Icon
                // Emptying the resource fork removes the icon data, and SetFile -a c clears the
                // custom-icon attribute to match.
                command="cp /dev/null "+quote(theDest.getAbsolutePath()+"/..namedfork/rsrc")+"; "+setfile+
                " -a c "+quote(theDest.getAbsolutePath());
                break;
            case 2://Keep Custom Icon Only
                // The trimmed output of GetFileInfo -ac is compared with "1", meaning the custom-icon
                // attribute is set.
                if(Commande.execute(getfile+" -ac "+quote(src.getAbsolutePath())).toString().trim().equals("1")){//Custom Icon
                    if (!theDest.getAbsolutePath().equals(src.getAbsolutePath())){
                        command="cp "+quote(src.getAbsolutePath()+"/..namedfork/rsrc")+" "+quote(theDest.getAbsolutePath()+"/..namedfork/rsrc")+"; "+setfile+
                        " -a C "+quote(theDest.getAbsolutePath());
                    }
                }
                else{//Generic Icon
                    // sips -i makes a new icon from the processed image rather than keeping the
                    // generic one.
                    command="sips -i "+quote(theDest.getAbsolutePath());
                }
                break;
        }
        if(!command.equals(""))
            Commande.execute(command);
    }
    
}
