/*
 * Hosts the real-name identity flow in one container, choosing at start-up between the
 * verification form and the result page from the contact's stored identity status. Child fragments
 * reach it through RealNameInterface to switch pages. Each switch replaces whatever fragment is in
 * the container, and nothing is added to the back stack. Back presses, including the action bar's
 * back action, are first offered to the fragment in the container, which can consume them.
 */
package com.cybezo.service.security.realname;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.cybezo.base.actionbar.ActionBarHelperNew;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.service.R;

public class RealNameActivity extends BaseActionBarActivity implements RealNameInterface {
    @Override
    public String getPageName() {
        return RealNameActivity.class.getSimpleName();
    }

    @Override
    public boolean needsInitialLoad() {
        // Routes the action bar's action to onBackPressed, so it gets the same fragment-first back
        // handling as the system back key.
        ActionBarHelperNew.setup(this, getString(R.string.real_name_authentication), true, new ActionBarHelperNew.ActionBarCallback() {
            @Override
            public void onActionClicked(ActionBarHelperNew.ActionBarActions actionBarAction) {
                onBackPressed();
            }
        });
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name);
        showVerifyFragment(false);
        String identityStatus = SettingProvider.getContact(this).getEnterprise_admin_user_real_name_identity_status();
        // A verified or pending status goes straight to the result page without animation. The
        // result fragment picks its state from the stored status, so the success flag and empty
        // error strings passed here do not decide what it shows for these two statuses.
        if (IdentityStatus.success_to_verify.name().equals(identityStatus)
                || IdentityStatus.in_verification.name().equals(identityStatus)) {
            showResultFragmentAnimated(false, true, "", "");
        } else {
            showVerifyFragment(false);
        }
    }

    @Override
    public void showVerifyFragment(boolean animated) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Slides in from the left, the reverse direction of the result page's slide.
        if (animated)
            fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        fragmentTransaction.replace(R.id.container, new RealNameVerifyFragment());
        fragmentTransaction.commit();
    }

    @Override
    public void showResultFragment(boolean success, String errorType, String errorInfo) {
        showResultFragmentAnimated(true, success, errorType, errorInfo);
    }

    public void showResultFragmentAnimated(boolean animated, boolean success, String errorType, String errorInfo) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (animated)
            fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        RealNameResultFragment resultFragment = new RealNameResultFragment();
        resultFragment.setArguments(RealNameResultFragment.createArguments(success, errorType, errorInfo));
        fragmentTransaction.replace(R.id.container, resultFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Only a BaseFragment in the container can consume the press; otherwise the activity's
        // default back handling runs.
        if (fragment != null && fragment instanceof BaseFragment && ((BaseFragment) fragment).handleBackPressed())
            return;
        super.onBackPressed();
    }
}
