package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK's PushService, which is not served. The device's client id is
 * made once and kept; once the app's intent service is registered, it gets the client id, and
 * each push that reaches this service (extra "payload", as Getui's connection would deliver it)
 * is handed on to it.
 */
public class PushService extends Service {
    static final String EXTRA_INTENT_SERVICE = "igexin.intent_service";
    public static final String EXTRA_PAYLOAD = "payload";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences("igexin", Context.MODE_PRIVATE);
        String clientId = prefs.getString("client_id", null);
        if (clientId == null) {
            // The client id is made here as a random UUID and kept in these preferences, unlike
            // Getui, where it comes from Getui's servers once the device registers.
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("client_id", clientId).apply();
        }
        if (intent != null && intent.hasExtra(EXTRA_INTENT_SERVICE)) {
            prefs.edit().putString("intent_service", intent.getStringExtra(EXTRA_INTENT_SERVICE)).apply();
            deliver(prefs, clientId, null);
        }
        if (intent != null && intent.hasExtra(EXTRA_PAYLOAD)) {
            deliver(prefs, clientId, intent.getByteArrayExtra(EXTRA_PAYLOAD));
        }
        return START_STICKY;
    }

    private void deliver(SharedPreferences prefs, String clientId, byte[] payload) {
        String target = prefs.getString("intent_service", null);
        if (target == null)
            return;
        Intent intent = new Intent().setClassName(this, target).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId);
        if (payload != null)
            intent.putExtra(EXTRA_PAYLOAD, payload);
        startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
