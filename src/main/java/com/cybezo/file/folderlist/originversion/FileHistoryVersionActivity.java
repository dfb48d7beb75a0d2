/*
 * Hosts a HistoryVersionFragment in a container layout and passes the launching intent's extras to
 * it as the fragment's arguments, so the fragment can read the file item and version key. The
 * activity sets the action bar title and back label when the base class asks for the initial load.
 * It closes itself when a started page returns success, and a close animation is applied on every
 * finish.
 */
package com.cybezo.file.folderlist.originversion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.anim.CybezoAnimationUtils;
import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.file.R;

public class FileHistoryVersionActivity extends BaseActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        HistoryVersionFragment fragment = new HistoryVersionFragment();
        // The fragment reads "ItemInfo" and "file_version_key" from these extras in its onCreate.
        fragment.setArguments(getIntent().getExtras());
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace puts the fragment into R.id.container from the fragment_container layout set
        // just above.
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Close this screen once the started page reports success for request 12
        if (requestCode == 0x000C && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the same close animation also applies when onActivityResult
        // finishes the screen.
        CybezoAnimationUtils.overrideCloseAnimation(this);
    }

    @Override
    public String getPageName() {
        return FileHistoryVersionActivity.class.toString();
    }

    @Override
    public boolean needsInitialLoad() {
        // The title uses the original-version string and the back label uses the close string.
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder().setTitle(getString(R.string.originversion)).setBackText(getString(R.string.close));
        getActionLayoutManager().setParams(builder.build());
        return true;
    }
}
