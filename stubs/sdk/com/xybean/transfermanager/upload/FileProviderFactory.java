package com.xybean.transfermanager.upload;

/**
 * Stand-in for the transfer manager (com.xybean.transfermanager, not served): makes the file
 * provider of an upload task's source.
 */
public interface FileProviderFactory {
    FileProvider create(String source);
}
