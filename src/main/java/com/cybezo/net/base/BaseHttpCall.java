/*
 * Runs a request synchronously on the calling thread through the shared client. GET and POST build
 * a request and pass it, with its headers, to execute. execute returns the body of a 2xx answer
 * and throws for any other code.
 */
package com.cybezo.net.base;

import com.cybezo.net.CybezoOkHttpClient;
import com.cybezo.net.Header;
import com.cybezo.net.NetworkException;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain GET and POST through the app's HTTP client. A refused request throws the NetworkException
 * that the server's error body names.
 */
public class BaseHttpCall {
    public static ResponseBody executeGet(String url, Header[] headers) throws IOException, NetworkException {
        return execute(new Request.Builder().url(url).get(), headers);
    }

    public static ResponseBody executePost(String url, RequestBody body, Header[] headers) throws IOException, NetworkException {
        return execute(new Request.Builder().url(url).post(body), headers);
    }

    private static ResponseBody execute(Request.Builder builder, Header[] headers) throws IOException, NetworkException {
        // builder.header replaces a header of the same name, so when the array names one twice the
        // later entry is sent; the array must not be null.
        for (Header header : headers)
            builder.header(header.getName(), header.getValue());
        Response response = CybezoOkHttpClient.getClient().newCall(builder.build()).execute();
        if (!response.isSuccessful()) {
            // Reads the error body into memory, using an empty string when there is none, and
            // closes the response before throwing with the status code.
            String error = response.body() == null ? "" : response.body().string();
            response.close();
            throw new NetworkException(error, response.code());
        }
        // The caller owns this body and must close it, which also frees the connection.
        return response.body();
    }
}
