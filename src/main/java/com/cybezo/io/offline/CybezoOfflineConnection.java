/*
 * The download manager gets one instance per download from Factory, calls connect, and then reads
 * the code, length and stream from the response that connect kept. close releases that response.
 * getContentLength and getInputStream rely on connect having succeeded first.
 */
package com.cybezo.io.offline;

import android.text.TextUtils;

import com.cybezo.model.config.SettingProvider;
import com.cybezo.net.CybezoOkHttpClient;
import com.cybezo.net.NetworkException;
import com.xybean.transfermanager.download.DownloadConnection;

import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The offline queue's connection to the server: a GET through the app's HTTP client, signed with
 * the user's token, asking for the bytes from an offset on. A refused request throws the
 * NetworkException that the server's error body names.
 */
public class CybezoOfflineConnection implements DownloadConnection<ResponseBody> {
    private Response response;

    @Override
    public ResponseBody connect(String url, long offset) throws Exception {
        Request.Builder builder = new Request.Builder().url(url).get();
        String token = SettingProvider.getAuthToken();
        // Without a saved token the request goes out unsigned.
        if (!TextUtils.isEmpty(token)) {
            builder.header("Authorization", "token " + token);
        }
        // Example: offset 1024 sends "Range: bytes=1024-", so an interrupted download picks up
        // where it stopped; offset 0 sends no Range header.
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }
        response = CybezoOkHttpClient.getClient().newCall(builder.build()).execute();
        if (!response.isSuccessful()) {
            // The error body becomes the exception's message, an empty one when there is no body,
            // and the HTTP code travels with it.
            throw new NetworkException(response.body() == null ? "" : response.body().string(), response.code());
        }
        return response.body();
    }

    @Override
    public int getResponseCode() {
        // -1 means connect has not yet received a response.
        return response == null ? -1 : response.code();
    }

    @Override
    public long getContentLength() {
        return response.body().contentLength();
    }

    @Override
    public InputStream getInputStream() {
        return response.body().byteStream();
    }

    @Override
    public void close() {
        // Does nothing before connect, so close may be called even after connect failed before its
        // request ran.
        if (response != null) {
            response.close();
        }
    }

    public static class Factory implements DownloadConnection.Factory<ResponseBody> {
        @Override
        public DownloadConnection<ResponseBody> create() {
            return new CybezoOfflineConnection();
        }
    }
}
