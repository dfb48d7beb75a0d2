/*
 * Starts FaceCaptureActivity with a ResultReceiver and routes its result code to the listener: a
 * live result stores the face ID and reports success, a not-live result reports the message as a
 * failure, and any other code counts as a cancel. The stored ID stays on the presenter until
 * handleResult passes it on, so the page can collect it later.
 */
package com.cybezo.faceverify;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;

/**
 * Runs the identity service's face check for a page: startVerify opens its capture screen, whose
 * answer reaches the listener (it may come while the page is paused, under that screen), and
 * handleResult then hands the face ID that the check gave to the page.
 */
public class FaceVerifyPresenter {
    private final VerifyResultListener listener;
    private String faceID;

    public interface VerifyResultListener {
        void onCancel();

        void onFail(String message);

        void onSuccess(FaceVerifyPresenter presenter);
    }

    public interface ResultHandler {
        void onFaceVerified(String faceID);
    }

    public FaceVerifyPresenter(VerifyResultListener listener) {
        this.listener = listener;
    }

    public void startVerify(FragmentActivity activity) {
        // With a null handler, onReceiveResult runs directly on the thread that sends the result
        // rather than on a chosen Looper.
        FaceCaptureActivity.start(activity, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == FaceCaptureActivity.RESULT_LIVE) {
                    faceID = resultData.getString(FaceCaptureActivity.FACE_ID);
                    listener.onSuccess(FaceVerifyPresenter.this);
                } else if (resultCode == FaceCaptureActivity.RESULT_NOT_LIVE) {
                    listener.onFail(resultData.getString(FaceCaptureActivity.MESSAGE));
                } else {
                    listener.onCancel();
                }
            }
        });
    }

    public void handleResult(ResultHandler handler) {
        // faceID is null until a live result has arrived.
        handler.onFaceVerified(faceID);
    }
}
