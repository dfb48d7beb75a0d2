/*
 * Runs the face-capture step of verification. The button requests camera permission and starts a
 * FaceVerifyPresenter. On success the presenter is handed this fragment as its ResultHandler, and
 * onFaceVerified moves the parent form to the ID-card step. Results that arrive while the fragment
 * is paused are parked in presenter or failDialogPending and acted on in onResume instead of at
 * once.
 */
package com.cybezo.service.security.realname;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.base.baseutils.SystemPermissionHelper;
import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.base.dialog.base.DialogContent;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.faceverify.FaceVerifyPresenter;
import com.cybezo.service.R;

public class RealNameVerifyFaceFragment extends BaseFragment implements FaceVerifyPresenter.ResultHandler {
    /**
     * Holds a successful presenter that arrived while paused. It is cleared once passed to
     * startVerifyDelayed, so each result is processed once.
     */
    FaceVerifyPresenter presenter;
    /**
     * True between onResume and onPause; decides whether the callbacks act now or defer.
     */
    boolean resumed;
    boolean failDialogPending;

    @Override
    protected String getPageName() {
        return RealNameVerifyFaceFragment.class.getSimpleName();
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_realname_verify_face, null);
        rootView.findViewById(R.id.btn_operate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFaceVerify();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Replays a success that arrived while paused, clearing the field so a later resume does
        // not process it again.
        if (presenter != null) {
            startVerifyDelayed(presenter);
            presenter = null;
        }
        // A failure reported while paused shows its dialog now, and only once.
        if (failDialogPending) {
            showFailDialog();
            failDialogPending = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public boolean handleBackPressed() {
        return super.handleBackPressed();
    }

    /**
     * Requires the parent fragment to be a RealNameVerifyFragment, which receives the face ID and
     * switches its child container to the ID-card step.
     */
    @Override
    public void onFaceVerified(String faceID) {
        ((RealNameVerifyFragment) getParentFragment()).showIdCardStep(faceID);
    }

    final void startFaceVerify() {
        SystemPermissionHelper.requestCameraPermission(hostActivity, new SystemPermissionHelper.RequestResultListener() {
            @Override
            public void onResult(boolean result) {
                // A denied permission does nothing, leaving the user on this step.
                if (result)
                    new FaceVerifyPresenter(new FaceVerifyPresenter.VerifyResultListener() {
                        // Cancelling leaves the fragment as it is, with no dialog and no step
                        // change.
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onFail(String message) {
                            if (resumed)
                                showFailDialog();
                            else {
                                failDialogPending = true;
                            }
                        }

                        @Override
                        public void onSuccess(FaceVerifyPresenter presenter) {
                            if (resumed)
                                startVerifyDelayed(presenter);
                            else
                                RealNameVerifyFaceFragment.this.presenter = presenter;

                        }
                    }).startVerify(getActivity());
            }
        });
    }

    private void startVerifyDelayed(final FaceVerifyPresenter presenter) {
        // Waits 300 ms before giving the presenter this fragment as its result handler.
        runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.handleResult(RealNameVerifyFaceFragment.this);
            }
        }, 300L);
    }

    final void showFailDialog() {
        DialogBuilder.builder().setTitle("验证失败，请重试").setContentView(new DialogContent.ContentView(getContext()) {
            @Override
            public int getLayoutId() {
                return R.layout.view_real_name_tips;
            }
        }).setPositiveText("重试").setNegativeText(getString(R.string.cancel)).setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button restarts capture, including a fresh permission request;
                // the negative button triggers nothing here.
                if (which == DialogInterface.BUTTON_POSITIVE)
                    startFaceVerify();
            }
        }).build().show(getSupportFragmentManager(), "face_capture_fail");

    }
}
