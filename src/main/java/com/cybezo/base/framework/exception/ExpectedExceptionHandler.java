/*
 * Sorts a throwable by its server failure type, so callers can compare it with
 * NetworkException.NetExcep values without casting.
 */
package com.cybezo.base.framework.exception;

import com.cybezo.net.NetworkException;

/**
 * The failures that pages expect and answer in their own way.
 */
public class ExpectedExceptionHandler {
    /**
     * The server's kind of failure, or null for a failure that did not come from it.
     */
    public static NetworkException.NetExcep getExceptionType(Throwable e) {
        // A null throwable also gives null, since instanceof is false for null.
        return e instanceof NetworkException ? ((NetworkException) e).getExceptionType() : null;
    }
}
