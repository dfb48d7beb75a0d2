package com.cybezo.third.share;

/**
 * Holds the share request that is waiting for its target app's answer, so that the activities the
 * SDKs start (WXEntryActivity, DDShareActivity) can hand the answer back to it.
 */
public class ShareManager {
    private static final ShareManager instance = new ShareManager();

    ShareRequest currentRequest;
    private String qqAppId;

    public static ShareManager getInstance() {
        return instance;
    }

    public ShareRequest getCurrentRequest() {
        return currentRequest;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public interface Callback {
        void onSuccess();

        void onFailure(int code);

        void onCancel();
    }
}
