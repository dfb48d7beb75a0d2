/*
 * Wraps the NetworkException of a failed call for a listener's onFailed; its type and message are
 * read from that exception each time they are asked for.
 */
package com.cybezo.net.scene;

import com.cybezo.net.NetworkException;

/**
 * Why a call of the app's API failed.
 */
public class CybezoResponseError {
    private final NetworkException exception;

    public CybezoResponseError(NetworkException exception) {
        this.exception = exception;
    }

    public NetworkException getException() {
        return exception;
    }

    public NetworkException.NetExcep getType() {
        return exception.getExceptionType();
    }

    public String getMessage() {
        return exception.getMessage();
    }
}
