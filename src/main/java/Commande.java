/*
 * Runs a shell command through /bin/sh -c and collects its standard output line by line. Started
 * as a thread, run calls the instance execute, which passes each line to the delegate's
 * commandWantToAddLineToLog and, on failure, reports through erreur to the delegate's erreur
 * method, so the delegate should be set before start. The static execute does the same work with
 * no delegate and just returns the text.
 */
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSSelector;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Commande extends Thread{
    private String cmd;
    private Object delegate;

    public Commande(){
        super();
        cmd="";
    }

    public Commande(String s){
        super();
        cmd=s;
    }

    public String toString(){return cmd;}

    public void setCommande(String s) {
        cmd=s;
    }

    public void setDelegate(Object d){
        delegate=d;
    }

    /**
     * The collected text is dropped here; when run as a thread, output reaches the outside only
     * through the per-line delegate calls.
     */
    public void run(){
        execute();
    }

    /**
     * Execute la commande pour laquelle l'instance a ete initialisee
     */
    public StringBuffer execute(){
        StringBuffer toReturn=new StringBuffer();
        // Passing the whole string to sh -c lets it hold pipes, quotes and redirections.
        String []CMD_ARRAY_SH = { "/bin/sh", "-c", cmd };
        try{
            Process p=new ProcessBuilder(CMD_ARRAY_SH).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            BufferedReader in=new BufferedReader(new InputStreamReader(p.getInputStream()));
            String toAppend;
            // Only standard output is read; stderr is discarded, so a command that writes a lot
            // to it does not block.
            while((toAppend=in.readLine()) != null) {
                toReturn.append(toAppend);
                toReturn.append("\n");
                // A failing delegate call is printed and the loop keeps reading, so one bad line
                // does not stop the command.
                try{
                    NSSelector.invoke("commandWantToAddLineToLog",String.class,delegate,toAppend);
                }catch(Exception e){
                    System.out.println("Erreur avec la ligne: "+toAppend+"\n"+e);
                }
            }

            in.close ();

            // Output is read to end of stream before waitFor, so the child never blocks on a full
            // pipe.
            p.waitFor ();

        }
        catch(Exception e){
            System.out.println(CMD_ARRAY_SH[2]+" : "+e);
            erreur(NSBundle.mainBundle().localizedString("Could not create PDF document"));
        }
        // After a launch or read error the text gathered so far, possibly empty, is still
        // returned.
        return toReturn;
    }

    /**
     * execute la commande s
     */
    public static StringBuffer execute(String s){
        StringBuffer toReturn=new StringBuffer();
        String []CMD_ARRAY_SH = { "/bin/sh", "-c", s };
        try{
            Process p=new ProcessBuilder(CMD_ARRAY_SH).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            BufferedReader in=new BufferedReader(new InputStreamReader(p.getInputStream()));
            String toAppend;
            while((toAppend=in.readLine()) != null) {
                toReturn.append(toAppend);
                toReturn.append('\n');
            }
            in.close ();
            p.waitFor ();
        }
        catch(Exception e){
            System.out.println(CMD_ARRAY_SH[2]+" : "+e);
        }
        return toReturn;
    }

    public void erreur(String s){
        try{
            NSSelector.invoke("erreur",new Class[] {String.class},delegate,new Object[] {s});
        }
        catch(Exception e){
            System.out.println("Cannot report error: "+e);
        }
    }

}
