package com.xybean.transfermanager.upload;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the upload half of the transfer manager (com.xybean.transfermanager, not served),
 * written from this app's calls: runs each upload task on the executor it is built with, reads
 * the file through the file provider and sends it in parts through the app's upload processor,
 * from the offset that the target already holds.
 */
public class UploadManager {
    static final int PART_SIZE = 256 * 1024;
    private final Executor executor;
    private final UploadProcessorFactory processorFactory;
    private final FileProviderFactory fileProviderFactory;
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private UploadManager(Builder builder) {
        executor = builder.executor;
        processorFactory = builder.processorFactory;
        fileProviderFactory = builder.fileProviderFactory;
    }

    /**
     * Queues a new upload of the file at source; tag reaches the processor factory.
     *
     * @return the task's id
     */
    public int upload(String source, Object tag, UploadListener listener) {
        return start(source, tag, false, listener);
    }

    /**
     * Queues an upload that goes on from the part where the target's earlier upload stopped.
     */
    public int resume(String source, Object tag, UploadListener listener) {
        return start(source, tag, true, listener);
    }

    /**
     * Stops a task after the part in flight; its listener hears nothing more.
     */
    public void stop(int id) {
        Task task = tasks.remove(id);
        if (task != null)
            task.stopped = true;
    }

    private int start(String source, Object tag, boolean resume, UploadListener listener) {
        Task task = new Task(nextId.getAndIncrement(), source, tag, resume, listener);
        tasks.put(task.id, task);
        executor.execute(task);
        return task.id;
    }

    private class Task implements Runnable {
        final int id;
        final String source;
        final Object tag;
        final boolean resume;
        final UploadListener listener;
        volatile boolean stopped;

        Task(int id, String source, Object tag, boolean resume, UploadListener listener) {
            this.id = id;
            this.source = source;
            this.tag = tag;
            this.resume = resume;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (stopped)
                return;
            try {
                FileProvider file = fileProviderFactory.create(source);
                UploadProcessor processor = processorFactory.create(tag);
                long length = file.length();
                long offset = processor.open(length, resume);
                String answer;
                try (InputStream in = file.open()) {
                    long skipped = 0;
                    while (skipped < offset)
                        skipped += in.skip(offset - skipped);
                    byte[] part = new byte[PART_SIZE];
                    do {
                        if (stopped)
                            return;
                        listener.onProgress(id, offset, length);
                        int count = 0;
                        for (int n; count < part.length && (n = in.read(part, count, part.length - count)) > 0; )
                            count += n;
                        answer = processor.send(offset, part, count);
                        offset += count;
                    } while (offset < length);
                }
                if (!stopped) {
                    tasks.remove(id);
                    listener.onProgress(id, offset, length);
                    listener.onCompleted(id, answer);
                }
            } catch (Exception e) {
                if (!stopped) {
                    tasks.remove(id);
                    listener.onFailed(id, e);
                }
            }
        }
    }

    public static class Builder {
        private Executor executor;
        private UploadProcessorFactory processorFactory;
        private FileProviderFactory fileProviderFactory;

        public Builder executor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder uploadProcessorFactory(UploadProcessorFactory factory) {
            this.processorFactory = factory;
            return this;
        }

        public Builder fileProviderFactory(FileProviderFactory factory) {
            this.fileProviderFactory = factory;
            return this;
        }

        public UploadManager build() {
            return new UploadManager(this);
        }
    }
}
