/*
 * Single process-wide holder of the pending share. ShareRequest.share stores itself in
 * currentRequest, and the SDK answer activities fetch it with getCurrentRequest to deliver the
 * result. Only one request is pending at a time; a new share replaces the old one.
 */
package com.cybezo.third.share;

import com.cybezo.CybezoApplication;
import com.cybezo.hqu.R;

/**
 * Holds the share request that is waiting for its target app's answer, so that the activities the
 * SDKs start (WXEntryActivity, DDShareActivity) can hand the answer back to it.
 */
public class ShareManager {
    private static final ShareManager instance = new ShareManager();

    ShareRequest currentRequest;

    public static ShareManager getInstance() {
        return instance;
    }

    public ShareRequest getCurrentRequest() {
        return currentRequest;
    }

    /**
     * The app's QQ app id, a setting that whoever builds the app fills in.
     */
    public String getQqAppId() {
        return CybezoApplication.getInstance().getString(R.string.qq_app_id);
    }

    public interface Callback {
        void onSuccess();

        void onFailure(int code);

        void onCancel();
    }
}
