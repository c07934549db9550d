import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSObject;

/**
 * The nib's objCProxy: the background threads send their results here through the application, and they are handed on
 * to the info controller.
 */
public class SIProxy extends NSObject {
    public SIInfoController infoController;

    public void setMetadata(NSMutableArray values) {
        infoController.infoRetreiverIsDone(values);
    }

    public void setResult(Integer quality) {
        infoController.setResult(quality);
    }
}
