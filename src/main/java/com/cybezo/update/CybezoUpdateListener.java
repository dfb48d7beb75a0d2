/*
 * Abstract callback for an update check; it carries the page it belongs to in fragment, and
 * updateType is one of the two constants.
 */
package com.cybezo.update;

import com.cybezo.base.framework.BaseFragment;
import com.cybezo.model.UpdateResponse;

/**
 * Receives the update check of a page, while the page is alive.
 */
public abstract class CybezoUpdateListener {
    public static final int TYPE_LATEST = 1;
    public static final int TYPE_NEW_VERSION = 2;
    public final BaseFragment fragment;

    public CybezoUpdateListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * @param updateType TYPE_LATEST, or TYPE_NEW_VERSION with the response
     */
    public abstract void onGetUpdateInfo(int updateType, UpdateResponse response);
}
