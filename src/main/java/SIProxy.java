import com.apple.cocoa.foundation.NSObject;

/**
 * The nib's objCProxy: the background threads send their results here through the application, and they are handed on
 * to the info controller.
 */
public class SIProxy extends NSObject {
    public SIInfoController infoController;

    public void setMetadata(InfoRetreiver sender) {
        infoController.infoRetreiverIsDone(sender.values, sender.currentFile);
    }

    /**
     * JPEGInfos.run reaches this method only by its name "setResult" and a JPEGInfos argument;
     * renaming it or changing its parameter breaks the call without a compile error.
     */
    public void setResult(JPEGInfos sender) {
        infoController.setResult(sender.result, sender.currentFile);
    }
}
