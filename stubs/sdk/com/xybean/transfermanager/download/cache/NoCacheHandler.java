package com.xybean.transfermanager.download.cache;

/**
 * Stand-in for the xybean transfer manager (com.xybean.transfermanager, not served), written from
 * this app's calls: the manager keeps no record of its tasks' progress; the app hands each task the
 * offset to resume from.
 */
public class NoCacheHandler {
}
