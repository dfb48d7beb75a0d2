/*
 * Starts the push SDK only where needed. initPush does nothing when it runs inside a process whose
 * name contains :pushservice, or when such a process is already running. Otherwise it initializes
 * the SDK with GuixinService as its push service and registers MsgIntentService to receive its
 * events.
 */
package com.cybezo.tools;

import android.content.Context;

import com.cybezo.ext.AppDebug;
import com.cybezo.ext.framework.AppStateManager;
import com.cybezo.ext.utils.SystemHelper;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;

public class GexinPush {
    private static final String TAG = GexinPush.class.getSimpleName();

    public static void initPush(Context context) {
        if (SystemHelper.getProcessName(context, android.os.Process.myPid()).contains(":pushservice")) {
            AppDebug.log(TAG, "GexinPush --- 当前在个推进程");
        } else if (AppStateManager.isProcessRunning(context, ":pushservice")) {
            AppDebug.log(TAG, "GexinPush --- 个推进程已经启动");
        } else {
            AppDebug.log(TAG, "GexinPush --- 个推正在初始化");

            PushManager.getInstance().initialize(context, GuixinService.class);
            PushManager.getInstance().registerPushIntentService(context, MsgIntentService.class);
        }
    }

    // 初始化个推时传入的推送服务
    public static class GuixinService extends PushService {
    }
}
