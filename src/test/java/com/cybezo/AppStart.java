/*
 * Runs the app's launch path under Robolectric with native graphics. It starts a local server and
 * points the app at it, resolves the launcher activity from the package manager's launch intent,
 * and drives that activity to a visible, idle state. It then prints the text of every visible
 * TextView in the window and saves a rendering of the window as a PNG. The server is shut down
 * last.
 */
package com.cybezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.server.CybezoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start command (see README): starts the server stand-in on 127.0.0.1 and points the app at
 * it, launches the app as Android does, from its manifest (the application, then the launcher
 * activity), prints what its first screen shows and saves a picture of it to
 * target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        CybezoServer server = CybezoServer.start().pointApp();
        System.out.println("Server stand-in: " + server.url());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class comes from the manifest through the launch intent, so moving or
        // renaming the launcher activity needs no change here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // Runs work posted to the main thread during startup, so it has finished before the screen
        // is read.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        StringBuilder screen = new StringBuilder("First screen: " + activity.getClass().getName() + "\n");
        describe(root, screen);
        System.out.println(screen);
        // A fixed 720 by 1280 pass gives a picture of the same size on every run, whatever display
        // Robolectric assumes.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.shutdown();
    }

    private static void describe(View view, StringBuilder screen) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so only what is on
        // screen gets listed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            screen.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                describe(((ViewGroup) view).getChildAt(i), screen);
    }
}
