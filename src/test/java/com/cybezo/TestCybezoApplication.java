/*
 * Before the app's own onCreate runs, builds and creates the service, then registers the binder
 * from its onBind for that component. Any bindService for it made during startup then connects
 * with a real binder.
 */
package com.cybezo;

import android.content.Intent;

import com.cybezo.tools.ToolsService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The application under Robolectric, which takes Test + the manifest's application by name: the
 * app itself, with the host told first what Android hands the app that binds ToolsService, the
 * service's own binder (Robolectric's binding otherwise connects with none).
 */
public class TestCybezoApplication extends CybezoApplication {
    @Override
    public void onCreate() {
        Intent intent = new Intent(this, ToolsService.class);
        ToolsService service = Robolectric.buildService(ToolsService.class, intent).create().get();
        Shadows.shadowOf(this).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        // The parent runs last because the binding must be registered before startup code binds.
        super.onCreate();
    }
}
