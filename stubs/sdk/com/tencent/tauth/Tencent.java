package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK's Tencent (not served), written from its one caller, ShareQQ, with
 * the names it calls: b tells whether QQ is installed, a hands the share to QQ, and
 * handleResultData reads QQ's answer (none: cancelled; ret 0: done; else an error).
 */
public class Tencent {
    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_SHARE = 1;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean b(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void a(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent().setPackage(QQ_PACKAGE).putExtras(params).putExtra("appId", appId);
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        if (data == null) {
            listener.onCancel();
        } else if (data.getIntExtra("ret", -1) == 0) {
            listener.onComplete(data.getExtras());
        } else {
            listener.onError(new UiError());
        }
    }
}
