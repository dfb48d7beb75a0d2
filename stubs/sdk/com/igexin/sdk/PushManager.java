package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which is not served: it starts
 * the app's push service and hands it the app's intent service, to which the push service sends
 * the client id and the pushes it receives.
 */
public class PushManager {
    private static final PushManager instance = new PushManager();
    private Class<? extends PushService> serviceClass = PushService.class;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<? extends PushService> serviceClass) {
        this.serviceClass = serviceClass;
        context.startService(new Intent(context, serviceClass));
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
        context.startService(new Intent(context, serviceClass)
                .putExtra(PushService.EXTRA_INTENT_SERVICE, intentServiceClass.getName()));
    }
}
