/*
 * Holds the three-step verification form: a progress header with one holder per step, and a child
 * container that shows the agreement, face and ID-card fragments in turn. Each step method
 * replaces the child fragment and repaints all three holders, so earlier steps show as done, the
 * active one as current and later ones as normal. createView binds the holders before showing the
 * agreement step, because the step methods paint them. Back presses go first to the current child;
 * if it does not consume them, the form reports RESULT_CANCELED.
 */
package com.cybezo.service.security.realname;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.service.R;
import com.cybezo.widget.ScreenParams;

public class RealNameVerifyFragment extends BaseFragment {

    /**
     * Holders for steps 1 to 3. They are set in bindProgressViews and used by every step method.
     */
    private ProgressItemHolder agreementProgress;
    private ProgressItemHolder faceProgress;
    private ProgressItemHolder idCardProgress;

    @Override
    protected String getPageName() {
        return RealNameVerifyFragment.class.getSimpleName();
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_real_name_verify, null);
        bindProgressViews(rootView);
        showAgreementStep();
        return rootView;
    }

    private void bindProgressViews(View rootView) {
        agreementProgress = new ProgressItemHolder(rootView.findViewById(R.id.progress_0), "同意协议", 1);
        faceProgress = new ProgressItemHolder(rootView.findViewById(R.id.progress_1), "人脸验证", 2);
        idCardProgress = new ProgressItemHolder(rootView.findViewById(R.id.progress_2), "身份证验证", 3);
        // 设置divider的margin
        View divider = rootView.findViewById(R.id.progress_divider);
        RelativeLayout.LayoutParams dividerLayoutParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();
        // Without existing params, a fresh full-width set with the line-height dimension is used.
        if (dividerLayoutParams == null)
            dividerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(R.dimen.real_name_progress_name_line));
        int containerMargin = getResources().getDimensionPixelOffset(R.dimen.real_name_progress_container_margin);
        // Insets each end by one sixth of the width left after the container margins, which is the
        // centre of the first and last thirds. Example: a 1080 px screen with 32 px margins gives
        // (1080 - 64) / 6 = 169, with integer division dropping the .33.
        int dividerMargin = (new ScreenParams(this).getScreenWidth() - containerMargin * 2) / 6;
        dividerLayoutParams.rightMargin = dividerLayoutParams.leftMargin = dividerMargin;
        divider.setLayoutParams(dividerLayoutParams);

    }

    /**
     * The first step, committed without animation; the other two steps slide in from the right.
     */
    void showAgreementStep() {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        RealNameVerifyAgreementFragment agreementFragment = new RealNameVerifyAgreementFragment();
        // Replacing drops the previous step's fragment, so going back to an earlier step starts
        // with a new instance.
        fragmentTransaction.replace(R.id.verify_container, agreementFragment);
        fragmentTransaction.commit();
        agreementProgress.setCurrentState();
        faceProgress.setNormalState();
        idCardProgress.setNormalState();

    }

    void showFaceStep() {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        fragmentTransaction.replace(R.id.verify_container, new RealNameVerifyFaceFragment());
        fragmentTransaction.commit();
        agreementProgress.setDoneState();
        faceProgress.setCurrentState();
        idCardProgress.setNormalState();

    }

    /**
     * Called by the face step with the face ID it produced; the ID reaches the ID-card fragment
     * through its arguments.
     */
    void showIdCardStep(String faceID) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        RealNameVerifyIDCardFragment idCardFragment = new RealNameVerifyIDCardFragment();
        idCardFragment.setArguments(RealNameVerifyIDCardFragment.createArguments(faceID));
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        fragmentTransaction.replace(R.id.verify_container, idCardFragment);
        fragmentTransaction.commit();
        agreementProgress.setDoneState();
        faceProgress.setDoneState();
        idCardProgress.setCurrentState();
    }

    @Override
    public boolean handleBackPressed() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.verify_container);
        // A child that consumes the press keeps the form open and leaves the activity result
        // unchanged.
        if (fragment != null && fragment instanceof BaseFragment && ((BaseFragment) fragment).handleBackPressed())
            return true;
        // Set before the base handling, so leaving from the form reports cancellation to the
        // caller.
        getActivity().setResult(Activity.RESULT_CANCELED);
        return super.handleBackPressed();
    }

    /**
     * Paints one step marker: a number text over a background image, plus a name label, in one of
     * three states.
     */
    private class ProgressItemHolder {
        View rootView;
        TextView nameView;
        ImageView progressBg;
        TextView progressText;
        int step;

        ProgressItemHolder(View rootView, String name, int step) {
            this.rootView = rootView;
            this.nameView = rootView.findViewById(R.id.name);
            this.progressBg = rootView.findViewById(R.id.progress_bg);
            this.progressText = rootView.findViewById(R.id.progress_text);
            nameView.setText(name);
            this.step = step;
        }

        /**
         * Not yet reached: the number is shown in the normal colour and the background is hidden.
         */
        void setNormalState() {
            progressText.setText(String.valueOf(step));
            progressText.setVisibility(View.VISIBLE);
            progressText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.real_progress_name_normal, null));
            progressBg.setVisibility(View.GONE);
            nameView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.real_progress_name_normal, null));
        }

        void setCurrentState() {
            // Current uses the background layer and clears the image layer to transparent, while
            // done does the reverse, so each state clears what the other one set.
            progressBg.setBackgroundResource(R.drawable.realname_progress_completed);
            progressBg.setImageResource(R.color.transparent);
            progressBg.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(String.valueOf(step));
            progressText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            nameView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.real_progress_name_current, null));
        }

        /**
         * Done hides the number and shows the done image in place of the background, keeping the
         * name in the normal colour.
         */
        void setDoneState() {
            progressText.setVisibility(View.GONE);
            progressBg.setVisibility(View.VISIBLE);
            progressBg.setImageResource(R.drawable.vector_real_name_progress_done);
            progressBg.setBackgroundResource(R.color.transparent);
            nameView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.real_progress_name_normal, null));
        }
    }
}
