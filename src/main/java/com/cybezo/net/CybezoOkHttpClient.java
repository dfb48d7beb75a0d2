/*
 * Holds the single OkHttpClient, built by init with fixed timeouts and an interceptor. Header sets
 * registered through addDynamicHeaders are kept in a copy-on-write list. The interceptor reads
 * that list on every request, so sets added after init still apply to later requests. getClient
 * returns null until init has run, and each init call replaces the client.
 */
package com.cybezo.net;

import android.content.Context;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's one HTTP client. Every request carries the headers of the registered header sets,
 * unless the caller set that header itself.
 */
public class CybezoOkHttpClient {
    /**
     * A copy-on-write list lets requests iterate over it while sets are being added, and each
     * request sees a snapshot of the list.
     */
    private static final List<DynamicHeaders> dynamicHeaders = new CopyOnWriteArrayList<>();
    private static OkHttpClient client;

    public static void init(Context context) {
        // The timeouts are 15 seconds to connect and 30 seconds to read.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Request.Builder builder = request.newBuilder();
                        for (DynamicHeaders headers : dynamicHeaders) {
                            for (Header header : headers.headerList) {
                                // The check looks at the original request, not the builder. A
                                // header the caller set is kept, but when two sets supply the same
                                // header, the later-registered set's value wins. For example, if
                                // sets A and B both give "X", then X ends up as B's value.
                                if (request.header(header.getName()) == null)
                                    builder.header(header.getName(), header.getValue());
                            }
                        }
                        // Only this rebuilt request goes on down the chain.
                        return chain.proceed(builder.build());
                    }
                })
                .build();
    }

    public static void addDynamicHeaders(DynamicHeaders headers) {
        // A set already in the list, judged by equals, is not added twice.
        if (!dynamicHeaders.contains(headers))
            dynamicHeaders.add(headers);
    }

    public static OkHttpClient getClient() {
        return client;
    }
}
