// Stand-in for the scanner library's view (not served): the camera is a device, so this keeps the
// view's own logic and takes the decoded text in place of a frame.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.view.View;

public class ZBarScannerView extends View {
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler mResultHandler;
    private boolean mCameraStarted;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    public void startCamera() {
        mCameraStarted = true;
    }

    public void stopCamera() {
        mCameraStarted = false;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    // In place of a camera frame
    public void onCodeDecoded(String contents) {
        ResultHandler handler = mResultHandler;
        if (mCameraStarted && handler != null) {
            mResultHandler = null;
            handler.handleResult(new Result(contents));
        }
    }
}
