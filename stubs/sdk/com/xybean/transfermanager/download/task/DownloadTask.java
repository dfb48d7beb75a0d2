package com.xybean.transfermanager.download.task;

import com.xybean.transfermanager.download.DownloadConnection;
import com.xybean.transfermanager.download.DownloadManager;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the xybean transfer manager (com.xybean.transfermanager, not served), written from
 * this app's calls: one file to fetch into a path, from an offset on. Tasks run in the order they
 * were made.
 */
public class DownloadTask<T> implements Runnable, Comparable<DownloadTask<?>> {
    private static final AtomicInteger ids = new AtomicInteger();
    private final int id = ids.incrementAndGet();
    private final DownloadManager.Runner<T> runner;
    private final DownloadConnection.Factory<T> connectionFactory;
    private final String url;
    private final String targetPath;
    private final long offset;
    private volatile long current;
    private volatile long total = -1;
    private volatile boolean finished;
    private volatile Exception exception;
    private boolean running;
    private boolean stopped;
    private boolean canceled;

    public DownloadTask(DownloadManager.Runner<T> runner, DownloadConnection.Factory<T> connectionFactory, String url, String targetPath, long offset) {
        this.runner = runner;
        this.connectionFactory = connectionFactory;
        this.url = url;
        this.targetPath = targetPath;
        this.offset = offset;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTargetPath() {
        return targetPath;
    }

    /**
     * The bytes in the file so far, the ones it resumed from included.
     */
    public long getCurrent() {
        return current;
    }

    /**
     * The whole file's length, or -1 while unknown.
     */
    public long getTotal() {
        return total;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Why the task failed, or null.
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Stops the task at its next chunk, or before it starts; a canceled one leaves no bytes
     * behind unless it finished.
     */
    public synchronized void stop(boolean cancel) {
        stopped = true;
        canceled |= cancel;
        if (!running && canceled && !finished) {
            new File(targetPath).delete();
        }
    }

    @Override
    public void run() {
        synchronized (this) {
            if (stopped) {
                return;
            }
            running = true;
        }
        runner.onStarted(this);
        DownloadConnection<T> connection = connectionFactory.create();
        try {
            connection.connect(url, offset);
            // The server may ignore the Range request and send the whole file: then it starts over.
            long start = offset > 0 && connection.getResponseCode() == 206 ? offset : 0;
            long length = connection.getContentLength();
            total = length < 0 ? -1 : start + length;
            current = start;
            File file = new File(targetPath);
            file.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(file, "rw"); InputStream in = connection.getInputStream()) {
                out.setLength(start);
                out.seek(start);
                byte[] buffer = new byte[8192];
                int read;
                while (!isStopped() && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    runner.onUpdated(this);
                }
            }
            if (!isStopped()) {
                total = current;
                finished = true;
                runner.onFinished(this);
            }
        } catch (Exception e) {
            if (!isStopped()) {
                exception = e;
                int code = connection.getResponseCode();
                runner.onFailed(this, code >= 400 ? code : DownloadManager.ERROR_IO);
            }
        } finally {
            connection.close();
            synchronized (this) {
                running = false;
                if (stopped && !finished) {
                    stop(canceled);
                    runner.onPaused(this);
                }
            }
        }
    }

    private synchronized boolean isStopped() {
        return stopped;
    }

    @Override
    public int compareTo(DownloadTask<?> other) {
        return id < other.id ? -1 : (id == other.id ? 0 : 1);
    }
}
