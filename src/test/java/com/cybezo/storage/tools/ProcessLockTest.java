/*
 * Tests ProcessLock's file lock across processes and within one process. For the cross-process
 * check, a small Java source is written to a temp folder and run by the current JVM's launcher in
 * single-file source mode; it tries the lock once and prints locked or busy. Within one process, a
 * second holder must block until the first releases, which a latch observes.
 */
package com.cybezo.storage.tools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProcessLockTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Another JVM tries the lock file once and prints whether it got it. */
    private String otherProcessTries(File lockFile) throws Exception {
        File source = new File(temp.getRoot(), "TryLock.java");
        // The child opens the file read-write; tryLock returns null while another process holds
        // the lock, and try-with-resources closes the channel, dropping any lock the child got.
        Files.write(source.toPath(), ("public class TryLock { public static void main(String[] a) throws Exception {"
                + " try (java.nio.channels.FileChannel c = new java.io.RandomAccessFile(a[0], \"rw\").getChannel()) {"
                + " System.out.print(c.tryLock() != null ? \"locked\" : \"busy\"); } } }").getBytes(StandardCharsets.UTF_8));
        // Uses the same Java installation as the test run, which must support launching a .java
        // file directly.
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // Merging stderr means a compile or runtime error ends up in the returned text and fails
        // the equality check visibly.
        Process process = new ProcessBuilder(java, source.getPath(), lockFile.getPath()).redirectErrorStream(true).start();
        // readAllBytes returns once the child closes its output, and waitFor then collects its
        // exit.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }

    @Test
    public void lockInFilesDirKeepsOtherProcessesOut() throws Exception {
        ProcessLock lock = ProcessLock.openInFilesDir(RuntimeEnvironment.getApplication());
        File lockFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "process_lock");

        // Busy while this JVM holds the lock, lockable again once it is released.
        assertEquals("busy", otherProcessTries(lockFile));
        lock.release();
        assertEquals("locked", otherProcessTries(lockFile));
    }

    @Test
    public void secondHolderInTheSameProcessWaitsForRelease() throws Exception {
        // The parent directories of this path do not exist yet.
        final File lockFile = new File(temp.getRoot(), "a/b/lock");
        ProcessLock first = ProcessLock.open(lockFile);
        final CountDownLatch acquired = new CountDownLatch(1);
        Thread second = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // open blocks until the lock is free, and the lock is released at once. An
                    // exception is swallowed, so the latch never counts down and the five-second
                    // await fails instead.
                    ProcessLock.open(lockFile).release();
                    acquired.countDown();
                } catch (Exception ignored) {
                }
            }
        });
        // stderr is saved and restored in finally so later tests still print normally.
        PrintStream err = System.err;
        // the waiting holder prints each failed try
        System.setErr(new PrintStream(new ByteArrayOutputStream()));
        try {
            second.start();
            // 200 ms without acquiring shows the second holder is waiting, not failing fast.
            assertFalse(acquired.await(200, TimeUnit.MILLISECONDS));
            first.release();
            assertTrue(acquired.await(5, TimeUnit.SECONDS));
        } finally {
            System.setErr(err);
        }
    }
}
