/*
 * Names the APK file of a new version and starts UpdateService to download it.
 */
package com.cybezo.update;

import android.content.Context;
import android.content.Intent;

import com.cybezo.model.UpdateResponse;

import java.io.File;

/**
 * Where a new version's APK is kept, and its download.
 */
public class UpdateManager {
    public static String getApkPath(Context context, UpdateResponse response) {
        // Example: new_version 2.4.0 gives cybezo-2.4.0.apk in the app's files directory;
        // UpdateService writes to this same path.
        return new File(context.getFilesDir(), "cybezo-" + response.new_version + ".apk").getPath();
    }

    public static void startDownload(Context context, UpdateResponse response) {
        context.startService(new Intent(context, UpdateService.class).putExtra("updateResponse", response));
    }
}
