import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.foundation.NSAutoreleasePool;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSelector;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Works out one piece of information about a JPEG off the main thread and hands the answer back
 * through the Objective-C proxy; the static helpers read only the header segments before the image
 * data.
 */
public class JPEGInfos extends Thread{

    private NSObject objCProxy;
    private Object delegate;
    private String whatInfo;
    private File file;
    public NSMutableDictionary currentFile;
    public Integer result;

    /**
     * The IJG luminance table (JPEG standard, Annex K, table K.1), row by row.
     */
    private static final int STD_LUMINANCE[]={
        16,11,10,16,24,40,51,61,
        12,12,14,19,26,58,60,55,
        14,13,16,24,40,57,69,56,
        14,17,22,29,51,87,80,62,
        18,22,37,56,68,109,103,77,
        24,35,55,64,81,104,113,92,
        49,64,78,87,103,121,120,101,
        72,92,95,98,112,100,103,99};

    /**
     * For each position of the zigzag order a DQT stores its entries in, the row-by-row index.
     */
    private static final int ZIGZAG[]={
        0,1,8,16,9,2,3,10,17,24,32,25,18,11,4,5,12,19,26,33,40,48,41,34,27,20,13,6,7,14,21,28,
        35,42,49,56,57,50,43,36,29,22,15,23,30,37,44,51,58,59,52,45,38,31,39,46,53,60,61,54,47,55,62,63};

    public JPEGInfos(NSObject objCProxy){
        this.objCProxy=objCProxy;
    }

    public void setDelegate(Object d){
        delegate=d;
    }

    public void setWhatInfo(String s){
        whatInfo=s;
    }

    public void setFile(File f){
        file=f;
    }

    public void setCurrentFile(NSMutableDictionary f){
        currentFile=f;
    }

    /**
     * Runs on its own thread: the quality goes back through the proxy as setResult, with this as
     * the sender that carries it and the file's dictionary: Q for an exact IJG table, Q+100 for the
     * closest one. A file without a luminance table sends nothing.
     */
    public void run(){
        // Cocoa objects made on this thread are released when this pool is popped at the end of
        // run.
        int pool=NSAutoreleasePool.push();
        if("quality".equals(whatInfo)){
            int quality=getQuality(file);
            if(quality>0){
                result=Integer.valueOf(quality);
                // The selector takes one JPEGInfos argument, so it must keep matching
                // SIProxy.setResult(JPEGInfos) by name and parameter type.
                NSSelector sel=new NSSelector("setResult",new Class[]{JPEGInfos.class});
                // The sender is this object, so result and currentFile must be set before the
                // action is sent, and currentFile before the thread starts.
                NSApplication.sharedApplication().sendActionToTargetFromSender(sel,objCProxy,this);
            }
        }
        NSAutoreleasePool.pop(pool);
    }

    /**
     * Bytes taken by each kind of metadata, markers and length fields included, in the order
     * EXIF (APP1), ICC (APP2), ITPC (APP13), Comment (COM), Others (APP3, APP12, APP14). Kinds the
     * file lacks are left out; an unreadable file gives an empty dictionary.
     */
    public static NSDictionary getMetadaSize(File f){
        String names[]={"EXIF","ICC","ITPC","Comment","Others"};
        long sizes[]=new long[names.length];
        boolean found[]=new boolean[names.length];
        NSMutableDictionary result=new NSMutableDictionary();
        ArrayList<byte[]> segments;
        try{
            segments=readHeader(f);
        }catch(IOException e){
            return result;
        }
        for(int i=0;i<segments.size();i++){
            byte segment[]=segments.get(i);
            int kind;
            // segment[1] is the marker byte; every segment holds at least four bytes, because
            // readHeader refuses lengths under 2.
            switch(segment[1]&0xFF){
                case 0xE1: kind=0; break;
                case 0xE2: kind=1; break;
                case 0xED: kind=2; break;
                case 0xFE: kind=3; break;
                case 0xE3: case 0xEC: case 0xEE: kind=4; break;
                default: kind=-1;
            }
            if(kind>=0){
                // Whole segments are counted, so a COM with 5 bytes of text adds 2+2+5=9. Several
                // APP2 segments add up under ICC.
                sizes[kind]+=segment.length;
                found[kind]=true;
            }
        }
        for(int i=0;i<names.length;i++){
            if(found[i])
                result.setObjectForKey(Long.valueOf(sizes[i]),names[i]);
        }
        return result;
    }

