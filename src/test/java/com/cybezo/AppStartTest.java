/*
 * Checks that the manifest's launch intent leads through the app's application class to the main
 * activity. It also checks that the resulting screen has the app name in its title, a content area
 * and the main list. The launcher is resolved from the package manager, as Android does, not named
 * directly.
 */
package com.cybezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import android.widget.TextView;

import com.cybezo.hqu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherStartsThroughManifestAndApplication() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This holds for the test subclass as well, since that subclass extends the application
        // class.
        assertTrue(context instanceof CybezoApplication);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(activity instanceof MainActivity);
        TextView title = activity.findViewById(R.id.action_title);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        assertNotNull(activity.findViewById(R.id.content));
        assertNotNull(activity.findViewById(R.id.main_list));
    }
}
