/*
 * Read-only view of one log record: a tag and its message text.
 */
package com.cybezo.ext.log.model;

/**
 * One log record: where it comes from and what it says.
 */
public interface LogModel {
    String getTag();

    String getMessage();
}
