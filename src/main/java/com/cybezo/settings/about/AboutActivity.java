/*
 * Hosts the about page: it sets the action bar title with a back control, and on a fresh start it
 * adds one content fragment into R.id.content, chosen by whether the build is customized.
 */
package com.cybezo.settings.about;

import android.os.Bundle;

import com.cybezo.CustomizedInfo;
import com.cybezo.base.actionbar.ActionBarHelperNew;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.hqu.R;

/**
 * 关于页面
 */

public class AboutActivity extends BaseActionBarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated page gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, createContentFragment()).commit();
        }
    }

    /**
     * Customized builds get the enterprise page, which has only a version line and a logo; other
     * builds get the page with update checks and support contacts.
     */
    protected BaseFragment createContentFragment() {
        if (CustomizedInfo.isCustomized()) {
            return new EnterpriseAboutFragment();
        } else {
            return new CybezoAboutFragment();
        }
    }

    @Override
    public String getPageName() {
        return AboutActivity.class.toString();
    }

    @Override
    public boolean needsInitialLoad() {
        ActionBarHelperNew.setupActionBar(this, getString(R.string.about), true);
        return true;
    }
}
