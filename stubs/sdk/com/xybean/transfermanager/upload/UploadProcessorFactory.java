package com.xybean.transfermanager.upload;

/**
 * Stand-in for the transfer manager (com.xybean.transfermanager, not served): makes the processor
 * of an upload task from the tag the task was queued with.
 */
public interface UploadProcessorFactory {
    UploadProcessor create(Object tag);
}
