package com.cybezo.base.baseutils.imagecache;

/**
 * Hears how a thumbnail load goes.
 */
public interface ImageLoadProcesser {

    void loadProgress(int current, int total);

    void loadFailed(String reason);

    void loadComplete(Object data);
}
