/*
 * Stateless static helpers over Android system services, package data and plain file I/O; each
 * call stands alone and reads either the given Context or the application instance.
 */
package com.cybezo.ext.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.cybezo.CybezoApplication;
import com.cybezo.base.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Helpers around the system: status bar, keyboard, app and device facts.
 */
public class SystemHelper {
    /**
     * Colours the status bar like the action bar when the page asks for it.
     */
    public static void setupStatusBar(Activity activity, boolean adjust) {
        if (!adjust)
            return;
        // Without this flag the window does not paint the system bar background, so the colour set
        // next would not show.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.status_bar));
    }

    public static void hideSoftInput(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may give null; then the keyboard is left as it is.
        if (manager != null)
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty string, not null.
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The last part of a file's path.
     */
    public static String getFileName(String path) {
        // A path with no slash gives index -1, so the whole path comes back; a path ending in a
        // slash gives an empty string.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean isDebug(Context context) {
        // Reads the debuggable flag of the installed app, not a compile-time constant.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * @return the size in bytes as people read it, such as "512 B" or "1.50 MB"
     */
    public static String formatFileSize(long size) {
        if (size < 1024)
            return size + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        // Divides once before the loop, so values start in KB, and the loop stops at TB even for
        // larger sizes. For example, 1572864 bytes is 1536 KB, then 1.5 MB, shown as "1.50 MB".
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal separator a dot whatever the device language.
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    /**
     * @return true when the file is there and its MD5 is the given one
     */
    public static boolean checkMd5(String filePath, String md5) {
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // Feeds the file through the digest in 8 KB chunks until read reports the end of the
            // stream.
            for (int read; (read = in.read(buffer)) > 0; )
                digest.update(buffer, 0, read);
            // %032x pads the unsigned digest to 32 hex digits, keeping the leading zeros that
            // BigInteger drops; the comparison ignores case, so upper-case hashes match too.
            return String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(md5);
        } catch (Exception e) {
            // Any failure, such as a missing or unreadable file, counts as a mismatch.
            return false;
        }
    }

    /**
     * @return the name of the app's process with that pid, or "" when it is not running
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid)
                    return info.processName;
            }
        }
        return "";
    }

    /**
     * @return true when the system lets the app run in the background, unrestricted by battery
     * optimisation (always before Android 6, which has none)
     */
    public static boolean isKeepAliveAllowed(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as not allowed.
        return manager != null && manager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * The bytes free on the storage that holds the app's cache.
     */
    public static long getAvailableStorageSize() {
        // getUsableSpace counts only the bytes this app may write, which can be fewer than the
        // free bytes.
        return CybezoApplication.getInstance().getCacheDir().getUsableSpace();
    }

    public static boolean isFileExist(String path) {
        // A null path counts as missing rather than throwing.
        return path != null && new File(path).exists();
    }

    public static void copyFile(String sourcePath, String destinationPath) throws IOException {
        // Both streams close when the block ends, even if a write fails; an existing destination
        // file is overwritten.
        try (InputStream in = new FileInputStream(sourcePath); OutputStream out = new FileOutputStream(destinationPath)) {
            byte[] buffer = new byte[8192];
            int read;
            // Writes only the bytes read, so the last, partial chunk is not padded.
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        }
    }
}