    /**
     * The IJG quality factor whose scaled luminance table is nearest (least sum of absolute
     * differences, the lower Q on a tie) to the file's table 0: Q when equal, Q+100 otherwise,
     * 0 when the file has no such table.
     */
    private static int getQuality(File f){
        int table[]=getLuminanceTable(f);
        if(null==table)
            return 0;
        // libjpeg clamps to 255 for baseline; a table holding larger values was not clamped so.
        int max=255;
        // Entries above 255 can only come from 16-bit tables that were not clamped to the baseline
        // range, so the candidates are clamped the same way.
        for(int i=0;i<64;i++){
            if(table[i]>255)
                max=32767;
        }
        int best=0;
        long bestDistance=Long.MAX_VALUE;
        for(int q=1;q<=100;q++){
            // This is the IJG scaling. For q=75 the scale is 200-150=50; for q=20 it is
            // 5000/20=250. For q=30 the integer division gives 166.
            long scale=q<50 ? 5000/q : 200-2*q;
            long distance=0;
            for(int i=0;i<64;i++){
                // ZIGZAG maps stored position i to its row-by-row index, so each stored entry is
                // compared with the standard value at the same frequency. Example: q=75 turns 16
                // into (800+50)/100=8.
                long entry=(STD_LUMINANCE[ZIGZAG[i]]*scale+50)/100;
                // Clamped to 1..max as libjpeg does, so tiny and huge scales still match real
                // tables.
                entry=Math.max(1,Math.min(max,entry));
                distance+=Math.abs(entry-table[i]);
            }
            // A strict less-than keeps the lower q when two qualities are equally near.
            if(distance<bestDistance){
                bestDistance=distance;
                best=q;
            }
        }
        // Adding 100 marks an inexact match, for example 175 for approx.jpg; callers must strip it
        // to get the quality.
        return bestDistance==0 ? best : best+100;
    }

    /**
     * The first DQT table with id 0, in the zigzag order it is stored in (8 or 16-bit entries),
     * or null when there is none before the image data.
     */
    private static int[] getLuminanceTable(File f){
        ArrayList<byte[]> segments;
        try{
            segments=readHeader(f);
        }catch(IOException e){
            return null;
        }
        for(int i=0;i<segments.size();i++){
            byte segment[]=segments.get(i);
            if((segment[1]&0xFF)!=0xDB)
                continue;
            // Skips 0xFF, the marker byte and the two length bytes.
            int p=4;
            while(p<segment.length){
                // The high nibble is the precision (0 means 8-bit, 1 means 16-bit) and the low
                // nibble is the table id.
                int precision=(segment[p]>>4)&0x0F,id=segment[p]&0x0F;
                int entrySize=precision==0 ? 1 : 2;
                // An unknown precision or a table running past the segment's end stops this
                // segment; later DQT segments are still searched.
                if(precision>1 || p+1+64*entrySize>segment.length)
                    break;
                if(id==0){
                    int table[]=new int[64];
                    for(int k=0;k<64;k++){
                        if(entrySize==1)
                            table[k]=segment[p+1+k]&0xFF;
                        else
                            table[k]=((segment[p+1+2*k]&0xFF)<<8)|(segment[p+2+2*k]&0xFF);
                    }
                    return table;
                }
                // Steps over one table: 1 header byte plus 64 or 128 entry bytes.
                p+=1+64*entrySize;
            }
        }
        return null;
    }

    /**
     * The segments before the image data, each whole (0xFF, marker, length, payload); reading
     * stops at SOS, EOI, anything that is not a marker, or a truncated segment. Fill bytes and
     * the length-less markers (TEM, RSTn) are skipped.
     */
    private static ArrayList<byte[]> readHeader(File f) throws IOException{
        ArrayList<byte[]> segments=new ArrayList<byte[]>();
        DataInputStream in=new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
        try{
            // A file that does not start with SOI gives an empty list rather than an exception.
            if(in.readUnsignedShort()!=0xFFD8)
                return segments;
            while(true){
                int c=in.readUnsignedByte();
                if(c!=0xFF)
                    break;
                // Any number of 0xFF fill bytes may come before a marker byte.
                while(c==0xFF)
                    c=in.readUnsignedByte();
                if(c==0xDA || c==0xD9)
                    break;
                // TEM and RST0–RST7 carry no length field, so no length may be read for them.
                if(c==0x01 || (c>=0xD0 && c<=0xD7))
                    continue;
                int length=in.readUnsignedShort();
                // The length counts its own two bytes, so a value under 2 cannot be a valid
                // segment.
                if(length<2)
                    break;
                // Two extra bytes hold 0xFF and the marker, so the array matches the segment as it
                // appears in the file.
                byte segment[]=new byte[length+2];
                segment[0]=(byte)0xFF;
                segment[1]=(byte)c;
                segment[2]=(byte)(length>>8);
                segment[3]=(byte)length;
                // A short segment throws EOFException and is dropped; the segments read before it
                // are kept.
                in.readFully(segment,4,length-2);
                segments.add(segment);
            }
        }catch(EOFException e){
            //truncated: keep what was read
        }finally{
            // Closes the stream on the early return and on EOF as well.
            in.close();
        }
        return segments;
    }
}
