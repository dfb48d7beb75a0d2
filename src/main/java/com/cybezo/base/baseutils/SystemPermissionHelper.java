package com.cybezo.base.baseutils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.cybezo.base.framework.BaseActivity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Asks for runtime permissions and hands the answer to the asker. BaseActivity passes each
 * result on through the fragment stack; an activity's waiting askers go when it is destroyed.
 */
public class SystemPermissionHelper {
    private static final int REQUEST_CAMERA = 0x301;
    private static final Map<Activity, SparseArray<RequestResultListener>> waiting = new WeakHashMap<>();

    public interface RequestResultListener {
        void onResult(boolean result);
    }

    public static void requestCameraPermission(BaseActivity activity, RequestResultListener listener) {
        request(activity, Manifest.permission.CAMERA, REQUEST_CAMERA, listener);
    }

    private static void request(BaseActivity activity, String permission, int requestCode, RequestResultListener listener) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onResult(true);
            return;
        }
        SparseArray<RequestResultListener> listeners = waiting.get(activity);
        if (listeners == null) {
            listeners = new SparseArray<>();
            waiting.put(activity, listeners);
        }
        listeners.put(requestCode, listener);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        SparseArray<RequestResultListener> listeners = waiting.get(activity);
        RequestResultListener listener = listeners == null ? null : listeners.get(requestCode);
        if (listener == null)
            return;
        listeners.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
            granted &= result == PackageManager.PERMISSION_GRANTED;
        listener.onResult(granted);
    }

    public static void release(Activity activity) {
        waiting.remove(activity);
    }
}
