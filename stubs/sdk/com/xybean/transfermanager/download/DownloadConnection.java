package com.xybean.transfermanager.download;

import java.io.InputStream;

/**
 * Stand-in for the xybean transfer manager (com.xybean.transfermanager, not served), written from
 * this app's calls: the app's own connection, which fetches a task's bytes; the manager makes one
 * per run through the factory it was built with.
 */
public interface DownloadConnection<T> {
    /**
     * Requests the url; from byte offset on (a Range request) when offset is above 0.
     */
    T connect(String url, long offset) throws Exception;

    /**
     * 206 when the server answered the Range request with the part asked for.
     */
    int getResponseCode();

    /**
     * The length of the body, or -1 when unknown.
     */
    long getContentLength();

    InputStream getInputStream();

    void close();

    interface Factory<T> {
        DownloadConnection<T> create();
    }
}
