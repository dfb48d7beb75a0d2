/*
 * Downloads a new version's APK off the main thread. onStartCommand reads the UpdateResponse that
 * UpdateManager.startDownload put under updateResponse, and a new thread runs download and then
 * stops this start. download asks the server's update/apk path for that version and streams the
 * body into a .part file. It renames the file to the APK path only after the whole body is
 * written.
 */
package com.cybezo.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cybezo.ext.AppDebug;
import com.cybezo.model.UpdateResponse;
import com.cybezo.net.CybezoOkHttpClient;
import com.cybezo.net.serverconfig.ServiceConfig;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads a new version's APK from the server to UpdateManager.getApkPath, then stops.
 */
public class UpdateService extends Service {
    public static final String SERVICE_NAME = UpdateService.class.getName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final UpdateResponse response = (UpdateResponse) intent.getSerializableExtra("updateResponse");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(response);
                } catch (IOException e) {
                    AppDebug.logError("UpdateService", "APK download failed", e);
                }
                // Runs after a success or after a logged IOException; stopSelf with this startId
                // leaves the service running while a later start is still pending.
                stopSelf(startId);
            }
        }).start();
        // The service is not restarted if its process is killed mid-download.
        return START_NOT_STICKY;
    }

    private void download(UpdateResponse response) throws IOException {
        File apk = new File(UpdateManager.getApkPath(this, response));
        File part = new File(apk.getPath() + ".part");
        HttpUrl url = HttpUrl.get(ServiceConfig.getApiUrl("update/apk")).newBuilder()
                .addQueryParameter("version", response.new_version).build();
        try (Response answer = CybezoOkHttpClient.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx answer throws before the .part file is opened.
            if (!answer.isSuccessful())
                throw new IOException("APK download failed: " + answer.code());
            try (BufferedSink sink = Okio.buffer(Okio.sink(part))) {
                sink.writeAll(answer.body().source());
            }
        }
        if (!part.renameTo(apk))
            throw new IOException("APK not kept: " + apk);
    }
}
