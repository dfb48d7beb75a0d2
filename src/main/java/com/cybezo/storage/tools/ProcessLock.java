/*
 * Gives a process an exclusive lock on a file. openWithMode creates the parent directories and the
 * file if needed, opens a write channel on it, and blocks by retrying tryLock until the lock is
 * held. openInFilesDir uses a fixed file in the app's files directory, and open uses non-append
 * mode. Callers must call release, which frees the lock and then closes the channel.
 */
package com.cybezo.storage.tools;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

public final class ProcessLock {
    public FileChannel channel;
    public FileLock lock;

    public static ProcessLock openInFilesDir(Context context) throws IOException {
        File file = new File(context.getFilesDir(), "process_lock");
        return open(file);
    }

    public static ProcessLock open(File lockFile) throws IOException {
        return openWithMode(lockFile, false);
    }

    public static ProcessLock openWithMode(File lockFile, boolean append) throws IOException {
        File parentFile = lockFile.getParentFile();
        while (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        while (!lockFile.exists()) {
            lockFile.createNewFile();
        }

        ProcessLock processLock = new ProcessLock();
        // Opening a FileOutputStream without append truncates the file. The lock is taken on this
        // channel, not on anything written to the file.
        processLock.channel = new FileOutputStream(lockFile, append).getChannel();

        // 循环直到拿到文件锁
        while (processLock.lock == null) {
            try {
                // tryLock returns null while another process holds the lock, so the loop keeps
                // retrying until the lock is free. An overlap with a lock already held in this
                // JVM, or an IOException whose message contains "try again", is printed and
                // retried. Any other IOException leaves this method.
                processLock.lock = processLock.channel.tryLock();
            } catch (final OverlappingFileLockException e) {
                e.printStackTrace();
            } catch (IOException e) {
                String message = e.getMessage();
                if (message != null && message.toLowerCase().contains("try again")) {
                    e.printStackTrace();
                } else {
                    throw e;
                }
            }
        }
        return processLock;
    }

    private ProcessLock() {
    }

    public void release() throws IOException {
        if (lock != null) {
            lock.release();
        }
        if (channel != null) {
            channel.close();
        }
    }
}
