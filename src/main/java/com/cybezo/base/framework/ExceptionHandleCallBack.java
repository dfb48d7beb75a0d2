/*
 * Lets a page take a throwable and show it, optionally followed by an extra action.
 */
package com.cybezo.base.framework;

/**
 * Receives errors from a page's work: the page decides how they reach the user.
 */
public interface ExceptionHandleCallBack {
    boolean handleException(Throwable th);

    void handleException(Throwable th, Runnable extraAction);
}
