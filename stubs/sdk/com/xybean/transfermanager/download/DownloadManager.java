package com.xybean.transfermanager.download;

import android.util.Log;

import com.xybean.transfermanager.download.cache.NoCacheHandler;
import com.xybean.transfermanager.download.task.DownloadTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.ResponseBody;

/**
 * Stand-in for the xybean transfer manager (com.xybean.transfermanager, not served), written from
 * this app's calls: runs download tasks on the executor it was built with, each through a
 * connection from the app's factory, writing the bytes into the task's file; the listeners and
 * the interceptor hear each task.
 */
public class DownloadManager {
    /**
     * The error of a task whose bytes could not be fetched or written.
     */
    public static final int ERROR_IO = -1;
    private static final String TAG = "DownloadManager";
    private final DownloadConnection.Factory<ResponseBody> connectionFactory;
    private final DownloadListener listener;
    private final boolean debug;
    private final Executor executor;
    private final TaskInterceptor interceptor;
    private final Map<Integer, DownloadTask<ResponseBody>> tasks = new ConcurrentHashMap<>();

    private DownloadManager(Builder builder) {
        connectionFactory = builder.connectionFactory;
        listener = builder.listener;
        debug = builder.debug;
        executor = builder.executor;
        interceptor = builder.interceptor;
    }

    /**
     * Queues a download of url into targetPath, from byte offset on (the bytes before it are the
     * file's already); taskListener hears it too.
     */
    public DownloadTask<ResponseBody> download(String url, String targetPath, long offset, DownloadListener taskListener) {
        DownloadTask<ResponseBody> task = new DownloadTask<>(new TaskRunner(taskListener), connectionFactory, url, targetPath, offset);
        tasks.put(task.getId(), task);
        log("waiting", task);
        if (interceptor != null) {
            interceptor.onWaiting(task);
        }
        executor.execute(task);
        return task;
    }

    /**
     * A task that is queued or running, or null.
     */
    public DownloadTask<ResponseBody> getTask(int taskId) {
        return tasks.get(taskId);
    }

    public void pause(int taskId) {
        stop(taskId, false);
    }

    public void cancel(int taskId) {
        stop(taskId, true);
    }

    private void stop(int taskId, boolean cancel) {
        DownloadTask<ResponseBody> task = tasks.remove(taskId);
        if (task == null) {
            return;
        }
        task.stop(cancel);
        // A task still queued never runs; a running one stops at its next chunk.
        if (executor instanceof ThreadPoolExecutor && ((ThreadPoolExecutor) executor).remove(task)) {
            log("paused", task);
            if (interceptor != null) {
                interceptor.onPaused(task);
            }
        }
    }

    private void log(String event, DownloadTask<ResponseBody> task) {
        if (debug) {
            Log.d(TAG, event + " #" + task.getId() + " " + task.getCurrent() + "/" + task.getTotal() + " " + task.getUrl());
        }
    }

    private class TaskRunner implements Runner<ResponseBody> {
        private final DownloadListener taskListener;

        TaskRunner(DownloadListener taskListener) {
            this.taskListener = taskListener;
        }

        @Override
        public void onStarted(DownloadTask<ResponseBody> task) {
            log("started", task);
            if (interceptor != null) {
                interceptor.onStarted(task);
            }
            if (listener != null) {
                listener.onStarted();
            }
            taskListener.onStarted();
        }

        @Override
        public void onUpdated(DownloadTask<ResponseBody> task) {
            if (listener != null) {
                listener.onUpdated(task.getId());
            }
            taskListener.onUpdated(task.getId());
        }

        @Override
        public void onFinished(DownloadTask<ResponseBody> task) {
            log("finished", task);
            if (interceptor != null) {
                interceptor.onFinished(task);
            }
            onUpdated(task);
            tasks.remove(task.getId());
        }

        @Override
        public void onPaused(DownloadTask<ResponseBody> task) {
            log("paused", task);
            if (interceptor != null) {
                interceptor.onPaused(task);
            }
        }

        @Override
        public void onFailed(DownloadTask<ResponseBody> task, int error) {
            log("failed " + error, task);
            if (listener != null) {
                listener.onFailed(task.getId(), error);
            }
            taskListener.onFailed(task.getId(), error);
            tasks.remove(task.getId());
        }
    }

    /**
     * What a task tells its manager as it runs, on its thread.
     */
    public interface Runner<T> {
        void onStarted(DownloadTask<T> task);

        void onUpdated(DownloadTask<T> task);

        void onFinished(DownloadTask<T> task);

        void onPaused(DownloadTask<T> task);

        void onFailed(DownloadTask<T> task, int error);
    }

    public static class Builder {
        private DownloadConnection.Factory<ResponseBody> connectionFactory;
        private DownloadListener listener;
        private boolean debug;
        private Executor executor;
        private TaskInterceptor interceptor;

        public Builder connectionFactory(DownloadConnection.Factory<ResponseBody> connectionFactory) {
            this.connectionFactory = connectionFactory;
            return this;
        }

        public Builder listener(DownloadListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Logs each task's course.
         */
        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder executor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder cacheHandler(NoCacheHandler cacheHandler) {
            return this;
        }

        public Builder interceptor(TaskInterceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
