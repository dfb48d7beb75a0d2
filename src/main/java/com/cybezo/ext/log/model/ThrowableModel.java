/*
 * Pairs a tag with a throwable as a LogModel whose message is the full stack trace text, laid out
 * like the JDK printStackTrace output. getMessage prints the top throwable and its frames, then
 * walks suppressed throwables and the cause chain through the recursive appendThrowable. All
 * levels share one identity set of already-printed throwables, and each nested trace is trimmed of
 * the trailing frames it shares with its enclosing trace.
 */
package com.cybezo.ext.log.model;

import android.os.Build;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class ThrowableModel implements LogModel {

    private final Throwable throwable;
    private final String tag;

    public static LogModel create(String tag, Throwable throwable) {
        return new ThrowableModel(tag, throwable);
    }

    private ThrowableModel(String tag, Throwable throwable) {
        this.throwable = throwable;
        this.tag = tag;
    }

    @Override
    public String getMessage() {
        final StringBuilder builder = new StringBuilder();
        // 记录已输出的异常，防止循环引用导致无限递归。
        Set<Throwable> dejaVu = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
        // Identity comparison rather than equals, so distinct throwables that compare equal are
        // each still printed.
        dejaVu.add(throwable);
        // Print our stack trace
        builder.append(throwable).append("\n");
        StackTraceElement[] trace = throwable.getStackTrace();
        for (StackTraceElement traceElement : trace)
            builder.append("\tat ").append(traceElement).append("\n");
        // getSuppressed exists only from API 19 (KITKAT), so on older devices suppressed
        // throwables are left out of the message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            for (Throwable se : throwable.getSuppressed())
                appendThrowable(builder, se, trace, "Suppressed: ", "\t", dejaVu);
        // Print cause, if any
        Throwable ourCause = throwable.getCause();
        if (ourCause != null)
            appendThrowable(builder, ourCause, trace, "Caused by: ", "", dejaVu);
        return builder.toString();
    }

    @Override
    public String getTag() {
        return this.tag;
    }

    private void appendThrowable(final StringBuilder builder, final Throwable throwable,
            StackTraceElement[] enclosingTrace, String caption, String prefix, Set<Throwable> dejaVu) {
        // A throwable already printed anywhere in this message is shown as a one-line marker
        // instead, which ends cycles such as a cause that points back to its own wrapper.
        if (dejaVu.contains(throwable)) {
            builder.append("\t[CIRCULAR REFERENCE:").append(throwable).append("]").append("\n");
        } else {
            dejaVu.add(throwable);
            // Compute number of frames in common between this and enclosing trace
            StackTraceElement[] trace = throwable.getStackTrace();
            int m = trace.length - 1;
            int n = enclosingTrace.length - 1;
            // Walks both traces backwards from their last frames while they match. Example: a
            // 5-frame trace and a 3-frame enclosing trace whose last two frames are equal give m =
            // 4, 3, 2 before the loop stops, so framesInCommon = 5 - 1 - 2 = 2; frames 0 to 2 are
            // printed, then "... 2 more".
            while (m >= 0 && n >= 0 && trace[m].equals(enclosingTrace[n])) {
                m--;
                n--;
            }
            int framesInCommon = trace.length - 1 - m;

            // Print our stack trace
            builder.append(prefix).append(caption).append(throwable).append("\n");
            for (int i = 0; i <= m; i++) {
                builder.append(prefix).append("\tat ").append(trace[i]).append("\n");
            }
            if (framesInCommon != 0) {
                builder.append(prefix).append("\t... ").append(framesInCommon).append(" more").append("\n");
            }

            // Print suppressed exceptions, if any
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                for (Throwable se : throwable.getSuppressed())
                    appendThrowable(builder, se, trace, "Suppressed: ", prefix + "\t", dejaVu);

            // Print cause, if any
            Throwable ourCause = throwable.getCause();
            if (ourCause != null) {
                // The cause keeps the current prefix, while suppressed throwables get one more
                // tab, so suppressed ones are indented a level deeper.
                appendThrowable(builder, ourCause, trace, "Caused by: ", prefix, dejaVu);
            }
        }
    }
}
